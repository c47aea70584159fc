/*
 * Logs a member in, opens the points page from the drawer, then checks the analytics events
 * recorded since the test began. Each event is reduced to its name, its first parameter and that
 * parameter's value, and the results are compared in order with the expected path from launch to
 * the points page.
 */
package com.sellalin.playboytvchat.analytics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnalyticsTest extends AppTest
{
    /** Job 102: the screens' page views and events, from the launcher to the Points section, reach the Firebase stand-in. */
    @Test
    public void eventsReachFirebase()
    {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Events logged by earlier tests are left out by starting from this index.
        int since = firebase.getLoggedEvents().size();
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        hub.<NavigationView>findViewById(IdIds.nav_view).getMenu().performIdentifierAction(IdIds.drawer_menu_buy_points, 0);
        waitFor("the points page view", () -> firebase.getLoggedEvents().size() > since
                && "points".equals(firebase.getLoggedEvents().get(firebase.getLoggedEvents().size() - 1).getValue().getString("page_view")));

        List<Map.Entry<String, Bundle>> events = firebase.getLoggedEvents();
        // Only the first key of each bundle is kept, and distinct drops repeats, such as a page
        // that is shown twice.
        List<String> logged = events.subList(since, events.size()).stream()
                .map(e -> e.getKey() + ":" + e.getValue().keySet().iterator().next() + "=" + e.getValue().getString(e.getValue().keySet().iterator().next()))
                .distinct().collect(Collectors.toList());
        List<String> expected = Arrays.asList("view_item:page_view=splash", "view_item:page_view=welcome", "Login:select_login=from_welcome",
                "view_item:page_view=login", "Login:login_attempt=login_attempt", "Login:login_attempt=successful",
                "view_item:page_view=browse", "view_item:page_view=points");
        // Events not in the list are dropped while their order is kept, so the assertion checks
        // both the order and that each expected event was logged.
        logged.retainAll(expected);
        assertEquals(expected, logged);
    }
}
