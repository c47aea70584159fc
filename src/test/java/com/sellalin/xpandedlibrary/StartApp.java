/*
 * Walks the app's screens and prints each one. After the launch it takes each next started intent,
 * builds and resumes that activity, and prints its class name and visible texts. An intent with no
 * component is printed only as action and data and is not opened. On the hub it also opens the
 * drawer and prints its texts. With a login property that contains a colon, it presses login on
 * the welcome screen and fills the credentials on the login screen. The run ends once no screen
 * starts within five seconds.
 */
package com.sellalin.xpandedlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.WelcomeActivity;
import com.sellalin.playboytvchat.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the backend replacement, launches LauncherActivity under
 * Robolectric and prints each screen that the app reaches with its visible texts. With
 * -Dlogin=name:password it logs in from the welcome screen and goes on to the hub.
 */
public class StartApp extends AppTest
{
    @Test
    public void start()
    {
        // The empty default has no colon, so the welcome and login screens are left alone and the
        // walk stops wherever the app waits for input.
        String login = System.getProperty("login", "");
        Activity screen = launch();
        print(screen);
        while (true)
        {
            Intent intent = nextIntent();
            if (intent == null)
            {
                return;
            }
            if (intent.getComponent() == null)
            {
                System.out.println("== " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
                continue;
            }
            try
            {
                // The class name comes from the intent, so a name that cannot be loaded fails the
                // run with an AssertionError instead of being skipped.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
            }
            catch (ClassNotFoundException e)
            {
                throw new AssertionError(e);
            }
            // A condition that is already true makes waitFor idle the main looper exactly once, so
            // work posted during setup runs before the texts are read.
            waitFor("the screen to settle", () -> true);
            print(screen);
            if (screen instanceof NavigationDrawerActivity)
            {
                // the hub's drawer, as a user opens it
                View drawer = drawer((NavigationDrawerActivity) screen);
                waitFor("the drawer", () -> true);
                System.out.println("== drawer: " + texts(drawer));
            }
            if (screen instanceof WelcomeActivity && login.contains(":"))
            {
                tap(screen.findViewById(IdIds.welcome_btn_login));
            }
            else if (screen instanceof LoginActivity && login.contains(":"))
            {
                ((android.widget.EditText) screen.findViewById(IdIds.login_username)).setText(login.substring(0, login.indexOf(':')));
                ((android.widget.EditText) screen.findViewById(IdIds.login_password)).setText(login.substring(login.indexOf(':') + 1));
                // The credentials above split at the first colon, so "name:pa:ss" logs in as
                // "name" with the password "pa:ss".
                tap(screen.findViewById(IdIds.login_button));
            }
        }
    }

    /** The next screen the app starts, or null when it starts none within a few seconds. */
    private static Intent nextIntent()
    {
        // Unlike AppTest.waitFor, a timeout here returns null instead of failing, which is how
        // start() learns that the walk is over; an interrupt ends the walk too.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null)
            {
                return intent;
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                return null;
            }
        }
        return null;
    }

    private static void print(Activity screen)
    {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));
    }
}
