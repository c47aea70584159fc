/*
 * Shows three tabs: albums other users have shared with the signed-in user, fetched from the
 * server, and saved photos and saved videos read from an archive folder on external storage.
 * onCreate resets the shared AlbumsSharingModel, and setupViews wires the tabs, lists the archives
 * when storage permission allows, then starts the albums fetch behind a progress dialog.
 * DocumentController replies arrive in onMessage or onFailure, and onMessage tells them apart by
 * URL: the received list builds or refreshes the grid, and a user/ reply finishes the loadUser
 * path for selectedUser. Deleting an archive file goes from the item's delete control through
 * onProgressChanged, confirmation dialog 26 and onPositiveAction. Authentication failures lead to
 * requireLogin.
 */
package com.sellalin.playboytvchat.user_managment.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.controller.AlbumsSharingParser;
import com.sellalin.playboytvchat.controller.AuthenticationException;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.ErrorParser;
import com.sellalin.playboytvchat.controller.UserWithGiftsParser;
import com.sellalin.playboytvchat.login.LoginManager;
import com.sellalin.playboytvchat.media_viewer.PhotosLocalViewerActivity;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.model.AlbumsSharingModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NamedEntry;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.ui.MediaListAdapter;
import com.sellalin.playboytvchat.ui.widget.ConfirmDialog;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as ProgressListener for the archive items' controls and as ButtonListener for the
 * ConfirmDialog instances it shows.
 */
