/*
 * Drives the chat screens end to end under Robolectric: each test logs in as a seeded member,
 * opens the inbox from the hub's drawer, taps into a thread and acts as a user would, then checks
 * both the screens and the backend's records through Backend.get(). Screens started for a result
 * are finished and their result code and data handed back by hand with receiveResult, since
 * Robolectric does not deliver activity results on its own. The static helpers for the drawer,
 * dialogs, toasts and signing out are also called from the flash chat, hotlist and voicemail
 * tests. The tests treat 101 as anna's id, 102 as ben's and 103 as chloe's.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.SettingsActivity;
import com.sellalin.playboytvchat.browse.BrowseTest;
import com.sellalin.playboytvchat.gifts.GiftActivity;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraVideoUpload;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadAudioView;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

/** Issue 8: the inbox, a conversation, sending text, attachments and gifts, and the thread's tools. */
public class ChatTest extends AppTest
{
    /** Picks an entry of the hub's drawer as a user does. */
    public static void openDrawer(NavigationDrawerActivity hub, int item)
    {
        // Runs the menu item's action directly, as a drawer tap would, without opening the drawer
        // first; flag 0 asks for no extra behaviour.
        NavigationView nav = hub.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    /** Opens the inbox and waits for its rows. */
    static RecyclerView inbox(NavigationDrawerActivity hub)
    {
        openDrawer(hub, R.id.drawer_menu_inbox);
        // Polls until the list exists and has at least one laid-out row, so an inbox with no
        // threads never passes this wait.
        waitFor("inbox rows", () -> {
            RecyclerView list = hub.findViewById(R.id.recycleview);
            return list != null && list.getChildCount() > 0;
        });
        return hub.findViewById(R.id.recycleview);
    }

    static View row(RecyclerView list, String name)
    {
        // Only laid-out children are scanned, so a row scrolled off screen is not found and the
        // method returns null.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            // Rows show names upper-cased, so the lookup compares with name.toUpperCase(): "ben"
            // matches a row reading BEN.
            if (((TextView) row.findViewById(R.id.profile_name)).getText().toString().equals(name.toUpperCase()))
            {
                return row;
            }
        }
        return null;
    }

    /** Taps the inbox row of the member and returns the thread screen once its messages show. */
    static MessageActivity openThread(NavigationDrawerActivity hub, String name)
    {
        View row = row(inbox(hub), name);
        // Fails with the member's name when the inbox has no row for them, instead of a null
        // pointer on the tap below.
        assertNotNull("a thread with " + name, row);
        tap(row.findViewById(R.id.chat_row));
        MessageActivity thread = next(MessageActivity.class);
        // The thread counts as open only once its list holds at least one message.
        waitFor("the thread", () -> ((ListView) thread.findViewById(R.id.listview)).getCount() > 0);
        return thread;
    }

    static void type(Activity thread, String text)
    {
        ((EditText) thread.findViewById(R.id.message_text_editor)).setText(text);
    }

