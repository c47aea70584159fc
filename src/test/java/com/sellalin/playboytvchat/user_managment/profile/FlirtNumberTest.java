/*
 * A Robolectric test logs in, opens the own profile fragment and waits for its flirt number and
 * voicemail status. It then picks the first entry of the calls dialog and checks that member 102's
 * status on the backend becomes 3 and that the profile shows the taking-calls text.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class FlirtNumberTest extends AppTest
{
    /** Job 75: the own profile's flirt number is switched from voicemail to taking calls. */
    @Test
    public void takeCallsOnFlirtNumber()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        tap(drawer(hub).getHeaderView(0));
        // The fragment must be a ProfileFragment with a created view; checking the view as well
        // keeps the test from reading views before they exist.
        waitFor("the profile", () -> {
            Fragment f = hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
            return f instanceof ProfileFragment && f.getView() != null;
        });
        // The view is looked up only once, so the later checks assume the fragment is not replaced
        // in the meantime.
        View profile = hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame).getView();
        TextView number = profile.findViewById(IdIds.user_profile_flirt_number_text);
        waitFor("the flirt number", () -> "07700900102".equals(number.getText().toString()));
        assertEquals(View.VISIBLE, profile.findViewById(IdIds.user_profile_flirt_number_voicemail_text).getVisibility());

        tap(profile.findViewById(IdIds.user_profile_flirt_number_calls_layout));
        AlertDialog calls = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(calls.isShowing());
        // Choosing item 0 must set dcStatus to 3 on the backend, which is checked before the
        // profile's text.
        shadowOf(calls).clickOnItem(0);
        waitFor("the new status on the server", () -> Backend.get().member(102).dcStatus == 3);
        waitFor("taking calls on the profile", () -> profile.findViewById(IdIds.user_profile_flirt_number_taking_calls_text).getVisibility() == View.VISIBLE);
    }
}