public class AlbumsFragment extends BaseFragment implements ProgressListener, ConfirmDialog.ButtonListener {
    /**
     * Taken from ApplicationModel, reset in onCreate and filled by the parser built in
     * requestAlbums; its granted list feeds the shared-album grid.
     */
    private AlbumsSharingModel albumsSharingModel;
    /**
     * Kept so onMessage can ask whether the last albums reply required authorisation.
     */
    private ErrorParser albumsRequest;
    private GridView albumGrid;
    private MediaListAdapter videosAdapter;
    private MediaListAdapter photosAdapter;
    private Button unlockedTab;
    private Button savedPhotosTab;
    private Button savedVideosTab;
    private AlbumGridAdapter sharedAlbumAdapter;
    /**
     * False until the first received-list reply builds the adapter; later replies only refresh it.
     * onDestroyView resets it so that a recreated view gets a new adapter for its new grid.
     */
    private boolean albumsLoaded = false;
    /**
     * Set by loadUser and read when the user/ reply arrives in onMessage.
     */
    private UserModel selectedUser;
    private GridView archivePhotosGrid;
    private GridView archiveVideosGrid;
    /**
     * Absolute path of the archive file picked for deletion, held between the delete control and
     * the answer to the confirmation dialog.
     */
    private String pendingDeletePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.my_albums, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Runs once per created view; view is final because the tab listeners pass it to
     * updateEmptyState.
     */
    private void setupViews(final View view) {
        AppUtils.applyTypeface(getBaseActivity(), (TextView) view.findViewById(IdIds.header_title), 1);
        AppUtils.applyTypeface(getBaseActivity(), (TextView) view.findViewById(IdIds.album_empty_title), 0);
        AppUtils.applyTypeface(getBaseActivity(), (TextView) view.findViewById(IdIds.album_empty_body), 0);
        this.albumGrid = (GridView) view.findViewById(IdIds.album_gridview);
        this.unlockedTab = (Button) view.findViewById(IdIds.album_tab_unlocked);
        this.archivePhotosGrid = (GridView) view.findViewById(IdIds.archive_pics_gridview);
        this.archiveVideosGrid = (GridView) view.findViewById(IdIds.archive_videos_gridview);
        this.savedPhotosTab = (Button) view.findViewById(IdIds.album_tab_saved_photos);
        this.savedVideosTab = (Button) view.findViewById(IdIds.album_tab_saved_videos);
        AppUtils.applyTypeface(getBaseActivity(), this.unlockedTab, 0);
        AppUtils.applyTypeface(getBaseActivity(), this.savedPhotosTab, 0);
        AppUtils.applyTypeface(getBaseActivity(), this.savedVideosTab, 0);
        // The received-albums tab starts selected with its grid visible; the tab listeners compare
        // against this selection state.
        this.unlockedTab.setSelected(true);
        this.albumGrid.setVisibility(View.VISIBLE);
        // The archives are listed here only when storage permission is already held; otherwise the
        // permission callbacks in requestStoragePermission2 or onStoragePermissionGranted list
        // them.
        if (!PermissionUtil.INSTANCE.needsStoragePermission(getBaseActivity())) {
            loadPhotoArchive();
            loadVideoArchive();
        }
        requestStoragePermission2();
        // Each tab listener ignores a click on the tab that is already selected, deselects the
        // other two and passes its tab code to updateEmptyState: 1 for received, 2 for saved
        // photos, 3 for saved videos.
        this.unlockedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AlbumsFragment.this.unlockedTab.isSelected()) {
                    AlbumsFragment.this.unlockedTab.setSelected(true);
                    AlbumsFragment.this.savedPhotosTab.setSelected(false);
                    AlbumsFragment.this.savedVideosTab.setSelected(false);
                    AlbumsFragment.this.updateEmptyState(view, 1);
                }
            }
        });
        this.savedPhotosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AlbumsFragment.this.savedPhotosTab.isSelected()) {
                    AlbumsFragment.this.savedPhotosTab.setSelected(true);
                    AlbumsFragment.this.savedVideosTab.setSelected(false);
                    AlbumsFragment.this.unlockedTab.setSelected(false);
                    AlbumsFragment.this.updateEmptyState(view, 2);
                }
            }
        });
        this.savedVideosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AlbumsFragment.this.savedVideosTab.isSelected()) {
                    AlbumsFragment.this.savedVideosTab.setSelected(true);
                    AlbumsFragment.this.savedPhotosTab.setSelected(false);
                    AlbumsFragment.this.unlockedTab.setSelected(false);
                    AlbumsFragment.this.updateEmptyState(view, 3);
                }
            }
        });
        // The progress dialog stays up until onMessage or onFailure dismisses it on the UI thread.
        showProgress(getString(StringIds.downloading), true);
        requestAlbums();
        String str = "my_albums";
        this.analytics.trackScreen(str);
    }

    private void requestStoragePermission2() {
        // The four LifecycleListener callbacks carry the steps of the permission flow here:
        // onStart shows explanation dialog 38, onStop lists both archives, onPause calls
        // requestWritePermission and onResume shows dialog 39, which points to the settings
        // screen. PermissionUtil decides which of them fires.
        PermissionUtil.INSTANCE.requestStoragePermission(getBaseActivity(), new LifecycleListener() {
            @Override
            public void onStart() {
                ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(38);
                builder.setTitle(AlbumsFragment.this.getString(StringIds.camera));
                builder.setMessage(AlbumsFragment.this.getString(StringIds.write_external_permission_explained));
                builder.setPositiveText(AlbumsFragment.this.getString(StringIds.grant));
                builder.setNegativeText(AlbumsFragment.this.getString(StringIds.close));
                new ConfirmDialog(builder, AlbumsFragment.this).show(AlbumsFragment.this.getBaseActivity());
            }

            @Override
            public void onStop() {
                AlbumsFragment.this.loadPhotoArchive();
                AlbumsFragment.this.loadVideoArchive();
            }

            @Override
            public void onPause() {
                AlbumsFragment.this.requestWritePermission();
            }

            @Override
            public void onResume() {
                ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(39);
                builder.setTitle(AlbumsFragment.this.getString(StringIds.camera));
                builder.setMessage(AlbumsFragment.this.getString(StringIds.write_external_permission_go_to_settings));
                builder.setPositiveText(AlbumsFragment.this.getString(StringIds.settings));
                builder.setNegativeText(AlbumsFragment.this.getString(StringIds.close));
                new ConfirmDialog(builder, AlbumsFragment.this).show(AlbumsFragment.this.getBaseActivity());
            }
        });
    }

    /**
     * Called on the first received-list reply. albumsLoaded is set first so that any later reply
     * goes to refreshSharedAlbums instead of creating another adapter.
     */
    private void showSharedAlbums() {
        this.albumsLoaded = true;
        List<UserModel> tempList = this.albumsSharingModel.getAlbumGranted();
        String photosPath = this.albumsSharingModel.getPhotosPath();
        this.sharedAlbumAdapter = new AlbumGridAdapter(getBaseActivity(), tempList, photosPath);
        this.albumGrid.setAdapter(this.sharedAlbumAdapter);
        this.albumGrid.setVisibility(View.VISIBLE);
        // A click on a user with complete data opens the profile when access is granted, or else
        // shows the sharing-limit alert with the name put in place of --username--. An incomplete
        // user is fetched first through loadUser, and onMessage then makes the same choice.
        this.albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Checked against the adapter's current list, which setUsers may have replaced.
                if (position < AlbumsFragment.this.sharedAlbumAdapter.getUsers().size()) {
                    UserModel user = AlbumsFragment.this.sharedAlbumAdapter.getUsers().get(position);
                    if (user.isComplete()) {
                        String str;
                        if (user.hasGrantedAccess()) {
                            AlbumsFragment.this.openMemberProfile(user, AlbumsFragment.this.albumsSharingModel, false);
                            return;
                        }
                        str = AlbumsFragment.this.getString(StringIds.album_access_user_sharing_reached);
                        if (str.contains("--username--")) {
                            str = str.replace("--username--", user.getProfileName());
                        }
                        AlbumsFragment.this.showAlert(-1, AlbumsFragment.this.getString(StringIds.error), str, AlbumsFragment.this.getString(StringIds.close), null);
                        return;
                    }
                    AlbumsFragment.this.loadUser(user);
                }
            }
        });
        this.sharedAlbumAdapter.notifyDataSetChanged();
        this.albumGrid.setOnScrollListener(this);
        // The empty view is toggled here as well as in updateEmptyState, because the list can
        // arrive after the tab has been drawn.
        if (tempList.size() == 0) {
            showView(getView(), IdIds.album_empty_view, false);
        } else {
            hideView(getView(), IdIds.album_empty_view, false);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TempList ");
        stringBuilder.append(tempList.size());
        stringBuilder.toString();
    }

    /**
     * Lists the saved-photos folder into a new MediaListAdapter. A failing getImagesDir, a missing
     * folder or a null listing all give an empty list, so the grid always receives an adapter.
     */
    private void loadPhotoArchive() {
        File dir = null;
        try {
            // The folder is the sdcard_directory_path string resource followed by /archive/photos.
            dir = SdcardImages.getImagesDir(getContext(), String.format("%s/archive/photos", new Object[]{getString(StringIds.sdcard_directory_path)}));
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<NamedEntry> photos = new ArrayList();
        if (dir != null && dir.exists()) {
            String[] filenames = dir.list();
            if (filenames == null) {
                filenames = new String[0];
            }
            for (String filename : filenames) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("file ");
                stringBuilder.append(filename);
                stringBuilder.toString();
                NamedEntry entry = new NamedEntry();
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(dir.getAbsolutePath());
                stringBuilder2.append("/");
                stringBuilder2.append(filename);
                entry.setValue(stringBuilder2.toString());
                entry.setSelected(true);
                // The label is the part before _photo: alice_photo3.jpg gives alice, and a name
                // without _photo keeps the whole name. split returns no parts only for a name made
                // solely of separators, such as _photo, which gets an empty label.
                String[] nameHolder = filename.split("_photo");
                if (nameHolder.length > 0) {
                    entry.setLabel(nameHolder[0]);
                } else {
                    entry.setLabel("");
                }
                photos.add(entry);
            }
        }
        // Each load builds a new adapter that replaces the earlier one; reloadArchives releases
        // the old one first.
        this.photosAdapter = new MediaListAdapter(getBaseActivity(), photos, true, this);
        this.archivePhotosGrid.setAdapter(this.photosAdapter);
        this.archivePhotosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long rowId) {
                // The viewer receives every archive path together with the tapped index, so the
                // whole folder is passed, not only the tapped file.
                if (AlbumsFragment.this.photosAdapter.getItems().size() > position) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("DATA", AlbumsFragment.this.photosAdapter.getPaths());
                    bundle.putInt("PHOTO_CHOOSER", position);
                    AlbumsFragment.this.startActivity(PhotosLocalViewerActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Same listing as loadPhotoArchive, but for the archive/videos folder, with labels cut at
     * _video and entries not marked selected.
     */
    private void loadVideoArchive() {
        File dir = null;
        try {
            dir = SdcardImages.getImagesDir(getContext(), String.format("%s/archive/videos", new Object[]{getString(StringIds.sdcard_directory_path)}));
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<NamedEntry> videos = new ArrayList();
        if (dir != null && dir.exists()) {
            String[] filenames = dir.list();
            if (filenames == null) {
                filenames = new String[0];
            }
            for (String filename : filenames) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("file ");
                stringBuilder.append(filename);
                stringBuilder.toString();
                NamedEntry entry = new NamedEntry();
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(dir.getAbsolutePath());
                stringBuilder2.append("/");
                stringBuilder2.append(filename);
                entry.setValue(stringBuilder2.toString());
                entry.setSelected(false);
                String[] nameHolder = filename.split("_video");
                if (nameHolder.length > 0) {
                    entry.setLabel(nameHolder[0]);
                } else {
                    entry.setLabel("");
                }
                videos.add(entry);
            }
        }
        this.videosAdapter = new MediaListAdapter(getBaseActivity(), videos, false, this);
        this.archiveVideosGrid.setAdapter(this.videosAdapter);
        this.archiveVideosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long rowId) {
                if (AlbumsFragment.this.videosAdapter.getItems().size() > position) {
                    // Only the tapped file's absolute path is passed to the playback activity.
                    String videoFileName = ((NamedEntry) AlbumsFragment.this.videosAdapter.getItems().get(position)).getValue();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Video filename: ");
                    stringBuilder.append(videoFileName);
                    stringBuilder.toString();
                    Bundle extras = new Bundle();
                    extras.putString("FILENAME", videoFileName);
                    AlbumsFragment.this.startActivity(VideoPlaybackActivity.class, extras);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(int viewId, int position) {
        if (viewId == IdIds.archive_media_item_delete) {
            if (this.archivePhotosGrid.getVisibility() == 0) {
                if (this.photosAdapter.getItems().size() > position) {
                    this.pendingDeletePath = ((NamedEntry) this.photosAdapter.getItems().get(position)).getValue();
                }
                showAlert(26, getString(StringIds.app_name), getString(StringIds.archive_delete_photo_confirmation), getString(StringIds.yes), getString(StringIds.cancel));
                return;
            }
            if (this.videosAdapter.getItems().size() > position) {
                this.pendingDeletePath = ((NamedEntry) this.videosAdapter.getItems().get(position)).getValue();
            }
            showAlert(26, getString(StringIds.app_name), getString(StringIds.archive_delete_video_confirmation), getString(StringIds.yes), getString(StringIds.cancel));
        }
    }

    @Override
    public void onStoragePermissionDenied() {
    }

    @Override
    public void onStoragePermissionGranted() {
        // Lists both archives once storage access is granted, since setupViews skips them without
        // it.
        loadPhotoArchive();
        loadVideoArchive();
    }

    @Override
    public void onDestroyView() {
        // Recycles the grid's bitmaps, clears albumsLoaded so that the next view builds a fresh
        // adapter, and releases both archive adapters.
        super.onDestroyView();
        AlbumGridAdapter albumGridAdapter = this.sharedAlbumAdapter;
        if (albumGridAdapter != null) {
            albumGridAdapter.recycleBitmaps();
        }
        this.albumsLoaded = false;
        MediaListAdapter mediaListAdapter = this.photosAdapter;
        if (mediaListAdapter != null) {
            mediaListAdapter.release();
        }
        mediaListAdapter = this.videosAdapter;
        if (mediaListAdapter != null) {
            mediaListAdapter.release();
        }
    }

    @Override
    public void onFailure(String url, Exception e) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("handleParseError ");
        stringBuilder.append(url);
        stringBuilder.toString();
        // Returns early once the fragment is detached, since getString needs an attached fragment.
        if (!isAdded()) {
            return;
        }
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlbumsFragment.this.dismissProgressDialog();
                Exception exception = e;
                // An authentication failure starts the login flow, and the connection alert is
                // still shown afterwards.
                if (exception != null && (exception instanceof AuthenticationException)) {
                    AlbumsFragment.this.requireLogin();
                }
                AlbumsFragment.this.showAlert(10, AlbumsFragment.this.getString(StringIds.error), AlbumsFragment.this.getString(StringIds.unable_to_connect), AlbumsFragment.this.getString(StringIds.ok), null);
            }
        });
    }

    @Override
    public void onMessage(final String url) {
        if (isAdded()) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlbumsFragment.this.dismissProgressDialog();
                    String str;
                    // Checked before any URL handling, so an unauthorised reply never builds or
                    // refreshes the grid.
                    if (AlbumsFragment.this.albumsRequest != null && AlbumsFragment.this.albumsRequest.isAuthorisationRequired()) {
                        AlbumsFragment.this.requireLogin();
                        return;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Users: ");
                    stringBuilder.append(AlbumsFragment.this.albumsSharingModel.getAlbumGranted().size());
                    stringBuilder.toString();
                    // The received-list URL contains no user/, so each reply goes down at most one
                    // of the two branches below.
                    if (url.contains("mypage/private_sharing/lists/received")) {
                        if (!AlbumsFragment.this.albumsLoaded) {
                            AlbumsFragment.this.showSharedAlbums();
                        } else {
                            AlbumsFragment.this.refreshSharedAlbums();
                        }
                    }
                    // Completes the loadUser path: the fetched user either opens in the profile or
                    // triggers the same sharing-limit alert as a grid click.
                    if (url.contains("user/") && AlbumsFragment.this.selectedUser != null) {
                        if (AlbumsFragment.this.selectedUser.hasGrantedAccess()) {
                            AlbumsFragment.this.openMemberProfile(AlbumsFragment.this.selectedUser, AlbumsFragment.this.albumsSharingModel, false);
                            return;
                        }
                        str = AlbumsFragment.this.getString(StringIds.album_access_user_sharing_reached);
                        if (str.contains("--username--")) {
                            str = str.replace("--username--", AlbumsFragment.this.selectedUser.getProfileName());
                        }
                        AlbumsFragment.this.showAlert(-1, AlbumsFragment.this.getString(StringIds.error), str, AlbumsFragment.this.getString(StringIds.close), null);
                    }
                }
            });
        }
    }

    /**
     * Keeps the existing adapter and grid; setUsers rebuilds the photo URLs and redraws.
     */
    private void refreshSharedAlbums() {
        List<UserModel> tempList = this.albumsSharingModel.getAlbumGranted();
        AlbumGridAdapter albumGridAdapter = this.sharedAlbumAdapter;
        if (albumGridAdapter != null) {
            albumGridAdapter.setUsers(tempList);
        }
    }

    /**
     * Shows only the chosen tab's grid, sets that tab's empty-state texts and shows the empty view
     * when its list has no items. For tab 1 a missing adapter leaves the empty view as it was; for
     * tabs 2 and 3 a missing adapter hides it.
     */
    private void updateEmptyState(View view, int tabType) {
        TextView title = (TextView) view.findViewById(IdIds.album_empty_title);
        TextView body = (TextView) view.findViewById(IdIds.album_empty_body);
        if (tabType == 1) {
            showView(view, IdIds.album_gridview, true);
            hideView(view, IdIds.archive_videos_gridview, true);
            hideView(view, IdIds.archive_pics_gridview, true);
            title.setText(getString(StringIds.no_received_albums));
            body.setText(getString(StringIds.no_received_albums_body));
            AlbumGridAdapter albumGridAdapter = this.sharedAlbumAdapter;
            if (albumGridAdapter != null) {
                if (albumGridAdapter.getUsers().size() > 0) {
                    hideView(view, IdIds.album_empty_view, false);
                } else {
                    showView(view, IdIds.album_empty_view, false);
                }
            }
        } else if (tabType == 2) {
            hideView(view, IdIds.album_gridview, true);
            hideView(view, IdIds.archive_videos_gridview, true);
            showView(view, IdIds.archive_pics_gridview, true);
            title.setText(getString(StringIds.no_saved_photos));
            body.setText(getString(StringIds.no_saved_photos_body));
            MediaListAdapter mediaListAdapter = this.photosAdapter;
            if (mediaListAdapter == null || mediaListAdapter.getItems().size() != 0) {
                hideView(view, IdIds.album_empty_view, false);
            } else {
                showView(view, IdIds.album_empty_view, false);
            }
        } else if (tabType == 3) {
            hideView(view, IdIds.album_gridview, true);
            showView(view, IdIds.archive_videos_gridview, true);
            hideView(view, IdIds.archive_pics_gridview, true);
            title.setText(getString(StringIds.no_saved_videos));
            body.setText(getString(StringIds.no_saved_videos_body));
            MediaListAdapter mediaListAdapter2 = this.videosAdapter;
            if (mediaListAdapter2 == null || mediaListAdapter2.getItems().size() != 0) {
                hideView(view, IdIds.album_empty_view, false);
            } else {
                showView(view, IdIds.album_empty_view, false);
            }
        }
    }

    /**
     * Package-private so that AlbumsLoginCallback can repeat the fetch after a login. A new
     * ErrorParser is made on each call and kept in albumsRequest; its inner parser writes into
     * albumsSharingModel, and the reply comes back to onMessage or onFailure.
     */
    final void requestAlbums() {
        this.albumsRequest = new ErrorParser(new AlbumsSharingParser(this.albumsSharingModel, false));
        DocumentController.getInstance().fetchDocument(getBaseActivity(), this, "mypage/private_sharing/lists/received", this.albumsRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model comes from the ApplicationModel singleton, so it is reset here to keep lists
        // from an earlier visit off screen until the new fetch arrives.
        this.albumsSharingModel = ApplicationModel.getInstance().getAlbumsSharingModel();
        this.albumsSharingModel.reset();
    }

    private void loadUser(UserModel user) {
        // Must be set before the fetch, because onMessage reads it when the user/ reply arrives.
        this.selectedUser = user;
        String message = getString(StringIds.downloading_x_info);
        if (message.contains("--username--")) {
            message = message.replace("--username--", this.selectedUser.getProfileName());
        }
        showProgress(message, false);
        // The parser is given selectedUser itself along with the data model; onMessage then reads
        // hasGrantedAccess from that same object.
        DocumentController.getInstance().fetchDocument(getBaseActivity(), this, "user/" + this.selectedUser.getId(), new UserWithGiftsParser(ApplicationModel.getInstance().getDataModel(), this.selectedUser, true));
    }

    // Session no longer valid: log in again when online, otherwise return to the launcher.
    public void requireLogin() {
        // Posted to the UI thread; logout3 always runs first, and AlbumsLoginCallback handles the
        // outcome of the login.
        getBaseActivity().runOnUiThread(() -> {
            logout3();
            if (NetworkState.factory.from(getBaseActivity()).getConnected()) {
                LoginManager.instance.login(getContext(), new AlbumsLoginCallback(this));
            } else {
                openLauncher(true);
                getBaseActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every request code to LoginManager, including the one AlbumsLoginCallback uses to
        // start AutoLoginActivity.
        LoginManager.instance.handleResult(requestCode);
    }

    @Override
    public void onPositiveClick2(int id) {
    }

    @Override
    public void onNegativeClick2(int id) {
    }

    @Override
    protected void onPositiveAction(int actionId) {
        // Dialog 25 needs no action in this fragment.
        if (actionId == 25) {
            return;
        }
        // 26 is the archive delete confirmation dialog
        if (actionId == 26) {
            // If no path was stored or the file cannot be deleted, the archives are not reloaded
            // and no toast appears.
            String path = this.pendingDeletePath;
            if (path != null && new File(path).delete()) {
                reloadArchives();
                String toastMessage = getString(StringIds.deleted);
                int toastDuration = 0;
                showToast(toastMessage, toastDuration);
            }
        }
    }

    /**
     * Releases both archive adapters before loadPhotoArchive and loadVideoArchive build new ones
     * from the folders' current contents.
     */
    private void reloadArchives() {
        MediaListAdapter mediaListAdapter = this.photosAdapter;
        if (mediaListAdapter != null) {
            mediaListAdapter.release();
        }
        mediaListAdapter = this.videosAdapter;
        if (mediaListAdapter != null) {
            mediaListAdapter.release();
        }
        loadPhotoArchive();
        loadVideoArchive();
    }
}
