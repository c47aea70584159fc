/*
 * Drives the Buzz feed through the hub's screens under Robolectric and checks each outcome against
 * the fake server's State. It covers the number of cards and their shout texts, the screen that a
 * photo or video card starts, audio playback, posting shouts, the filter screen's result and a
 * photo upload from the camera. The helpers openBuzz, cards, shouts and card read the two feed
 * columns that every test inspects. The helper shout works through the add button's menu and the
 * shout dialog. The camera test swaps in a shadow whose shot is a real JPEG, so the upload has
 * bytes to send.
 */
package com.sellalin.playboytvchat.buzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.media_viewer.SinglePhotoScreenActivity;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraPhotoUpload;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

/** Jobs 79-82: the Buzz feed from the hub's drawer, shouts, a photo shared from Buzz and the feed filter. */
public class BuzzTest extends AppTest
{
    /** Opens Buzz from the hub's drawer and waits for the first page of cards. */
    static BuzzFragment openBuzz(NavigationDrawerActivity hub)
    {
        ((NavigationView) hub.findViewById(IdIds.nav_view)).getMenu().performIdentifierAction(IdIds.drawer_menu_buzz, 0);
        // Polls rather than asserting at once, because the columns fill only after the feed has
        // loaded. Callers that count cards right after this call would otherwise see an empty
        // list.
        waitFor("the buzz cards", () -> cards(hub).size() > 0);
        // The drawer action has just put Buzz in the inner frame, so the fragment found there is
        // cast to BuzzFragment for callers that query its playback state.
        return (BuzzFragment) hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
    }

    /** The cards of both columns. */
    static List<View> cards(Activity hub)
    {
        // Cards are gathered from column 1 and then column 2, so the list follows column order,
        // not feed order. The card helper returns the first match in that order.
        List<View> cards = new ArrayList<>();
        for (int column : new int[] { IdIds.buzz_column1, IdIds.buzz_column2 })
        {
            ViewGroup group = hub.findViewById(column);
            // A column missing from the layout adds nothing instead of throwing; for example,
            // column 1 with three children and no column 2 gives three cards.
            for (int i = 0; group != null && i < group.getChildCount(); i++)
            {
                cards.add(group.getChildAt(i));
            }
        }
        return cards;
    }

    /** The shout texts that the shout cards show. */
    static List<String> shouts(Activity hub)
    {
        List<String> shouts = new ArrayList<>();
        for (View card : cards(hub))
        {
            // Only shout cards carry this view. Media cards give null and are skipped, so the
            // result's length is the number of shout cards, which the filter test relies on.
            TextView shout = card.findViewById(IdIds.buzz_grid_shout);
            if (shout != null)
            {
                shouts.add(shout.getText().toString());
            }
        }
        return shouts;
    }

    /** The first media card of this member whose icon is the given one (photo, video or audio). */
    static View card(Activity hub, String name, int icon)
    {
        for (View card : cards(hub))
        {
            View media = card.findViewById(IdIds.buzz_grid_media_icon);
            // The card shows the profile name in upper case, so "chloe" must match "CHLOE". The
            // icon is matched by the resource id its drawable was created from, which is read
            // through the drawable's shadow.
            if (media != null && ((TextView) card.findViewById(IdIds.buzz_grid_profilename)).getText().toString().equals(name.toUpperCase())
                    && shadowOf(((android.widget.ImageView) media).getDrawable()).getCreatedFromResId() == icon)
            {
                return card;
            }
        }
        // Throwing instead of returning null makes a missing card fail with the member's name
        // rather than with a later null dereference.
        throw new AssertionError("no card of " + name);
    }

    @Test
    public void feedShowsTheServersMediaAndPlaysIt()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        openBuzz(hub);

