/*
 * Tests the My albums screens: the grid of albums others have unlocked, the private photo viewer
 * reached from a profile, saving a photo there, and the saved-photos tab with its local viewer and
 * delete flow. One test reaches the screen through the hub's drawer. The other goes through a
 * launcher intent with a destination extra, which passes the splash and hub screens first.
 * showsImage is the shared check that a gallery cell holds a real picture.
 */
package com.sellalin.playboytvchat.user_managment.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.media_viewer.PhotoBrowsingActivity;
import com.sellalin.playboytvchat.media_viewer.PhotosLocalViewerActivity;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.R;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 11, job 53: My albums: albums unlocked by others, saved photos. */
public class AlbumsTest extends AppTest
{
    public static GridView openMyAlbums(NavigationDrawerActivity hub)
    {
        NavigationView nav = hub.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.drawer_menu_my_albums, 0);
        // Returns only after the grid exists and has an adapter; calling it again from the hub
        // reopens the screen and finds the grid anew.
        waitFor("albums", () -> hub.findViewById(R.id.album_gridview) != null
                && ((GridView) hub.findViewById(R.id.album_gridview)).getAdapter() != null);
        return hub.findViewById(R.id.album_gridview);
    }

    /** Job 53: ben sees anna's unlocked album, opens her private photos, saves one, and finds it under saved photos. */
    @Test
    public void myAlbumsShowsUnlockedAlbumsAndSavedPhotos()
    {
        // Granted before login, so the screens opened below start with storage and location
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        GridView albums = openMyAlbums(hub);
        assertTrue(texts(hub).contains("anna"));
        assertTrue(texts(hub).contains("2 photos"));
        albums.performItemClick(null, 0, 0);
        MemberProfileActivity profile = next(MemberProfileActivity.class);
        tap(scrollTo(profile.findViewById(R.id.private_photo_button)));
        PhotoBrowsingActivity viewer = next(PhotoBrowsingActivity.class);
        waitFor("private photos", () -> ((Gallery) viewer.findViewById(R.id.photo_browsing_gallery)).getAdapter() != null);
        // The header names the owner and the position: the first of two private photos.
        assertEquals("anna\nPrivate photos 1/2", ((TextView) viewer.findViewById(R.id.photo_browsing_header_text)).getText().toString());
        waitFor("anna's private photo", () -> showsImage(viewer.findViewById(R.id.photo_browsing_gallery), 0));
        tap(viewer.findViewById(R.id.photo_browsing_btn_save));
        // Any toast counts as the save having finished; its text isn't checked.
        waitFor("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        viewer.finish();
        profile.finish();

        openMyAlbums(hub);
        tap(hub.findViewById(R.id.album_tab_saved_photos));
        GridView saved = hub.findViewById(R.id.archive_pics_gridview);
        assertTrue(saved.isShown());
        // Exactly one saved photo is expected, the one saved above.
        assertEquals(1, saved.getAdapter().getCount());
        assertTrue(texts(hub).contains("anna"));
        saved.performItemClick(null, 0, 0);
        PhotosLocalViewerActivity local = next(PhotosLocalViewerActivity.class);
        Gallery gallery = local.findViewById(R.id.photos_gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        waitFor("the saved photo", () -> showsImage(gallery, 0));
    }

    /** Whether the viewer's cell at the position shows a picture. */
    public static boolean showsImage(Gallery gallery, int position)
    {
        // getView gets no view to reuse, so a fresh cell is built and the check sees what the
        // adapter binds now.
        ImageView image = gallery.getAdapter().getView(position, null, gallery).findViewById(R.id.photo_gallery_image);
        // No drawable, or one whose intrinsic width is 1 or less (a colour drawable reports -1),
        // counts as no picture.
        return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 1;
    }

    /** Job 53: a saved photo is deleted on the My albums screen that a notification's destination 35 opens. */
    @Test
    public void deleteSavedPhotoOnMyAlbumsScreen() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        loginAs("ben", "ben123");
        // a photo of anna's that ben saved before
        File saved = new File(SdcardImages.getImagesDir(RuntimeEnvironment.getApplication(), "XpandedChat/archive/photos"), "anna_photo_1_2.jpg");
        try (FileOutputStream out = new FileOutputStream(saved))
        {
            // A 32x32 bitmap compressed to JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The launcher intent with DESTINATION 35 is expected to lead through the splash and the
        // hub to My albums, each awaited in turn.
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("DESTINATION", 35)).setup();
        next(SplashActivity.class);
        next(NavigationDrawerActivity.class);
        MyAlbumsActivity albums = next(MyAlbumsActivity.class);
        waitFor("the albums", () -> ((GridView) albums.findViewById(R.id.album_gridview)).getAdapter() != null);
        assertTrue(texts(albums).contains("anna"));
        tap(albums.findViewById(R.id.album_tab_saved_photos));
        GridView photos = albums.findViewById(R.id.archive_pics_gridview);
        assertEquals(1, photos.getAdapter().getCount());
        tap(albums.findViewById(R.id.action_1_holder));
        tap(rowAt(photos, 0).findViewById(R.id.archive_media_item_delete));
        // The confirmation text is checked before the deletion is accepted.
        assertEquals("Delete this saved photo?", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Runs the main looper's pending work so the deletion, the grid refresh and the toast are
        // done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals(0, ((GridView) albums.findViewById(R.id.archive_pics_gridview)).getAdapter().getCount());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }
}
