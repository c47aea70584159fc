/*
 * Walks one account through taking private-album access away from a member and giving it back. The
 * Settings entry leads to the access list, where the member is revoked. The inbox leads to the
 * conversation with that member, where access is granted again. Each step is confirmed in the
 * latest alert dialog and then checked in the server's grant set for member 101.
 */
package com.sellalin.playboytvchat.user_managment.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.SettingsActivity;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Job 54: who may see my private album: revoke from Settings, grant from a conversation. */
public class AlbumAccessTest extends AppTest
{
    static void yes()
    {
        // Presses the positive button of the most recently shown alert dialog, so it must follow a
        // step that opens one.
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void revokeAndGrantAccess()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        NavigationView nav = hub.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.drawer_menu_settings, 0);
        SettingsActivity settings = next(SettingsActivity.class);
        ListView preferences = settings.getListView();
        for (int i = 0; i < preferences.getAdapter().getCount(); i++)
        {
            Object item = preferences.getAdapter().getItem(i);
            // Preferences are matched by title, and the loop doesn't stop at a match, so every row
            // with that title is clicked.
            if (item instanceof Preference && "Private album access".equals(String.valueOf(((Preference) item).getTitle())))
            {
                preferences.performItemClick(null, i, i);
            }
        }
        AlbumManageAccessActivity access = next(AlbumManageAccessActivity.class);
        ListView list = access.findViewById(R.id.album_listview);
        waitFor("the members", () -> list.getChildCount() == 3);
        assertEquals("[MANAGE ACCESS, ben, Revoke access, 1 members have access, dan, Revoke access]", texts(access).toString());
        // Row 0 holds ben; confirming the revoke should drop 102 from 101's grants on the server
        // and then from the list.
        tap(list.getChildAt(0).findViewById(R.id.album_access_btn));
        yes();
        waitFor("access revoked", () -> !Backend.get().granted(101).contains(102L));
        waitFor("the list without ben", () -> list.getChildCount() == 2);
        assertEquals("[MANAGE ACCESS, 1 members have access, dan, Revoke access]", texts(access).toString());
        // Both screens are finished so that the hub's drawer underneath is used next.
        access.finish();
        settings.finish();

        nav.getMenu().performIdentifierAction(R.id.drawer_menu_inbox, 0);
        waitFor("the inbox", () -> hub.findViewById(R.id.recycleview) != null
                && ((RecyclerView) hub.findViewById(R.id.recycleview)).getChildCount() > 0);
        RecyclerView inbox = hub.findViewById(R.id.recycleview);
        for (int i = 0; i < inbox.getChildCount(); i++)
        {
            // Inbox rows show names upper-cased, so ben's row is found as BEN.
            if (((TextView) inbox.getChildAt(i).findViewById(R.id.profile_name)).getText().toString().equals("BEN"))
            {
                tap(inbox.getChildAt(i).findViewById(R.id.chat_row));
            }
        }
        MessageActivity thread = next(MessageActivity.class);
        // The test waits until the unlock control has a click listener before tapping it.
        waitFor("the thread", () -> thread.findViewById(R.id.unlock_private_album).hasOnClickListeners());
        tap(thread.findViewById(R.id.unlock_private_album));
        yes();
        waitFor("access granted", () -> Backend.get().granted(101).contains(102L));
    }
}
