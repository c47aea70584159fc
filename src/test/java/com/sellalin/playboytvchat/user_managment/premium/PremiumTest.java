/*
 * Robolectric tests of premium membership: one upgrades a basic member through the billing
 * library, and another reads a premium member's expiry date. The upgrade test saves an event-log
 * mark with events() once the plans have loaded and asks logged() only about entries after it. The
 * first tap on a plan runs without an approved purchase and is cancelled, and
 * approvePurchaseForTest then lets the same tap succeed. The finished upgrade screen's result is
 * handed to the hub by hand, after which the profile shows the new status.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sellalin.playboytvchat.points.PointsTest.events;
import static com.sellalin.playboytvchat.points.PointsTest.logged;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.user_managment.profile.ProfileTest;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class PremiumTest extends AppTest
{
    /** The own profile, opened from the drawer's header as a user does, once it has loaded: its photo count shows. */
    static void openProfile(NavigationDrawerActivity hub, String name)
    {
        // Uses the profile test's helper, which taps the drawer header and waits for the photo
        // count, as the sign that the profile has loaded.
        ProfileTest.showsMyPhotoCount(hub, name);
    }

    /** Job 65: a basic member upgrades from the profile; only a paid purchase makes the server hold the membership. */
    @Test
    public void upgradeToVip()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        openProfile(hub, "anna");
        assertTrue(texts(hub).contains("Basic member"));
        tap(hub.findViewById(IdIds.user_profile_vip_btn));
        // The intent is peeked at rather than taken, so next still finds the started screen and
        // the intent stays available for handing back the result.
        Intent upgradeIntent = shadowOf(hub).peekNextStartedActivityForResult().intent;
        PremiumUpgradeActivity upgrade = next(PremiumUpgradeActivity.class);
        ListView plans = upgrade.findViewById(IdIds.listview);
        // More than two rows are needed because the list begins with a header before the three
        // plans.
        waitFor("the plans", () -> plans.getAdapter() != null && plans.getAdapter().getCount() > 2);
        // The mark is taken after loading, so log events from earlier cannot satisfy the waits.
        int since = events();

        // the plans follow the header in the server's order: 1, 3 and 12 months
        assertEquals(Arrays.asList("PREMIUM 1 MONTH", "PREMIUM 3 MONTHS", "PREMIUM 12 MONTHS"),
                texts(upgrade).stream().filter(t -> t.matches("PREMIUM \\d+ MONTHS?")).collect(Collectors.toList()));
        // unpaid, the store cancels and the member stays basic
        plans.performItemClick(plans.getChildAt(1), 1, 0);
        // Child 1 is the first plan after the header. With no approved purchase, the store
        // cancels, the cancel is logged, and accountType stays 1.
        waitFor("the cancel", () -> logged(since, "Upgrade", "upgrade_cancelled", "google_play"));
        assertEquals(1, Backend.get().member("anna").accountType);

        // Approves the one-month product before the second tap on the same row.
        BillingProcessor.approvePurchaseForTest("vip_1_month");
        plans.performItemClick(plans.getChildAt(1), 1, 0);
        waitFor("the verified receipt", () -> logged(since, "Upgrade", "upgrade_receipt_successful", "google_play"));
        assertTrue(Backend.get().member("anna").isPremium());
        // Moves the main looper forward by 500 ms so the confirmation toast is posted before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("You are now a premium member.", ShadowToast.getTextOfLatestToast());
        assertTrue(upgrade.isFinishing());
        // The upgrade screen's result is delivered to the hub, and the wait below needs it for the
        // profile to show the new status.
        shadowOf(hub).receiveResult(upgradeIntent, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
        waitFor("the profile as a VIP", () -> texts(hub).contains("VIP member"));
    }

    /** Job 66: a premium member's profile opens the membership screen with its expiry. */
    @Test
    public void vipStatus()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        openProfile(hub, "ben");
        waitFor("the VIP status", () -> texts(hub).contains("VIP member"));
        tap(hub.findViewById(IdIds.user_profile_about_membership_layout));
        PremiumAccountActivity account = next(PremiumAccountActivity.class);
        // The backend's expiry is formatted with a US full-weekday pattern, so the check passes
        // only if the screen uses that same pattern and locale.
        String expiry = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(Backend.get().member("ben").accountExpires);
        // The screen's texts serve as the failure message, so a mismatch shows what the screen
        // actually held.
        assertTrue(texts(account).toString(), texts(account).contains("Expires " + expiry));
    }
}
