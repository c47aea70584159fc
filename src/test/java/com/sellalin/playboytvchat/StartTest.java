/*
 * Tests the start chain from the launcher through the splash to the welcome screen against the
 * test backend, and the app's answers to launcher error codes, upgrade configs and bad network
 * replies. replaceBackend stops the backend and serves a fixed status, with an optional Location
 * header, on the same port, so the app meets a maintenance answer or a redirecting network.
 * restoreBackend stops that server and restarts the backend after every test. dialog waits for a
 * dialog that is showing, and text reads a TextView inside it.
 */
package com.sellalin.playboytvchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.error.ConnectionErrorView;
import com.sellalin.playboytvchat.error.MaintenanceView;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.registration.RegistrationActivity;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.StringIds;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Jobs 1-4 and 6: the start chain up to the welcome screen, and its error screens. */
public class StartTest extends AppTest
{
    /**
     * Null while the real backend is serving; a test that stops this server itself sets it back to
     * null, so restoreBackend does not stop it twice.
     */
    private HttpServer network;

    @After
    public void restoreBackend()
    {
        if (network != null)
        {
            network.stop(0);
        }
        // Runs after every test, including those that stopped the backend, so the next test starts
        // against it.
        Backend.start();
    }

    /** Puts something else than the backend on its address: a server in maintenance or a blocking network. */
    private void replaceBackend(int status, String location) throws Exception
    {
        // Stopped first, so the port is free for the replacement server.
        Backend.stop();
        // Loopback on the backend's port, so the app's requests reach this server unchanged; 5 is
        // the connection backlog.
        network = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Backend.port()), 5);
        network.createContext("/", exchange -> {
            if (location != null)
            {
                exchange.getResponseHeaders().add("Location", location);
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        network.start();
    }

    private static Dialog dialog()
    {
        // Waits until the latest dialog is showing, so a dismissed earlier dialog is not taken.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void coldStartLoadsTheStartupConfigAndReachesWelcome()
    {
        launch();
        next(SplashActivity.class);
        next(WelcomeActivity.class);
        ApplicationModel model = ApplicationModel.getInstance();
        // The startup config loaded before welcome includes NAS countries, wallet products and
        // vote values.
        assertTrue(model.getNasModel().hasNasCountries());
        assertFalse(model.getWalletModel().getProducts().isEmpty());
        assertFalse(model.getVotesValueModel().getVotes().isEmpty());
        assertTrue(Backend.get().requests.stream().anyMatch(line -> line.contains("config/wallet")));
    }

    @Test
    public void launcherErrorCodes()
    {
        loginAs("anna", "anna123");
        // 0: logged out locally, back through the splash to the welcome screen
        Robolectric.buildActivity(LauncherActivity.class, new Intent().putExtra("ERROR", 0)).setup();
        next(SplashActivity.class);
        next(WelcomeActivity.class);
        assertFalse(BaseActivity.loadLoginModel(RuntimeEnvironment.getApplication()).hasLoginToken());

        // 1: the blocked-access dialog offers to open the given URL
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent().putExtra("ERROR", 1).putExtra("ERROR_MESSAGE", "http://unblock.example/")).setup().get();
        // The right button opens the URL passed in ERROR_MESSAGE.
        tap(dialog().findViewById(IdIds.right_button));
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://unblock.example/", open.getDataString());

        // above 1: the fatal server error with code and message
        Robolectric.buildActivity(LauncherActivity.class,
                new Intent().putExtra("ERROR", 7).putExtra("ERROR_MESSAGE", "Account suspended")).setup();
        dialog();
        String shown = String.join(" ", texts(launcher));
        assertTrue(shown, shown.contains("7") && shown.contains("Account suspended"));
    }

    @Test
    public void optionalUpgradeCanWaitAndForcedUpgradeCannot()
    {
        // Only newest_version is raised, so the upgrade is optional and its right button lets the
        // start go on to welcome.
        Backend.get().config.put("newest_version", "2.0.0");
        launch();
        SplashActivity splash = next(SplashActivity.class);
        Dialog optional = dialog();
        assertEquals(View.VISIBLE, optional.findViewById(IdIds.right_button).getVisibility());
        tap(optional.findViewById(IdIds.right_button));
        next(WelcomeActivity.class);

        // minimum_version is raised too, so the upgrade is forced and the right button is hidden.
        Backend.get().config.put("minimum_version", "2.0.0");
        launch();
        splash = next(SplashActivity.class);
        Dialog forced = dialog();
        // A different dialog object shows that a new dialog was shown for this start.
        assertTrue(forced != optional);
        assertEquals(View.GONE, forced.findViewById(IdIds.right_button).getVisibility());
        // The left button opens app_location and the splash finishes, so the app does not go on.
        tap(forced.findViewById(IdIds.left_button));
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Backend.get().config.get("app_location"), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceAndConnectionErrorScreens() throws Exception
    {
        // A 404 with no body makes the splash show the maintenance screen.
        replaceBackend(404, null);
        launch();
        next(SplashActivity.class);
        tap(next(MaintenanceView.class).findViewById(IdIds.close));

        // With nothing listening on the port, the next start ends on the connection error screen.
        network.stop(0);
        network = null;
        launch();
        next(SplashActivity.class);
        ConnectionErrorView error = next(ConnectionErrorView.class);
        // The backend is back before Try again, so the retry runs through the launcher to welcome.
        Backend.start();
        tap(error.findViewById(IdIds.btn_try_again));
        next(LauncherActivity.class);
        next(SplashActivity.class);
        next(WelcomeActivity.class);
    }

    @Test
    public void blockedNetworkOffersTryAgain() throws Exception
    {
        // A 302 redirect to another site is shown as blocked access.
        replaceBackend(302, "http://portal.example/");
        launch();
        SplashActivity splash = next(SplashActivity.class);
        Dialog blocked = dialog();
        assertEquals(splash.getString(StringIds.access_to_this_page_blocked), text(blocked, IdIds.message));
        network.stop(0);
        network = null;
        // The backend is restarted before the left button is tapped, so the retried start reaches
        // welcome.
        Backend.start();
        tap(blocked.findViewById(IdIds.left_button));
        next(WelcomeActivity.class);
    }

    @Test
    public void welcomeCarouselLeadsToLoginAndRegistration()
    {
        launch();
        next(SplashActivity.class);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(IdIds.welcome_viewpager);
        // The carousel has three pages; the register button is tapped on the last one, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        tap(welcome.findViewById(IdIds.welcome_btn_register));
        next(RegistrationActivity.class);

        // A second launch reaches the login screen from welcome.
        launch();
        next(SplashActivity.class);
        tap(next(WelcomeActivity.class).findViewById(IdIds.welcome_btn_login));
        next(LoginActivity.class);
    }
}
