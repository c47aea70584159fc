/*
 * Drives the hub activity after login on Robolectric. Drawer items swap the fragment in the inner
 * content frame and set the toolbar title. Toolbar actions start filter, search and profile
 * screens, and their behaviour depends on the current section and tab. The drawer counters show
 * the server's points and unread counts, and the throttled new-message poll refreshes them.
 * Launcher destination codes route to screens. The helpers share one pattern: fire the drawer menu
 * action directly, then read the fragment or the item's action view. send writes a message
 * straight into the backend's state, as if another member had sent it.
 */
package com.sellalin.playboytvchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sellalin.playboytvchat.browse.BrowseFragment2;
import com.sellalin.playboytvchat.browse.BrowseTest;
import com.sellalin.playboytvchat.browse.MaleforceGalleryFilterActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.browse.SearchUserActivity;
import com.sellalin.playboytvchat.buzz.BuzzFilterActivity;
import com.sellalin.playboytvchat.buzz.BuzzFragment;
import com.sellalin.playboytvchat.controller.NewMessagesChecker;
import com.sellalin.playboytvchat.livechat.LivePhoneChatFragment;
import com.sellalin.playboytvchat.points.PointsFragment;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.top_rated.VotePagerFragment;
import com.sellalin.playboytvchat.user_managment.albums.AlbumsFragment;
import com.sellalin.playboytvchat.user_managment.chat.ChatMessagesFragment;
import com.sellalin.playboytvchat.user_managment.flashchat.FlashChatFragment;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistFragment;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.user_managment.profile.ProfileFragment;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.R;

import com.google.android.material.navigation.NavigationView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.State;

/** The hub: drawer sections and counters, action-bar actions, destinations, the new-message poll. */
public class NavigationDrawerTest extends AppTest
{
    /**
     * Runs before each test, so every test starts with the permission already granted.
     */
    @Before
    public void allowLocation()
    {
        // the browse section's map asks for the location at once; the user has allowed it before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Fires the menu action without opening the drawer, then returns whatever fragment fills the
     * content frame afterwards.
     */
    static Fragment select(NavigationDrawerActivity hub, int item)
    {
        hub.<NavigationView>findViewById(IdIds.nav_view).getMenu().performIdentifierAction(item, 0);
        return section(hub);
    }

    static Fragment section(NavigationDrawerActivity hub)
    {
        // The condition holds at once, so the wait ends at its first check; the fragment is looked
        // up only after that check.
        waitFor("the section", () -> true);
        // Returns null if no fragment is in the frame, which would fail the callers' getClass
        // calls.
        return hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
    }

    /**
     * Each counted drawer item carries a TextView as its action view; an item with no action view
     * would make this throw a NullPointerException.
     */
    static String counter(NavigationDrawerActivity hub, int item)
    {
        return ((TextView) hub.<NavigationView>findViewById(IdIds.nav_view).getMenu().findItem(item).getActionView()).getText().toString();
    }

    @Test
    public void drawerEntriesOpenTheirSections()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        assertTrue(section(hub) instanceof BrowseFragment2);
        // Each row holds the menu item id, the fragment class expected and the toolbar title
        // expected; browse comes last, so the hub ends on the section it opened with.
        Object[][] sections = {
                {IdIds.drawer_menu_top_rated, VotePagerFragment.class, "TOP RATED"},
                {IdIds.drawer_menu_buzz, BuzzFragment.class, "BUZZ"},
                {IdIds.drawer_menu_inbox, ChatMessagesFragment.class, "MESSAGES"},
                {IdIds.drawer_menu_flashchat, FlashChatFragment.class, "FLASH CHAT"},
                {IdIds.drawer_menu_buy_points, PointsFragment.class, "POINTS"},
                {IdIds.drawer_menu_hotlist, HotlistFragment.class, "HOTLIST"},
                {IdIds.drawer_menu_my_albums, AlbumsFragment.class, "MY ALBUMS"},
                {IdIds.drawer_menu_maleforce_live_chat, LivePhoneChatFragment.class, "LIVE CHAT"},
                {IdIds.drawer_menu_browse, BrowseFragment2.class, "BROWSE"}};
        Toolbar toolbar = hub.findViewById(IdIds.toolbar);
        for (Object[] s : sections)
        {
            // s[0] is unboxed from Integer for the menu id; comparing Class objects checks the
            // exact fragment type, not a subclass.
            assertEquals(s[1], select(hub, (Integer) s[0]).getClass());
            assertEquals(s[2], toolbar.getTitle().toString());
        }
        // The drawer header opens the member's own profile, titled with the username rather than a
        // section name.
        tap(drawer(hub).getHeaderView(0));
        assertEquals(ProfileFragment.class, section(hub).getClass());
        assertEquals("anna", toolbar.getTitle().toString());
        // Settings is not a section: it starts a separate activity.
        select(hub, IdIds.drawer_menu_settings);
        next(SettingsActivity.class);
    }

