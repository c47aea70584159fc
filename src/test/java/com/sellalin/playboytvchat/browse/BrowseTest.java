/*
 * Drives the member browsing screens against the local test backend: the hub's tabs, search, the
 * filters and the map grid. Each test then checks both the rows shown and the request lines the
 * backend recorded. Shared helpers wait for fragments and rows, read names from adapters by
 * reflection, match request lines and consume started intents, and MemberProfileTest reuses them.
 * legacyDialect swaps the NetworkState singleton so the same screens use the other API. settle
 * runs after every test: it waits for requests to stop and resets that singleton, and the Glide
 * teardown before every test makes photo fetches visible again.
 */
package com.sellalin.playboytvchat.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sellalin.maleforce.model.MapGalleryData;
import com.sellalin.nas.model.NasSession;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.maps.MapFragment;
import com.sellalin.playboytvchat.maps.MapListGridActivity;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.seekbar.RangeSeekBar;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.playboytvchat.user_managment.flashchat.FlashChatMediaUpload;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;
import com.sellalin.xpandedlibrary.StringIds;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

/** Issue 6: browse, search and filter members; the map grid (jobs 16-24). */
public class BrowseTest extends AppTest
{
    /** Runs the app in its other API dialect (app_id not 3 or 4): users/browse lists, four tabs, the member filter. */
    public static void legacyDialect() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // Wraps the application so that only resource lookups change; every other call goes to the
        // real application.
        Context legacy = new ContextWrapper(app)
        {
            @Override
            public Resources getResources()
            {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration())
                {
                    @Override
                    public String getString(int id)
                    {
                        // Only the app_id string is replaced, with "1". Any other id is read from
                        // the real resources, whose assets, metrics and configuration are reused.
                        return id == StringIds.app_id ? "1" : super.getString(id);
                    }
                };
            }
        };
        // The constructor is not public, so it is opened by reflection. The new instance then
        // replaces the shared one until settle sets it back to null. Tests call this before
        // logging in or relaunching, so the screens they check are made after the swap.
        Constructor<NetworkState> c = NetworkState.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        NetworkState.Companion.setInstance(c.newInstance(legacy));
    }

    /** Glide keeps its caches across tests: photos are fetched from the server in each test. */
    @Before
    public void freshImageCache()
    {
        // Tearing Glide down drops its cached images, so photoLoaded can see a fresh GET for every
        // photo in every test.
        Glide.tearDown();
    }

    /** Starts the app again with the member still logged in: back to the hub. */
    static NavigationDrawerActivity relaunch()
    {
        launch();
        next(SplashActivity.class);
        return next(NavigationDrawerActivity.class);
    }

    /** Lets the app's last answers reach its screens (no request for 300 ms), then goes back to the default dialect. */
    @After
    public void settle()
    {
        // Single-element arrays hold the last request count and the time it changed, because the
        // lambda can only capture effectively final locals.
        int[] seen = { -1 };
        long[] since = { 0 };
        waitFor("the app to settle", () -> {
            int n = Backend.get().requests.size();
            // Starting at -1 makes the first poll always record a change. Example: if the count
            // stays at 12 from 1000 ms on, the wait ends on the first poll after 1300 ms; a 13th
            // request at 1200 ms would restart the clock from 1200.
            if (n != seen[0])
            {
                seen[0] = n;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 300;
        });
        // Null drops the instance set by legacyDialect, so the next test runs in the default
        // dialect.
        NetworkState.Companion.setInstance(null);
    }

    /** The device's position through Robolectric's location shadow, with the permission granted. */
    public static void deviceAt(double lat, double lon)
    {
        Application app = RuntimeEnvironment.getApplication();
        // The fine location permission is granted so the app may read the position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** The browse tab of the given type once its view is made. */
    static <T extends Fragment> T tab(NavigationDrawerActivity hub, Class<T> type)
    {
        // Polls until the fragment is attached under the browse section and its view exists. find
        // runs again on each poll, so a fragment added later is still seen.
        waitFor(type.getSimpleName(), () -> find(hub, type) != null && find(hub, type).getView() != null);
        return find(hub, type);
    }

    /** Taps the tab with the title in the hub's tab strip and lets its page slide in. */
    static void showTab(NavigationDrawerActivity hub, String title)
    {
        ArrayList<View> tabs = new ArrayList<>();
        // The first view in the tab strip whose text matches the title is tapped. Tests call this
        // before tapping a row's buttons, so that page is the one showing.
        hub.findViewById(R.id.header_tabs).findViewsWithText(tabs, title, View.FIND_VIEWS_WITH_TEXT);
        tap(tabs.get(0));
        settle(hub);
    }

    private static <T extends Fragment> T find(NavigationDrawerActivity hub, Class<T> type)
    {
        // The browse fragment must already be in the inner content frame; its own child fragments
        // hold the tabs. The first fragment of the type is returned, or null while none is
        // attached yet.
        Fragment browse = hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
        for (Fragment f : browse.getChildFragmentManager().getFragments())
        {
            if (type.isInstance(f))
            {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The list or grid of a screen once it shows rows. */
    static AbsListView rows(View root, int id)
    {
        // The list is looked up again on each poll and on return. Rows count as shown only once
        // the adapter exists, has items and at least one row view is laid out.
        waitFor("rows", () -> {
            AbsListView list = root.findViewById(id);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0;
        });
        return root.findViewById(id);
    }

    /** The profile names of the rows, in order. */
    @SuppressWarnings("unchecked")
    static List<String> names(AbsListView list)
    {
        List<String> out = new ArrayList<>();
        try
        {
            // The adapter's getUsers method is found by name, so any adapter type with that method
            // works. A missing method or a failed call becomes an AssertionError, which fails the
            // test.
            for (UserModel user : (List<UserModel>) list.getAdapter().getClass().getMethod("getUsers").invoke(list.getAdapter()))
            {
                out.add(user.getProfileName());
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
        return out;
    }

    /** Whether the app fetched the member's main photo (size s, m, l or xl) from the server's media path. */
    static boolean photoLoaded(String name, String size)
    {
        State s = Backend.get();
        // Builds the path from the member's main photo in the backend state: /media/p/ followed by
        // that photo's file name for the given size.
        String file = "/media/p/" + s.mainPhoto(s.member(name).id).file(size);
        // requests finds lines that contain the text, and contains then needs one line exactly
        // equal to it. A longer line that only contains the path does not count.
        return requests("GET " + file).contains("GET " + file);
    }

    static List<String> requests(String part)
    {
        List<String> out = new ArrayList<>();
        // Iterates a copy of the backend's request log, so lines added during the loop do not
        // disturb it. Matching is a plain substring test.
        for (String line : new ArrayList<>(Backend.get().requests))
        {
            if (line.contains(part))
            {
                out.add(line);
            }
        }
        return out;
    }

    /** The next screen that the app started (past the system's permission requests). */
    public static Intent started(Class<?> type)
    {
        Intent intent;
        do
        {
            // Waits until some start is queued, then takes it off the queue, so the next call sees
            // the start after it.
            waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        while (intent.getComponent() == null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void searchMembersByName()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        shadowOf(hub).clickMenuItem(IdIds.action_search);
        SearchUserActivity search = next(SearchUserActivity.class);
        ((EditText) search.findViewById(IdIds.search_user_edittext)).setText("ann");
        waitFor("the search", () -> {
            // Advancing the main looper's clock by 500 ms on each poll lets the app's delayed
            // search run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return requests("profilename=ann").size() > 0;
        });
        AbsListView list = rows(search.getWindow().getDecorView(), IdIds.listview);
        assertEquals(Arrays.asList("anna"), names(list));
        waitFor("anna's photo", () -> photoLoaded("anna", "l"));
        list.performItemClick(null, 0, 0);
        assertEquals("anna", ((UserModel) started(MemberProfileActivity.class).getSerializableExtra("USER")).getProfileName());

        ((EditText) search.findViewById(IdIds.search_user_edittext)).setText("zzz");
        // the search runs once the typing has paused for 1.8 s
        waitFor("the empty state", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return requests("profilename=zzz").size() > 0 && search.findViewById(IdIds.search_user_empty_layout).isShown();
        });
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(texts(search).contains(search.getString(StringIds.empty_error_search_title)));
        // Exactly one request for the query, on page 1: setting the text once leads to a single
        // search.
        assertEquals(1, requests("users/search/?profilename=zzz&page=1").size());
    }

    @Test
    public void browseHubTabs() throws Exception
    {
        deviceAt(51.5074, -0.1278);
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        ViewPager pager = hub.findViewById(R.id.tab_pager);
        // In the default dialect the pager holds two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(hub).containsAll(Arrays.asList("Are online", "Maps")));
        // the maps tab: the members near the device, nearest first
        MapFragment maps = tab(hub, MapFragment.class);
        // Page 1 is the maps tab; the grid is read only after switching to it.
        pager.setCurrentItem(1);
        AbsListView grid = rows(maps.getView(), IdIds.map_gridview);
        assertEquals(Arrays.asList("anna", "lola", "dan"), names(grid));
        // The request carries the position set by deviceAt, latitude first and then longitude.
        assertEquals(1, requests("users/near_target/1/51.5074/-0.1278").size());
        waitFor("the photos", () -> photoLoaded("anna", "m") && photoLoaded("lola", "m"));
        grid.performItemClick(null, 0, 0);
        assertEquals("anna", ((UserModel) started(MemberProfileActivity.class).getSerializableExtra("USER")).getProfileName());

        legacyDialect();
        hub = relaunch();
        pager = hub.findViewById(R.id.tab_pager);
        // After the swap and the relaunch, the same pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(texts(hub).containsAll(Arrays.asList("Are online", "Nearby", "New", "Live chat")));
    }

    @Test
    public void onlineMembers() throws Exception
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        AbsListView grid = rows(tab(hub, OnlineUsersFragment.class).getView(), IdIds.gridview);
        // the online feed at the member's own position: online first, then nearest
        assertEquals(Arrays.asList("anna", "lola", "mia", "chloe", "dan"), names(grid));
        assertEquals(1, requests("users/1/53.4808/-2.2426").size());
        // members in medium size, hosts in large
        waitFor("the photos", () -> photoLoaded("anna", "m") && photoLoaded("chloe", "m") && photoLoaded("lola", "l"));

        legacyDialect();
        hub = relaunch();
        grid = rows(tab(hub, OnlineUsersFragment.class).getView(), IdIds.gridview);
        // the other dialect asks for the members (show=u of the saved filter), online first
        assertEquals(Arrays.asList("anna", "chloe", "dan"), names(grid));
        // The query carries page 1 and the saved age range of 18 to 50.
        assertEquals(1, requests("users/browse?page=1&show=u&age_from=18&age_to=50&online_first=1&login_first=1").size());
    }

    /** Issue 33: every cell has the same height whatever status icons it shows, so each name shows above the next row's photos. */
    @Test
    public void namesShowAboveTheNextRow()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        AbsListView grid = rows(tab(hub, OnlineUsersFragment.class).getView(), IdIds.gridview);
        // The grid shows five members, so only the first two cells have a cell below them among
        // the children.
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            // Every cell must match the first cell's height; the message names the member whose
            // cell differs.
            assertEquals(names(grid).get(i) + "'s cell", grid.getChildAt(0).getHeight(), grid.getChildAt(i).getHeight());
            // The cell three places on is taken as the one directly below, so the grid is taken to
            // have three columns: cell 0 is checked against cell 3, and cell 1 against cell 4.
            if (i + 3 < grid.getChildCount())
            {
                int[] name = new int[2];
                int[] below = new int[2];
                View nameView = grid.getChildAt(i).findViewById(IdIds.username);
                nameView.getLocationInWindow(name);
                grid.getChildAt(i + 3).findViewById(R.id.fragment_row_image).getLocationInWindow(below);
                // Index 1 of each location is the y coordinate in the window, so the name's bottom
                // edge must not pass the top of the photo below it.
                assertTrue(names(grid).get(i) + "'s name", name[1] + nameView.getHeight() <= below[1]);
            }
        }
    }

    @Test
    public void nearbyMembers() throws Exception
    {
        legacyDialect();
        deviceAt(51.5074, -0.1278);
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        AbsListView grid = rows(tab(hub, NearbyUsersFragment.class).getView(), IdIds.gridview);
        assertEquals(Arrays.asList("anna", "dan"), names(grid));
        // The device position is sent as y for latitude and x for longitude.
        assertEquals(1, requests("&nearby=1&nearby_limit=100&y=51.5074&x=-0.1278").size());
        waitFor("anna's photo", () -> photoLoaded("anna", "m"));
    }

    @Test
    public void newMembers() throws Exception
    {
        legacyDialect();
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        AbsListView list = rows(tab(hub, NewUsersFragment.class).getView(), IdIds.listview);
        assertEquals(Arrays.asList("chloe", "dan", "anna"), names(list));
        assertEquals(1, requests("&show=u&age_from=18&age_to=50&new_first=1").size());
        waitFor("chloe's photo", () -> photoLoaded("chloe", "l"));
    }

    @Test
    public void liveChatHostsAndCallingOne() throws Exception
    {
        legacyDialect();
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        AbsListView list = rows(tab(hub, LiveChatFragment.class).getView(), IdIds.listview);
        // the hosts, those on voicemail first
        assertEquals(Arrays.asList("mia", "lola"), names(list));
        // show=o asks for the hosts, where the members' lists use show=u, within the same age
        // range.
        assertEquals(1, requests("&show=o&age_from=18&age_to=50&voicemail_first=1").size());
        waitFor("the hosts' photos", () -> photoLoaded("mia", "l") && photoLoaded("lola", "l"));
        // The Live chat page is brought in first, so the call button in its second row can be
        // tapped.
        showTab(hub, "Live chat");
        tap(list.getChildAt(1).findViewById(IdIds.fragment_livechat_row_btn_call));
        started(BaseCallFlowFullActivity.class);
        // The call session holds the second host and the caller's account id.
        assertEquals("lola", NasSession.getInstance().getNasUser().getProfileName());
        assertEquals("A1", NasSession.getInstance().getNasUser().getOperatorLiveCode());
        assertEquals(Backend.get().member("ben").id, NasSession.getInstance().getNasUserProfile().getAccountId());
    }

    @Test
    public void quickRowActions() throws Exception
    {
        legacyDialect();
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        AbsListView list = rows(tab(hub, NewUsersFragment.class).getView(), IdIds.listview);
        View row = list.getChildAt(0);
        State s = Backend.get();
        long ben = s.member("ben").id, chloe = s.member("chloe").id;

        showTab(hub, "New");
        // The first tap adds the member with no prompt. The second tap finds the member already on
        // the hotlist and asks to confirm the removal.
        tap(row.findViewById(IdIds.fragment_new_row_action_hotlist_btn));
        waitFor("chloe on ben's hotlist", () -> s.hotlist(ben).contains(chloe)
                && hub.getString(StringIds.added_to_hotlist).equals(ShadowToast.getTextOfLatestToast()));
        tap(row.findViewById(IdIds.fragment_new_row_action_hotlist_btn));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove chloe from your hotlist?", shadowOf(confirm).getMessage().toString());
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("chloe off the hotlist", () -> !s.hotlist(ben).contains(chloe));

        tap(row.findViewById(IdIds.fragment_new_row_action_chat_btn));
        Intent chat = started(MessageActivity.class);
        assertTrue(chat.getBooleanExtra("COMPOSE", false));
        // The thread is passed as a non-empty byte array, not as an object.
        assertTrue(chat.getByteArrayExtra("MESSAGETHREAD").length > 0);
        tap(row.findViewById(IdIds.fragment_new_row_action_flash_btn));
        assertEquals(chloe, ((UserModel) started(FlashChatMediaUpload.class).getSerializableExtra("DATA")).getId());
        list.performItemClick(row, 0, 0);
        assertEquals(chloe, ((UserModel) started(MemberProfileActivity.class).getSerializableExtra("USER")).getId());
    }

    @Test
    public void filterTheResults() throws Exception
    {
        legacyDialect();
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        rows(tab(hub, OnlineUsersFragment.class).getView(), IdIds.gridview);
        shadowOf(hub).clickMenuItem(IdIds.action_filter);
        UserGalleryFilterActivity filter = next(UserGalleryFilterActivity.class);
        // girls aged 25 to 40 with a photo, logged in today
        tap(filter.findViewById(R.id.filter_girls_btn));
        // Views further down are scrolled into place first, because drag needs the bar to show in
        // the window.
        RangeSeekBar<Integer> ages = scrollTo(filter.findViewById(R.id.range_seekbar));
        // The bar's values start at 18. The lower thumb therefore moves from 0 to 7 for age 25,
        // and the upper thumb from 82 to 22 for age 40.
        drag(ages, 0, 25 - 18);
        drag(ages, 82, 40 - 18);
        tap(scrollTo(filter.findViewById(R.id.filter_row_profile_photos_checkbox)));
        tap(scrollTo(filter.findViewById(R.id.filter_row_last_online)));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(filter.getString(R.string.filter_today), ((TextView) filter.findViewById(R.id.filter_last_online_text)).getText().toString());
        tap(scrollTo(filter.findViewById(IdIds.action_header_btn)));
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The hub gets the OK result through its shadow, with a null data intent.
        shadowOf(hub).receiveResult(filter.getIntent(), Activity.RESULT_OK, null);
        // Exactly one request with g=f must appear, so the new filter is applied once.
        waitFor("the filtered list", () -> requests("g=f").size() == 1);
        String request = requests("g=f").get(0);
        // last_login_timestamp depends on the clock, so only the text before its value is checked.
        assertTrue(request, request.contains("users/browse?page=1&show=u&age_from=25&age_to=40&g=f&online_first=1&login_first=1&with_photo=1&last_login_timestamp="));
        // chloe (33) last logged in two days ago
        AbsListView grid = tab(hub, OnlineUsersFragment.class).getView().findViewById(IdIds.gridview);
        waitFor("the filtered grid", () -> names(grid).equals(Arrays.asList("anna")));
    }

    /** Drags a thumb of the age bar from one value to another (0 to 82), as a finger does; the bar has to show in the window. */
    private static void drag(RangeSeekBar<?> bar, int from, int to)
    {
        assertTrue(bar.getGlobalVisibleRect(new Rect()));
        // Half the bar's height is used as the margin at both ends and as the y of every touch.
        float radius = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } })
        {
            // x maps a value from 0 to 82 onto the width between the margins. Example: width 820
            // and height 20 give radius 10, so value 7 lands at 10 + 800 × 7 / 82, about 78.3.
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], radius + (bar.getWidth() - 2 * radius) * step[1] / 82, radius, 0));
        }
    }

    /** Job 23: the gallery filter: "Taking calls" reaches the server, and the grid lists the members it finds. */
    @Test
    public void galleryFilterTakingCalls()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        AbsListView grid = rows(tab(hub, OnlineUsersFragment.class).getView(), IdIds.gridview);
        shadowOf(hub).clickMenuItem(IdIds.action_filter);
        MaleforceGalleryFilterActivity filter = next(MaleforceGalleryFilterActivity.class);
        tap(filter.findViewById(IdIds.buzz_filter_taking_calls));
        tap(filter.findViewById(IdIds.btn_done));
        // The hub gets the filter's own result code and intent, so the chosen option reaches the
        // online tab.
        shadowOf(hub).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The grid object is kept from before the filter; the wait passes once its adapter lists
        // only the matching members.
        waitFor("the filtered grid", () -> names(grid).equals(Arrays.asList("anna", "lola")));
        // Counts the requests to users/1 that end with the filter parameter; a count of one means
        // the filter went out exactly once.
        assertEquals(1, requests("users/1").stream().filter(r -> r.endsWith("?filterBy=3")).count());
    }

    @Test
    public void mapGrid()
    {
        loginAs("ben", "ben123");
        // The point is passed as floats in the DATA extra, and the request path prints them as
        // 53.48 and -2.24.
        MapGalleryData data = new MapGalleryData();
        data.setLatitude(53.48f);
        data.setLongitude(-2.24f);
        MapListGridActivity map = Robolectric.buildActivity(MapListGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapListGridActivity.class).putExtra("DATA", data)).setup().get();
        AbsListView grid = rows(map.getWindow().getDecorView(), IdIds.map_gridview);
        // the members within 100 km of the point, nearest first
        assertEquals(Arrays.asList("mia"), names(grid));
        assertEquals(1, requests("users/near_target/1/53.48/-2.24").size());
        waitFor("mia's photo", () -> photoLoaded("mia", "m"));
        grid.performItemClick(null, 0, 0);
        assertEquals("mia", ((UserModel) started(MemberProfileActivity.class).getSerializableExtra("USER")).getProfileName());
    }
}
