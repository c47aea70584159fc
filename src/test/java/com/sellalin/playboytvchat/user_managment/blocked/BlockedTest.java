/*
 * Seeds one block on the server, then logs in as ben and follows Settings to the blocked-members
 * list. There it unblocks the only member and checks the server, the empty view and the toast. The
 * drawer, dialog and toast helpers come from ChatTest.
 */
package com.sellalin.playboytvchat.user_managment.blocked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.SettingsActivity;
import com.sellalin.playboytvchat.user_managment.chat.ChatTest;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;

import org.junit.Test;

import backend.Backend;

/** Issue 10, job 52: the blocked members, from Settings, and unblocking one. */
public class BlockedTest extends AppTest
{
    @Test
    public void unblockFromSettings()
    {
        // The block set is changed while holding the state object's monitor, which matches any
        // code that synchronizes on the same object.
        synchronized (Backend.get())
        {
            Backend.get().blocked(102).add(104L);
        }
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        ChatTest.openDrawer(hub, R.id.drawer_menu_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        ListView preferences = settings.getListView();
        int position = -1;
        // The last preference titled Blocked members wins; if none matches, position stays -1 and
        // the assert fails before any click.
        for (int i = 0; i < preferences.getAdapter().getCount(); i++)
        {
            Object item = preferences.getAdapter().getItem(i);
            if (item instanceof Preference && "Blocked members".equals(String.valueOf(((Preference) item).getTitle())))
            {
                position = i;
            }
        }
        assertTrue(position >= 0);
        preferences.performItemClick(null, position, position);

        UserBlockedActivity blocked = next(UserBlockedActivity.class);
        ListView list = blocked.findViewById(R.id.listview);
        waitFor("the blocked members", () -> list.getChildCount() == 1);
        assertEquals("dan", ((TextView) list.getChildAt(0).findViewById(R.id.profile_name)).getText().toString());

        // Clicking the row asks for confirmation, and the positive answer should empty 102's block
        // set and then show the empty layout.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ChatTest.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("unblocked on the server", () -> Backend.get().blocked(102).isEmpty());
        waitFor("the list emptied", () -> blocked.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals("Member unblocked", ChatTest.toast());
    }
}
