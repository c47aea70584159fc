package com.sellalin.xpandedlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.WelcomeActivity;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.splash.SplashActivity;

/**
 * Runs the app under Robolectric against the backend replacement (stubs/server): each test starts
 * from the launcher as a user does and follows the screens that the app itself opens.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest
{
    /** Loads the backend outside Robolectric's sandboxes: one server per test run, whatever the sandboxes. */
    public static class Runner extends RobolectricTestRunner
    {
        public Runner(Class<?> testClass) throws InitializationError
        {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
        {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend").build();
        }
    }

    @BeforeClass
    public static void startBackend()
    {
        Backend.start();
    }


    @Before
    public void resetBackend()
    {
        Backend.reset();
    }

    /** Robolectric's MediaPlayer plays any source (notification sound, voicemail, audio messages) as one second of sound. */
    @Before
    public void playableMedia()
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Idles the main looper until the condition holds; the app's requests run on their own threads. */
    public static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 15000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses a view as a user does: it has to be shown inside the window, with a size, to be pressed. */
    public static void tap(View view)
    {
        shadowOf(Looper.getMainLooper()).idle();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0)
        {
            fail(view + (view.isShown() ? " has no size" : " is not shown"));
        }
        if (!view.getGlobalVisibleRect(new Rect()))
        {
            fail(view + " lies outside the window");
        }
        view.performClick();
    }

    /** Scrolls the screen until the view shows, as a user's swipe does; returns the view. */
    public static <T extends View> T scrollTo(T view)
    {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Lets a second pass and draws the screen, as a phone does: an animation, such as a page sliding in, ends. */
    public static void settle(Activity screen)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = screen.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list or grid at a position, scrolled into view as a user does. */
    public static View rowAt(AdapterView<?> list, int position)
    {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls a list to its end, a screen at a time, as a user's swipes do. */
    public static void scrollToEnd(AbsListView list)
    {
        for (int i = 0; i < list.getCount(); i++)
        {
            list.scrollListBy(list.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the hub's drawer as a swipe from the edge of the screen does; returns the drawer. */
    public static NavigationView drawer(NavigationDrawerActivity hub)
    {
        hub.<DrawerLayout>findViewById(IdIds.drawer_layout).openDrawer(GravityCompat.START, false);
        return hub.findViewById(IdIds.nav_view);
    }

    /** The next activity that the app started (waiting for it), built and resumed as Android would. */
    public static <T extends Activity> T next(Class<T> expected)
    {
        waitFor(expected.getSimpleName() + " to start", () -> {
            // the system's permission prompts are not screens of the app: a test that answers them does so itself
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()))
            {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            }
            return started != null;
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Launches the app from its launcher icon. */
    public static LauncherActivity launch()
    {
        // screens that the app started before are behind the user now: the test follows the new start
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
        {
        }
        return Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Starts the app, goes from the welcome screen to the login screen and logs in; returns the hub. */
    public static NavigationDrawerActivity loginAs(String name, String password)
    {
        launch();
        next(SplashActivity.class);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        tap(welcome.findViewById(IdIds.welcome_btn_login));
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(IdIds.login_username)).setText(name);
        ((EditText) login.findViewById(IdIds.login_password)).setText(password);
        tap(login.findViewById(IdIds.login_button));
        return next(NavigationDrawerActivity.class);
    }

    /** The texts that a user sees on the activity and on its open dialog. */
    public static List<String> texts(Activity activity)
    {
        List<String> out = texts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The texts that a user sees in the view. */
    public static List<String> texts(View view)
    {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView)
        {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
            {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
