package com.sellalin.playboytvchat.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.gifts.GiftActivity;
import com.sellalin.playboytvchat.gifts.GiftTest;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class PointsTest extends AppTest
{
    /** How many events the Firebase stand-in has received so far. */
    public static int events()
    {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().size();
    }

    /** Whether the Firebase stand-in received, after the first `since` events, the event with this action and label. */
    public static boolean logged(int since, String event, String action, String label)
    {
        List<Map.Entry<String, Bundle>> all = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        return all.subList(since, all.size()).stream().anyMatch(e -> e.getKey().equals(event) && e.getValue() != null && label.equals(e.getValue().getString(action)));
    }

    /** Whether an alert with this title is open (a progress dialog may have been shown after it). */
    public static boolean alertShown(String title)
    {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
    }

    /** Taps the product row (after the list header) that shows this many points. */
    static void tapProduct(ListView list, String points)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            View text = row.findViewById(IdIds.points_text);
            if (text != null && ((TextView) text).getText().toString().equals(points))
            {
                tap(row.findViewById(IdIds.buy_points_layout));
                return;
            }
        }
        throw new AssertionError("no product of " + points + " points");
    }

    /** Job 63: the drawer's Points section shows the server's products and balance; only a paid purchase raises it. */
    @Test
    public void walletBuysPoints()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        ((NavigationView) hub.findViewById(IdIds.nav_view)).getMenu().performIdentifierAction(IdIds.drawer_menu_buy_points, 0);
        waitFor("the products", () -> texts(hub).contains("500 POINTS") && texts(hub).contains("100"));
        ListView list = hub.findViewById(IdIds.listview);
        int since = events();

        // unpaid: the store cancels, nothing reaches the server, the balance stays
        tapProduct(list, "100");
        waitFor("the cancel", () -> logged(since, "Buy_Points", "topup_cancelled", "google_play"));
        assertEquals(500, Backend.get().member("anna").getWallet());
        assertTrue(Backend.get().purchases.isEmpty());

        // paid by the test's own call: verified by the server, which credits the points
        BillingProcessor.approvePurchaseForTest("points_100");
        tapProduct(list, "100");
        waitFor("the verified receipt", () -> logged(since, "Buy_Points", "topup_receipt_successful", "google_play"));
        assertEquals(600, Backend.get().member("anna").getWallet());
        // the screen shows its alert and reloads the balance half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the new balance", () -> texts(hub).contains("600 POINTS"));
        assertTrue(alertShown("Purchase completed"));
    }

    /** Job 64: too few points for a gift opens the buy-points screen; only a paid purchase raises the balance there. */
    @Test
    public void buyPointsScreen()
    {
        Backend.get().member("chloe").wallet = 20;
        NavigationDrawerActivity hub = loginAs("chloe", "chloe123");
        MessageActivity thread = GiftTest.thread(hub, "ben");
        tap(thread.findViewById(IdIds.attach_gift_button));
        GiftActivity gifts = next(GiftActivity.class);
        ListView giftList = gifts.findViewById(IdIds.listview);
        waitFor("the gifts", () -> giftList.getChildCount() > 1);
        tap(giftList.getChildAt(1).findViewById(IdIds.gift_left)); // the teddy bear, 50 points
        assertTrue(alertShown("Not enough points"));
        GiftTest.confirm();
        BuyPointsActivity buy = next(BuyPointsActivity.class);
        waitFor("the products", () -> texts(buy).contains("20 POINTS") && texts(buy).contains("500"));
        ListView list = buy.findViewById(IdIds.listview);
        int since = events();

        tapProduct(list, "500");
        waitFor("the cancel", () -> logged(since, "Buy_Points", "topup_cancelled", "google_play"));
        assertEquals(20, Backend.get().member("chloe").getWallet());

        BillingProcessor.approvePurchaseForTest("points_500");
        tapProduct(list, "500");
        waitFor("the verified receipt", () -> logged(since, "Buy_Points", "topup_receipt_successful", "google_play"));
        assertEquals(520, Backend.get().member("chloe").getWallet());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the new balance", () -> texts(buy).contains("520 POINTS"));
        assertTrue(alertShown("Purchase completed"));
    }
}
