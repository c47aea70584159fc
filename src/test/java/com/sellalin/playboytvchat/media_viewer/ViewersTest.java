/*
 * Checks the two media viewers against the in-process Backend. In the first test, a private video
 * of another member is opened from My albums, played, saved to the archive, and played again from
 * the saved-videos tab. In the second, a photo card in the buzz section opens the single-photo
 * viewer. Playback is compared byte for byte: played() reads the file the VideoView shadow was
 * given, and the test compares it with the bytes the backend holds for that video. The photo check
 * waits for the progress indicator to go and then requires a drawable other than the placeholder.
 */
package com.sellalin.playboytvchat.media_viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.ImageViewTouch;
import com.sellalin.playboytvchat.user_managment.albums.AlbumGridAdapter;
import com.sellalin.playboytvchat.user_managment.albums.AlbumsTest;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.State;

/** Job 62: the viewers of a member's private videos and of a single photo. */
public class ViewersTest extends AppTest
{
    /** The file that the player that the app opened plays. */
    static byte[] played(VideoPlaybackActivity player) throws Exception
    {
        VideoView view = player.findViewById(R.id.video_view);
        // The player sets its path only once the video is ready, so reading before that would give
        // a null path.
        waitFor("the video", () -> shadowOf(view).getVideoPath() != null);
        return Files.readAllBytes(new File(shadowOf(view).getVideoPath()).toPath());
    }

    @Test
    public void browsePlayAndSavePrivateVideo() throws Exception
    {
        // The backend state is changed under its own lock, as the other tests here do when they
        // change it.
        synchronized (Backend.get())
        {
            // Adds 102 to the set that granted(103) returns, the grant this test sets up before
            // the logged-in member asks for the private videos.
            Backend.get().granted(103).add(102L);
        }
        // The storage permissions cover saving to the archive and reading it back; the location
        // permission keeps the browse section from asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        GridView albums = AlbumsTest.openMyAlbums(hub);
        List<UserModel> owners = ((AlbumGridAdapter) albums.getAdapter()).getUsers();
        // Scans every owner and clicks the row whose profile name matches; there is no break, so a
        // duplicate name would be clicked twice.
        for (int i = 0; i < owners.size(); i++)
        {
            if (owners.get(i).getProfileName().equals("chloe"))
            {
                albums.performItemClick(null, i, i);
            }
        }
        MemberProfileActivity profile = next(MemberProfileActivity.class);
        tap(scrollTo(profile.findViewById(R.id.private_video_button)));
        VideoBrowsingActivity browser = next(VideoBrowsingActivity.class);
        Gallery gallery = browser.findViewById(R.id.video_browsing_gallery);
        waitFor("the private videos", () -> gallery.getAdapter() != null);
        assertEquals("chloe\nPrivate videos 1/1", ((TextView) browser.findViewById(R.id.video_browsing_header_text)).getText().toString());
        // The expected bytes come from the backend's media store, keyed by the file of the first
        // private video of owner 103.
        byte[] video = Backend.get().media.get(Backend.get().videos(103, true).get(0).file).bytes;
        gallery.performItemClick(null, 0, 0);
        assertTrue(Arrays.equals(video, played(next(VideoPlaybackActivity.class))));

        tap(browser.findViewById(R.id.video_browsing_btn_save));
        waitFor("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved to XpandedChat/archive/videos", ShadowToast.getTextOfLatestToast());
        // Both screens are finished and My albums is opened again, so the hub shows the albums
        // section with its saved-videos tab.
        browser.finish();
        profile.finish();
        AlbumsTest.openMyAlbums(hub);
        tap(hub.findViewById(R.id.album_tab_saved_videos));
        GridView saved = hub.findViewById(R.id.archive_videos_gridview);
        assertTrue(saved.isShown());
        // One item means the save added exactly the one video.
        assertEquals(1, saved.getAdapter().getCount());
        assertTrue(texts(hub).contains("chloe"));
        saved.performItemClick(null, 0, 0);
        // The archived copy must play the very bytes that the server's copy played.
        assertTrue(Arrays.equals(video, played(next(VideoPlaybackActivity.class))));
    }

    @Test
    public void singlePhotoFromBuzz()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_menu_buzz, 0);
        // Buzz cards are added once the section has loaded, so the first column must exist and
        // hold at least one card.
        waitFor("the buzz cards", () -> hub.findViewById(R.id.buzz_column1) != null && ((ViewGroup) hub.findViewById(R.id.buzz_column1)).getChildCount() > 0);
        // Both columns are scanned, and every card that shows the photo icon and the expected
        // upper-case profile name is tapped.
        for (int column : new int[] { R.id.buzz_column1, R.id.buzz_column2 })
        {
            ViewGroup cards = hub.findViewById(column);
            for (int i = 0; i < cards.getChildCount(); i++)
            {
                ImageView icon = cards.getChildAt(i).findViewById(R.id.buzz_grid_media_icon);
                // getCreatedFromResId tells which drawable resource the icon was made from; the
                // icon, its drawable and the name are checked first.
                if (icon != null && icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_photo
                        && ((TextView) cards.getChildAt(i).findViewById(R.id.buzz_grid_profilename)).getText().toString().equals("CHLOE"))
                {
                    tap(scrollTo(cards.getChildAt(i).findViewById(R.id.buzz_grid_image)));
                }
            }
        }
        SinglePhotoScreenActivity photo = next(SinglePhotoScreenActivity.class);
        ImageViewTouch image = photo.findViewById(R.id.single_photo_item);
        waitFor("the photo", () -> {
            // Each poll moves the main looper on by 100 ms, so work the viewer posts with a delay
            // gets to run before the progress indicator is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.findViewById(R.id.single_photo_progress).getVisibility() == View.GONE;
        });
        // Once loading is done, the image must have been replaced, not left as the placeholder
        // resource.
        assertNotEquals(R.drawable.photo_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