        // one card per shout, audio, video and public photo of the other members, as the server holds them
        State s = Backend.get();
        List<String> expectedShouts = new ArrayList<>();
        int expected = 0;
        for (State.Member m : s.members.values())
        {
            if (!m.name.equals("ben"))
            {
                // Each member other than the viewer adds one card per kind present. For example, a
                // shout, no audio, three videos and a main photo give 1 + 0 + 1 + 1 = 3, because
                // all of a member's videos share one card.
                expected += (m.shout != null ? 1 : 0) + (m.audio != null ? 1 : 0) + (s.videos(m.id, false).isEmpty() ? 0 : 1)
                        + (s.mainPhoto(m.id) != null ? 1 : 0);
                if (m.shout != null)
                {
                    // Shout cards show their text inside double quotes, so the expected texts are
                    // wrapped the same way.
                    expectedShouts.add("\"" + m.shout + "\"");
                }
            }
        }
        assertEquals(expected, cards(hub).size());
        // Containment both ways compares the texts regardless of order; the size check above
        // already pins the number of cards.
        assertTrue(shouts(hub).containsAll(expectedShouts) && expectedShouts.containsAll(shouts(hub)));

        // a photo opens the photo viewer with the member's largest photo
        State.Member chloe = s.member("chloe");
        tap(scrollTo(card(hub, "chloe", DrawableIds.icon_photo).findViewById(IdIds.buzz_grid_image)));
        Intent photo = shadowOf(hub).getNextStartedActivity();
        assertEquals(SinglePhotoScreenActivity.class.getName(), photo.getComponent().getClassName());
        // The viewer must get the main photo's "xl" file. The extra itself is the assertion
        // message, so a failure prints the path that was actually sent.
        assertTrue(photo.getStringExtra("DATA"), photo.getStringExtra("DATA").endsWith(s.mainPhoto(chloe.id).file("xl")));

