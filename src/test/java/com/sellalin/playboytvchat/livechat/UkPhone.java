package com.sellalin.playboytvchat.livechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.BrowseUserAdapter;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone chat tests run on a UK phone (GB SIM, telephony) whose user granted the call and
 * microphone permissions; the premium-rate calls it places are read back from the started intents.
 */
public abstract class UkPhone extends AppTest
{
    @Before
    public void ukPhone()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
    }

    /** The screen that the hub opens for a destination code (as a notification hands it on). */
    public static <T extends Activity> T destination(int code, Class<T> screen)
    {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(NavigationDrawerActivity.class,
                new Intent(app, NavigationDrawerActivity.class).putExtra("DESTINATION", code)).setup();
        return next(screen);
    }

    /**
     * From the hub's browse section, opens the host's profile and taps its "taking calls" row;
     * returns the call flow that opens.
     */
    public static BaseCallFlowFullActivity callHost(NavigationDrawerActivity hub, String host)
    {
        MemberProfileActivity profile = openProfile(hub, host);
        tap(scrollTo(profile.findViewById(IdIds.taking_calls_layout)));
        return next(BaseCallFlowFullActivity.class);
    }

    /** Taps the member in the browse section's grid; returns the profile that opens. */
    public static MemberProfileActivity openProfile(NavigationDrawerActivity hub, String name)
    {
        GridView grid = grid(hub, name);
        int row = ((BrowseUserAdapter) grid.getAdapter()).getUsers().indexOf(member(hub, name));
        grid.performItemClick(null, row, row);
        return next(MemberProfileActivity.class);
    }

    /** The member as the browse section's grid shows it. */
    public static UserModel member(NavigationDrawerActivity hub, String name)
    {
        for (UserModel user : ((BrowseUserAdapter) grid(hub, name).getAdapter()).getUsers())
        {
            if (name.equals(user.getProfileName()))
            {
                return user;
            }
        }
        return null;
    }

    private static GridView grid(NavigationDrawerActivity hub, String name)
    {
        GridView[] found = new GridView[1];
        waitFor(name + " in the browse grid", () -> {
            Fragment browse = hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
            for (Fragment tab : browse.getChildFragmentManager().getFragments())
            {
                if (tab.getView() != null && tab.getView().findViewById(IdIds.gridview) instanceof GridView)
                {
                    GridView grid = tab.getView().findViewById(IdIds.gridview);
                    if (grid.getAdapter() instanceof BrowseUserAdapter)
                    {
                        for (UserModel user : ((BrowseUserAdapter) grid.getAdapter()).getUsers())
                        {
                            if (name.equals(user.getProfileName()))
                            {
                                found[0] = grid;
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** The next screen that the app opened, past the permission requests. */
    public static <T extends Activity> T next(Class<T> screen)
    {
        skipPermissionRequests();
        return AppTest.next(screen);
    }

    /**
     * Drops the browse section's location permission request (the user answers it later), so
     * that the screens the test follows come next.
     */
    public static void skipPermissionRequests()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).peekNextStartedActivity() != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(shadowOf(app).peekNextStartedActivity().getAction()))
        {
            shadowOf(app).getNextStartedActivity();
        }
    }

    /** The number of the next tel: call or dial intent that the app started, waiting for it. */
    public static String nextCall()
    {
        Application app = RuntimeEnvironment.getApplication();
        skipPermissionRequests();
        waitFor("a call", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("tel", call.getScheme());
        return call.getData().getSchemeSpecificPart();
    }
}