    @Test
    public void actionBarActions()
    {
        // Sets the device position before login; it is moved later to show that the GPS action
        // uses the current position and not this one.
        BrowseTest.deviceAt(51.5074, -0.1278);
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        shadowOf(hub).clickMenuItem(IdIds.action_filter);
        next(MaleforceGalleryFilterActivity.class);
        shadowOf(hub).clickMenuItem(IdIds.action_search);
        next(SearchUserActivity.class);
        // on the maps tab only the GPS action shows; it loads the members near where the device is now
        hub.<ViewPager>findViewById(R.id.tab_pager).setCurrentItem(1);
        waitFor("the maps tab", () -> true);
        Menu menu = hub.<Toolbar>findViewById(IdIds.toolbar).getMenu();
        assertTrue(menu.findItem(IdIds.action_gps).isVisible());
        // On the maps tab the gallery filter action is hidden.
        assertFalse(menu.findItem(IdIds.action_filter).isVisible());
        BrowseTest.deviceAt(53.48, -2.24);
        shadowOf(hub).clickMenuItem(IdIds.action_gps);
        // The request path carries the new coordinates as given, 53.48 and -2.24, so finding it
        // shows the position was read at the tap.
        waitFor("the members near the device", () -> Backend.get().getRequests().stream().anyMatch(r -> r.contains("users/near_target/1/53.48/-2.24")));
        select(hub, IdIds.drawer_menu_buzz);
        // The same action id now starts the buzz filter instead of the gallery filter, because the
        // current section decides what the action opens.
        shadowOf(hub).clickMenuItem(IdIds.action_filter);
        next(BuzzFilterActivity.class);
        tap(drawer(hub).getHeaderView(0));
        // Called only for its wait, so the profile section's menu exists before its action is
        // clicked.
        section(hub);
        shadowOf(hub).clickMenuItem(IdIds.action_preview_profile);
        next(MemberProfileActivity.class);
    }

    /** A message that another member sends through the server. */
    static void send(String from, String to, String body)
    {
        State.Message m = new State.Message();
        // The id is 99000 plus the current message count: with 12 messages the new one gets 99012,
        // and each later send gets the next number, since the list only grows.
        m.id = 99000 + Backend.get().getMessages().size();
        m.from = Backend.get().member(from).id;
        m.to = Backend.get().member(to).id;
        // Dated now, so it is the newest message in the conversation.
        m.date = new Date();
        m.body = body;
        Backend.get().getMessages().add(m);
    }

    @Test
    public void countersShowTheServersState()
    {
        // Sent before login, so the state the hub first loads already includes it.
        send("chloe", "ben", "Hello again");
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        // The points counter is the balance followed by " PTS"; both values come from ben's data
        // in the backend.
        assertEquals("1000 PTS", counter(hub, IdIds.drawer_menu_buy_points));
        assertEquals("1", counter(hub, IdIds.drawer_menu_flashchat));
        select(hub, IdIds.drawer_menu_inbox);
        // The inbox counter is refreshed only after the inbox section loads, so the test waits
        // instead of asserting at once.
        waitFor("the unread count", () -> counter(hub, IdIds.drawer_menu_inbox).equals("1"));
        // The header's counter shows the same unread count as the inbox item.
        assertEquals("1", ((TextView) hub.findViewById(IdIds.header_ic_drawer_counter)).getText().toString());
    }

    @Test
    public void pollForNewMessagesUpdatesTheCounters()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        // the inbox polls at most every two minutes; the last poll (of an earlier test) is longer ago
        NewMessagesChecker.getInstance().setLastRequestTime(0L);
        select(hub, IdIds.drawer_menu_inbox);
        waitFor("the first poll", () -> Backend.get().getRequests().stream().anyMatch(r -> r.contains("mypage/status")));
        // The counter must read 2 at a moment at least 500 ms after the poll was seen, so a value
        // shown before the poll's answer arrives does not end the wait early.
        long answered = System.currentTimeMillis() + 500;
        waitFor("its answer", () -> System.currentTimeMillis() > answered && counter(hub, IdIds.drawer_menu_inbox).equals("2"));
        // meanwhile ben writes again and anna's balance changes; two minutes later the inbox polls again
        send("ben", "anna", "Are you there?");
        // The balance is changed directly in the backend's state; the app can learn of it only
        // through the next poll.
        Backend.get().member("anna").wallet = 420;
        // Reset again, or the throttle would skip a second poll this soon after the first.
        NewMessagesChecker.getInstance().setLastRequestTime(0L);
        select(hub, IdIds.drawer_menu_inbox);
        // 420 PTS shows that the second poll has been answered; the inbox then reads 3, the
        // earlier 2 plus the message just sent.
        waitFor("the poll's counters", () -> counter(hub, IdIds.drawer_menu_buy_points).equals("420 PTS"));
        assertEquals("3", counter(hub, IdIds.drawer_menu_inbox));
    }

    @Test
    public void destinationCodesOpenTheirScreens()
    {
        loginAs("anna", "anna123");
        // a push or another app starts the launcher with a destination
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("DESTINATION", 3);
        // The launcher passes through the splash again before the hub opens.
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        next(SplashActivity.class);
        NavigationDrawerActivity hub = next(NavigationDrawerActivity.class);
        assertEquals(ChatMessagesFragment.class, section(hub).getClass());

        intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("DESTINATION", 13);
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        next(SplashActivity.class);
        hub = next(NavigationDrawerActivity.class);
        // For code 13 the hub starts the premium upgrade screen and finishes itself.
        next(PremiumUpgradeActivity.class);
        assertTrue(hub.isFinishing());
    }
}
