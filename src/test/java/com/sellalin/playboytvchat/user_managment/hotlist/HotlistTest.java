/*
 * Tests the hotlist screen, which shows a member's favourites in a grid and the members who
 * favourited them in a gallery, and the screen listing all admirers. Each test seeds or reads the
 * backend's hotlists, opens the screen from the drawer and reaches profiles through item clicks,
 * where the hotlist button adds a favourite or, after a confirmation, removes one. The screen is
 * reopened after each change and waited on for the new count, so the grid read is a fresh load.
 */
package com.sellalin.playboytvchat.user_managment.hotlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.user_managment.chat.ChatTest;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Issue 10, jobs 50 and 51: my hotlist and my admirers. */
public class HotlistTest extends AppTest
{
    @Before
    public void locationGranted()
    {
        // the hub's browse list, under the other screens, then asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens Hotlist from the hub's drawer and waits for its grid. */
    static View hotlist(NavigationDrawerActivity hub, int favourites)
    {
        ChatTest.openDrawer(hub, R.id.drawer_menu_hotlist);
        // Waits for an adapter and exactly the expected number of cells, so a grid from before a
        // change is not read.
        waitFor("the hotlist", () -> {
            AdapterView<?> grid = hub.findViewById(R.id.gridview);
            return grid != null && grid.getAdapter() != null && grid.getChildCount() == favourites;
        });
        // Returns the content frame holding both the grid and the admirers gallery, so callers can
        // find either.
        return hub.findViewById(R.id.inner_content_frame);
    }

    /** The names that the grid or gallery shows, in order. */
    static List<String> names(AdapterView<?> list)
    {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // Reads each laid-out cell's username label, which shows names upper-cased.
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.username)).getText().toString());
        }
        return out;
    }

    static void tap(AdapterView<?> list, String name)
    {
        int i = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), i >= 0);
        // Clicks through the adapter with the cell's index as both position and id.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    static MemberProfileActivity profile()
    {
        MemberProfileActivity profile = next(MemberProfileActivity.class);
        // The profile counts as loaded once its hotlist button exists.
        waitFor("the profile", () -> profile.findViewById(R.id.action_hotlist_btn) != null);
        return profile;
    }

    @Test
    public void hotlistAndAdmirers()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        View screen = hotlist(hub, 1);
        assertEquals(List.of("ANNA"), names(screen.findViewById(R.id.gridview)));
        AdapterView<?> admirers = screen.findViewById(R.id.admirers_gallery);
        waitFor("the admirers", () -> admirers.getChildCount() == 1);
        assertEquals(List.of("CHLOE"), names(admirers));
        // The header gives the count in words and upper case, here one admirer.
        assertEquals("1 ADMIRER", ((TextView) screen.findViewById(R.id.admirers_header_text)).getText().toString());

        // an admirer added to the hotlist from her profile
        tap(admirers, "CHLOE");
        // Scrolls the hotlist button into view before the tap; adding needs no confirmation.
        tap(scrollTo(profile().findViewById(R.id.action_hotlist_btn)));
        waitFor("chloe on the server's hotlist", () -> Backend.get().hotlist(102).contains(103L));
        screen = hotlist(hub, 2);
        assertEquals(List.of("ANNA", "CHLOE"), names(screen.findViewById(R.id.gridview)));

        // a favourite taken off from her profile
        tap(screen.findViewById(R.id.gridview), "ANNA");
        tap(scrollTo(profile().findViewById(R.id.action_hotlist_btn)));
        // Removing a favourite does ask for one.
        ChatTest.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("anna off the server's hotlist", () -> !Backend.get().hotlist(102).contains(101L));
        screen = hotlist(hub, 1);
        assertEquals(List.of("CHLOE"), names(screen.findViewById(R.id.gridview)));
    }

    @Test
    public void allAdmirers()
    {
        synchronized (Backend.get())
        {
            // Adds ben, 102, to four more members' hotlists, so with chloe he has five admirers
            // and the gallery button shows.
            for (long admirer : new long[] { 101, 104, 201, 202 })
            {
                Backend.get().hotlist(admirer).add(102L);
            }
        }
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        View screen = hotlist(hub, 1);
        waitFor("the admirers' button", () -> hub.findViewById(R.id.gallery_btn).getVisibility() == View.VISIBLE);
        tap(hub.findViewById(R.id.gallery_btn));
        UserAdmirersActivity all = next(UserAdmirersActivity.class);
        AdapterView<?> grid = all.findViewById(R.id.gridview);
        waitFor("all admirers", () -> grid.getChildCount() == 5);
        assertTrue(names(grid).containsAll(List.of("ANNA", "CHLOE", "DAN", "LOLA", "MIA")));
        tap(grid, "DAN");
        // The profile receives the member in its USER extra, whose profile name is lower case even
        // though the grid shows DAN.
        assertEquals("dan", ((com.sellalin.playboytvchat.model.UserModel) profile().getIntent().getSerializableExtra("USER")).getProfileName());
    }
}
