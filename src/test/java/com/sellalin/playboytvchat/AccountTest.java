/*
 * Ends a session from the hub's Settings in two ways, with a Robolectric test for each: signing
 * out from the list footer and deleting the account through its preference row. openSettings logs
 * in and opens Settings from the drawer. restartsLoggedOut then follows the restart through the
 * launcher and splash to the welcome screen and checks that nobody is logged in locally. Each test
 * also checks the backend's side: the session is no longer live, or the member is gone.
 */
package com.sellalin.playboytvchat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.login.LoginTest;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.StringIds;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Log out and delete the account, from the hub's Settings. */
public class AccountTest extends AppTest
{
    static SettingsActivity openSettings(String name, String password)
    {
        // the browse section's map asks for the location at once; the user has allowed it before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationDrawerActivity hub = loginAs(name, password);
        hub.<NavigationView>findViewById(IdIds.nav_view).getMenu().performIdentifierAction(IdIds.drawer_menu_settings, 0);
        // The drawer's Settings item starts its own activity rather than swapping a section, so
        // the screen is taken as the next started activity.
        return next(SettingsActivity.class);
    }

    /** After the app restarts itself, it is logged out and shows the welcome screen again. */
    static void restartsLoggedOut()
    {
        next(LauncherActivity.class);
        next(SplashActivity.class);
        next(WelcomeActivity.class);
        assertFalse(BaseActivity.isLoggedIn());
    }

    @Test
    public void logOut()
    {
        SettingsActivity settings = openSettings("anna", "anna123");
        ListView list = settings.getListView();
        // The sign-out control is in the list's footer, and the list is scrolled to its end first
        // so that the footer row is laid out and findViewById can reach it.
        scrollToEnd(list);
        tap(list.findViewById(IdIds.settings_footer_sign_out));
        // The positive button of the confirmation alert carries out the sign-out.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        restartsLoggedOut();
        assertFalse(LoginTest.liveSession("anna"));
    }

    @Test
    public void deleteAccount()
    {
        SettingsActivity settings = openSettings("dan", "dan123");
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by the localised delete_account title, not by position; only a matching
        // row is clicked.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && settings.getString(StringIds.delete_account).equals(((Preference) item).getTitle()))
            {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // In the deletion dialog the left button confirms; the app then restarts itself.
        tap(ShadowDialog.getLatestDialog().findViewById(IdIds.left_button));
        restartsLoggedOut();
        // The member is gone from the backend's state, not only logged out locally.
        assertNull(Backend.get().member("dan"));
    }
}
