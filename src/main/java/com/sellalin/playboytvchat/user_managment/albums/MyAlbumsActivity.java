/*
 * Shows three tabs: albums that other members have unlocked for this user, and local photo and
 * video archives read from folders under the app's sdcard path. onCreate resets the app-wide
 * AlbumsSharingModel, fills both archive grids from disk at once, then fetches
 * "mypage/private_sharing/lists/received". onMessage either builds or refreshes the unlocked grid,
 * or handles a "user/" document fetched for an incomplete user by opening the profile or showing
 * an access-limit error. The tab buttons switch grid visibility, empty-state texts and the edit
 * action through updateEmptyState. A delete goes from an item's delete button through
 * pendingDeletePath and a mode 26 dialog to a rebuild of both archives.
 */
package com.sellalin.playboytvchat.user_managment.albums;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sellalin.playboytvchat.controller.AlbumsSharingParser;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.UserWithGiftsParser;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.media_viewer.PhotosLocalViewerActivity;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.model.AlbumsSharingModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NamedEntry;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.MediaListAdapter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.playboytvchat.video_chat.BaseVideoCall;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumsActivity extends BaseVideoCall implements ProgressListener {

    /**
     * True once the unlocked grid's adapter exists, so later received-list results only swap its
     * users.
     */
    private boolean grantedLoaded;
    private GridView albumGrid;
    private GridView archivePicsGrid, archiveVideosGrid;
    private Button unlockedTab;
    private Button savedPhotosTab, savedVideosTab;
    private AlbumGridAdapter grantedAdapter;
    private MediaListAdapter picsAdapter, videosAdapter;
    private AlbumsSharingModel albumsSharingModel;
    private UserModel selectedUser;
    /**
     * Full path of the archive file chosen for deletion, set in onProgressChanged and read when
     * the mode 26 dialog is confirmed.
     */
    private String pendingDeletePath;

    /**
     * Builds the saved photos grid with one entry per file in the archive/photos folder, each
     * holding the full file path and a short label.
     */
    private void refreshOnResume() {

        File imageDir = null;

        try {

            // On IOException imageDir stays null and the grid is built with no entries.
            imageDir = SdcardImages.getImagesDir(this, getString(StringIds.sdcard_directory_path) + "/archive/photos");
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<NamedEntry> pics = new ArrayList<>();

        if (imageDir != null) {
            String[] imageFiles = imageDir.list();
            // File.list gives null when the folder can't be listed, which is handled as an empty
            // folder.
            if (imageFiles == null) {
                imageFiles = new String[0];
            }

            for (String imageFile : imageFiles) {

                String s = "file " + imageFile;
                NamedEntry pic = new NamedEntry();
                pic.setValue(imageDir.getAbsolutePath() + "/" + imageFile);
                pic.setSelected(true);

                // Label is the file name part before the "_photo" suffix
                String[] array = imageFile.split("_photo");
                // Example: "beach_photo_1.jpg" gives the label "beach", and a name without
                // "_photo" keeps its whole name. A name equal to "_photo" splits into an empty
                // array, which the else branch turns into an empty label.
                if (array.length > 0) {
                    pic.setLabel(array[0]);
                } else {
                    pic.setLabel("");
                }

                pics.add(pic);
            }
        }

        // true is passed for the photo adapter and false for the video one; item button taps reach
        // this activity through onProgressChanged.
        picsAdapter = new MediaListAdapter(this, pics, true, this);
        archivePicsGrid.setAdapter(picsAdapter);

        archivePicsGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Ignores taps past the end of the adapter's items; the viewer receives every
                // stored path plus the tapped index.
                if (picsAdapter.getItems().size() > i) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("DATA", picsAdapter.getPaths());
                    bundle.putInt("PHOTO_CHOOSER", i);
                    openActivity(PhotosLocalViewerActivity.class, bundle);
                }

            }
        });
    }

    /**
     * Works like the photo pass, but over archive/videos: labels are cut at "_video", entries are
     * not marked selected, and a tap plays that one file by its path.
     */
    private void populateVideoArchive() {
        File imageDir = null;

        try {

            imageDir = SdcardImages.getImagesDir(this, getString(StringIds.sdcard_directory_path) + "/archive/videos");
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<NamedEntry> pics = new ArrayList<>();

        if (imageDir != null) {
            String[] imageFiles = imageDir.list();
            if (imageFiles == null) {
                imageFiles = new String[0];
            }

            for (String imageFile : imageFiles) {

                String s = "file " + imageFile;
                NamedEntry pic = new NamedEntry();
                pic.setValue(imageDir.getAbsolutePath() + "/" + imageFile);
                pic.setSelected(false);

                String[] array = imageFile.split("_video");
                if (array.length > 0) {
                    pic.setLabel(array[0]);
                } else {
                    pic.setLabel("");
                }

                pics.add(pic);
            }
        }

        videosAdapter = new MediaListAdapter(this, pics, false, this);
        archiveVideosGrid.setAdapter(videosAdapter);

        archiveVideosGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (videosAdapter.getItems().size() > i) {

                    String filename = videosAdapter.getItems().get(i).getValue();

                    Bundle bundle = new Bundle();
                    bundle.putString("FILENAME", filename);
                    openActivity(VideoPlaybackActivity.class, bundle);
                }

            }
        });
    }


    /**
     * Runs on the first received-list result. It creates the grid adapter over the granted users,
     * wires taps, and shows the empty view when the list has no users.
     */
    private void populateGrantedAlbums() {

        grantedLoaded = true;
        List<UserModel> tempList = albumsSharingModel.getAlbumGranted();
        String photosPath = albumsSharingModel.getPhotosPath();
        grantedAdapter = new AlbumGridAdapter(this, tempList, photosPath);
        albumGrid.setAdapter(grantedAdapter);
        albumGrid.setVisibility(View.VISIBLE);

        albumGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position < grantedAdapter.getUsers().size()) {
                    UserModel user = grantedAdapter.getUsers().get(position);

                    // An incomplete user is fetched first with requestUserDetails, and onMessage
                    // repeats this same access check once the "user/" document arrives.
                    if (user.isComplete()) {

                        if (user.hasGrantedAccess()) {
                            openMemberProfile(user, albumsSharingModel);
                        } else {
                            String msg = getString(StringIds.album_access_user_sharing_reached);
                            // Localized strings without the --username-- token are shown
                            // unchanged.
                            if (msg.contains("--username--")) {
                                msg = msg.replace("--username--", user.getProfileName());
                            }

                            // Mode -1 with no negative label gives a plain error dialog that
                            // onPositiveClick ignores.
                            showTwoButtonDialog(-1, getString(StringIds.error), msg, getString(StringIds.close), null);
                        }

                    } else {
                        requestUserDetails(user);
                    }
                }
            }
        });

        grantedAdapter.notifyDataSetChanged();

        albumGrid.setOnScrollListener(this);

        if (tempList.size() == 0) {
            showViewAnimated(IdIds.album_empty_view, false);
        } else {
            hideViewAnimated(IdIds.album_empty_view, false);
        }

        String s = "TempList " + tempList.size();

    }

    /**
     * Releases the current archive adapters and builds both grids again from disk; it is called
     * after a file is deleted.
     */
    private void refreshArchives() {

        if (picsAdapter != null) {
            picsAdapter.release();
        }

        if (videosAdapter != null) {
            videosAdapter.release();
        }

        // The action icon goes back to the edit symbol before new adapters replace the old ones.
        updateActionIcon(1, DrawableIds.ic_menu_edit);

        refreshOnResume();
        populateVideoArchive();
    }

    /**
     * Only replaces the adapter's users; the empty view keeps whatever state populateGrantedAlbums
     * or updateEmptyState left.
     */
    private void refreshGrantedAlbums() {
        List<UserModel> tempList = albumsSharingModel.getAlbumGranted();

        if (grantedAdapter != null) {
            grantedAdapter.setUsers(tempList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Setup stops when the base class redirects, leaving every view field unset.
        if (redirectToLauncherIfNotReady()) {
            return;
        }

        requestNoTitleWindow();
        setContentView(LayoutIds.my_albums);

        albumsSharingModel = ApplicationModel.getInstance().getAlbumsSharingModel();
        // The model is app-wide and is cleared before the received-list download fills it.
        albumsSharingModel.reset();

        setActionButtons(-1, -1, -1);
        AppUtils.applyTypeface(this, ((TextView) findViewById(IdIds.header_title)), 1);
        setHeaderTitle(getString(StringIds.unlocked_albums));

        AppUtils.applyTypeface(this, ((TextView) findViewById(IdIds.album_empty_title)), 0);
        AppUtils.applyTypeface(this, ((TextView) findViewById(IdIds.album_empty_body)), 0);

        albumGrid = (GridView) findViewById(IdIds.album_gridview);
        unlockedTab = (Button) findViewById(IdIds.album_tab_unlocked);

        archivePicsGrid = (GridView) findViewById(IdIds.archive_pics_gridview);
        archiveVideosGrid = (GridView) findViewById(IdIds.archive_videos_gridview);
        savedPhotosTab = (Button) findViewById(IdIds.album_tab_saved_photos);
        savedVideosTab = (Button) findViewById(IdIds.album_tab_saved_videos);

        AppUtils.applyTypeface(this, unlockedTab, 0);
        AppUtils.applyTypeface(this, savedPhotosTab, 0);
        AppUtils.applyTypeface(this, savedVideosTab, 0);
        // The unlocked tab starts selected, and the archive grids are filled now from disk while
        // the received list downloads.
        unlockedTab.setSelected(true);
        albumGrid.setVisibility(View.VISIBLE);
        refreshOnResume();
        populateVideoArchive();

        unlockedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!unlockedTab.isSelected()) {
                    unlockedTab.setSelected(true);
                    savedPhotosTab.setSelected(false);
                    savedVideosTab.setSelected(false);
                    updateEmptyState(1);
                }
            }
        });

        savedPhotosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!savedPhotosTab.isSelected()) {
                    savedPhotosTab.setSelected(true);
                    savedVideosTab.setSelected(false);
                    unlockedTab.setSelected(false);
                    updateEmptyState(2);
                }
            }
        });

        savedVideosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!savedVideosTab.isSelected()) {
                    savedVideosTab.setSelected(true);
                    savedPhotosTab.setSelected(false);
                    unlockedTab.setSelected(false);
                    updateEmptyState(3);
                }
            }
        });
        // The progress dialog is dismissed by onMessage or onFailure.
        showProgress(getString(StringIds.downloading), true);
        loadReceivedLists();
        ScreenTracker.trackScreen("my_albums");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each adapter may still be null if the activity ends before it was built.
        if (grantedAdapter != null) {
            grantedAdapter.recycleBitmaps();
        }
        if (picsAdapter != null) {
            picsAdapter.release();
        }
        if (videosAdapter != null) {
            videosAdapter.release();
        }
    }

    @Override
    public void onMessage(String filename) {
        final String s = "Users: " + albumsSharingModel.getAlbumGranted().size();

        if (filename.contains("mypage/private_sharing/lists/received")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    setHeaderProgressVisible(false);

                    if (!grantedLoaded) {
                        populateGrantedAlbums();
                    } else {
                        refreshGrantedAlbums();
                    }

                }
            });
        } else if (filename.contains("user/")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // requestUserDetails passed this same object to the parser, and its access is
                    // checked once that document arrives.
                    if (selectedUser != null) {
                        if (selectedUser.hasGrantedAccess()) {
                            openMemberProfile(selectedUser, albumsSharingModel);
                        } else {

                            String msg = getString(StringIds.album_access_user_sharing_reached);
                            if (msg.contains("--username--")) {
                                msg = msg.replace("--username--", selectedUser.getProfileName());
                            }

                            showTwoButtonDialog(-1, getString(StringIds.error), msg, getString(StringIds.close), null);
                        }
                    }
                }
            });

        }

    }

    /**
     * Remembers the user for onMessage, shows a progress message with their profile name, and
     * fetches "user/" plus their id, parsed into the app data model and that same user object.
     */
    private void requestUserDetails(UserModel user) {
        selectedUser = user;
        String msg = getString(StringIds.downloading_x_info);
        if (msg.contains("--username--")) {
            msg = msg.replace("--username--", selectedUser.getProfileName());
        }
        showProgress(msg, false);

        DocumentController.getInstance().fetchDocument(this, this, "user/" + user.getId(), new UserWithGiftsParser(ApplicationModel.getInstance().getDataModel(), user, true));
    }

    /**
     * The header indicator is hidden again by onMessage or onFailure; false is given to the parser
     * here, where the manage-access screen passes true.
     */
    private void loadReceivedLists() {
        setHeaderProgressVisible(true);
        DocumentController.getInstance().fetchDocument(this, this, "mypage/private_sharing/lists/received", new AlbumsSharingParser(albumsSharingModel, false));
    }

    @Override
    public void onProgressChanged(int targetId, int position) {
        // Only the archive items' delete button is handled; the position refers to whichever
        // archive grid is showing.
        if (targetId == IdIds.archive_media_item_delete) {

            // Any state other than the photo grid being visible is treated as the video tab.
            if (archivePicsGrid.getVisibility() == View.VISIBLE) {

                if (picsAdapter.getItems().size() > position) {
                    pendingDeletePath = picsAdapter.getItems().get(position).getValue();
                }
                showTwoButtonDialog(26, getString(StringIds.app_name), getString(StringIds.archive_delete_photo_confirmation), getString(StringIds.yes), getString(StringIds.cancel));
            } else {

                if (videosAdapter.getItems().size() > position) {
                    pendingDeletePath = videosAdapter.getItems().get(position).getValue();
                }
                showTwoButtonDialog(26, getString(StringIds.app_name), getString(StringIds.archive_delete_video_confirmation), getString(StringIds.yes), getString(StringIds.cancel));
            }
        }
    }

    @Override
    public void onFailure(String filename, Exception e) {

        String s = "handleParseError " + filename;
        e.printStackTrace();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                setHeaderProgressVisible(false);
                showTwoButtonDialog(10, getString(StringIds.error), getString(StringIds.unable_to_connect), getString(StringIds.ok), null);
            }
        });

    }

    // Tabs: 1 unlocked albums, 2 saved photos, 3 saved videos
    private void updateEmptyState(int tabIndex) {
        // Switches which grid is visible and sets the empty-state texts. The edit action appears
        // only on an archive tab that has items. Example: tab 2 with zero saved photos hides the
        // edit button and shows the empty view. A null archive adapter goes to the else branch, so
        // edit is shown, and a null granted adapter on tab 1 leaves the empty view as it was.
        TextView title = (TextView) findViewById(IdIds.album_empty_title);
        TextView body = (TextView) findViewById(IdIds.album_empty_body);

        if (tabIndex == 1) {
            showViewAnimated(IdIds.album_gridview, true);
            hideViewAnimated(IdIds.archive_videos_gridview, true);
            hideViewAnimated(IdIds.archive_pics_gridview, true);
            setActionButtons(-1, -1, -1);

            title.setText(getString(StringIds.no_received_albums));
            body.setText(getString(StringIds.no_received_albums_body));

            if (grantedAdapter != null) {
                if (grantedAdapter.getUsers().size() > 0) {
                    hideViewAnimated(IdIds.album_empty_view, false);
                } else {
                    showViewAnimated(IdIds.album_empty_view, false);
                }
            }

        } else if (tabIndex == 2) {

            hideViewAnimated(IdIds.album_gridview, true);
            hideViewAnimated(IdIds.archive_videos_gridview, true);
            showViewAnimated(IdIds.archive_pics_gridview, true);

            title.setText(getString(StringIds.no_saved_photos));
            body.setText(getString(StringIds.no_saved_photos_body));

            if (picsAdapter != null && picsAdapter.getItems().size() == 0) {

                setActionButtons(-1, -1, -1);
                showViewAnimated(IdIds.album_empty_view, false);

            } else {

                setActionButtons(DrawableIds.ic_menu_edit, -1, -1);
                hideViewAnimated(IdIds.album_empty_view, false);

            }

        } else if (tabIndex == 3) {

            hideViewAnimated(IdIds.album_gridview, true);
            showViewAnimated(IdIds.archive_videos_gridview, true);
            hideViewAnimated(IdIds.archive_pics_gridview, true);

            title.setText(getString(StringIds.no_saved_videos));
            body.setText(getString(StringIds.no_saved_videos_body));

            if (videosAdapter != null && videosAdapter.getItems().size() == 0) {

                setActionButtons(-1, -1, -1);
                showViewAnimated(IdIds.album_empty_view, false);

            } else {
                setActionButtons(DrawableIds.ic_menu_edit, -1, -1);
                hideViewAnimated(IdIds.album_empty_view, false);

            }
        }
    }

    // Toggles edit mode of both archive grids
    @Override
    protected void onAction1Click() {
        // The icon shows the state being entered: leaving edit mode shows the edit symbol,
        // entering it shows the done symbol. Nothing happens until both archive adapters exist.
        if (picsAdapter != null && videosAdapter != null) {
            if (picsAdapter.isEditMode()) {
                updateActionIcon(1, DrawableIds.ic_menu_edit);
            } else {
                updateActionIcon(1, DrawableIds.ic_cab_done_holo_dark);
            }

            picsAdapter.setEditMode(!picsAdapter.isEditMode());
            videosAdapter.setEditMode(!videosAdapter.isEditMode());
        }
    }

    @Override
    protected void onPositiveClick(int mode) {
        if (mode == 25) {

        } else if (mode == 26) {
            // Nothing is deleted unless a path was chosen through an item's delete button.
            if (pendingDeletePath != null) {
                File file = new File(pendingDeletePath);
                // The archive is rebuilt and the toast shown only when File.delete reports
                // success; a failed delete changes nothing on screen.
                if (file.delete()) {
                    refreshArchives();
                    showToast(getString(StringIds.deleted), 0);
                }
            }
        }
    }
}
