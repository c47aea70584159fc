/*
 * Runs a screen for sending a timed photo message to one user: it shows a live camera preview,
 * takes a picture or accepts one picked from the gallery, lets the sender choose a viewing time of
 * 1 to 10 seconds, and uploads the image with a JSON descriptor encrypted before it is sent.
 * onCreate reads the recipient from the "DATA" extra, starts the preview, wires the buttons and
 * then checks permissions. The send button first captures; once photoPath is set, it uploads
 * through startUpload. doUpload builds the request, and the progress, success and failure handlers
 * post their UI work to the main thread. The state shared across these steps is photoPath, the
 * open camera and its id, the analytics label and the destroyed flag.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.widget.ConfirmDialog;
import com.sellalin.playboytvchat.user_managment.media.upload.BasePhotoView;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraPreview;
import com.sellalin.playboytvchat.utils.AppConfigHolder;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.FilePathResolver;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.StyleIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.config.model.ConfigModel;
import app.util.AesEncryptor;
import app.util.DeviceIdHelper;

/**
 * Implements ConfirmDialog.ButtonListener so that the permission dialogs built below call back
 * into onPositiveClick2 and onNegativeClick2, each with the request code the dialog was built with
 * (36 or 37).
 */
public class FlashChatMediaUpload extends BasePhotoView implements ConfigModel, ConfirmDialog.ButtonListener {

    private ImageView sendButton;
    private ImageView switchAngleButton;
    private ImageView albumButton;

    /**
     * Stays null until a capture is written or a gallery pick resolves. Once it is non-null, the
     * send button uploads instead of capturing, and onDestroy deletes the file if it lies under
     * /camera_shots/.
     */
    private String photoPath = null;
    private TextView sliderTitle;
    private SeekBar viewTimeSeekBar;
    private ProgressBar uploadProgressBar;
    /**
     * Set in onDestroy so that onUploadFailed, which can run after the screen closes, skips
     * showing its error dialog.
     */
    private boolean destroyed = false;
    private ImageView galleryPreview;
    private UserModel recipientUser;
    private Dialog uploadProgressDialog;
    /**
     * Set only by the camera-intent result branch, and recycled in onDestroy if it is not already
     * recycled.
     */
    private Bitmap scaledBitmap;
    /**
     * Makes the viewing-time analytics event fire only on the first slider change.
     */
    private boolean viewingTimeSent = false;
    /**
     * Built once in onCreate from the sender and the recipient, then appended to every
     * send_flashchat event label. For example, a premium female sender writing to an operator
     * gives "vip_girl_to_operator".
     */
    private String analyticsLabel = "";

    // PERMISSIONS

    private void requestCameraPermissions() {
        // At most one request is made. Both permissions go to the combined request, and one
        // missing permission goes to its own request. When nothing is missing, the method does
        // nothing.
        boolean needsCamera = PermissionUtil.INSTANCE.needsCameraPermission(this);
        boolean needsStorage = PermissionUtil.INSTANCE.needsStoragePermission(this);
        if (needsCamera && needsStorage) {
            requestCameraStoragePermission();
            return;
        } else if (needsCamera) {
            // The listener's four callbacks are used as outcomes here. onStart shows the
            // explanation dialog with code 36, onStop starts the camera preview, onPause asks for
            // the permission again, and onResume shows the go-to-settings dialog with code 37.
            PermissionUtil.INSTANCE.requestCameraPermission(this, new LifecycleListener() {
                @Override
                public void onStart() {
                    ConfirmDialog.DialogBuilder RequestBuilder = new ConfirmDialog.DialogBuilder(36);
                    RequestBuilder.setTitle(getString(StringIds.camera));
                    RequestBuilder.setMessage(getString(StringIds.camera_permission_explained));
                    RequestBuilder.setPositiveText(getString(StringIds.grant));
                    RequestBuilder.setNegativeText(getString(StringIds.close));
                    new ConfirmDialog(RequestBuilder, FlashChatMediaUpload.this).show(FlashChatMediaUpload.this);
                }

                @Override
                public void onStop() {
                    startCameraPreview();
                }

                @Override
                public void onPause() {
                    requestCameraPermission();
                }

                @Override
                public void onResume() {
                    ConfirmDialog.DialogBuilder RequestBuilder = new ConfirmDialog.DialogBuilder(37);
                    RequestBuilder.setTitle(getString(StringIds.camera));
                    RequestBuilder.setMessage(getString(StringIds.camera_permission_go_to_settings));
                    RequestBuilder.setPositiveText(getString(StringIds.settings));
                    RequestBuilder.setNegativeText(getString(StringIds.close));
                    new ConfirmDialog(RequestBuilder, FlashChatMediaUpload.this).show(FlashChatMediaUpload.this);
                }

            });
            return;
        } else if (needsStorage) {
            // For storage alone, only onPause acts, by asking again; the other callbacks are left
            // empty.
            PermissionUtil.INSTANCE.requestStoragePermission(this, new LifecycleListener() {
                @Override
                public void onStart() {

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

                }
            });
            return;
        }
    }

