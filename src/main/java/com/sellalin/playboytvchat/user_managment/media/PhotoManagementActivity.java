/*
 * Manages the user's public and private photo grids. onCreate calls loadGallery, and each server
 * response arrives in onMessage, which fills the grids on the UI thread. On large screens the
 * gallery response fills the public grid and then calls refreshOnResume to fetch private photos,
 * whose response fills the private grid. On other screens only the public grid is filled. Taps
 * open viewers, the camera upload screen (request 14), the edit screen (request 29) or, through
 * dialog 27, the premium upgrade screen (request 13). onActivityResult reloads the gallery after
 * each successful result, which restarts the same chain.
 */
package com.sellalin.playboytvchat.user_managment.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.MyPhotosParser;
import com.sellalin.playboytvchat.controller.PrivatePhotosParser;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.media_viewer.PhotoBrowsingActivity;
import com.sellalin.playboytvchat.media_viewer.PhotosFullScreenView;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.MyUserPhotosModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.PrivatePhotosModel;
import com.sellalin.playboytvchat.ui.PhotoChooserAdapter;
import com.sellalin.playboytvchat.ui.widget.MenuHelper;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedIdResources;

import java.util.ArrayList;
import java.util.List;

public class PhotoManagementActivity extends BaseActivity {
    // control
    private GridView publicGrid;
    private GridView privateGrid;
    private PhotoChooserAdapter publicAdapter;
    private PhotoChooserAdapter privateAdapter;
    // model
    private MyUserPhotosModel myPhotosModel;
    private LoginModel loginModel;

    private void refreshOnResume() {
        // Fetches the private photos for the current user's id into the user's PrivatePhotosModel.
        // Completion comes back through onMessage, where a message without the gallery path leads
        // to showPrivatePhotos.
        DocumentController.getInstance().fetchDocument(this, this, "user/private_sharing/photos/"
                + loginModel.getUserModel().getId(),
                new PrivatePhotosParser(loginModel.getUserModel().getPrivatePhotosModel()));
    }

    /**
     * Builds getAllVipPhotos() slots: existing private photos fill the first positions and empty
     * PhotosModel placeholders fill the rest. For example, 9 slots with 4 photos give 4 real cells
     * and 5 blanks.
     */
    private void showPrivatePhotos() {
        // update
        showViewAnimated(IdIds.photo_private_management_details_bar, false);
        // show view
        privateGrid.setVisibility(View.VISIBLE);

        // members
        final PrivatePhotosModel photosModel = loginModel.getUserModel().getPrivatePhotosModel();
        final String photosPath = photosModel.getPhotosPath();
        // The label shows how many private photos exist, not the slot count.
        int maxPhotos = photosModel.getPhotos().size();
        final boolean isPremium = BaseActivity.isPremiumUser();
        // get text view
        TextView maxLabel = (TextView) findViewById(IdIds.photo_private_management_text_photos_max_value);
        maxLabel.setText("(" + maxPhotos + ")");


        // model
        List<PhotosModel> photosList = new ArrayList<PhotosModel>();

        // all photos
        Integer allPhotos = photosModel.getAllVipPhotos();
        final Integer maxFreePhotos = photosModel.getMaxPhotos();

        for (int i = 0; i < allPhotos; i++) {
            PhotosModel photo;
            // check
            if (photosModel.getPhotos().size() > i) {
                photo = photosModel.getPhotos().get(i);
                photo.setPrivate(true);
                photosList.add(photo);
            } else {
                photo = new PhotosModel();
                photo.setPrivate(true);
                photosList.add(photo);
            }
        }
        // adjust grid height
        int modulo = allPhotos / 3;
        // Rows are the slot count divided by 3, rounded up: 7 slots give 7/3 = 2 with remainder 1,
        // so 3 rows, while 9 slots give exactly 3.
        int rows = (allPhotos % 3 != 0) ? modulo + 1 : modulo;
        String log = "MAX Photos allowed " + allPhotos;
        // Each row is 120 dp, or 240 dp on extra-large screens, converted to pixels with the
        // display density. The grid height is then set to that row height times the row count.
        int width = 120;
        // get scren
        int screenLayout = getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            width = 240;
        }
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = AppUtils.scaleToPixels(scale, width);

        int height = dpAsPixels * rows;

        privateGrid.getLayoutParams().height = height;


