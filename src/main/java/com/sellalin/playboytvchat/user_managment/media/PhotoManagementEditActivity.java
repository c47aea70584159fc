/*
 * Lets the user manage their own photos in one of two modes, chosen by the "DELETE_MODE" intent
 * extra. In normal mode, tapping a public photo asks whether to make it the main photo. In delete
 * mode, taps toggle delete marks on public photos and, when the new API is on, on private photos;
 * the delete button then confirms and sends the delete requests. Control flows from onCreate into
 * loadPublicPhotos and, if needed, loadPrivatePhotos, and confirmations come back through
 * onPositiveClick. The fields pendingMainPhoto, photosMarkedForDeletion and the two pending flags
 * carry state between taps, dialogs and requests, and each successful request sets RESULT_OK and
 * finishes the activity.
 */
package com.sellalin.playboytvchat.user_managment.media;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.media_viewer.PhotoBrowsingActivity;
import com.sellalin.playboytvchat.media_viewer.PhotosFullScreenView;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.MyUserPhotoModel;
import com.sellalin.playboytvchat.model.MyUserPhotosModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.PrivatePhotosModel;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.PhotoChooserAdapter;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraPhotoUpload;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedAnimResources;

import java.util.ArrayList;
import java.util.List;

public class PhotoManagementEditActivity extends BaseActivity implements ProgressListener {

    /**
     * Remembers the last requested state of the bottom bar, so the fade animation runs only when
     * the state actually changes.
     */
    private boolean         bottomSectionVisible;
    private LoginModel      loginModel;
    private GridView        publicPhotoGrid;
    private GridView        privatePhotoGrid;
    /**
     * Read once from the intent in onCreate; it decides which photo list is shown and what a tap
     * on a public photo does.
     */
    private boolean         deleteMode = false;
    private LinearLayout    bottomSection;

    private PhotoChooserAdapter   publicPhotoAdapter;
    private PhotoChooserAdapter   privatePhotoAdapter;
    /**
     * Set when a public photo is tapped outside delete mode, then used when the dialog with id 2
     * is confirmed.
     */
    private MyUserPhotoModel      pendingMainPhoto;
    /**
     * Rebuilt from the public adapter's marked photos each time the delete button is pressed, just
     * before the confirm dialog.
     */
    private List<MyUserPhotoModel> photosMarkedForDeletion;
    private MyUserPhotosModel     myUserPhotosModel;

    /**
     * Each grid sets only its own flag, and the bottom bar is hidden only when both flags are
     * false. A mark left in one grid therefore keeps the bar visible while the other grid is
     * cleared.
     */
    private boolean               publicDeletePending;
    private boolean               privateDeletePending;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Returning here skips all layout and field setup, so none of the views or adapters below
        // exist on this path.
        if (redirectToLauncherIfNotReady()) {
            return;
        }

        requestNoTitleWindow();
        setContentView(LayoutIds.photo_managment_edit);
        setActionButtons(-1, -1, -1);
        hideViewAnimated(IdIds.header_ic_drawer, false);

        TextView headerTextView = (TextView) findViewById(IdIds.header_title);
        AppUtils.applyTypeface(this, headerTextView, Typeface.BOLD);

        TextView topText = (TextView) findViewById(IdIds.top_text);
        AppUtils.applyTypeface(this, topText, Typeface.NORMAL);

        String photos = getString(StringIds.photos);
        photos = photos.toUpperCase();
        setHeaderTitle(photos);

        loginModel = ApplicationModel.getInstance().getLoginModel();

        publicPhotoGrid = (GridView) findViewById(IdIds.gridview);
        privatePhotoGrid = (GridView) findViewById(IdIds.photo_private_gridview);

        bottomSection = (LinearLayout) findViewById(IdIds.bottom_section);

        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra opens the make-main-photo mode.
        deleteMode = intent.getBooleanExtra("DELETE_MODE", false);

