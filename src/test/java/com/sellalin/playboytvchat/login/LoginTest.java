/*
 * Exercises login against the in-process Backend: a correct login, refusal of a wrong or empty
 * password, the forgotten-password request, and the re-login from stored credentials that
 * AutoLoginActivity performs once the server has ended a session. On the server side, success is
 * judged by liveSession, which looks for an unended session of the member. On the app side, it is
 * judged by which screen is started next. endSessions imitates the server dropping every session,
 * and restartAfterSessionEnded chains a cold launch through splash and auto-login to whichever
 * screen follows.
 */
package com.sellalin.playboytvchat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.WelcomeActivity;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.State;

public class LoginTest extends AppTest
{
    @Before
    public void allowLocation()
    {
        // the hub's browse section asks for the location at once; the user has allowed it before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True only if some backend session belongs to the member's id and is not marked ended; a
     * member with no sessions gives false.
     */
    public static boolean liveSession(String name)
    {
        long id = Backend.get().member(name).id;
        for (State.Session s : Backend.get().getSessions().values())
        {
            if (s.memberId == id && !s.ended)
            {
                return true;
            }
        }
        return false;
    }

    static LoginActivity openLogin()
    {
        // Each next() consumes the next started screen, so launch, splash, welcome and login must
        // be passed in this order.
        launch();
        next(SplashActivity.class);
        tap(next(WelcomeActivity.class).findViewById(IdIds.welcome_btn_login));
        return next(LoginActivity.class);
    }

    static void type(Activity screen, int field, String text)
    {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void logInShowsTheHub()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        assertTrue(liveSession("anna"));
        TextView name = hub.<com.google.android.material.navigation.NavigationView>findViewById(IdIds.nav_view)
                .getHeaderView(0).findViewById(IdIds.nav_row_top_page_title);
        assertEquals("ANNA", name.getText().toString());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused()
    {
        LoginActivity login = openLogin();
        type(login, IdIds.login_username, "anna");
        type(login, IdIds.login_password, "wrong");
        tap(login.findViewById(IdIds.login_button));
        waitFor("the refusal", () -> login.findViewById(IdIds.login_password_incorrect).getVisibility() == View.VISIBLE);
        // texts() gathers the visible text of the login screen, so the refusal message is matched
        // as a whole line.
        assertTrue(texts(login).contains("Login failed. Check your username and password."));
        assertFalse(liveSession("anna"));
        // No screen was started by the refused login, so the hub did not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // an empty password is caught before any request is made
        int requests = Backend.get().getRequests().size();
        // The request count was taken before this tap, so any request it sends would show as a
        // difference.
        type(login, IdIds.login_password, "");
        tap(login.findViewById(IdIds.login_button));
        waitFor("the app to settle", () -> true);
        // Equal counts show that the empty field stopped the login in the app, with no request to
        // the server.
        assertEquals(requests, Backend.get().getRequests().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The message of the alert that answers a request (not its progress dialog). */
    static String answer()
    {
        // ProgressDialog is a subclass of AlertDialog, so without the second check the spinner
        // shown while the request runs would be read as the answer.
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void forgottenPasswordIsSent()
    {
        LoginActivity login = openLogin();
        tap(login.findViewById(IdIds.forgot_password_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(IdIds.login_username)).setText("chloe");
        tap(dialog.findViewById(IdIds.request_password_button));
        // The expected text is built from the email the backend stores for that member, so the
        // test holds whatever that address is.
        assertEquals("We have sent your password to " + Backend.get().member("chloe").email, answer());
    }

    static void endSessions()
    {
        // Marks the sessions of every member ended, not only one member's.
        for (State.Session s : Backend.get().getSessions().values())
        {
            s.ended = true;
        }
    }

    /** The server ended the session; the app starts again and logs in with the stored name and password. */
    static <T extends Activity> T restartAfterSessionEnded(Class<T> then)
    {
        endSessions();
        launch();
        SplashActivity splash = next(SplashActivity.class);
        AutoLoginActivity auto = next(AutoLoginActivity.class);
        waitFor("the login", auto::isFinishing);
        // Robolectric does not return the finished auto-login's result by itself, so it is handed
        // to the splash screen here, with RESULT_CANCELED as the result code.
        shadowOf(splash).receiveResult(new Intent(splash, AutoLoginActivity.class), Activity.RESULT_CANCELED, null);
        return next(then);
    }

    @Test
    public void storedLoginLogsInAgain()
    {
        loginAs("anna", "anna123");
        // The restart ended the first session, so a live session here can only be the one the
        // stored-credential login created.
        NavigationDrawerActivity hub = restartAfterSessionEnded(NavigationDrawerActivity.class);
        assertTrue(liveSession("anna"));

        // the session ends while the app runs: the section that finds out logs in again and reloads
        endSessions();
        // Opening the hotlist makes that section send a request with the ended session, which is
        // how the app finds out.
        hub.<NavigationView>findViewById(IdIds.nav_view).getMenu().performIdentifierAction(IdIds.drawer_menu_hotlist, 0);
        AutoLoginActivity auto = next(AutoLoginActivity.class);
        waitFor("the login", auto::isFinishing);
        assertTrue(liveSession("anna"));
        // Requests are counted before the result is handed back, so the check below looks only at
        // requests made after the re-login.
        int before = Backend.get().getRequests().size();
        shadowOf(hub).receiveResult(new Intent(hub, AutoLoginActivity.class), Activity.RESULT_CANCELED, null);
        // The requests from index before to the end are the new ones; any path containing
        // hotlist/list shows that the section reloaded.
        waitFor("the hotlist again", () -> Backend.get().getRequests().subList(before, Backend.get().getRequests().size())
                .stream().anyMatch(r -> r.contains("hotlist/list")));
    }

    @Test
    public void storedLoginWithAnOldPasswordEndsAtWelcome()
    {
        loginAs("anna", "anna123");
        // The stored credentials still carry the old password, so auto-login fails and the restart
        // ends at the welcome screen with no live session.
        Backend.get().member("anna").password = "changed1";
        restartAfterSessionEnded(WelcomeActivity.class);
        assertFalse(liveSession("anna"));
    }
}
