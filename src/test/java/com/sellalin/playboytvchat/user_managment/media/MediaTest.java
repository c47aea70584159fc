/*
 * Robolectric tests walk the own profile's photo, video and audio screens from start to finish and
 * check both the screens and the backend's stored state. The helpers build on each other: profile
 * grants permissions, logs in and opens the profile, and photos and videos start from profile.
 * Each upload or edit ends with returnResult and then reloaded, because the parent only builds a
 * fresh grid adapter once the child's result has been handed to it. Device media is faked by
 * writing files into the app's external files directory and returning their Uris as pick or record
 * results.
 */
package com.sellalin.playboytvchat.user_managment.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.media_viewer.AudioPlayerActivity;
import com.sellalin.playboytvchat.media_viewer.PhotoBrowsingActivity;
import com.sellalin.playboytvchat.media_viewer.PhotosFullScreenView;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.PrivateVideoModel;
import com.sellalin.playboytvchat.ui.VideoChooserAdapter;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraVideoUpload;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadAudioView;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import backend.Backend;
import backend.State;

/** Issue 11: my photos, videos and audio, from the own profile: manage, upload, view (jobs 55 to 61). */
public class MediaTest extends AppTest
{
    /** The user has let the app use the camera, microphone, storage and location. */
    static void grantPermissions()
    {
        // Granted on the application's shadow before any activity starts, so the camera, recorder,
        // picker and location paths run as if the user had already agreed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Logs in and opens the own profile from the drawer's header; waits until its media entries work. */
    static NavigationDrawerActivity profile(String name, String password)
    {
        grantPermissions();
        NavigationDrawerActivity hub = loginAs(name, password);
        // Header view 0 of the drawer is the entry that opens the own profile.
        tap(drawer(hub).getHeaderView(0));
        // Both checks are needed because the layout can exist before its click listener is set,
        // and a tap in that window would have no effect.
        waitFor("the profile", () -> hub.findViewById(R.id.user_profile_media_photo_layout) != null
                && hub.findViewById(R.id.user_profile_media_photo_layout).hasOnClickListeners());
        return hub;
    }

    /** The profile's photos entry: the photo management screen, once both grids are filled. */
    static PhotoManagementActivity photos(String name, String password)
    {
        NavigationDrawerActivity hub = profile(name, password);
        tap(hub.findViewById(R.id.user_profile_media_photo_layout));
        // next picks up the activity that the tap just started, so it must come after the tap.
        PhotoManagementActivity photos = next(PhotoManagementActivity.class);
        // Only the private grid's adapter is awaited before the screen is returned.
        waitFor("the private photos", () -> ((GridView) photos.findViewById(R.id.photo_private_gridview)).getAdapter() != null);
        return photos;
    }

    /** Hands the finished child's result back to the activity that started it. */
    static void returnResult(Activity parent, Activity child)
    {
        // The child must already have finished, because its result code and result intent are read
        // from it right after.
        assertTrue(child.isFinishing());
        // Robolectric does not send a finished activity's result to its parent on its own. The
        // child's starting intent, result code and result intent are therefore passed to the
        // parent here, which matches them against its own started-for-result request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until the grid got a new adapter (the screen reloaded it). */
    static void reloaded(GridView grid, ListAdapter before)
    {
        // The comparison is by identity: the caller saves the adapter before acting, and the wait
        // ends only when the screen installs a different adapter object, not when the old one
        // changes its data.
        waitFor("the grid again", () -> grid.getAdapter() != before);
    }

    /**
     * Taps the positive button of the most recent alert dialog, so it relies on the confirmation
     * being the latest dialog shown.
     */
    static void yes()
    {
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The cells of a photo grid that show a photo (the others show the camera icon of an empty slot). */
    static int filledCells(GridView grid)
    {
        // Each cell's view is built anew with getView(i, null, grid) instead of reading the
        // on-screen children, so cells outside the visible area are counted too. A cell counts as
        // filled when its camera icon is not VISIBLE, which includes GONE and INVISIBLE; four
        // slots holding two photos give 2.
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            if (grid.getAdapter().getView(i, null, grid).findViewById(R.id.camera_icon).getVisibility() != View.VISIBLE)
            {
                n++;
            }
        }
        return n;
    }

    /** A picture on the device, as a gallery app hands it over. */
    static Uri devicePhoto(String name) throws Exception
    {
        // The file goes into the app's external files directory, so the app can read it back
        // through the plain file Uri that is returned.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // A 320 by 240 solid blue JPEG at quality 90 is a real, decodable image; the tests check
        // only that it gets uploaded, not what it shows.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Job 57: a photo taken with the camera goes into my public gallery and shows full screen. */
    @Test
    public void uploadGalleryPhotoFromCamera()
    {
        PhotoManagementActivity photos = photos("anna", "anna123");
        GridView grid = photos.findViewById(R.id.photo_public_gridview);
        // The member starts with two public photos, so position 2 is the first empty slot.
        assertEquals(2, filledCells(grid));
        ListAdapter before = grid.getAdapter();
        // Clicking the empty slot at position 2 opens the camera screen instead of the viewer.
        grid.performItemClick(null, 2, 2);
        CameraKitActivity camera = next(CameraKitActivity.class);
        // The first tap on send leads to the preview. The second tap, made only once the preview
        // is shown, sends the photo and finishes the camera screen.
        tap(camera.findViewById(R.id.camera_media_btn_send));
        waitFor("the preview", () -> camera.findViewById(R.id.camera_media_gallery_preview).isShown());
        tap(camera.findViewById(R.id.camera_media_btn_send));
        waitFor("the upload", camera::isFinishing);
        // False selects the public list, which must have grown from 2 to 3 on the backend before
        // the grid is checked.
        assertEquals(3, Backend.get().photos(101, false).size());
        // The result is handed back only after the upload has finished, and reloaded must come
        // after it because the parent rebuilds its adapter in response.
        returnResult(photos, camera);
        reloaded(grid, before);
        assertEquals(3, filledCells(grid));

        // Position 2 now holds the new photo, so the same click opens the full screen viewer
        // instead of the camera.
        grid.performItemClick(null, 2, 2);
        PhotosFullScreenView viewer = next(PhotosFullScreenView.class);
        Gallery gallery = viewer.findViewById(R.id.photos_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        // The viewer opens on the clicked photo: three photos in the gallery, with the third one
        // selected.
        assertEquals(2, gallery.getSelectedItemPosition());
        waitFor("the photo", () -> {
            // Each poll moves the main looper forward by 100 ms so that image loading posted there
            // can finish; the photo counts as shown once its drawable is no longer the placeholder
            // resource.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ImageView image = gallery.getSelectedView().findViewById(R.id.photo_gallery_image);
            return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.photo_placeholder;
        });
    }

    /** Job 55: my public and private photos; a private one opens in the viewer, a picked one joins the private album. */
    @Test
    public void managePhotosAndPickIntoPrivateAlbum() throws Exception
    {
        PhotoManagementActivity photos = photos("anna", "anna123");
        GridView publicGrid = photos.findViewById(R.id.photo_public_gridview);
        GridView privateGrid = photos.findViewById(R.id.photo_private_gridview);
        assertEquals(2, filledCells(publicGrid));
        assertEquals(2, filledCells(privateGrid));
        // The label reads (2) before the pick and must read (3) after it.
        assertTrue(texts(photos).contains("(2)"));

        // Row 1 is the second of the two private photos, so the viewer's header reads 2/2.
        tap(rowAt(privateGrid, 1).findViewById(R.id.photo));
        PhotoBrowsingActivity viewer = next(PhotoBrowsingActivity.class);
        assertEquals("anna\nPrivate photos 2/2", ((TextView) viewer.findViewById(R.id.photo_browsing_header_text)).getText().toString());
        // The viewer is simply finished, because nothing from it is passed back.
        viewer.finish();

        ListAdapter before = privateGrid.getAdapter();
        // Row 2 is the first empty private slot, so tapping it opens the camera screen.
        tap(rowAt(privateGrid, 2).findViewById(R.id.photo));
        CameraKitActivity camera = next(CameraKitActivity.class);
        tap(camera.findViewById(R.id.camera_media_btn_device_album));
        // The device album button starts a GET_CONTENT pick for a result. Its intent is taken from
        // the shadow so that the same request can be answered just below.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answering with RESULT_OK and a file Uri plays the gallery app's part; the preview is
        // checked straight after, with no wait.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(devicePhoto("beach.jpg")));
        assertTrue(camera.findViewById(R.id.camera_media_gallery_preview).isShown());
        tap(camera.findViewById(R.id.camera_media_btn_send));
        waitFor("the upload", camera::isFinishing);
        // True selects the private list, which grows from 2 to 3.
        assertEquals(3, Backend.get().photos(101, true).size());
        returnResult(photos, camera);
        reloaded(privateGrid, before);
        assertEquals(3, filledCells(privateGrid));
        assertTrue(texts(photos).contains("(3)"));
    }

    /** Picks an entry of the photo screen's edit menu (the edit icon in its header). */
    static PhotoManagementEditActivity editMenu(PhotoManagementActivity photos, int item)
    {
        // The header's edit icon opens a popup menu. The shadow's click listener is then called
        // directly with the chosen item, so the popup is never drawn or tapped.
        tap(photos.findViewById(R.id.action_2_holder));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return next(PhotoManagementEditActivity.class);
    }

    /** Job 56: set another photo as the main one, then delete one. */
    @Test
    public void setMainPhotoAndDeleteOne()
    {
        PhotoManagementActivity photos = photos("anna", "anna123");
        GridView publicGrid = photos.findViewById(R.id.photo_public_gridview);
        // The photos are kept as references: the check after the edit reads their main flags as
        // the backend left them, and the lists are later compared against them.
        State.Photo first = Backend.get().photos(101, false).get(0);
        State.Photo second = Backend.get().photos(101, false).get(1);
        assertTrue(first.main);

        // The set-favourite entry opens the edit screen. Tapping row 1 and confirming makes the
        // second photo the main one and finishes the screen.
        PhotoManagementEditActivity edit = editMenu(photos, R.id.menu_set_fav);
        GridView grid = edit.findViewById(R.id.gridview);
        tap(rowAt(grid, 1).findViewById(R.id.edit_pic_btn));
        yes();
        waitFor("the main photo set", edit::isFinishing);
        assertTrue(second.main && !first.main);
        ListAdapter before = publicGrid.getAdapter();
        returnResult(photos, edit);
        reloaded(publicGrid, before);

        PhotoManagementEditActivity delete = editMenu(photos, R.id.menu_delete);
        grid = delete.findViewById(R.id.gridview);
        // The delete bar stays hidden until at least one photo is marked; marking row 0 makes it
        // appear.
        assertTrue(!delete.findViewById(R.id.bottom_section).isShown());
        tap(rowAt(grid, 0).findViewById(R.id.edit_pic_btn));
        assertTrue(delete.findViewById(R.id.bottom_section).isShown());
        // a private photo marked with it goes too
        State.Photo kept = Backend.get().photos(101, true).get(1);
        // Private row 0 is marked, so private index 1 is the one that stays. After the delete,
        // only the second public photo and that private photo remain.
        tap(rowAt(delete.findViewById(R.id.photo_private_gridview), 0).findViewById(R.id.edit_pic_btn));
        tap(delete.findViewById(R.id.delete_btn));
        yes();
        waitFor("the photos deleted", delete::isFinishing);
        // Comparing with Arrays.asList(second) checks both that the first photo is gone and that
        // exactly the second one is left.
        assertEquals(Arrays.asList(second), Backend.get().photos(101, false));
        assertEquals(Arrays.asList(kept), Backend.get().photos(101, true));
        // The adapter is saved again because the earlier reload already replaced it.
        before = publicGrid.getAdapter();
        returnResult(photos, delete);
        reloaded(publicGrid, before);
        assertEquals(1, filledCells(publicGrid));
    }

    /** Opens video management from the profile's video entry (its edit icon once a video exists). */
    static VideoManagementActivity videos(String name, String password)
    {
        NavigationDrawerActivity hub = profile(name, password);
        View add = hub.findViewById(R.id.user_profile_media_video_add);
        // The add icon is tapped when it has a click listener and the video row otherwise, so
        // members with and without a video both reach the management screen.
        tap((add.hasOnClickListeners() ? add : hub.findViewById(R.id.user_profile_media_video_layout)));
        VideoManagementActivity videos = next(VideoManagementActivity.class);
        GridView grid = videos.findViewById(R.id.gridview_private_videos);
        waitFor("the private videos", () -> grid.getAdapter() != null);
        return videos;
    }

    /** The private video cells that hold a video (the others are empty slots to record into). */
    static int videoCells(GridView grid)
    {
        int n = 0;
        // The count runs over the adapter's video models rather than its views. Empty slots are
        // models too, and isVideoValid tells them apart: ten slots with one video give 1.
        for (Object video : ((VideoChooserAdapter) grid.getAdapter()).getVideos())
        {
            n += ((PrivateVideoModel) video).isVideoValid() ? 1 : 0;
        }
        return n;
    }

    /** The video player that the app opened downloads the server's video and plays it. */
    static void assertPlays(State.Video video) throws Exception
    {
        VideoPlaybackActivity player = next(VideoPlaybackActivity.class);
        VideoView view = player.findViewById(R.id.video_view);
        // The wait ends once the view has a path. The file at that path must then match, byte for
        // byte, the media the backend stores under the video's file key.
        waitFor("the video", () -> shadowOf(view).getVideoPath() != null);
        assertTrue(Arrays.equals(Backend.get().media.get(video.file).bytes, Files.readAllBytes(new File(shadowOf(view).getVideoPath()).toPath())));
    }

    /** Job 58: my videos: the private ones in their slots; one plays. */
    @Test
    public void manageVideos() throws Exception
    {
        VideoManagementActivity videos = videos("chloe", "chloe123");
        GridView grid = videos.findViewById(R.id.gridview_private_videos);
        assertTrue(texts(videos).contains("Private videos (1)"));
        // The grid has 10 slots, and one of them holds member 103's private video.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(1, videoCells(grid));
        // Tapping the picture in the first slot starts playback of the stored video.
        tap(rowAt(grid, 0).findViewById(R.id.video_pic));
        assertPlays(Backend.get().videos(103, true).get(0));
    }

    /** Job 59: a video picked on the device goes, in chunks, into my private album and plays from there. */
    @Test
    public void uploadPickedVideo() throws Exception
    {
        VideoManagementActivity videos = videos("anna", "anna123");
        GridView grid = videos.findViewById(R.id.gridview_private_videos);
        assertEquals(0, videoCells(grid));
        ListAdapter before = grid.getAdapter();
        tap(rowAt(grid, 0).findViewById(R.id.video_pic));
        CameraVideoUpload camera = next(CameraVideoUpload.class);
        tap(camera.findViewById(R.id.camera_media_btn_device_album));
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());

        // a clip on the device, three chunks long, with the frame its thumbnail shows
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "holiday.mp4");
        // A fixed seed gives the same 200000 bytes on every run, and the byte comparison after the
        // upload shows that the server's copy matches the file exactly.
        byte[] bytes = new byte[200000];
        new Random(7).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        // The frame is registered at time 1 under the file's absolute path, so the metadata
        // retriever shadow has a bitmap to give back for this clip.
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The play overlay on the preview shows that the picked clip was taken in.
        assertTrue(camera.findViewById(R.id.camera_media_gallery_preview_play).isShown());
        tap(camera.findViewById(R.id.camera_media_btn_send));
        waitFor("the upload", camera::isFinishing);
        assertEquals(1, Backend.get().videos(101, true).size());
        State.Video video = Backend.get().videos(101, true).get(0);
        assertTrue(Arrays.equals(bytes, Backend.get().media.get(video.file).bytes));
        returnResult(videos, camera);
        reloaded(grid, before);
        assertEquals(1, videoCells(grid));
        // The new video sits in slot 0, the same slot that was tapped to record into.
        tap(rowAt(grid, 0).findViewById(R.id.video_pic));
        assertPlays(video);
    }

    /** Job 60: delete a private video from the videos' edit screen. */
    @Test
    public void deletePrivateVideo()
    {
        VideoManagementActivity videos = videos("chloe", "chloe123");
        GridView grid = videos.findViewById(R.id.gridview_private_videos);
        ListAdapter before = grid.getAdapter();
        // This header action opens the delete screen.
        tap(videos.findViewById(R.id.action_1_holder));
        DeleteVideoView delete = next(DeleteVideoView.class);
        // The delete screen's texts are exactly one label, the private video count.
        assertEquals("[Private video (1)]", texts(delete).toString());
        GridView cells = delete.findViewById(R.id.gridview_private);
        // Marking the first cell shows the delete bar, and the delete still needs the dialog's
        // confirmation.
        tap(rowAt(cells, 0).findViewById(R.id.delete_icon));
        assertTrue(delete.findViewById(R.id.bottom_section).isShown());
        tap(delete.findViewById(R.id.delete_btn));
        yes();
        waitFor("the video deleted", delete::isFinishing);
        assertTrue(Backend.get().videos(103, true).isEmpty());
        returnResult(videos, delete);
        reloaded(grid, before);
        assertEquals(0, videoCells(grid));
        assertTrue(texts(videos).contains("Private videos (0)"));
    }

    /** Job 61: record a new audio intro with the device's recorder, upload it, and play it from the profile. */
    @Test
    public void recordAudioIntro() throws Exception
    {
        NavigationDrawerActivity hub = profile("anna", "anna123");
        // The previous audio key is kept so the check can show that the upload replaced it.
        String oldAudio = Backend.get().member("anna").audio;
        tap(hub.findViewById(R.id.user_profile_media_audio_add));
        // The add icon first shows a choice dialog, and item 0 leads to recording.
        waitFor("the choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UploadAudioView upload = next(UploadAudioView.class);
        // The upload screen asks for a result from the recorder using the RECORD_SOUND action.
        Intent record = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("android.provider.MediaStore.RECORD_SOUND", record.getAction());

        // the recorder app's recording, as it lands in the device's media store
        byte[] bytes = "a recorded greeting".getBytes(StandardCharsets.UTF_8);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "greeting.3gp");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
        // Inserting into the media store gives a content Uri and a DATA path. The bytes are
        // written at that path and also registered as the Uri's input stream, so reading by either
        // route yields the same recording.
        Uri uri = upload.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = upload.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null))
        {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        // The directories of the media store path may not exist yet, and the write would fail
        // without them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(upload).receiveResult(record, Activity.RESULT_OK, new Intent().setData(uri));
        // After the result a dialog appears, and its negative button is the one that leads on to
        // the upload awaited below.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        waitFor("the upload", upload::isFinishing);
        String audio = Backend.get().member("anna").audio;
        // The member's audio key must change, and the media stored under the new key must hold
        // exactly the recorded bytes.
        assertNotEquals(oldAudio, audio);
        assertTrue(Arrays.equals(bytes, Backend.get().media.get(audio).bytes));
        returnResult(hub, upload);
        // The review notice appears on the hub once the result reaches it.
        assertTrue(texts(hub).contains("Your audio is being reviewed and will appear soon."));

        // the profile, opened again, plays the new recording
        tap(drawer(hub).getHeaderView(0));
        // The reopened profile must point at the new audio: the backend key ends with the path the
        // app's user model now holds, and the audio row has a listener.
        waitFor("the profile with the new audio", () -> audio.endsWith(ApplicationModel.getInstance().getLoginModel().getUserModel().getAudio().getPath())
                && hub.findViewById(R.id.user_profile_media_audio_layout).hasOnClickListeners());
        tap(hub.findViewById(R.id.user_profile_media_audio_layout));
        AudioPlayerActivity player = next(AudioPlayerActivity.class);
        waitFor("playing", () -> texts(player).contains("Playing"));
        boolean heard = false;
        // Any regular file in the player's files directory that matches the recording byte for
        // byte shows that the new audio, not the old one, was fetched.
        for (File cached : player.getFilesDir().listFiles())
        {
            heard |= cached.isFile() && Arrays.equals(bytes, Files.readAllBytes(cached.toPath()));
        }
        assertTrue(heard);
    }
}
