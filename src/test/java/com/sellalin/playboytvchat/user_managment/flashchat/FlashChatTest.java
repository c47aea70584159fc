/*
 * Checks the flash chat screens: the list reached from the hub's drawer, a received photo viewed
 * under a countdown, and a photo taken from a member's profile and sent. Each test logs in, reads
 * the row labels and compares them with the backend's flash chat records; the send test then signs
 * out and logs in as the receiver to see the new chat. The viewer's timer runs by advancing
 * Robolectric's main looper rather than by waiting.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.user_managment.chat.ChatTest;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.State;

/** Issue 9: the flash chat list, viewing a received photo, taking and sending one. */
public class FlashChatTest extends AppTest
{
    /** Opens Flash chat from the hub's drawer and waits for its rows. */
    static RecyclerView flashChats(NavigationDrawerActivity hub, int rows)
    {
        ChatTest.openDrawer(hub, R.id.drawer_menu_flashchat);
        // Waits for exactly the given number of rows, so a count that is never reached fails the
        // wait instead of passing early.
        waitFor("flash chat rows", () -> {
            RecyclerView list = hub.findViewById(R.id.flashchat_fragment_recycleview);
            return list != null && list.getChildCount() == rows;
        });
        return hub.findViewById(R.id.flashchat_fragment_recycleview);
    }

    static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static State.FlashChat seeded()
    {
        // The first flash chat the backend holds, the one the list tests open and mark.
        return Backend.get().getFlashChats().get(0);
    }

    @Test
    public void listShowsTheFlashChats()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        View row = flashChats(hub, 1).getChildAt(0);
        assertEquals("anna", text(row, R.id.flashchat_username));
        assertEquals("New", text(row, R.id.flashchat_new_mark));
    }

    @Test
    public void receivedPhotoIsViewedOnce()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        RecyclerView list = flashChats(hub, 1);
        tap(list.getChildAt(0).findViewById(R.id.flashchat_row_layout));
        FlashChatPhotoActivity viewer = next(FlashChatPhotoActivity.class);
        waitFor("the photo", () -> ((android.widget.ImageView) viewer.findViewById(R.id.flashchat_view_photo)).getDrawable() != null);
        // Loading the photo tells the server it was viewed, before any touch.
        assertNotNull("the server was told", seeded().getViewed());

        View hold = viewer.findViewById(R.id.flashchat_view_tap_hold_layout);
        long now = SystemClock.uptimeMillis();
        // Only the down event is sent, so the finger stays on the hold area and the blackout stays
        // lifted until the time runs out.
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, viewer.findViewById(R.id.flashchat_view_blackout_screen).getVisibility());
        // Moves the clock one second past the chat's ttl, e.g. 11 s for a ttl of 10, which closes
        // the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seeded().getTtl() + 1));
        assertTrue("the time is up", viewer.isFinishing());

        // The hub gets the viewer's cancelled result by hand and refreshes the row to Viewed.
        shadowOf(hub).receiveResult(viewer.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor("the chat marked viewed", () -> "Viewed".equals(text(list.getChildAt(0), R.id.flashchat_new_mark)));
    }

    @Test
    public void photoTakenIsSentAsFlashChat()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        View row = flashChats(hub, 1).getChildAt(0);
        // For the sender the chat reads Sent, and tapping it opens the receiver's profile rather
        // than the photo.
        assertEquals("Sent", text(row, R.id.flashchat_new_mark));
        tap(row.findViewById(R.id.flashchat_row_layout));
        MemberProfileActivity profile = next(MemberProfileActivity.class);
        waitFor("ben's profile", () -> profile.findViewById(R.id.action_flashchat_btn) != null);
        tap(profile.findViewById(R.id.action_flashchat_btn));

        CameraKitActivity camera = next(CameraKitActivity.class);
        tap(camera.findViewById(R.id.camera_media_btn_send));
        waitFor("the photo taken", () -> camera.findViewById(R.id.camera_media_gallery_preview).getVisibility() == View.VISIBLE);
        tap(camera.findViewById(R.id.camera_media_btn_send));
        // The upload is done once the camera screen finishes.
        waitFor("the upload", camera::isFinishing);
        // The backend now holds two chats, this one at index 1: from anna, 101, to ben, 102, with
        // a ttl of 10.
        assertEquals(2, Backend.get().getFlashChats().size());
        State.FlashChat sent = Backend.get().getFlashChats().get(1);
        assertEquals(101, sent.getFrom());
        assertEquals(102, sent.getTo());
        assertEquals(10, sent.getTtl());

        ChatTest.logout(hub);
        NavigationDrawerActivity benHub = loginAs("ben", "ben123");
        // Ben's list now shows two rows, the first new and from anna.
        RecyclerView list = flashChats(benHub, 2);
        assertEquals("New", text(list.getChildAt(0), R.id.flashchat_new_mark));
        assertEquals("anna", text(list.getChildAt(0), R.id.flashchat_username));
    }
}