        // Must run after deleteMode is read and the grids and bottom bar are found, because
        // loadPublicPhotos and its callbacks use all of them.
        loadPublicPhotos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both adapters can be null: the public one when onCreate returned early, the private one
        // unless delete mode with the new API loaded it.
        if (publicPhotoAdapter != null) {
            publicPhotoAdapter.recycleBitmaps();
        }
        if (privatePhotoAdapter != null) {
            privatePhotoAdapter.recycleBitmaps();
        }
        // The photo models come from the ApplicationModel singleton, which outlives this activity.
        // Without this reset, marks from a cancelled session would still be there the next time
        // the page opens.
        if (myUserPhotosModel != null && myUserPhotosModel.isInDeleteMode()) { // Always reset when exiting page
            myUserPhotosModel.resetPhotosMarkedToDelete();
        }
        // Private photo objects belong to the login model's user model, so their marks are cleared
        // by hand for the same reason.
        if (privatePhotoAdapter != null) {
            for (PhotosModel p : privatePhotoAdapter.getPrivatePhotos()) {
                p.setMarkedToDelete(false);
            }
        }
    }

    @Override
    protected void onPositiveClick(int id) {
        // These ids match the dialogs opened here: 2 from onProgressChanged for the main photo, 3
        // from the delete button.
        if (id == 2) {
            setAsMainPhoto(pendingMainPhoto);
            sessionState.trackEvent("Upload_Photos", "manage_personal_photos", "make_main");
        } else if (id == 3) {

            deletePhotos(photosMarkedForDeletion);
            sessionState.trackEvent("Upload_Photos", "manage_personal_photos", "delete");
        }
    }

    /**
     * Called only from the delete button's click handler. It scans every photo held by the public
     * adapter and collects the marked ones, so the list reflects the marks at the moment of the
     * press.
     */
    private void refreshOnResume() {

        photosMarkedForDeletion = new ArrayList<MyUserPhotoModel>();
        List<MyUserPhotoModel> photos = publicPhotoAdapter.getMyPhotos();
        for (MyUserPhotoModel photo : photos) {
            if (photo.isMarkedToDelete()) {
                photosMarkedForDeletion.add(photo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The cancel event is logged only when the page was opened for deletion.
        if (deleteMode) {
            sessionState.trackEvent("Upload_Photos", "delete_photo", "user_cancelled");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Called only from loadPublicPhotos in delete mode, so the delete and cancel buttons are wired
     * up only in that mode.
     */
    private void setupDeleteButtons() {

        Button deleteButton = (Button) findViewById(IdIds.delete_btn);
        String deleteButtonText = deleteButton.getText().toString();
        deleteButtonText = deleteButtonText.toUpperCase();
        deleteButton.setText(deleteButtonText);
        AppUtils.applyTypeface(this, deleteButton, Typeface.BOLD);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                refreshOnResume();

                // The confirm dialog opens only when at least one public or private photo is
                // marked. With nothing marked, the press does nothing.
                if (photosMarkedForDeletion.size() > 0 || (privatePhotoAdapter != null &&
                    privatePhotoAdapter.getMarkedPhotos().size() > 0)) {

                    showTwoButtonDialog(3, getString(StringIds.app_name),
                        getString(StringIds.photo_delete_confirmation), getString(StringIds.yes),
                        getString(StringIds.no));
                }
            }
        });

        Button cancelButton = (Button) findViewById(IdIds.cancel_btn);

        String cancelButtonText = cancelButton.getText().toString();
        cancelButtonText = cancelButtonText.toUpperCase();
        cancelButton.setText(cancelButtonText);
        AppUtils.applyTypeface(this, cancelButton, Typeface.BOLD);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel finishes the activity without setting a result. onDestroy then clears the
                // marks.
                finish();
            }
        });
    }

    private void loadPrivatePhotos() {

        // Shows the private section, which is set up only in delete mode with the new API.
        showViewAnimated(IdIds.photo_private_management_details_bar, false);

        privatePhotoGrid.setVisibility(View.VISIBLE);

        PrivatePhotosModel privatePhotosModel = loginModel.getUserModel()
                                                    .getPrivatePhotosModel();
        String baseSmallPhotoUrl = privatePhotosModel.getPhotosPath();
        boolean isVip = BaseActivity.isVipUser();

        List<PhotosModel> privatePhotos = new ArrayList<PhotosModel>();
        // maxPhotos, taken from getAllVipPhotos, sets the slot count and the grid height.
        // unlockedPhotos, taken from getMaxPhotos, is the first slot index a non-VIP user cannot
        // upload into.
        Integer maxPhotos = privatePhotosModel.getAllVipPhotos();
        Integer unlockedPhotos = privatePhotosModel.getMaxPhotos();

        // Flags each existing photo, up to maxPhotos of them, as private. Slots beyond the photos
        // that exist are skipped.
        for (int i = 0; i < maxPhotos; i++) {
            if (privatePhotosModel.getPhotos()
                                  .size() > i) {
                PhotosModel photo = privatePhotosModel.getPhotos()
                                                      .get(i);
                photo.setPrivate(true);
                privatePhotos.add(photo);
            }
        }

        /* Set the height according to number of photos */
        int gridHeight = maxPhotos / 3;
        if (maxPhotos % 3 != 0) {
            gridHeight = gridHeight + 1;
        }

        String maxPhotoLog = "MAX Photos allowed " + maxPhotos;

        // Only the XLARGE screen-size class counts as a tablet, which doubles the row height to
        // 240dp.
        boolean isTablet = ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        int photoHeightDP = isTablet ? 240 : 120;
        int photoHeightPX = AppUtils.scaleToPixels(getResources().getDisplayMetrics().density,
                photoHeightDP);
        int gridHeightPX = gridHeight * photoHeightPX;

        privatePhotoGrid.getLayoutParams()
                        .height = gridHeightPX;

        // The adapter reports the tapped view id and slot position here. Positions past the end of
        // the private photo list are ignored.
        ProgressListener privateProgressListener = new ProgressListener() {

            @Override
            public void onProgressChanged(int id, int position) {

                String clickLog = "onListItemClick [Private] " + position;

                if (privatePhotoAdapter.getPrivatePhotos()
                                       .size() > position) {
                    final PhotosModel photo = privatePhotoAdapter.getPrivatePhotos()
                                                                 .get(position);

                    // A valid photo opens in the browser when the image or bottom layer is tapped,
                    // and its edit button toggles the delete mark.
                    if (photo.isPrivatePhotoValid()) {

                        if (id == IdIds.photo || id == IdIds.bottom_layer) {

                            Bundle extras = new Bundle();

                            extras.putSerializable("USER", loginModel.getUserModel());
                            extras.putSerializable("DATA", loginModel);
                            extras.putStringArrayList("EXTRAS_LIST",
                                privatePhotoAdapter.getXLargeUrls(baseSmallPhotoUrl));
                            extras.putInt("EXTRAS_POSITION", position);

                            openActivity(PhotoBrowsingActivity.class, extras);
                        } else if (id == IdIds.edit_pic_btn) {
                            photo.setMarkedToDelete(!photo.isMarkedToDelete());

                            String markedLog = "marked photo as delete: " + photo.isMarkedToDelete();

                            // If any private photo is still marked, the bar stays visible and the
                            // method returns early. Otherwise the private flag clears, and the bar
                            // hides only if no public delete is pending.
                            for (PhotosModel p : privatePhotoAdapter.getPrivatePhotos()) {
                                if (p.isMarkedToDelete()) {
                                    setBottomSectionVisible(true);
                                    privateDeletePending = true;
                                    privatePhotoAdapter.notifyDataSetChanged();

                                    return;
                                }
                            }

                            privateDeletePending = false;
                            if (!publicDeletePending) {
                                setBottomSectionVisible(false);
                            }
                            privatePhotoAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A slot without a valid photo opens the upload screen with request code
                        // 14 for VIP users, or for non-VIP users when the position is below
                        // unlockedPhotos. For example, with unlockedPhotos 3, a non-VIP tap on
                        // position 4 shows the upgrade dialog with id 27 instead.
                        if (id == IdIds.photo || id == IdIds.bottom_layer) {

                            if (BaseActivity.isVipUser()) {
                                Bundle extras = new Bundle();

                                openActivityForResult(CameraPhotoUpload.class, 14, extras);
                                sessionState.trackEvent("Upload_Photos", "update_photo", "private");
                            } else {

                                if (position < unlockedPhotos) {

                                    Bundle extras = new Bundle();

                                    openActivityForResult(CameraPhotoUpload.class, 14, extras);
                                    sessionState.trackEvent("Upload_Photos", "update_photo", "private");
                                } else {
                                    showTwoButtonDialog(27,
                                        getString(StringIds.vip_members_only),
                                        getString(StringIds.private_album_upgrade_photos),
                                        getString(StringIds.upgrade), getString(StringIds.no_thanks));
                                }
                            }

                        }
                    }

                }

            }
        };

        privatePhotoAdapter = new PhotoChooserAdapter(this, privatePhotosModel.getPhotos(),
                baseSmallPhotoUrl, privateProgressListener, true, isVip, true);
        // Passes the same unlocked count to the adapter, so it can treat slots from that index
        // onward as locked.
        privatePhotoAdapter.setFirstLockedIndex(unlockedPhotos);
        privatePhotoGrid.setAdapter(privatePhotoAdapter);
    }

    private void loadPublicPhotos() {

        updateTitle();

        myUserPhotosModel = ApplicationModel.getInstance()
                                            .getMyUserPhotosModel();

        // Writes the mode into the shared model; onDestroy checks it to decide whether to reset
        // the public marks.
        myUserPhotosModel.setInDeleteMode(deleteMode);
        if (deleteMode) {
            setupDeleteButtons();
        }

        String photosPath = myUserPhotosModel.getPathPhotos();

        // Falls back to the DataModel's path when the photos model has none. The path stays null
        // if there is no DataModel either.
        if (photosPath == null) {
            DataModel dataModel = ApplicationModel.getInstance()
                                                  .getDataModel();

            if (dataModel != null) {
                photosPath = dataModel.getPhotosPath();
            }
        }

        List<MyUserPhotoModel> userPhotos;

        // Delete mode lists all of the user's photos, while make-main mode lists only the approved
        // ones.
        if (deleteMode) {
            userPhotos = myUserPhotosModel.getPhotos();
        } else {
            userPhotos = myUserPhotosModel.getApprovedPhotos();
        }

        // Passing this as the listener sends the adapter's taps to onProgressChanged.
        publicPhotoAdapter = new PhotoChooserAdapter(this, userPhotos, photosPath, this, true);
        publicPhotoGrid.setAdapter(publicPhotoAdapter);
        publicPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String clickLog = "item click at position " + position;

                // The position is checked against the full photo list's size, then passed to the
                // full-screen view as "POS".
                if (myUserPhotosModel.getPhotos()
                                     .size() > position) {

                    Bundle extras = new Bundle();
                    extras.putBoolean("PERSONAL_PHOTOS", true);
                    extras.putInt("POS", position);
                    openActivity(PhotosFullScreenView.class, extras);
                }
            }
        });

        // Only this path creates privatePhotoAdapter, which is why code elsewhere checks it for
        // null.
        if (deleteMode && BaseActivity.isNewApiEnabled(this)) {
            loadPrivatePhotos();
        }
    }

    private void deletePrivatePhotos() {

        // With no private photo marked, no request is sent and the activity stays open.
        if (privatePhotoAdapter.getMarkedPhotos().size() == 0) {
            return;
        }

        // Ids are joined with commas, and the trailing comma is then removed. For example, ids 5
        // and 9 give "mypage/private/photos/delete/?ids=5,9".
        StringBuilder url = new StringBuilder("mypage/private/photos/delete/?ids=");
        for (PhotosModel photo : privatePhotoAdapter.getMarkedPhotos()) {
            url.append(photo.getPhotoId()).append(",");
        }
        url.deleteCharAt(url.length() - 1);
        url.toString();

        try {

            SimpleRequest request = new SimpleRequest(this) {

                @Override
                protected void notifyStatus(int status) {

                    // For this request a status of 1 counts as success. The activity finishes with
                    // RESULT_OK unless it is already finishing.
                    if (status == 1) {
                        if (!isFinishing()) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                }
            };

            request.setFullUrl(url.toString());
            request.setProgressResource(StringIds.updating);
            request.setErrorResource(StringIds.error_updating);
            request.setToastResource(StringIds.updated);
            request.execute();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onAction1Click() {
    }

    private void updateTitle() {

        TextView topText = (TextView) findViewById(IdIds.top_text);

        if (deleteMode) {
            topText.setText(getString(StringIds.photo_management_delete_title));
        } else {
            topText.setText(getString(StringIds.photo_management_edit_title));
        }
    }

    private void setBottomSectionVisible(boolean show) {

        String vectorLog = "show bottom section = " + show;

        // The fade runs only on a real change, but the visibility is set on every call so the view
        // always matches the requested state.
        if (bottomSectionVisible != show) {
            bottomSectionVisible = show;

            Animation anim;

            if (show) {
                anim = AnimationUtils.loadAnimation(this, XpandedAnimResources.fade_in);
            } else {
                anim = AnimationUtils.loadAnimation(this, XpandedAnimResources.fade_out);
            }
            bottomSection.startAnimation(anim);
        }

        if (show) {
            bottomSection.setVisibility(View.VISIBLE);
        } else {
            bottomSection.setVisibility(View.GONE);
        }
    }

    /**
     * When no public photo is marked, only the private delete runs. When public photos are marked,
     * they are sent in this request first, then any marked private photos are deleted.
     */
    private void deletePhotos(List<MyUserPhotoModel> photos) {

        if (photos.size() == 0) {

            deletePrivatePhotos();
            return;
        }

        // Under the new API, ids go in the path separated by commas, with no comma after the last
        // one. For example, ids 3 and 8 give "edit_profile/gallery/delete/3,8".
        if (BaseActivity.isNewApiEnabled(this)) {

            String url = "edit_profile/gallery/delete/";

            for (int i = 0; i < photos.size(); i++) {
                MyUserPhotoModel photo = photos.get(i);

                url = url + photo.getPhotoId();
                if (i != photos.size() - 1) {
                    url = url + ",";
                }
            }

            String tmpLog = "url " + url;

            try {

                SimpleRequest request = new SimpleRequest(this) {

                    @Override
                    protected void notifyStatus(int status) {

                        // On status 1 the toast and event run on the UI thread. Marked private
                        // photos then go through deletePrivatePhotos, which finishes the activity
                        // itself. With none marked, the activity finishes here.
                        if (status == 1) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    showToast(getString(StringIds.done), Toast.LENGTH_SHORT);
                                    sessionState.trackEvent("Upload_Photos", "delete_photo", "public");
                                }
                            });

                            if (privatePhotoAdapter != null &&
                                privatePhotoAdapter.getMarkedPhotos().size() > 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        deletePrivatePhotos();
                                    }
                                });
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                };

                request.setFullUrl(url.toString());
                request.setProgressResource(StringIds.updating);
                request.setErrorResource(StringIds.error_updating);
                request.setToastResource(StringIds.updated);
                request.execute();

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {

            // The private grid is never loaded on this path, so only public ids are sent, and the
            // same comma joining is used.
            String url = "mypage/edit/gallery/delete/";

            for (int i = 0; i < photos.size(); i++) {
                MyUserPhotoModel photo = photos.get(i);

                url = url + photo.getPhotoId();
                if (i != photos.size() - 1) {
                    url = url + ",";
                }
            }

            String tmpLog = "url " + url;

            ServerRequest request = new ServerRequest(this) {

                @Override
                protected void notifyStatus(int status) {

                    // ServerRequest treats any non-zero status as success here, unlike the
                    // SimpleRequest paths, which need exactly 1.
                    if (status != 0) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToast(getString(StringIds.done), Toast.LENGTH_SHORT);
                                sessionState.trackEvent("Upload_Photos", "delete_photo", "public");
                            }
                        });

                        setResult(RESULT_OK);
                        finish();
                    }
                }
            };

            request.addDefaultHandler();
            request.setFullUrl(url);
            request.setProgressResource(StringIds.deleting);
            request.execute();
        }
    }

    @Override
    public void onProgressChanged(int id, int position) {
        String clickLog = "onSubItemClicked " + position;

        // The position comes straight from the public adapter and indexes the same list that
        // adapter holds.
        List<MyUserPhotoModel> photos = publicPhotoAdapter.getMyPhotos();

        if (deleteMode) {
            MyUserPhotoModel photo = photos.get(position);
            // Toggles the mark. The loop below keeps the bar visible while any public photo is
            // marked, or while a private delete is still pending.
            photo.setMarkedToDelete(!photo.isMarkedToDelete());

            for (MyUserPhotoModel p : photos) {
                if (p.isMarkedToDelete()) {
                    setBottomSectionVisible(true);
                    publicDeletePending = true;
                    publicPhotoAdapter.notifyDataSetChanged();

                    return;
                }
            }

            publicDeletePending = false;
            if (!privateDeletePending) {
                setBottomSectionVisible(false);
            }

            publicPhotoAdapter.notifyDataSetChanged();
        } else {
            // Outside delete mode, a tap only records the photo and asks for confirmation. The
            // server call waits for onPositiveClick with id 2.
            pendingMainPhoto = photos.get(position);
            showTwoButtonDialog(2, getString(StringIds.app_name),
                getString(StringIds.photo_mark_main_confirmation), getString(StringIds.yes),
                getString(StringIds.no));
        }
    }

    private void setAsMainPhoto(MyUserPhotoModel photo) {

        // Picks the endpoint by API flag, and the photo id is appended directly to the path.
        if (BaseActivity.isNewApiEnabled(this)) {

            String url = "edit_profile/gallery/set_as_main/" + photo.getPhotoId();

            try {

                SimpleRequest request = new SimpleRequest(this) {

                    @Override
                    protected void notifyError(Exception e) {

                        // Only passes the error to the base handling, so the activity stays open
                        // after a failure.
                        super.notifyError(e);
                    }

                    @Override
                    protected void notifyStatus(int status) {

                        // Success under the new API requires status 1, and it finishes the
                        // activity with RESULT_OK.
                        if (status == 1) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showToast(getString(StringIds.done), Toast.LENGTH_SHORT);
                                }
                            });

                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                };

                request.setFullUrl(url.toString());
                request.setProgressResource(StringIds.updating);
                request.setErrorResource(StringIds.error_updating);
                request.setToastResource(StringIds.updated);
                request.execute();

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {

            String url = "mypage/edit/gallery/set_as_main/" + photo.getPhotoId();

            ServerRequest request = new ServerRequest(this) {

                @Override
                protected void notifyStatus(int status) {

                    // The old API treats any non-zero status as success, and the toast is posted
                    // to the UI thread before the activity finishes.
                    if (status != 0) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToast(getString(StringIds.done), Toast.LENGTH_SHORT);
                            }
                        });

                        setResult(RESULT_OK);
                        finish();
                    }
                }
            };

            request.addDefaultHandler();
            request.setFullUrl(url);
            request.setProgressResource(StringIds.updating);
            request.execute();
        }
    }
}