    public static AlertDialog dialog()
    {
        // Returns the most recently shown alert dialog, which may already be dismissed; answer
        // checks isShowing before tapping.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static void answer(int button)
    {
        AlertDialog dialog = dialog();
        // Fails when no dialog is showing, so a step that should have raised a confirmation is
        // caught here.
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(button));
        // Runs the main looper's queued tasks so the button's handler and whatever it posts finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast()
    {
        // Text of the latest toast shown; it stays the same until another toast replaces it, so
        // callers poll for the text they expect.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs out through Settings, as a user does, and leaves the launcher to be opened again. */
    public static void logout(NavigationDrawerActivity hub)
    {
        openDrawer(hub, R.id.drawer_menu_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        // The sign-out footer sits at the end of the settings list, so the list is scrolled before
        // the tap.
        scrollToEnd(settings.getListView());
        tap(settings.findViewById(R.id.settings_footer_sign_out));
        answer(AlertDialog.BUTTON_POSITIVE);
        BrowseTest.started(LauncherActivity.class);
    }

    static List<State.Message> thread(long a, long b)
    {
        return Backend.get().thread(a, b);
    }

    static State.Message last(long from, long to)
    {
        // Keeps the last message in the backend's order sent from 'from' to 'to', or null when
        // there is none; direction matters, so last(101, 102) ignores ben's replies to anna.
        State.Message last = null;
        for (State.Message m : Backend.get().getMessages())
        {
            if (m.getFrom() == from && m.getTo() == to)
            {
                last = m;
            }
        }
        return last;
    }

    @Test
    public void inboxListsThreads()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        RecyclerView list = inbox(hub);
        // Ben's seed has exactly two conversations, with anna and with chloe.
        assertEquals(2, list.getChildCount());
        View anna = row(list, "anna");
        assertNotNull(anna);
        // The row's subject is shown wrapped in double quotes.
        assertEquals("\"A red rose\"", ((TextView) anna.findViewById(R.id.subject)).getText().toString());
        assertNotNull(row(list, "chloe"));
    }

    @Test
    public void openingAThreadMarksItRead()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        View ben = row(inbox(hub), "ben");
        // The badge and the server agree on two unread messages for anna before the thread is
        // opened.
        assertEquals("2", ((TextView) ben.findViewById(R.id.unread_text)).getText().toString());
        assertEquals(2, Backend.get().unreadCount(101));

        tap(ben.findViewById(R.id.chat_row));
        MessageActivity thread = next(MessageActivity.class);
        waitFor("the thread", () -> texts(thread).contains("Hi Anna! Fine, thanks. Coffee on Friday?"));
        // Opening the thread alone must clear the server's unread count; nothing else is done in
        // the thread.
        waitFor("read on the server", () -> Backend.get().unreadCount(101) == 0);

        thread.finish();
        // Hands the hub the thread's cancelled result by hand; a result with no data is enough for
        // the inbox to reload.
        shadowOf(hub).receiveResult(thread.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor("the inbox reloaded", () -> {
            View row = row(hub.findViewById(R.id.recycleview), "ben");
            // A read thread hides the badge entirely rather than showing 0.
            return row != null && row.findViewById(R.id.unread_text).getVisibility() == View.GONE;
        });
    }

    @Test
    public void sentTextReachesTheOtherMember()
    {
        // The 'text' entry of freeMessages is set to 0 before login, under the backend object's
        // monitor like every seeding block here, so the send below meets the price dialog.
        synchronized (Backend.get())
        {
            Backend.get().freeMessages.put("text", 0);
        }
        // a member who let the app see the location: the hub's browse list asks no more after the second login
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        MessageActivity thread = openThread(hub, "ben");
        type(thread, "See you on Friday");
        tap(thread.findViewById(R.id.send_button));
        // The price dialog's text is read from the screen before it is confirmed.
        assertTrue(texts(thread).contains("Send this text for 10 points?"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the message on the server", () -> last(101, 102) != null && "See you on Friday".equals(last(101, 102).getBody()));
        // 490 is the seeded balance less the 10 points confirmed above, which puts anna's seed at
        // 500.
        assertEquals(490, Backend.get().member(101).getWallet());
        // the sent text ends the thread, in its bubble, white on the sent bubble's colour
        ListView list = thread.findViewById(R.id.listview);
        // The list may still be refreshing after the send, so its last row is polled rather than
        // read once.
        waitFor("the message at the end of the thread", () -> {
            TextView body = rowAt(list, list.getCount() - 1).findViewById(R.id.body_text);
            return body != null && "See you on Friday".equals(body.getText().toString());
        });
        View sent = rowAt(list, list.getCount() - 1);
        // The body text must sit directly inside message_body_layout, whose background gives the
        // sent bubble its colour.
        assertEquals(sent.findViewById(R.id.message_body_layout), sent.findViewById(R.id.body_text).getParent());
        assertNotNull(sent.findViewById(R.id.message_body_layout).getBackground());

        // Signing out and in as ben checks the message through the other member's own screens, not
        // only the backend.
        logout(hub);
        NavigationDrawerActivity benHub = loginAs("ben", "ben123");
        MessageActivity benThread = openThread(benHub, "anna");
        waitFor("anna's message", () -> texts(benThread).contains("See you on Friday"));
    }

    @Test
    public void emptyTextAndTooFewPointsAreRefused()
    {
        synchronized (Backend.get())
        {
            Backend.get().freeMessages.put("text", 0);
            // Chloe gets 5 points, fewer than the 10 a text costs once free texts are set to 0.
            Backend.get().member("chloe").wallet = 5;
        }
        NavigationDrawerActivity hub = loginAs("chloe", "chloe123");
        MessageActivity thread = openThread(hub, "ben");
        // Size of chloe's thread with ben before the attempts, compared once the send is refused.
        int before = thread(103, 102).size();

        // Blank input passes the price dialog and is then refused with a toast.
        type(thread, "   ");
        tap(thread.findViewById(R.id.send_button));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter a message.", toast());

        // A real text with too few points is refused in the thread: the wallet stays at 5 and the
        // thread gains no message.
        type(thread, "Hello again");
        tap(thread.findViewById(R.id.send_button));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the refusal", () -> texts(thread).contains("The message could not be sent."));
        assertEquals(5, Backend.get().member(103).getWallet());
        assertEquals(before, thread(103, 102).size());
    }

    @Test
    public void photoAndVideoAreSent() throws Exception
    {
        // Granted up front so the camera and storage screens raise no permission prompts mid-test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        MessageActivity thread = openThread(hub, "ben");
        tap(thread.findViewById(R.id.attach_photo_button));
        CameraKitActivity camera = next(CameraKitActivity.class);
        // The same button takes the photo on the first tap, shown in the preview, and on the
        // second finishes the camera with the photo as its result.
        tap(camera.findViewById(R.id.camera_media_btn_send));
        waitFor("the photo taken", () -> camera.findViewById(R.id.camera_media_gallery_preview).getVisibility() == View.VISIBLE);
        tap(camera.findViewById(R.id.camera_media_btn_send));
        assertTrue(camera.isFinishing());
        // Hands the camera's result code and data back to the thread.
        shadowOf(thread).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // A pending attachment shows its thumbnail row before the send.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.attachment_icon_thumb_layout).getVisibility());
        // The photo goes out without a price dialog: no answer is given here.
        tap(thread.findViewById(R.id.send_button));
        waitFor("the photo on the server", () -> last(101, 102) != null && "photo".equals(last(101, 102).getType()));
        waitFor("the photo in the thread", () -> {
            ListView list = thread.findViewById(R.id.listview);
            // Reads the last laid-out child, which is the newest message while the list shows its
            // end.
            View newest = list.getChildAt(list.getChildCount() - 1);
            return newest != null && newest.findViewById(R.id.message_row_attachment_preview_photo_layout).getVisibility() == View.VISIBLE;
        });
        // The stored file behind the message's attachmentPath must hold some bytes.
        assertTrue(Backend.get().media.get(last(101, 102).attachmentPath).getBytes().length > 0);

        // a clip picked from the device's storage
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Twelve bytes are written, so the server's copy checked below must be exactly 12 bytes
        // long.
        Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        // Gives the metadata retriever a 32 by 32 frame at time 1 for this path, so a frame can be
        // read from the clip.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        tap(thread.findViewById(R.id.attach_video_button));
        CameraVideoUpload video = next(CameraVideoUpload.class);
        tap(video.findViewById(R.id.camera_media_btn_device_album));
        // The album button starts a content picker; Robolectric records the intent instead of
        // opening it, so the test reads it back and answers it with the clip's file Uri.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(video).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        tap(video.findViewById(R.id.camera_media_btn_send));
        assertTrue(video.isFinishing());
        shadowOf(thread).receiveResult(video.getIntent(), shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        tap(thread.findViewById(R.id.send_button));
        // Unlike the photo, the video asks 30 points.
        assertTrue(texts(thread).contains("Send this video for 30 points?"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the video on the server", () -> "video".equals(last(101, 102).getType()));
        // 12 is the length of the byte array written above, so the clip reached the server whole.
        assertEquals(12, Backend.get().media.get(last(101, 102).attachmentPath).getBytes().length);
        // 470 is 30 below the 500 seed that the text test implies, so the photo sent first took no
        // points.
        assertEquals(470, Backend.get().member(101).getWallet());
    }

    @Test
    public void giftIsSentAndTooFewPointsAreRefused()
    {
        synchronized (Backend.get())
        {
            // Thirty points: enough for the rose, short of the 50-point teddy bear.
            Backend.get().member("anna").wallet = 30;
        }
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        MessageActivity thread = openThread(hub, "ben");
        tap(thread.findViewById(R.id.attach_gift_button));
        GiftActivity gifts = next(GiftActivity.class);
        waitFor("the gifts", () -> texts(gifts).contains("A TEDDY BEAR"));

        tap(gift(gifts, "A TEDDY BEAR"));
        // The picker refuses the dearer gift with a dialog naming its price; declining keeps the
        // picker open for another choice.
        assertTrue(texts(gifts).contains("This gift costs 50 points. Buy more points to send it."));
        answer(AlertDialog.BUTTON_NEGATIVE);

        tap(gift(gifts, "A RED ROSE"));
        // Confirming the rose finishes the picker with the gift as its result.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(gifts.isFinishing());
        shadowOf(thread).receiveResult(gifts.getIntent(), shadowOf(gifts).getResultCode(), shadowOf(gifts).getResultIntent());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.attachment_icon_thumb_layout).getVisibility());

        tap(thread.findViewById(R.id.send_button));
        // The gift send also asks for a confirmation.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the gift on the server", () -> last(101, 102) != null && Integer.valueOf(1).equals(last(101, 102).getGiftId()));
        // 20 is 30 less the 10 points the rose took.
        assertEquals(20, Backend.get().member(101).getWallet());
    }

    /** The slot of the gift picker that shows this gift. */
    static View gift(GiftActivity gifts, String name)
    {
        // Each picker row holds two gifts, a left and a right slot, and both are checked; names
        // match exactly as shown, upper-cased. Only laid-out rows are searched, and a missing gift
        // fails the test instead of returning null.
        ListView list = gifts.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            for (int slot : new int[] { R.id.gift_left, R.id.gift_right })
            {
                View view = list.getChildAt(i).findViewById(slot);
                if (((TextView) view.findViewById(R.id.gift_name_text)).getText().toString().equals(name))
                {
                    return view;
                }
            }
        }
        throw new AssertionError("no gift " + name);
    }

    /** Job 43, audio: shown where the app's flavour is not the connected one; the recorder's clip reaches the server. */
    @Test
    public void recordedAudioIsSent() throws Exception
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        // Switched after login and before the thread opens, and reset in the finally block below.
        BrowseTest.legacyDialect();
        try
        {
            MessageActivity thread = openThread(hub, "ben");
            tap(thread.findViewById(R.id.attach_audio_button));
            // Picks the first entry of the list dialog that the audio button raises.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            UploadAudioView upload = next(UploadAudioView.class);
            // Robolectric records the recorder intent that the upload screen starts for a result
            // instead of running it.
            Intent record = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals("android.provider.MediaStore.RECORD_SOUND", record.getAction());
            byte[] clip = "a recorded hello".getBytes(StandardCharsets.UTF_8);
            // A Media Store row is inserted so there is a content Uri to return, then that Uri is
            // bound to the clip's bytes so reading it yields exactly them.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, "hello.3gp");
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
            Uri uri = upload.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(clip));
            // Returning the Uri as the recorder's result finishes the upload screen.
            shadowOf(upload).receiveResult(record, Activity.RESULT_OK, new Intent().setData(uri));
            assertTrue(upload.isFinishing());
            shadowOf(thread).receiveResult(upload.getIntent(), shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());

            tap(thread.findViewById(R.id.send_button));
            waitFor("the audio on the server", () -> last(101, 102) != null && "audio".equals(last(101, 102).getType()));
            // The server must hold the exact bytes registered for the Uri.
            assertTrue(Arrays.equals(clip, Backend.get().media.get(last(101, 102).attachmentPath).getBytes()));
        }
        finally
        {
            // Clears the NetworkState instance even when an assertion fails, so later tests do not
            // start with the one in place here.
            NetworkState.Companion.setInstance(null);
        }
    }

    @Test
    public void threadTools()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        MessageActivity thread = openThread(hub, "ben");

        // Ben already has access to anna's private album, so the button offers to revoke it.
        tap(thread.findViewById(R.id.unlock_private_album));
        assertTrue(texts(thread).contains("Revoke access"));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("access revoked", () -> !Backend.get().granted(101).contains(102L));

        // The first action opens a report dialog; the reason typed becomes the stored report's
        // message.
        tap(thread.findViewById(R.id.action_1_holder));
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edit_txt)).setText("Rude");
        tap(report.findViewById(R.id.btn_ok));
        waitFor("the report confirmed", () -> "Member reported".equals(toast()));
        assertEquals(1, Backend.get().getReports().size());
        // The report targets ben, id 102.
        assertEquals(102, Backend.get().getReports().get(0).getTarget());
        assertEquals("Rude", Backend.get().getReports().get(0).getMessage());

        // a reload of the thread in flight leaves nothing to delete: the answers come in first
        new BrowseTest().settle();
        // The second action deletes the thread after a confirmation and closes the screen.
        tap(thread.findViewById(R.id.action_2_holder));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the thread closed", thread::isFinishing);
        // Deletion is per member: only anna's view of the thread must be empty.
        assertTrue(visible(101, 102).isEmpty());
    }

    static List<State.Message> visible(long me, long other)
    {
        // A message is left out when its deletedFor set contains 'me', so the same thread can
        // still show messages to the other member.
        List<State.Message> out = new java.util.ArrayList<>();
        for (State.Message m : thread(me, other))
        {
            if (!m.deletedFor.contains(me))
            {
                out.add(m);
            }
        }
        return out;
    }
}