    // RANDOM
    
    private String randomDigits() {
        // Builds five characters, each from nextInt(8) + 1, so each digit is 1 to 8 and never 0 or
        // 9. For example, "37152" makes the upload name "quickPic37152.jpg".
        String digits = "";
        Random rand = new Random();
        for (int i = 0; i < 5; i++) {
            int index = rand.nextInt(8) + 1;
            digits += index;
        }
        return digits;
    }
    
    // CAMERA SERVICE

    private int cameraId;
    private Camera camera;
    private CameraPreview cameraPreview;

    /**
     * Also sets the switch button's visibility from the camera count, so switchAngleButton must be
     * assigned before the first call; onCreate looks it up just before startCameraPreview. The
     * method tries cameraId first and falls back to Camera.open(), the first back-facing camera.
     * It returns null if both attempts fail or give nothing.
     */
    @SuppressLint("NewApi")
    private Camera openCamera() {

        if (Camera.getNumberOfCameras() > 1) {
            switchAngleButton.setVisibility(View.VISIBLE);
        } else {
            switchAngleButton.setVisibility(View.GONE);
        }
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            if (camera == null) {
                camera = Camera.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                camera = Camera.open();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return camera;
    }

    /**
     * A new callback is made for each tap of the send button.
     */
    private Camera.PictureCallback createPictureCallback() {
        return new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Stores the raw JPEG bytes in a new camera_shots file. If no file can be made,
                // photoPath stays null and the next tap takes another picture.
                File pictureFile = createCameraShotFile(FlashChatMediaUpload.this);
                if (pictureFile == null) {
                    return;
                }
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    // photoPath is set only after the bytes are fully written, so a failed write
                    // leaves the button in capture mode.
                    photoPath = pictureFile.getAbsolutePath();
                    String msg = "filepath: " + photoPath;
                    // Makes the preview and the viewing-time slider visible and switches the send
                    // icon to the upload icon.
                    galleryPreview.setVisibility(View.VISIBLE);
                    sendButton.setImageResource(DrawableIds.btn_upload_media);
                    showViewAnimated(IdIds.flashchat_media_slider_title, true);
                    showViewAnimated(IdIds.flashchat_media_slider_layout, true);
                } catch (IOException e) {

                }
            }
        };
    }

    /**
     * A null camera returns quietly, leaving no preview. If rotating the preview to portrait
     * throws, the screen shows a toast and closes before the preview view is added.
     */
    private void startCameraPreview() {
        camera = openCamera();
        if (camera == null) {
            return;
        }
        cameraPreview = new CameraPreview(this, camera);
        try {
            camera.setDisplayOrientation(90);
        } catch (Throwable t) {
            t.printStackTrace();
            showToast(getString(StringIds.camera_open_error), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        FrameLayout preview = (FrameLayout) findViewById(IdIds.flashchat_media_preview);
        preview.addView(cameraPreview);
    }

    /**
     * Nulling the field makes repeated calls harmless; switchCamera and onDestroy both rely on
     * this.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Does nothing with one camera or none. Otherwise it releases the current camera, flips the id
     * between 0 and 1, and hands the new camera to the existing preview view instead of adding
     * another view. If the new camera cannot be opened, camera stays null.
     */
    @SuppressLint("NewApi")
    private void switchCamera() {
        int gCams = Camera.getNumberOfCameras();
        if (gCams <= 1) {
            return;
        }
        releaseCamera();
        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }
        camera = openCamera();
        if (camera == null || cameraPreview == null) {
            return;
        }
        camera.setDisplayOrientation(90);
        cameraPreview.restartPreview(camera);
    }
    
    // UPLOAD STATE

    private void showUploadDialog() {
        // A new dialog is made on every upload, and uploadProgressBar is pointed at it, so
        // onUploadProgress always updates the latest bar on a 0 to 100 scale.
        uploadProgressDialog = new Dialog(this, StyleIds.Theme_CustomDialogTheme);
        uploadProgressDialog.setContentView(LayoutIds.upload_progress);
        uploadProgressBar = (ProgressBar) uploadProgressDialog.findViewById(IdIds.upload_progress_bar);
        uploadProgressBar.setMax(100);
        uploadProgressBar.setProgress( 0);
        uploadProgressDialog.show();
    }

    // FILES

    @SuppressLint("NewApi")
    private static File createCameraShotFile(Context context) {

        // create a media file name
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = timeStamp + "_original" + ".jpg";
        File mediaFile;
        try {
            File storageDir = SdcardImages.getImagesDir(context, "/camera_shots/");
            mediaFile = new File(storageDir, imageFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A folder under the public Pictures directory is also created when it is absent. Its
        // outcome does not change the result: every path after this point returns mediaFile.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return mediaFile;
            }
        }

        String timeStamp2 = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mImageName = "IMG_" + timeStamp2 + ".jpg";
        new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Request code 200 handles a camera-intent result and 100 handles a gallery pick. Any other
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 200) {

            try {
                // COME FROM CAMERA INTENT
                if (resultCode == RESULT_OK) {

                    // This branch acts only when photoPath was already set before the intent
                    // returned. It shrinks the file with reduceFileSize, then decodes a bitmap
                    // sized to the screen.
                    if (photoPath != null) {
                        System.gc();
                        // expand preview image
                        String msg = "path " + photoPath;
                        reduceFileSize(photoPath);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // Targets 90% of the screen. For example, 1920 by 1080 pixels gives 1728
                        // high and 972 wide.
                        int reqHeight = metrics.heightPixels - (metrics.heightPixels / 10);
                        int reqWidth = metrics.widthPixels - (metrics.widthPixels / 10);
                        String msg2 = "height " + reqHeight + " width " + reqWidth;
                        this.scaledBitmap = decodeScaled(photoPath, reqWidth, reqHeight, true);
                        if (this.scaledBitmap != null) {
                            this.galleryPreview.setImageBitmap(this.scaledBitmap);

                            // update buttons states and visibility
                            this.sendButton.setImageResource(DrawableIds.btn_send_photo_clip);

                            showViewAnimated(IdIds.flashchat_media_slider_title, true);
                            showViewAnimated(IdIds.flashchat_media_slider_layout, true);
                            hideViewAnimated(IdIds.flashchat_media_btn_device_album, false);
                            hideViewAnimated(IdIds.flashchat_media_btn_switch_angle, false);
                        } else {
                            // When decoding yields no bitmap, refreshOnResume is called instead of
                            // updating the buttons.
                            refreshOnResume();
                        }
                    }
                }

            } catch (Exception ex) {
                Toast.makeText(this, getResources().getString(StringIds.error_loading_image),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // result picked from the gallery
                if (data != null && data.getData() != null) {
                    String msg = "result from gallery " + data.getData();
                    // If the gallery URI cannot be resolved to a file path, the pick is rejected
                    // and photoPath keeps its old value.
                    String resultPath = FilePathResolver.resolvePath(this, data.getData());
                    if (resultPath == null) {
                        Toast.makeText(this, getResources().getText(StringIds.corrupt_image),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    System.gc();

                    this.photoPath = resultPath;
                    // expand preview image
                    String msg2 = "path " + resultPath;
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    
                    // The gallery target uses fixed margins instead. For example, 1920 by 1080
                    // gives 1820 high and 1020 wide.
                    int reqHeight = metrics.heightPixels - 100;
                    int reqWidth = metrics.widthPixels - 60;
                    Bitmap bitmap = decodeScaled(this.photoPath, reqWidth, reqHeight, true);
                    if (bitmap != null) {
                        this.galleryPreview.setImageBitmap(bitmap);
                        this.galleryPreview.setVisibility(View.VISIBLE);

                        // update buttons states and visibility
                        this.sendButton.setImageResource(DrawableIds.btn_send_photo_clip);

                        showViewAnimated(IdIds.flashchat_media_slider_title, true);
                        showViewAnimated(IdIds.flashchat_media_slider_layout, true);
                        // After a photo is chosen, the album and switch buttons are hidden and the
                        // slider is shown.
                        hideViewAnimated(IdIds.flashchat_media_btn_device_album, false);
                        hideViewAnimated(IdIds.flashchat_media_btn_switch_angle, false);
                    }
                }
            }
        }

    }

    /**
     * Returns early if redirectToLauncherIfNotReady says so. FLAG_KEEP_SCREEN_ON keeps the display
     * awake while the preview runs.
     */
    @SuppressLint("NewApi") @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestNoTitleWindow();

        if (redirectToLauncherIfNotReady()) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.flashchat_media_upload);
        AppConfigHolder.getInstance().setConfig(this);

        this.destroyed = false;

        // A recipient is required; without one, the screen closes at once.
        this.recipientUser = (UserModel) getIntent().getSerializableExtra("DATA");
        if (this.recipientUser == null) {
            finish();
            return;
        }


        switchAngleButton = (ImageView)findViewById(IdIds.flashchat_media_btn_switch_angle);
        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        startCameraPreview();
        // The slider stays hidden until a photo exists.
        hideViewAnimated(IdIds.flashchat_media_slider_layout, false);
        hideViewAnimated(IdIds.flashchat_media_slider_title, false);
        this.galleryPreview = (ImageView)findViewById(IdIds.flashchat_media_gallery_preview);
        this.sendButton = (ImageView)findViewById(IdIds.flashchat_media_btn_send);
        // The same button does two things. With no photo yet it takes a picture. Once photoPath
        // is set, it uploads.
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoPath != null) {
                    // Disabling the button blocks a second upload while one is running; only
                    // onUploadFailed enables it again.
                    sendButton.setClickable(false);
                    startUpload(photoPath);
                    return;
                }
                try {
                    camera.takePicture(null, null, createPictureCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sessionState.trackEvent("Upload_Photos", "photo_capture_takephoto", "");
                sessionState.trackEvent("Upload_Photos", "preview_select_photo", "");
            }
        });

        // This overrides the visibility openCamera set at startup, so the button shows even with
        // one camera, where switchCamera then does nothing.
        this.switchAngleButton.setVisibility(View.VISIBLE);
        this.switchAngleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
                sessionState.trackEvent("Upload_Photos", "photo_capture_switch_camera", "");
            }
        });

        this.albumButton = (ImageView)findViewById(IdIds.flashchat_media_btn_device_album);
        this.albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshOnResume();
                sessionState.trackEvent("Upload_Photos", "photo_capture_switch_albums", "");
            }
        });

        this.sliderTitle = (TextView)findViewById(IdIds.flashchat_media_slider_title);
        this.viewTimeSeekBar = (SeekBar)findViewById(IdIds.flashchat_media_seeker);
        // Progress runs from 0 to 9 and the shown time is progress + 1, giving 1 to 10 seconds.
        // The default of 9 matches the "10" put into the starting hint below.
        this.viewTimeSeekBar.setMax(9);
        this.viewTimeSeekBar.setProgress(9);
        String sliderHint = getString(StringIds.flashchat_view_slider);
        // The string resource may hold a "--time--" placeholder; when it is absent, the text is
        // shown unchanged.
        if (sliderHint.contains("--time--")) {
            sliderHint = sliderHint.replace("--time--", ""+10);
        }
        this.sliderTitle.setText(sliderHint);

        this.viewTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 4 shows 5 and sends "viewing_time_5", but the event is
                // sent only on the first change.
                int time = progress + 1;
                String sliderHint = getString(StringIds.flashchat_view_slider);
                if (sliderHint.contains("--time--")) {
                    sliderHint = sliderHint.replace("--time--", time + "");
                }
                sliderTitle.setText(sliderHint);
                if (!viewingTimeSent) {
                    viewingTimeSent = true;
                    sessionState.trackEvent("Send_Messages", "send_flashchat", "viewing_time_"+time);
                }
            }
        });
        ((ImageView)findViewById(IdIds.flashchat_media_btn_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The cancel event carries the label with its sender and recipient parts.
                sessionState.trackEvent("Send_Messages", "send_flashchat", "user_cancelled_" + analyticsLabel);
            }
        });

        // Sender parts come first: "vip_" for premium, then "operator_", "girl_" or "guy_". The
        // recipient part follows, as "to_operator", "to_girl" or "to_guy".
        if (ApplicationModel.getInstance().getLoginModel().getUserModel() != null) {
            UserModel myUser = (ApplicationModel.getInstance().getLoginModel().getUserModel());

            if (myUser.isPremium()) {
                this.analyticsLabel += "vip_";
            }

            if (myUser.isOperator()) {
                this.analyticsLabel += "operator_";
            } else {
                if (myUser.isGenderFemale()) {
                    this.analyticsLabel += "girl_";
                } else {
                    this.analyticsLabel += "guy_";
                }
            }
        }

        if (this.recipientUser != null) {
            if (recipientUser.isOperator()) {
                this.analyticsLabel += "to_operator";
            } else {
                if (recipientUser.isGenderFemale()) {
                    this.analyticsLabel += "to_girl";
                } else {
                    this.analyticsLabel += "to_guy";
                }
            }
        }

        // Runs after every view is wired, so the permission dialogs and the preview restart find
        // their targets.
        this.requestCameraPermissions();
        this.sessionState.trackScreen("flashchat_composer");
    }

    /**
     * Only files under /camera_shots/ are deleted, so an image picked from the gallery is never
     * removed. The camera is released last.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        if (this.scaledBitmap != null && !this.scaledBitmap.isRecycled()) {
            this.scaledBitmap.recycle();
        }
        if (this.photoPath != null) {
            if (this.photoPath.contains("/camera_shots/")) {
                File f = new File(this.photoPath);
                f.delete();
            }
        }
        releaseCamera();
    }

    /**
     * recreate reruns onCreate now that the permission is held, which reopens the camera and
     * rebuilds the views.
     */
    @Override public void onCameraGranted() {
        recreate();
    }

    @Override public void onCameraDenied() {
        finish();
    }

    /**
     * Code 36 comes from the explanation dialog: it saves a flag keyed by the CAMERA permission
     * name, then asks again. Code 37 comes from the settings dialog: it opens this app's settings
     * and closes the screen. Any other code, such as 17 from the upload error dialog, does
     * nothing.
     */
    @Override public void onPositiveClick2(int requestCode) {
        if (requestCode == 36) {
            AppPreferences.saveDefaultBoolean(this, Manifest.permission.CAMERA, true);
            requestCameraPermission();
        } else if (requestCode == 37) {
            openAppSettings(getPackageName());
            finish();
        }
    }

    /**
     * Declining either permission dialog closes the screen.
     */
    @Override public void onNegativeClick2(int requestCode) {
        if (requestCode == 36) {
            finish();
        } else if (requestCode == 37) {
            finish();
        }
    }

    /**
     * Returns true without adding any items.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Sends the photo as a file part named "media", with the JSON descriptor encrypted into the
     * "e" query value. The key and vector are chosen by the platform string: "dev.", "test." or,
     * for any other value, the default pair.
     */
    @Override public void doUpload(String filePath) {
        String postData = "";
        String msg = "uploadPhoto() " + filePath;
        beginUpload();
        // Turns slider progress 0 to 9 into a viewing time of 1 to 10 seconds.
        int viewingTime = 1 + this.viewTimeSeekBar.getProgress();
        ServerRequest request;
        String mediaName = "quickPic" + this.randomDigits() + ".jpg";
        String udid = new DeviceIdHelper(this).getDeviceId().toString();
        JSONObject obj = new JSONObject();
        try {
            // Every JSON value is sent as a string, including the type "1" and the ttl.
            obj.put("to_id", "" + this.recipientUser.getId());
            obj.put("ttl", "" + viewingTime);
            obj.put("type", 1 + "");
            obj.put("media", mediaName);
            obj.put("udid", udid);
            postData = obj.toString();
            String msg2 = "JSON: " + postData;
        } catch (JSONException e) {
            e.printStackTrace();
            onUploadFailed();
        }
        try {
            if (getString(StringIds.platform).equalsIgnoreCase("dev.")) {
                postData = AesEncryptor.encrypt(postData, true, getString(StringIds.aes_key_dev), getString(StringIds.aes_init_vector_dev));
            } else if (getString(StringIds.platform).equalsIgnoreCase("test.")) {
                postData = AesEncryptor.encrypt(postData, true, getString(StringIds.aes_key_test), getString(StringIds.aes_init_vector_test));
            } else {
                postData = AesEncryptor.encrypt(postData, true, getString(StringIds.aes_key), getString(StringIds.aes_init_vector));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fullUrl = "user/quick_chat/add?e=" + postData;
        // Large screens use SimpleRequest and others use ServerRequest; both treat status 1 or 200
        // as success and anything else as failure.
        if (BaseActivity.isLargeScreen(this)) {
            SimpleRequest sRequest = new SimpleRequest(this) {

                @Override protected void notifyError(Exception e) {
                    super.notifyError(e);
                    onUploadFailed();
                }

                @Override protected void notifyStatus(int status) {
                    String msg1 = "handleTransactionCompleted " + status;
                    if (status != 1 && status != 200) {
                        onUploadFailed();
                    } else {
                        // On success, the dialog is dismissed, a toast names the recipient, the
                        // login model is marked dirty, and the screen closes.
                        onUploadSucceeded();
                        DataModel loginModel = ApplicationModel.getInstance()
                                .getLoginModel();
                        runOnUiThread(new Runnable() {

                            @Override public void run() {
                                final String rUsername = recipientUser
                                        .getProfileName();
                                showToast(
                                        getString(StringIds.flashchat_confirmation)
                                                + " " + rUsername,
                                        Toast.LENGTH_LONG);
                            }
                        });
                        loginModel.setDirty(true);
                        finish();
                    }
                }
            };
            try {
                sRequest.setFullUrl(fullUrl);
                sRequest.addFileBody(new FileInputStream(filePath), "media",
                        mediaName, "content-type: image/jpeg");
                sRequest.setListener(this);
                sRequest.execute();
                // This return keeps the large-screen path from also building the ServerRequest
                // below. Opening the file or starting the request can throw, and the catch reports
                // that as a failed upload.
                return;
            } catch (Exception e) {
                onUploadFailed();
                return;
            }
        } else request = new ServerRequest(this) {

            @Override protected boolean handleException(Exception e) {
                super.handleException(e);
                onUploadFailed();
                return true;
            }

            @Override protected void notifyStatus(int status) {
                String msg = "handleTransactionCompleted " + status;
                if (status != 1 && status != 200) {
                    onUploadFailed();
                } else {
                    onUploadSucceeded();
                    DataModel loginModel = ApplicationModel.getInstance()
                            .getLoginModel();
                    runOnUiThread(new Runnable() {

                        @Override public void run() {
                            final String rUsername = recipientUser
                                    .getProfileName();
                            showToast(
                                    getString(StringIds.flashchat_confirmation)
                                            + " " + rUsername,
                                    Toast.LENGTH_LONG);
                        }
                    });
                    loginModel.setDirty(true);
                    finish();
                }
            }
        };
        // A missing or unreadable file throws from the FileInputStream here and goes to
        // onUploadFailed.
        try {
            request.setFullUrl(fullUrl);
            request.addFileBody(new FileInputStream(filePath), "media",
                    mediaName, "content-type: image/jpeg");
            request.setListener(this);
            request.execute();
        } catch (Exception e) {
            onUploadFailed();
        }
    }

    /**
     * Clamps the reported value so the bar stays below full during transfer: above 100 gives 100,
     * exactly 100 gives 95, 91 to 99 give 90, and lower values pass through. For example, 97 gives
     * 90. The update is posted so the method can be called from any thread.
     */
    @Override public void onUploadProgress(final int percentage) {
        runOnUiThread(new Runnable() {

            @Override public void run() {
                if (uploadProgressBar != null)
                    uploadProgressBar.setProgress(percentage > 100 ? 100
                            : (percentage == 100 ? 95 : (percentage > 90 ? 90
                                    : percentage)));
            }
        });
    }

    /**
     * Enables the send button again so the user can retry, dismisses the progress dialog, shows an
     * error dialog with code 17 unless the screen is destroyed, and logs the failure.
     */
    protected void onUploadFailed() {

        runOnUiThread(new Runnable() {

            @Override public void run() {
                if (sendButton != null)
                    sendButton.setClickable(true);
                if (uploadProgressDialog != null)
                    uploadProgressDialog.dismiss();
                if (!destroyed)
                    showTwoButtonDialog(
                            17,
                            getString(StringIds.error),
                            getString(StringIds.error_uploading_photo),
                            getString(StringIds.ok),
                            null);
                sessionState.trackEvent("Send_Messages", "send_flashchat", "failed_" + analyticsLabel);
            }
        });
    }

    /**
     * Does not enable the send button again, because the success path closes the screen right
     * after this call.
     */
    protected void onUploadSucceeded() {
        runOnUiThread(new Runnable() {

            @Override public void run() {

                if (uploadProgressDialog != null)
                    uploadProgressDialog.dismiss();
                sessionState.trackEvent("Send_Messages", "send_flashchat", "successful_" + analyticsLabel);

            }
        });
    }

    /**
     * Called at the top of doUpload, so the progress dialog exists before any progress callback
     * arrives.
     */
    protected void beginUpload() {
        showUploadDialog();
        sessionState.trackEvent("Send_Messages", "send_flashchat", "confirm_" + analyticsLabel);
    }
}
