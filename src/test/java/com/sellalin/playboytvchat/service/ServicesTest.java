/*
 * Tests the app's background pieces under Robolectric, checking the backend state read through
 * Backend.get(): push registration broadcasts, the retry alarm after a failed registration, the
 * audio player service and the location upload. Each test drives a component through broadcasts,
 * service commands or shadow system services. It then checks the server's State or what the
 * shadows recorded. Robolectric only records services started through the application, so the
 * tests clear that record before the step they check and read the next entry after it.
 */
package com.sellalin.playboytvchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.audio.utils.AudioRouteUtils;
import com.sellalin.playboytvchat.audio.utils.MusicIntentReceiver;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.Backend;
import backend.State;

public class ServicesTest extends AppTest
{
    /**
     * Every C2DM intent built here carries the same category, the package-style name that C2DM
     * broadcasts are addressed to; only the action and extras differ between uses.
     */
    static Intent c2dm(String action)
    {
        Intent intent = new Intent(action);
        intent.addCategory("com.sellalin.xpandedlibrary");
        return intent;
    }

    /** Job 97: the C2DM registration broadcasts subscribe and unsubscribe at the server; a GCM message goes to its service. */
    @Test
    public void c2dmAndGcmReceivers()
    {
        Application app = RuntimeEnvironment.getApplication();
        State s = Backend.get();
        // A registration_id extra marks a successful registration, and the id is expected both
        // among the server's push subscriptions and in the locally stored registration.
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "c2dm-reg-1"));
        waitFor("the subscription", () -> s.pushSubscriptions.containsValue("c2dm-reg-1"));
        assertEquals("c2dm-reg-1", AudioRouteUtils.getRegistrationId(app));

        // An unregistered extra in place of an id signals unregistration, which should remove the
        // subscription on the server and clear the stored id.
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.sellalin.xpandedlibrary"));
        waitFor("the unsubscription", () -> s.pushSubscriptions.isEmpty());
        assertEquals("", AudioRouteUtils.getRegistrationId(app));

        // Drops services recorded earlier, so the next started service read below is the one the
        // RECEIVE broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "22").putExtra("profile_id", "102"));
        waitFor("the broadcast", () -> true);
        assertEquals(GcmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Job 97: a registration that the service can't take now is tried again when the retry alarm goes off. */
    @Test
    public void c2dmRetry()
    {
        Application app = RuntimeEnvironment.getApplication();
        // A SERVICE_NOT_AVAILABLE error should leave an alarm scheduled for another attempt.
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor("the retry alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // Cleared before firing, so the REGISTER start read below comes from the alarm and not
        // from an earlier step.
        shadowOf(app).clearStartedServices();
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        waitFor("the registration again", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
    }

    /** Job 99: started by its intent, the player plays a URL that the server serves, pauses and stops on its commands. */
    @Test
    public void audioPlayer() throws Exception
    {
        String url = "http://127.0.0.1:8765/media/" + Backend.get().member("anna").audio;
        // Checks first that the local test server serves the file, so a playback failure further
        // down can't come from a missing file.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // create() then startCommand(0, 1) runs onCreate and onStartCommand with the URL intent;
        // the start ids 1, 2 and 3 rise with each command, as the system would issue them.
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class,
                new Intent("com.sellalin.flirt.view.action.URL", Uri.parse(url))).create().startCommand(0, 1);
        AudioPlayerService player = controller.get();
        waitFor("the playback", () -> player.state == AudioPlayerService.State.Playing && player.isPlaying());

        // the headset's pause key, through the media-button receiver
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is called directly with a key-down PAUSE event, and the service start it
        // makes is only recorded, so the next line hands that intent to the running service as its
        // second command.
        new MusicIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(AudioPlayerService.State.Paused, player.state);
        assertFalse(player.isPlaying());

        // STOP should set the Stopped state and also make the service stop itself, which the
        // shadow records.
        controller.withIntent(new Intent("com.sellalin.flirt.view.action.STOP")).startCommand(0, 3);
        assertEquals(AudioPlayerService.State.Stopped, player.state);
        assertTrue(shadowOf(player).isStoppedBySelf());
    }

    /** Job 100: the profile asks the location helper for a fix and sends it to the server. */
    @Test
    public void locationHelper()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and an enabled network provider are in place before the profile opens, so
        // the profile's location request can be served by that provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        tap(drawer(hub).getHeaderView(0));
        waitFor("the profile", () -> hub.findViewById(IdIds.user_profile_about_membership_layout) != null);

        // simulateLocation passes this fix to listeners on the network provider; the server's copy
        // of the member should then hold the same coordinates.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(53.4808);
        fix.setLongitude(-2.2426);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        waitFor("the location on the server", () -> Backend.get().member("anna").latitude == 53.4808);
        // A delta of 0 demands exactly the simulated longitude.
        assertEquals(-2.2426, Backend.get().member("anna").longitude, 0);
    }
}
