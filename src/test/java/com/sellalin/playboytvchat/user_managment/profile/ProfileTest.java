/*
 * Robolectric tests of the own profile as opened from the drawer header. They check its fields
 * against the backend, a build edit, a refused underage birthday, a simulated device location
 * reaching the server, and where each media row leads. openProfile notes the length of the
 * backend's request log before tapping and waits for a request to the member's user path made
 * after that point, then for the build text, so a second open in the same test also waits for
 * fresh data. showsMyPhotoCount is public because the premium tests use it as well.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.media_viewer.AudioPlayerActivity;
import com.sellalin.playboytvchat.user_managment.media.PhotoManagementActivity;
import com.sellalin.playboytvchat.user_managment.media.VideoManagementActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadAudioView;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import backend.Backend;
import backend.State;

/** Jobs 87-90: my profile from the drawer's header, editing it, my location and my media. */
public class ProfileTest extends AppTest
{
    /** Opens my profile from the drawer's header and waits until the server's data is shown. */
    static ProfileFragment openProfile(NavigationDrawerActivity hub, String name)
    {
        // Only requests logged after this count can end the wait, so a profile loaded earlier
        // cannot satisfy it.
        int before = Backend.get().requests.size();
        tap(drawer(hub).getHeaderView(0));
        waitFor("my profile", () -> Backend.get().requests.subList(before, Backend.get().requests.size()).stream()
                .anyMatch(l -> l.contains("/user/" + Backend.get().member(name).id)));
        // A non-empty build text shows that the response has reached the views.
        waitFor("my profile", () -> text(hub, IdIds.user_profile_about_build_text).length() > 0);
        return (ProfileFragment) hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
    }

    static String text(NavigationDrawerActivity hub, int id)
    {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileAsTheServerHoldsIt()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        openProfile(hub, "anna");
        State.Member anna = Backend.get().member("anna");
        // Age is compared as text; concatenating with an empty string turns the int into its
        // decimal form.
        assertEquals("" + anna.getAge(), text(hub, IdIds.user_profile_about_age_text));
        assertEquals(anna.build, text(hub, IdIds.user_profile_about_build_text));
        assertEquals(anna.shout, text(hub, IdIds.user_profile_shout_body));
        assertEquals(hub.getString(StringIds.basic_member), text(hub, IdIds.user_profile_about_membership_text));
    }

    /** Job 90: the photos row of my profile counts the photos that the server holds. */
    @Test
    public void myPhotoCount()
    {
        showsMyPhotoCount(loginAs("chloe", "chloe123"), "chloe");
    }

    /** Opens my profile from the drawer's header: its photos row shows how many photos the server holds. */
    public static void showsMyPhotoCount(NavigationDrawerActivity hub, String name)
    {
        tap(drawer(hub).getHeaderView(0));
        // The count is read from the backend and must be above zero, or a blank or zero shown
        // before loading might pass the check.
        int photos = Backend.get().photos(Backend.get().member(name).id, false).size();
        assertTrue(photos > 0);
        waitFor("the photo count", () -> text(hub, IdIds.user_profile_media_photo_add).equals("" + photos));
    }

    @Test
    public void editedDetailsAreSavedAndShownAgainAndAMinorsBirthdayIsRefused()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        openProfile(hub, "anna");
        tap(hub.findViewById(IdIds.user_profile_about_build_layout));
        ShadowAlertDialog picker = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        String chosen = null;
        // Picks the first build in the dialog that differs from the stored one, so the save can be
        // seen. If every item equals the stored build, chosen stays null and build.equals throws
        // NullPointerException.
        for (int i = 0; i < picker.getItems().length; i++)
        {
            if (!picker.getItems()[i].toString().equals(Backend.get().member("anna").build))
            {
                chosen = picker.getItems()[i].toString();
                picker.clickOnItem(i);
                break;
            }
        }
        String build = chosen;
        waitFor("the build on the server", () -> build.equals(Backend.get().member("anna").build));

        // shown again when the profile is loaded anew
        openProfile(hub, "anna");
        // After a fresh open, the new build must come back from the server.
        assertEquals(build, text(hub, IdIds.user_profile_about_build_text));

        // a birthday under 18 is refused with a warning, and the server keeps the old one
        java.util.Date birthday = Backend.get().member("anna").birthday;
        tap(hub.findViewById(IdIds.user_profile_about_age_layout));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar minor = Calendar.getInstance();
        // Seventeen years back from today gives an age under 18.
        minor.add(Calendar.YEAR, -17);
        date.updateDate(minor.get(Calendar.YEAR), minor.get(Calendar.MONTH), minor.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the warning", () -> texts(hub).contains(hub.getString(StringIds.age_warning)));
        // The stored birthday must still be the one read before the attempt.
        assertEquals(birthday, Backend.get().member("anna").birthday);
    }

    @Test
    public void myLocationFromTheDeviceReachesTheServer()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Location and the network provider are switched on before login, so the app finds a
        // working provider when it asks.
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        openProfile(hub, "anna");

        // the device finds itself in Edinburgh
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(55.9533);
        here.setLongitude(-3.1883);
        here.setTime(System.currentTimeMillis());
        device.simulateLocation(here);
        // The latitude is compared exactly, so any rounding on the way to the server would keep
        // the wait from ending.
        waitFor("the location on the server", () -> Backend.get().member("anna").latitude == 55.9533);
        assertEquals(-3.1883, Backend.get().member("anna").longitude, 0.00001);
    }

    static String started(NavigationDrawerActivity hub)
    {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen. If a tap started nothing, intent is null and the call fails with
        // NullPointerException.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void myMediaOpensTheMediaScreens()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        openProfile(hub, "anna");
        // Clears the intents left over from login and opening the profile, so started reads only
        // those from the taps below.
        shadowOf(hub).clearNextStartedActivities();
        // anna has photos and an audio greeting, and no video
        tap(hub.findViewById(IdIds.user_profile_media_photo_layout));
        assertEquals(PhotoManagementActivity.class.getName(), started(hub));
        tap(hub.findViewById(IdIds.user_profile_media_video_layout));
        // Idling the main looper lets work posted by the video tap run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoManagementActivity.class.getName(), started(hub));
        tap(hub.findViewById(IdIds.user_profile_media_audio_layout));
        assertEquals(AudioPlayerActivity.class.getName(), started(hub));
        // the audio's edit icon offers to record a new one
        tap(hub.findViewById(IdIds.user_profile_media_audio_add));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the choice dialog must start the upload screen with the LAUNCHRECORDER extra
        // set to true.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent record = shadowOf(hub).getNextStartedActivity();
        assertEquals(UploadAudioView.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getBooleanExtra("LAUNCHRECORDER", false));
    }
}
