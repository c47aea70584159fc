/*
 * Starts the bottom-navigation shell straight after a login and walks its tabs, checking that each
 * menu item puts the expected fragment class into the shell's container. tab() selects an item,
 * waits once, and reads whatever the container then holds. The test also checks that the messages
 * item's badge shows the backend's unread count for the member, and that the profile tab's toolbar
 * title becomes the member's name.
 */
package com.sellalin.playboytvchat.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sellalin.playboytvchat.browse.BrowseFragment2;
import com.sellalin.playboytvchat.buzz.BuzzFragment;
import com.sellalin.playboytvchat.user_managment.chat.ChatMessagesFragment;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistFragment;
import com.sellalin.playboytvchat.user_managment.profile.ProfileFragment;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The bottom-navigation shell: nothing in the app selects it, so its intent starts it. */
public class NavigationBottomTest extends AppTest
{
    static Fragment tab(NavigationBottomActivity shell, int item)
    {
        // Selecting the item fires the bar's listener as a tap would, and the listener swaps the
        // fragment in the container.
        shell.<BottomNavigationView>findViewById(R.id.nav_bottom_navigation_view).setSelectedItemId(item);
        waitFor("the tab", () -> true);
        // Returns whatever fragment the container holds after the wait, which is the new section
        // only if the swap has finished by then.
        return shell.getSupportFragmentManager().findFragmentById(R.id.nav_container);
    }

    @Test
    public void tabsOpenTheirSections()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loginAs("anna", "anna123");
        // setup() takes the shell through create, start and resume, as if its intent had been
        // started.
        NavigationBottomActivity shell = Robolectric.buildActivity(NavigationBottomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NavigationBottomActivity.class)).setup().get();
        waitFor("the browse tab", () -> true);
        // With no item selected, the shell opens on the browse section.
        assertEquals(BrowseFragment2.class, shell.getSupportFragmentManager().findFragmentById(R.id.nav_container).getClass());
        Toolbar toolbar = shell.findViewById(IdIds.toolbar);
        assertEquals(BuzzFragment.class, tab(shell, R.id.bottom_nav_buzz).getClass());
        assertEquals(HotlistFragment.class, tab(shell, R.id.bottom_nav_hotlist).getClass());
        assertEquals(ChatMessagesFragment.class, tab(shell, R.id.bottom_nav_messages).getClass());
        BottomNavigationView bar = shell.findViewById(R.id.nav_bottom_navigation_view);
        // The expected count is the backend's unread total for the member's id, computed before
        // the badge is polled.
        int unread = Backend.get().unreadCount(Backend.get().member("anna").id);
        // The badge is created only after the count arrives, so both its presence and its number
        // are waited for.
        waitFor("the unread badge", () -> bar.getBadge(R.id.bottom_nav_messages) != null
                && bar.getBadge(R.id.bottom_nav_messages).getNumber() == unread);
        assertEquals(ProfileFragment.class, tab(shell, R.id.bottom_nav_profile).getClass());
        // the profile tab's title is the member's name, which the shell's presenter loads
        waitFor("the name", () -> "anna".equals(toolbar.getTitle().toString()));
    }
}