        // a video opens the player on the member's video file
        tap(scrollTo(card(hub, "chloe", DrawableIds.icon_video).findViewById(IdIds.buzz_grid_image)));
        Intent video = shadowOf(hub).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), video.getComponent().getClassName());
        // Only containment is checked, since the URL wraps the file name in more text.
        assertTrue(video.getStringExtra("VIDEO_URL"), video.getStringExtra("VIDEO_URL").contains(s.videos(chloe.id, false).get(0).file));

        // an audio clip is downloaded and played in place
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        BuzzFragment buzz = (BuzzFragment) hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
        tap(scrollTo(card(hub, "anna", DrawableIds.icon_audio).findViewById(IdIds.buzz_grid_image)));
        // The clip is downloaded before it plays, so this polls the fragment instead of asserting
        // right after the tap.
        waitFor("the audio clip to play", buzz::isPlaying);
    }

    /** Writes a shout in the Buzz shout dialog and sends it. */
    static void shout(NavigationDrawerActivity hub, String text)
    {
        View add = hub.findViewById(IdIds.buzz_actions_icon_add);
        tap(add);
        // Lets 300 ms of main-looper time pass, so the add menu has settled before the shout
        // icon's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        if (!hub.findViewById(IdIds.buzz_actions_icon_shout).isShown())
        {
            // after an earlier post the add button still stands open: the first tap closed it
            tap(add);
        }
        tap(hub.findViewById(IdIds.buzz_actions_icon_shout));
        // The dialog is kept in a local so that its closing can be awaited after the OK tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(IdIds.add_shout_editor)).setText(text);
        tap(dialog.findViewById(IdIds.ok_button));
        waitFor("the shout dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void postedShoutAppearsInTheFeedAndAnEmptyOneIsRefused()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        openBuzz(hub);
        // Builds the exact notice shown for an accepted shout: the formatter's "--content--" is
        // replaced by the name of shout content.
        String moderation = hub.getString(StringIds.content_in_moderation_formatter).replace("--content--", hub.getString(StringIds.shout_content));

        shout(hub, "Anyone for tennis?");
        assertEquals("Anyone for tennis?", Backend.get().member("ben").shout);
        assertTrue(texts(hub).contains(moderation));
        // The moderation notice stays open. It is dismissed so that it cannot count toward the
        // absence check after the empty post.
        ShadowDialog.getLatestDialog().dismiss();

        // an empty shout goes to the server, which refuses it: no moderation notice, the shout stays
        shout(hub, "");
        assertFalse(texts(hub).contains(moderation));
        assertEquals("Anyone for tennis?", Backend.get().member("ben").shout);

        // the others see it in their feed (ben logged out as the launcher's code 0 does it)
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent().putExtra("ERROR", 0)).setup().get();
        // Splash being started shows that the logout has run, so the next login starts a new
        // session for the other member.
        assertEquals(SplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        NavigationDrawerActivity anna = loginAs("anna", "anna123");
        openBuzz(anna);
        assertTrue(shouts(anna).contains("\"Anyone for tennis?\""));
    }

    @Test
    public void filterHidesTheUncheckedPostsAndNeedsOneType()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        openBuzz(hub);
        // Counts taken before filtering. With, say, 12 cards of which 3 are shouts, the filtered
        // feed must settle at 9.
        int all = cards(hub).size();
        int shoutCards = shouts(hub).size();
        assertTrue(shoutCards > 0);

        shadowOf(hub).clickMenuItem(IdIds.action_filter);
        // Peeking leaves the started intent in place and keeps it as the request that the filter's
        // result answers later.
        Intent start = shadowOf(hub).peekNextStartedActivity();
        BuzzFilterActivity filter = next(BuzzFilterActivity.class);
        // none checked is refused: the screen stays open
        for (int box : new int[] { IdIds.buzz_filter_check_video, IdIds.buzz_filter_check_audio, IdIds.buzz_filter_check_shout,
                IdIds.buzz_filter_check_photos })
        {
            ((CheckBox) filter.findViewById(box)).setChecked(false);
        }
        tap(filter.findViewById(IdIds.btn_done));
        // and so is a second try
        tap(filter.findViewById(IdIds.btn_done));
        assertEquals(hub.getString(StringIds.buzz_filter_error), ShadowToast.getTextOfLatestToast());
        // A refused Done must leave the filter screen open.
        assertTrue(!filter.isFinishing());

        // all but shouts: the feed is rebuilt without its shout cards
        for (int box : new int[] { IdIds.buzz_filter_check_video, IdIds.buzz_filter_check_audio, IdIds.buzz_filter_check_photos })
        {
            ((CheckBox) filter.findViewById(box)).setChecked(true);
        }
        tap(filter.findViewById(IdIds.btn_done));
        assertTrue(filter.isFinishing());
        // Robolectric does not carry a finished activity's result back by itself. The filter's
        // code and intent are handed to the hub here as the answer to the request peeked earlier.
        shadowOf(hub).receiveResult(start, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Two seconds of looper time let the posted work that rebuilds the feed run before polling
        // for the smaller count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the feed without shouts", () -> cards(hub).size() == all - shoutCards);
        assertEquals(0, shouts(hub).size());
    }

    /** The device's camera: its shot is a plain JPEG image (Robolectric's own hands over no bytes). */
    @Implements(Camera.class)
    public static class PlainJpegCamera extends ShadowCamera
    {
        /**
         * Robolectric injects the shadowed Camera here, and it is passed back to the JPEG callback
         * as the camera that took the shot.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
        {
            // A 64×48 grey bitmap compressed at quality 90 gives valid JPEG bytes. Only the JPEG
            // callback is called; the shutter and raw callbacks are never invoked.
            Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Test
    @Config(shadows = PlainJpegCamera.class)
    public void photoTakenFromBuzzIsUploaded()
    {
        // The camera and storage permissions are granted before the camera screen starts, so the
        // app's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NavigationDrawerActivity hub = loginAs("dan", "dan123");
        openBuzz(hub);
        tap(hub.findViewById(IdIds.buzz_actions_icon_add));
        tap(hub.findViewById(IdIds.buzz_actions_icon_photo));
        CameraPhotoUpload camera = next(CameraPhotoUpload.class);
        // the preview's surface comes up
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(IdIds.camera_media_preview)).getChildAt(0);
        // Reports the preview surface as changed at 640×480, which simulates the surface coming up
        // before any shot is taken.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);

        // The first tap on send takes the shot, which the shadow delivers as JPEG bytes.
        tap(camera.findViewById(IdIds.camera_media_btn_send));
        waitFor("the shot", () -> ((ImageView) camera.findViewById(IdIds.camera_media_gallery_preview)).getDrawable() != null);
        // Once the shot shows in the gallery preview, the second tap on send uploads it and
        // finishes the screen.
        tap(camera.findViewById(IdIds.camera_media_btn_send));
        waitFor("the upload", camera::isFinishing);
        State.Member dan = Backend.get().member("dan");
        // Exactly one photo must be on the server for this member, and it must be the member's
        // main photo.
        assertEquals(1, Backend.get().photos(dan.id, false).size());
        assertEquals(Backend.get().photos(dan.id, false).get(0), Backend.get().mainPhoto(dan.id));
    }
}
