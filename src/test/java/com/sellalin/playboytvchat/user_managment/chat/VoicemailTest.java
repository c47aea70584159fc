/*
 * Builds the voicemail screen straight from its intent, then plays the seeded message, saves it,
 * plays it again and deletes it, checking each step against the backend's first voicemail. Playing
 * to the end raises a dialog whose buttons choose save or delete, answered through the chat tests'
 * helpers.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import backend.State;

/** Issue 8, job 46: the voicemail inbox, which nothing in the app opens, started by its intent. */
public class VoicemailTest extends AppTest
{
    static State.Voicemail voicemail()
    {
        return Backend.get().voicemails.get(0);
    }

    /** Taps the play icon of the first row and lets the message play to its end. */
    static void play(ChatVoicemailActivity screen)
    {
        ListView list = screen.findViewById(R.id.listview);
        tap(list.getChildAt(0).findViewById(R.id.play_icon));
        // Each poll moves the main looper's clock on by 500 ms, so playback runs on simulated time
        // until the dialog with a Delete choice shows.
        waitFor("playback", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog dialog = ChatTest.dialog();
            return dialog != null && dialog.isShowing() && texts(screen).contains("Delete");
        });
    }

    @Test
    public void listPlaySaveDelete()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        // setup runs the create, start and resume steps, so the screen loads as if launched.
        ChatVoicemailActivity screen = Robolectric.buildActivity(ChatVoicemailActivity.class, new Intent(hub, ChatVoicemailActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        waitFor("the voicemail", () -> list.getChildCount() == 1);
        assertTrue(texts(screen).contains("lola"));

        play(screen);
        // Playing alone clears the new flag.
        assertFalse(voicemail().isNew);
        // The negative button saves the message; the positive one below deletes it.
        ChatTest.answer(AlertDialog.BUTTON_NEGATIVE);
        waitFor("saved", () -> voicemail().isSaved());

        play(screen);
        ChatTest.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("deleted", () -> voicemail().isDeleted());
        // A deleted voicemail leaves the list.
        waitFor("the list emptied", () -> list.getChildCount() == 0);
    }
}
