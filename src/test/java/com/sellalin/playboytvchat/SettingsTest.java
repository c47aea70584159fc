/*
 * Tests the Settings screen through its preference list on Robolectric. pref finds a preference by
 * its title string, tap clicks that preference's row by its adapter position, and choose picks an
 * entry in the list dialog that opens. changePassword fills the password dialog, and alert reads
 * and dismisses the answer's alert. The tests check that local choices survive a full restart of
 * the app, that the account toggles and the accuracy slider change the member in the backend, and
 * that a password change is caught in the app, refused by the server, or applied.
 */
package com.sellalin.playboytvchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.material.navigation.NavigationView;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.StringIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

/** Jobs 91 and 92: local preferences and the account settings, from the hub's Settings. */
public class SettingsTest extends AppTest
{
    /** Opens Settings from the hub's drawer; the controller lets a test leave the screen as Android does. */
    public static ActivityController<SettingsActivity> openSettings(NavigationDrawerActivity hub)
    {
        hub.<NavigationView>findViewById(IdIds.nav_view).getMenu().performIdentifierAction(IdIds.drawer_menu_settings, 0);
        // Robolectric records the intent the hub started but does not create the activity, so the
        // screen is built here from that same intent.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its preference list is
        // ready.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /** The preference with this title (a string resource). */
    static Preference pref(SettingsActivity settings, int title)
    {
        // Titles are compared with the localised string, so the lookup follows the string
        // resource, not the preference key.
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && settings.getString(title).equals(((Preference) item).getTitle()))
            {
                return (Preference) item;
            }
        }
        // Fails the test when no row has that title.
        throw new AssertionError("no preference " + settings.getString(title));
    }

    /** Taps the preference's row. */
    public static void tap(SettingsActivity settings, int title)
    {
        ListView list = settings.getListView();
        Preference pref = pref(settings, title);
        // pref has already thrown if the title is missing, so this loop finds the row; it compares
        // by identity because performItemClick needs the row's position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            if (list.getAdapter().getItem(i) == pref)
            {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
    }

    /** Taps the row of a list preference and picks the entry with this text. */
    static void choose(SettingsActivity settings, int title, int entry)
    {
        tap(settings, title);
        // The list preference opens its choices as the latest alert dialog.
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < list.getItems().length; i++)
        {
            // Compared ignoring case, so an entry shown in another case than the resource text
            // still matches.
            if (list.getItems()[i].toString().equalsIgnoreCase(settings.getString(entry)))
            {
                list.clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no entry " + settings.getString(entry));
    }

    @Test
    public void localPreferencesAreKeptAcrossARestart()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        ActivityController<SettingsActivity> screen = openSettings(hub);
        SettingsActivity settings = screen.get();
        // The message alert starts checked, so the tap below turns it off.
        assertTrue(((CheckBoxPreference) pref(settings, StringIds.message_alert)).isChecked());
        tap(settings, StringIds.message_alert);
        tap(settings, StringIds.settings_new_admires);
        choose(settings, StringIds.settings_measurement_distance, StringIds.metric);
        choose(settings, StringIds.preferred_voice_connection, StringIds.phone_call);
        // The screen goes through its full teardown, as when the user leaves it, before the app is
        // started again.
        screen.pause().stop().destroy();

        // the app is started again from its icon
        launch();
        next(SplashActivity.class);
        SettingsActivity again = openSettings(next(NavigationDrawerActivity.class)).get();
        // Both checkboxes read as unchecked after the restart, and each list preference shows its
        // chosen entry as its summary.
        assertFalse(((CheckBoxPreference) pref(again, StringIds.message_alert)).isChecked());
        assertFalse(((CheckBoxPreference) pref(again, StringIds.settings_new_admires)).isChecked());
        assertEquals(again.getString(StringIds.metric), pref(again, StringIds.settings_measurement_distance).getSummary());
        assertEquals(again.getString(StringIds.phone_call), pref(again, StringIds.preferred_voice_connection).getSummary());
    }

    @Test
    public void accountSettingsReachTheServer()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        SettingsActivity settings = openSettings(hub).get();
        State.Member anna = Backend.get().member("anna");
        // The current flags are read first; each is 0 or 1, so 1 minus the old value is the
        // toggled one, for example 0 becomes 1.
        int email = anna.emailMarketing, sms = anna.smsMarketing, content = anna.contentMarketing, share = anna.shareLocation;

        tap(settings, StringIds.settings_email_notifications);
        // Each change reaches the backend asynchronously, so the test waits for the member's field
        // to flip.
        waitFor("the e-mail consent", () -> anna.emailMarketing == 1 - email);
        tap(settings, StringIds.settings_sms_notifications);
        waitFor("the SMS consent", () -> anna.smsMarketing == 1 - sms);
        tap(settings, StringIds.settings_feature_profile);
        waitFor("feature me", () -> anna.contentMarketing == 1 - content);
        tap(settings, StringIds.show_location_map);
        waitFor("show on map", () -> anna.shareLocation == 1 - share);

        // location accuracy: the slider works in steps of 10 m
        tap(settings, StringIds.setting_accuracy);
        Dialog accuracy = ShadowDialog.getLatestDialog();
        ((SeekBar) accuracy.findViewById(IdIds.location_accuracy_seeker)).setProgress(25);
        tap(accuracy.findViewById(IdIds.btn_ok));
        // 25 steps of 10 m give the 250 expected on the server.
        waitFor("the accuracy", () -> anna.locationAccuracy == 250);
    }

    /** Fills the change password dialog and confirms it. */
    static void changePassword(SettingsActivity settings, String old, String password, String repeat)
    {
        tap(settings, StringIds.change_pass);
        // The change password dialog is the latest alert once the row has been tapped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(IdIds.change_pass_old_pass_edittext)).setText(old);
        ((EditText) dialog.findViewById(IdIds.change_pass_new_pass_edittext)).setText(password);
        ((EditText) dialog.findViewById(IdIds.change_pass_repeat_pass_edittext)).setText(repeat);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static String alert()
    {
        // the progress dialog of a request in flight is an alert too: the answer's alert follows it
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the button is tapped, so the dialog is still the one showing.
        String message = shadowOf(dialog).getMessage().toString();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return message;
    }

    @Test
    public void passwordIsChangedThroughTheEncryptedBodyAndChecked()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        SettingsActivity settings = openSettings(hub).get();
        State.Member anna = Backend.get().member("anna");

        // the repeat differs: caught in the app, nothing is sent
        int requests = Backend.get().requests.size();
        changePassword(settings, "anna123", "secret1", "secret2");
        assertEquals(settings.getString(StringIds.passwords_missmatch_error), alert());
        // An equal count means the mismatch was caught before any request.
        assertEquals(requests, Backend.get().requests.size());

        // left empty: the server refuses it, and the app shows its reason
        changePassword(settings, "anna123", "", "");
        String refused = alert();
        // The server's text is the assertion message, so a failure shows what was actually said.
        assertTrue(refused, refused.contains("at least 4"));
        // After the refusal the backend still holds the old password.
        assertEquals("anna123", anna.password);

        // the new password goes in the AES-encrypted body
        changePassword(settings, "anna123", "secret1", "secret1");
        waitFor("the new password", () -> anna.password.equals("secret1"));
        // The last request the backend saw is the change password endpoint.
        assertTrue(Backend.get().requests.get(Backend.get().requests.size() - 1).contains("user/edit/change_password"));
        waitFor("done", () -> ShadowToast.showedToast(settings.getString(StringIds.done)));
    }
}
