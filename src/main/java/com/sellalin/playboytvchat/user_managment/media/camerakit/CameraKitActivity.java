/*
 * Runs a capture screen where the user takes a photo with the device camera or picks one from the
 * gallery, previews it, and then either hands its path back to the caller or uploads it. The
 * activity is the view half of a presenter pair. It builds a CameraKitPresenter around a
 * CameraKitUploader and forwards captured bytes to it. The presenter answers through
 * CameraKitViewContract with preview, progress, success and error calls. The photoPath field holds
 * the screen state: null means the live camera is showing, and non-null means a still preview is
 * showing. setPreviewMode switches the visible controls between those two states, and permission
 * prompts use ConfirmDialog request codes 36 and 37.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.camera.utils.CameraUtils;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.ui.widget.ConfirmDialog;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.FilePathResolver;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.StyleIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.camerakit.CameraKitView;

public class CameraKitActivity extends BaseActivity implements CameraKitViewContract, ConfirmDialog.ButtonListener {

    private static final String LOG_TAG = CameraKitActivity.class.getSimpleName();

    private CameraKitPresenter presenter;
    private CameraKitView cameraView;
    /**
     * Read from the "RETURN_PATH" extra; when true, the send button returns the previewed path to
     * the caller as the "PATH" result extra instead of uploading it.
     */
    private boolean returnPath;

    private ImageView sendButton;

    /**
     * Read from the "FLASHCHAT" extra; it shows the viewing-time slider and tells the presenter to
     * send through sendQuickChat rather than uploadPhoto.
     */
    private boolean flashchatMode;
    private TextView sliderTitle;

    /**
     * Makes the slider analytics event fire only on the first slider change in this activity
     * instance.
     */
    private boolean viewingTimeSent = false;
    /**
     * Lets onStart apply flash and focus settings only once, although onStart runs on every start
     * and after each permission grant.
     */
    private boolean cameraFlashSet = false;

    /**
     * Path of the photo now being previewed, or null while the live camera shows; the send button
     * and retake rely on this.
     */
    private String photoPath = null;
    /**
     * progressBar and uploadProgressDialog exist only between showProgressDialog and a cancel or
     * upload error, so code that touches them checks for null.
     */
    private ProgressBar progressBar;
    private Dialog uploadProgressDialog;

    private boolean hasFrontCamera = false;
    private ImageView galleryPreview;
    private LinearLayout zoomLayout;
    private SeekBar zoomSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNoTitleWindow();

        // Nothing below runs when the redirect happens (true is returned); the screen is built
        // only when it returns false.
        if (!redirectToLauncherIfNotReady()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(LayoutIds.camerakit);

            returnPath = getIntent().getBooleanExtra("RETURN_PATH", false);
            boolean privatePhotos = getIntent().getBooleanExtra("PRIVATE_PHOTOS", false);

            flashchatMode = getIntent().getBooleanExtra("FLASHCHAT", false);
            UserModel userModel = (UserModel) getIntent().getSerializableExtra("DATA");

            String debugMessage = "returnFile: " + returnPath + " isFlashchat: " + flashchatMode;

            if (userModel != null) {
                String userMessage = "User: " + userModel.getProfileName();
            }

            // The presenter receives the private flag, flashchat flag and recipient here, before
            // any capture or upload can reach it.
            presenter = new CameraKitPresenter(this, new CameraKitUploader());
            presenter.setPrivateUpload(privatePhotos);
            presenter.setFlashchat(flashchatMode);
            presenter.setUserModel(userModel);

            cameraView = findViewById(IdIds.camera);
            cameraView.setErrorListener(new CameraKitErrorListener(this));

            setupViews();


            // When the camera permission is already granted, no request is made here and onStart
            // opens the camera.
            checkPermissions();

            sessionState.trackScreen("photo_capture");
        }
    }

    /**
     * Chooses one request path. If both permissions are missing it uses the combined request. If
     * only camera is missing, PermissionUtil gets a listener whose callbacks show the explanation
     * dialog (code 36), show the settings dialog (code 37), request again or rerun onStart. The
     * storage-only path is similar. If neither is missing, nothing happens.
     */
    private void checkPermissions() {

        boolean cameraPermissionNeeded = PermissionUtil.INSTANCE.needsCameraPermission(this);
        boolean storagePermissionNeeded = PermissionUtil.INSTANCE.needsStoragePermission(this);

        if (cameraPermissionNeeded && storagePermissionNeeded) {
            requestCameraStoragePermission();
        }
        else if (cameraPermissionNeeded) {
            PermissionUtil.INSTANCE.requestCameraPermission(this, new LifecycleListener() {
                @Override
                public void onStart() {
                    // Code 36 marks the explanation dialog: its positive button stores the camera
                    // flag and requests again, its negative button finishes the activity.
                    ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(36);
                    dialogBuilder.setTitle(getString(StringIds.camera));
                    dialogBuilder.setMessage(getString(StringIds.camera_permission_explained));
                    dialogBuilder.setPositiveText(getString(StringIds.grant));
                    dialogBuilder.setNegativeText(getString(StringIds.close));

                    ConfirmDialog confirm = new ConfirmDialog(dialogBuilder, (ConfirmDialog.ButtonListener) CameraKitActivity.this);
                    confirm.show(CameraKitActivity.this);
                }

                @Override
                public void onStop() {
                    CameraKitActivity.this.onStart();
                }

                @Override
                public void onPause() {
                    requestCameraPermission();
                }

                @Override
                public void onResume() {
                    // Code 37 marks the settings dialog: its positive button opens the app
                    // settings and finishes, its negative button finishes.
                    ConfirmDialog.DialogBuilder dialogBuilder2 = new ConfirmDialog.DialogBuilder(37);
                    dialogBuilder2.setTitle(getString(StringIds.camera));
                    dialogBuilder2.setMessage(getString(StringIds.camera_permission_go_to_settings));
                    dialogBuilder2.setPositiveText(getString(StringIds.settings));
                    dialogBuilder2.setNegativeText(getString(StringIds.close));

                    ConfirmDialog confirm2 = new ConfirmDialog(dialogBuilder2, (ConfirmDialog.ButtonListener) CameraKitActivity.this);
                    confirm2.show(CameraKitActivity.this);
                }
            });
        } else if (storagePermissionNeeded) {

            PermissionUtil.INSTANCE.requestStoragePermission(this, new LifecycleListener() {
                @Override
                public void onStart() {
                    requestStoragePermission();
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onPause() {
                    requestStoragePermission();
                }

                @Override
                public void onResume() {
                    // Reuses code 37, so this storage dialog's buttons act exactly like the camera
                    // settings dialog; only the message string differs.
                    ConfirmDialog.DialogBuilder dialogBuilder2 = new ConfirmDialog.DialogBuilder(37);
                    dialogBuilder2.setTitle(getString(StringIds.camera));
                    dialogBuilder2.setMessage(getString(StringIds.write_external_permission_go_to_settings));
                    dialogBuilder2.setPositiveText(getString(StringIds.settings));
                    dialogBuilder2.setNegativeText(getString(StringIds.close));

                    ConfirmDialog confirm2 = new ConfirmDialog(dialogBuilder2, (ConfirmDialog.ButtonListener) CameraKitActivity.this);
                    confirm2.show(CameraKitActivity.this);
                }
            });
        }
    }

    private void setupViews() {

        // The result is kept in a field because setPreviewMode and switchCamera also check it.
        hasFrontCamera = CameraUtils.hasFrontCamera(this);
        if (hasFrontCamera) {
            // Facing value 1 is set only when CameraUtils reports a front camera.
            cameraView.setFacing(1);
        }

        zoomLayout = findViewById(IdIds.camera_media_zoom_layout);
        zoomSeekBar = findViewById(IdIds.camera_media_zoom);
        zoomSeekBar.setProgress(0);

        galleryPreview = findViewById(IdIds.camera_media_gallery_preview);

        ImageView switchCamera = findViewById(IdIds.camera_media_btn_switch_angle);

        sendButton = findViewById(IdIds.camera_media_btn_send);
        // The send button has two roles keyed on photoPath: with no photo it captures, with a
        // photo it returns the path or starts the upload. It is made unclickable first so repeated
        // taps cannot start a second upload; onUploadError makes it clickable again.
        sendButton.setOnClickListener(view -> {
            if (photoPath != null) {
                sendButton.setClickable(false);
                if (returnPath) {
                    Intent intent = new Intent();
                    intent.putExtra("PATH", photoPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    presenter.uploadPhoto(photoPath);
                }
            } else {
                capturePhoto();
                sessionState.trackEvent("Upload_Photos", "photo_capture_takephoto", "");
                sessionState.trackEvent("Upload_Photos", "preview_select_photo", "");
            }
        });


        if (hasFrontCamera) {
            switchCamera.setVisibility(View.VISIBLE);
            switchCamera.setOnClickListener(view -> {
                switchCamera();
                sessionState.trackEvent("Upload_Photos", "photo_capture_switch_camera", "");
            });
        } else {
            switchCamera.setVisibility(View.INVISIBLE);
        }

        ImageView gallery = findViewById(IdIds.camera_media_btn_device_album);
        gallery.setOnClickListener(view -> {
            // Acts only while the button is visible, which setPreviewMode allows just in camera
            // mode.
            if (view.getVisibility() == View.VISIBLE) {
                openGallery();
                sessionState.trackEvent("Upload_Photos", "photo_capture_switch_albums", "");
            }
        });

        ImageView close = findViewById(IdIds.camera_media_btn_close);
        close.setOnClickListener(view -> {
            finish();
            sessionState.trackEvent("Upload_Photos", "upload_photo", "user_cancelled");
        });

        ImageView retake = findViewById(IdIds.camera_media_btn_retake_pic);
        retake.setOnClickListener(view -> {
            retakePhoto();
        });


        initGestureDetector();

        long setAlarmTime = System.currentTimeMillis();

        sliderTitle = findViewById(IdIds.flashchat_media_slider_title);

        if (flashchatMode) {
            // The flashchat slider is shown only in flashchat mode; setPreviewMode hides it during
            // preview and shows it again on retake.
            showViewAnimated(IdIds.flashchat_camera_layout, false);

            // Slider progress 0..9 stands for a viewing time of 1..10
            SeekBar seekBar = findViewById(IdIds.flashchat_media_seeker);
            seekBar.setMax(9);
            seekBar.setProgress(9);

            String sliderValue = getString(StringIds.flashchat_view_slider);
            // Matches the initial progress of 9, since the shown time is progress + 1 = 10.
            int currentSeekerValue = 10;
            // The "--time--" placeholder in the string resource is replaced with the number; a
            // string without it is shown unchanged.
            if (sliderValue.contains("--time--")) {
                sliderValue = sliderValue.replace("--time--", "" + currentSeekerValue);
            }
            sliderTitle.setText(sliderValue);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress 0..9 to times 1..10, so progress 4 shows 5; getSliderValue
                    // uses the same + 1 mapping.
                    int newSliderTime = (progress + 1);

                    String sliderValue = getString(StringIds.flashchat_view_slider);
                    if (sliderValue.contains("--time--")) {
                        sliderValue = sliderValue.replace("--time--", "" + newSliderTime);
                    }
                    sliderTitle.setText(sliderValue);

                    if (!viewingTimeSent) {
                        viewingTimeSent = true;
                        String label = "viewing_time_" + newSliderTime;
                        sessionState.trackEvent("Send_Messages", "send_flashchat", label);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    private void retakePhoto() {
        // Clearing the path first makes the next send tap capture a new photo rather than upload
        // the old one.
        photoPath = null;

        setPreviewMode(true);
    }

    private void switchCamera() {
        if (!hasFrontCamera) {
            return;
        }

        cameraView.toggleFacing();
    }

    private void capturePhoto() {
        // The captured bytes go to the presenter, which writes them to a file and calls
        // showPreview back with that file's path.
        cameraView.captureImage((cameraKitView, bytes) -> presenter.onPictureTaken(bytes));
    }

    @Override
    public void showProgressDialog() {
        // A new dialog is built on each call; the progress bar starts at 0 of 100 and is updated
        // through setUploadProgress.
        uploadProgressDialog = new Dialog(this, StyleIds.Theme_CustomDialogTheme);
        uploadProgressDialog.setContentView(LayoutIds.upload_progress);
        progressBar = uploadProgressDialog.findViewById(IdIds.upload_progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        uploadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dropping both references on cancel makes later progress callbacks a no-op
                // through the null check in setUploadProgress.
                uploadProgressDialog = null;
                progressBar = null;
            }
        });

        uploadProgressDialog.show();
    }

    /**
     * true restores camera mode: capture icon, gallery button, switch button only with a front
     * camera, and the slider in flashchat mode. false enters still preview: retake shown, zoom and
     * slider hidden, gallery and switch made invisible, and the send icon changed to upload.
     */
    private void setPreviewMode(boolean preview) {

        ImageView rotateCamera = findViewById(IdIds.camera_media_btn_switch_angle);
        ImageView gallery = findViewById(IdIds.camera_media_btn_device_album);

        if (preview) {

            if (hasFrontCamera) {
                rotateCamera.setVisibility(View.VISIBLE);
            }
            gallery.setVisibility(View.VISIBLE);

            hideViewAnimated(IdIds.camera_media_btn_retake_pic, false);

            cameraView.setVisibility(View.VISIBLE);
            galleryPreview.setVisibility(View.GONE);

            sendButton.setImageResource(DrawableIds.btn_take_photo_clip);

            if (flashchatMode) {
                showViewAnimated(IdIds.flashchat_camera_layout, false);
            }
        } else {

            hideViewAnimated(IdIds.camera_media_zoom_layout, false);

            showViewAnimated(IdIds.camera_media_btn_retake_pic, false);

            cameraView.setVisibility(View.GONE);
            galleryPreview.setVisibility(View.VISIBLE);

            sendButton.setImageResource(DrawableIds.btn_upload_media);
            hideViewAnimated(IdIds.flashchat_camera_layout, false);

            gallery.setVisibility(View.INVISIBLE);
            rotateCamera.setVisibility(View.INVISIBLE);
        }
    }

    protected void openGallery() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");

            // Request code 100 is matched in onActivityResult to handle the picked image.
            startActivityForResult(photoPickerIntent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(final String message) {
        // Presenter callbacks may arrive off the main thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(() -> showToast(message, Toast.LENGTH_SHORT));
    }

    @Override
    public int getSliderValue() {
        SeekBar seekBar = findViewById(IdIds.flashchat_media_seeker);
        // The seek bar is looked up on each call and converts progress 0..9 back into the viewing
        // time 1..10.
        return (seekBar.getProgress() + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 200 shows the preview for a photoPath that is already set; if it is null, nothing
        // changes, and a loading failure shows an error toast.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                String okMessage = "onActivityResult() ok " + requestCode;

                try {
                    if (photoPath != null) {
                        zoomSeekBar.setVisibility(View.GONE);

                        String pathMessage = "path " + photoPath;
                        showPreview(photoPath);
                        setPreviewMode(false);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(StringIds.error_loading_image),Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 100) {
            // Needs an OK result and a non-null content URI; otherwise the screen stays as it was.
            if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {

                boolean storagePermissionNeeded = PermissionUtil.INSTANCE.needsStoragePermission(this);
                // If storage permission is missing, the picked image is dropped and the permission
                // flow starts again, so the user has to pick once more.
                if (storagePermissionNeeded) {
                    checkPermissions();
                } else {

                    String galleryMessage = "result from gallery " + intent.getData();

                    // A null result from FilePathResolver shows the corrupt-image toast and keeps
                    // the current photoPath and mode.
                    String path = FilePathResolver.getPath(this, intent.getData());

                    if (path == null) {
                        Toast.makeText(this, getResources().getText(StringIds.corrupt_image), Toast.LENGTH_SHORT).show();
                    } else {
                        photoPath = path;

                        String pathMessage = "path " + photoPath;
                        showPreview(photoPath);
                        setPreviewMode(false);
                    }
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String debugMessage = "onConfigurationChanged: " + newConfig.orientation;

        // Restarts the camera view for a configuration change this activity handles itself.
        cameraView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CameraKitView is resumed after the activity and paused before it, keeping the camera
        // inside the activity's resumed period.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        cameraView.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera view starts only once the camera permission is held; otherwise it waits for
        // onCameraGranted, which calls this method again.
        if (!PermissionUtil.INSTANCE.needsCameraPermission(this)) {
            cameraView.onStart();

            if (!cameraFlashSet) {
                cameraFlashSet = true;
                // Flash value 2 and focus value 2 are applied once per instance, guarded by
                // cameraFlashSet.
                cameraView.setFlash(2);

                cameraView.setFocus(2);
            }
        }
    }

    @Override
    protected void onStop() {
        cameraView.onStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current facing and photo path under "CAMERA_FACE_ID" and "PHOTO_FILENAME".
        outState.putInt("CAMERA_FACE_ID", cameraView.getFacing());
        outState.putString("PHOTO_FILENAME", photoPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to CameraKitView as well as to the base activity.
        cameraView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCameraGranted() {

        // Calls onStart directly so the camera opens now that the permission is held.
        onStart();
    }

    @Override
    public void onCameraDenied() {
        finish();
    }

    @Override
    public void onNegativeClick2(int requestCode) {
        // Both dialog codes finish the screen on a negative answer, since the camera cannot run
        // without the permission.
        if (requestCode == 36) {
            finish();
        } else if (requestCode == 37) {
            finish();
        }
    }

    @Override
    public void onPositiveClick2(int requestCode) {
        if (requestCode == 36) {
            // Stores true in preferences, keyed by the camera permission name, before requesting
            // the permission again.
            AppPreferences.saveDefaultBoolean(CameraKitActivity.this, Manifest.permission.CAMERA, true);
            requestCameraPermission();
        } else if (requestCode == 37) {
            // The screen finishes right after the settings screen is launched.
            openAppSettings(getPackageName());

            finish();
        }

    }

    @Override
    public void setUploadProgress(final int value) {
        // Progress values come from upload callbacks; they are posted to the UI thread and ignored
        // once the dialog was cancelled or cleared.
        runOnUiThread(() -> {
            if (progressBar != null) {
                progressBar.setProgress(value);
            }
        });
    }

    @Override
    public void onUploadSuccess() {
        // On success the dialog is closed, the event is tracked, RESULT_OK is set without data and
        // the screen finishes.
        runOnUiThread(() -> {
            if (uploadProgressDialog != null) {
                uploadProgressDialog.dismiss();
            }
            sessionState.trackEvent("Upload_Photos", "upload_photo", "successful");

            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    public void onUploadError(String errorMessage) {
        // On error the dialog references are cleared and the send button is enabled again so the
        // user can retry; a null message falls back to the generic upload error string.
        runOnUiThread(() -> {
            if (uploadProgressDialog != null) {
                uploadProgressDialog.dismiss();
                uploadProgressDialog = null;
                progressBar = null;
            }
            sendButton.setClickable(true);
            if (errorMessage != null) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(StringIds.error_uploading_photo), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showPreview(String picturePath) {
        // Stores the path first so the send button uploads this file, then switches to preview
        // mode.
        photoPath = picturePath;

        setPreviewMode(false);

        RequestBuilder<Drawable> photoRequest = Glide
                .with(this)
                .load(picturePath);

        // Disk and memory caching are skipped because every capture is written to the same file
        // path, and a cached image for that path would show an older photo.
        RequestOptions photoOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .dontAnimate();

        photoRequest.apply(photoOptions).into(galleryPreview);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