        // adapter
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgressChanged(int id, int position) {
                String message = "onListItemClick [Private] " + position;

                // check for valid photo
                if (privateAdapter.getPrivatePhotos().size() > position) {
                    PhotosModel photo = privateAdapter.getPrivatePhotos().get(position);
                    // check bitmap or placeholder
                    if (photo.isPrivatePhotoValid()) {
                        // check clicked view
                        if (id == IdIds.photo || id == IdIds.bottom_layer) {
                            // open photo preview
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("USER", loginModel.getUserModel());
                            bundle.putSerializable("DATA", loginModel);
                            bundle.putStringArrayList("EXTRAS_LIST",
                                    privateAdapter.getXLargeUrls(photosPath));
                            bundle.putInt("EXTRAS_POSITION", position);
                            // open
                            openActivity(PhotoBrowsingActivity.class, bundle);
                        }
                    } else {
                        // trigger possible upgrade if FREE user
                        if (id == IdIds.photo || id == IdIds.bottom_layer) {
                            if (BaseActivity.isPremiumUser()) {
                                // valid VIP user
                                openPrivateUpload();
                            } else if (position < maxFreePhotos) {
                                // allowed photos
                                openPrivateUpload();
                            } else {
                                // show upgrade popup
                                final int requestUpgrade = 27;
                                showTwoButtonDialog(requestUpgrade,
                                        getString(StringIds.vip_members_only),
                                        getString(StringIds.private_album_upgrade_photos),
                                        getString(StringIds.upgrade),
                                        getString(StringIds.no_thanks));
                            }
                        }
                    }
                }
            }
        };

        // apply
        privateAdapter = new PhotoChooserAdapter(this, photosList,
                photosPath, listener, true, isPremium, false);
        // configure lock if Free user
        privateAdapter.setFirstLockedIndex(maxFreePhotos);

        // add
        privateGrid.setAdapter(privateAdapter);
    }

    private void showPublicPhotos(){
        // get photo model
        myPhotosModel = ApplicationModel.getInstance().getMyUserPhotosModel();
        // path
        String photoPath = myPhotosModel.getPathPhotos();
        // check for legacy way
        if (photoPath == null) {
            DataModel dataModel = ApplicationModel.getInstance().getDataModel();
            if (dataModel != null) {
                photoPath = dataModel.getPhotosPath();
            }
        }

        // show for max
        TextView maxView = (TextView) findViewById(IdIds.photo_management_text_photos_max_value);
        String max = getString(StringIds.max) + " " + myPhotosModel.getMaxPhotos();
        String maxFinal = "(" + max + ")";
        maxView.setText(maxFinal);

        String log = "max photos " + myPhotosModel.getMaxPhotos();

        log = "**** Public photos path: " + photoPath;

        // apply
        publicAdapter = new PhotoChooserAdapter(this,
                myPhotosModel.getPhotos(), photoPath, null, false);
        // add
        publicGrid.setAdapter(publicAdapter);

        // click listener
        publicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String log = "item click at position " + position;

                // check if exist
                if (myPhotosModel.getPhotos().size() > position) {
                    // open preview photo
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("PERSONAL_PHOTOS", true);
                    bundle.putInt("POS", position);
                    // open
                    openActivity(PhotosFullScreenView.class, bundle);
                    // tracking
                    sessionState.trackEvent("Upload_Photos", "manage_personal_photos", "view");
                } else {
                    // add
                    Bundle bundle = new Bundle();
                    // open IMAGE
                    openActivityForResult(CameraKitActivity.class, 14, bundle);
                    // tracking
                    sessionState.trackEvent("Upload_Photos", "update_photo", "public");
                }
            }
        });
    }

    private void openPrivateUpload() {
        // open private photos upload
        Bundle bundle = new Bundle();
        bundle.putBoolean("PRIVATE_PHOTOS", true);
        // open IMAGE
        openActivityForResult(CameraKitActivity.class, 14, bundle);
        // tracking
        sessionState.trackEvent("Upload_Photos", "update_photo", "private");
    }

    /**
     * Both menu items open the same edit screen with request code 29. They differ only in the
     * DELETE_MODE flag.
     */
    private void showPhotoMenu() {
        // get helper
        MenuHelper menu = MenuHelper.create(this, findViewById(IdIds.action_2_holder));
        // inflate
        menu.inflate(XpandedIdResources.menu_photos_managment);
        // listener
        menu.setOnMenuItemClickListener(new MenuHelper.MenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == IdIds.menu_set_fav) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("DELETE_MODE", false);
                    // open
                    openActivityForResult(PhotoManagementEditActivity.class, 29, bundle);
                } else if (item.getItemId() == IdIds.menu_delete) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("DELETE_MODE", true);
                    // request
                    openActivityForResult(PhotoManagementEditActivity.class, 29, bundle);
                }
                return true;
            }
        });
        menu.show();
    }

    private void loadGallery() {
        // no anim
        showProgress(getString(StringIds.downloading), false);

        // Large screens use DocumentController with the "edit_profile/gallery" path that onMessage
        // looks for. Other screens use ConfigController, whose response leads only to
        // showPublicPhotos.
        if (BaseActivity.isLargeScreen(this)) {
            DocumentController.getInstance().fetchDocument(this, this, "edit_profile/gallery",
                    new MyPhotosParser("data"));
        } else {
            ConfigController.getInstance().requestWithContext(
                    (Context) this, (CallbackListener) this, "mypage/edit/gallery/list",
                    (XmlElementHandler) new MyPhotosParser());
        }
    }

    @Override
    protected void onAction2Click() {
        // show menu
        showPhotoMenu();
    }

    @Override
    protected void onPositiveClick(int requestId) {
        // action upgrade
        if (requestId == 27) {
            // A yes on the upgrade dialog opens the upgrade screen with request code 13, handled
            // in onActivityResult.
            openActivityForResult(PremiumUpgradeActivity.class,
                    13, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String log = "onActivityResult() requestCode "
                + requestCode + " resultCode " + resultCode;

        // check if photo upload
        if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                // load new photos for public OR private
                loadGallery();
            } else {
                // track cancel upload
                sessionState.trackEvent("Upload_Photos", "cancel_photo_attachment", "");
            }
        } else if (requestCode == 29) {
            if (resultCode == Activity.RESULT_OK) {
                // load new photos
                loadGallery();
            }
        } else if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                // show success message
                showToast(getString(StringIds.premium_upgrade_success_message), Toast.LENGTH_LONG);
                // load gallery if needed
                loadGallery();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if redirected to launcher
        if (redirectToLauncherIfNotReady()) {
            // Nothing below runs, so both adapters stay null; onDestroy checks for that.
            return;
        }

        // inflate layout
        requestNoTitleWindow();
        setContentView(LayoutIds.photo_managment);
        // set action buttons
        setActionButtons(-1, DrawableIds.icon_edit, -1);
        hideViewAnimated(IdIds.header_ic_drawer, false);
        // apply font
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.photo_management_text_title), 0);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.photo_management_text_body), 0);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.photo_management_text_photos_max), 0);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.photo_management_text_photos_max_value), 0);

        // set title
        setHeaderTitle(getString(StringIds.photos).toUpperCase());

        // get grid
        publicGrid = (GridView) findViewById(IdIds.photo_public_gridview);
        // Both grids must be found before loadGallery's response reaches showPublicPhotos or
        // showPrivatePhotos.
        privateGrid = (GridView) findViewById(IdIds.photo_private_gridview);
        // get model
        loginModel = ApplicationModel.getInstance().getLoginModel();
        // load photos
        loadGallery();

        // tracking
        sessionState.trackScreen("personal_photo_album");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // recycle
        if (publicAdapter != null) {
            publicAdapter.recycleBitmaps();
        }
        if (privateAdapter != null) {
            privateAdapter.recycleBitmaps();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onMessage(final String message) {
        // Dismisses progress before the grids are rebuilt. The view updates themselves are posted
        // to the UI thread.
        dismissProgress();
        // parse
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.isLargeScreen(PhotoManagementActivity.this)) {
                    // On large screens a message containing the gallery path fills the public grid
                    // and starts the private fetch. Any other message is treated as the
                    // private-photos response.
                    if (message.contains("edit_profile/gallery")) {
                        // update UI
                        showPublicPhotos();
                        // call now private photos
                        refreshOnResume();
                    } else {
                        // show private
                        showPrivatePhotos();
                    }
                } else {
                    showPublicPhotos();
                }
            }
        });
    }

    @Override
    public void onFailure(String url, Exception exception) {
        // Hides the progress indicator so a failed fetch does not leave it showing, then reports
        // the exception.
        dismissProgress();
        showError(exception);
    }

    @Override
    protected void onAction1Click() {}
}
