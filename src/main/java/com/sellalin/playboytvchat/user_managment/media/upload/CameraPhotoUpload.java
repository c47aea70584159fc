/*
 * Activity that takes one photo with the live camera or picks one from the device album, then
 * either hands its path back to the caller or uploads it. onCreate builds the camera in
 * setupCamera, wires the buttons and checks permissions last. onResume sets a ready callback that
 * configures zoom and starts a self-reposting hide timer, which onPause stops by clearing
 * hideZoomRunnable. A photo arrives through onPhotoSaved or onActivityResult: imagePath is set, a
 * preview is shown, the album, switch and zoom controls are hidden and the camera preview stops.
 * cameraFacing is kept in SessionCache so that recreate, used for switching cameras and after a
 * permission grant, rebuilds the camera with the chosen facing.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.sellalin.playboytvchat.camera.utils.CameraConfig;
import com.sellalin.playboytvchat.camera.utils.CameraReadyCallback;
import com.sellalin.playboytvchat.camera.utils.CameraUtils;
import com.sellalin.playboytvchat.camera.utils.CameraView;
import com.sellalin.playboytvchat.camera.utils.FrameMessageListener;
import com.sellalin.playboytvchat.camera.utils.PhotoTaker;
import com.sellalin.playboytvchat.camera.utils.ZoomTask;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.ui.widget.ConfirmDialog;
import com.sellalin.playboytvchat.utils.AppConfigHolder;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.FilePathResolver;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.IOException;

import app.core.config.model.ConfigModel;

/**
 * Capture screen for a single photo. The photo comes either from the live camera (delivered to
 * onPhotoSaved) or from the device album (request 100). While imagePath is null, the send button
 * takes a picture. Once it is set, the button returns or uploads that path.
 */
public class CameraPhotoUpload extends BasePhotoView implements ConfigModel, FrameMessageListener, ConfirmDialog.ButtonListener {

    /**
     * Null until a photo is captured (onPhotoSaved) or picked from the album (request 100); the
     * send button, onSingleTapUp and onDestroy all branch on it.
     */
    private String imagePath = null;

    private CameraConfig cameraConfig;
    private PhotoTaker photoTaker;

    private ImageView sendButton;

    private ImageView albumButton;
    private ImageView switchCameraButton;
    private ImageView galleryPreview;
    private LinearLayout zoomLayout;
    private ProgressBar progressBar;

    private boolean frontCameraSupported = false;

    // 1 = front camera, 0 = back camera
    private int cameraFacing = 1;
    /**
     * From the RETURN_PATH extra: when true the send button returns the path as a PATH result
     * instead of uploading, and onDestroy keeps the captured file.
     */
    private boolean returnPath;

    private CameraView cameraView;

    /**
     * Holds the decoded preview that onDestroy recycles; loadScaledBitmap assigns it on a
     * background thread and reads it back in onPostExecute.
     */
    private Bitmap previewBitmap;

    private String redEyeMode;
    /**
     * Milliseconds of the last zoom change, or of screen creation; hideZoomIfIdle hides the zoom
     * controls once more than 4000 ms have passed since it.
     */
    private long lastZoomTouch;
    /**
     * Non-null while the hide loop should keep running; onPause sets it to null so the next posted
     * run stops reposting.
     */
    private Runnable hideZoomRunnable;
    private Handler handler2 = new Handler();
    private SeekBar zoomSeekBar;
    /**
     * Set once onActivityResult shows a preview; onResume then skips re-arming the camera ready
     * callback.
     */
    private boolean hasPhoto;

    SeekBar.OnSeekBarChangeListener zoomChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Each change disables the bar until the ZoomTask finishes, so a new zoom cannot start
        // while one runs, and refreshes lastZoomTouch to keep the controls visible; the level
        // comes from the bar, not from the progress argument.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (cameraView != null && cameraView.isPreviewReady()) {

                lastZoomTouch = System.currentTimeMillis();

                zoomSeekBar.setEnabled(false);

                final ZoomTask zt = startZoom(zoomSeekBar.getProgress());
                zt.setOnFinished(new Runnable() {
                    @Override
                    public void run() {
                        zoomSeekBar.setEnabled(true);
                    }
                });
                zt.start();
            }
        }
    };

    /**
     * Four cases: both permissions missing goes to requestCameraStoragePermission, only camera
     * missing uses the listener below, only storage missing re-requests from onPause, and nothing
     * missing does nothing.
     */
    private void requestCameraPermissions() {

        boolean needsPermission = PermissionUtil.INSTANCE.needsCameraPermission(this);
        boolean needsStoragePermission = PermissionUtil.INSTANCE.needsStoragePermission(this);

        if (needsPermission && needsStoragePermission) {
            requestCameraStoragePermission();
        } else if (needsPermission) {
            PermissionUtil.INSTANCE.requestCameraPermission(this, new LifecycleListener() {
                @Override
                public void onStart() {
                    // Dialog id 36 is matched in onPositiveClick2 and onNegativeClick2: positive
                    // stores the CAMERA preference and asks again, negative closes the screen.
                    ConfirmDialog.DialogBuilder btb = new ConfirmDialog.DialogBuilder(36);
                    btb.setTitle(getString(StringIds.camera));
                    btb.setMessage(getString(StringIds.camera_permission_explained));
                    btb.setPositiveText(getString(StringIds.grant));
                    btb.setNegativeText(getString(StringIds.close));
                    ConfirmDialog btd = new ConfirmDialog(btb, CameraPhotoUpload.this);
                    btd.show(CameraPhotoUpload.this);
                }

                @Override
                public void onStop() {
                    setupCamera();
                }

                @Override
                public void onPause() {
                    requestCameraPermission();
                }

                @Override
                public void onResume() {
                    // Dialog id 37: positive opens the app's system settings and finishes,
                    // negative just finishes.
                    ConfirmDialog.DialogBuilder btb = new ConfirmDialog.DialogBuilder(37);
                    btb.setTitle(getString(StringIds.camera));
                    btb.setMessage(getString(StringIds.camera_permission_go_to_settings));
                    btb.setPositiveText(getString(StringIds.settings));
                    btb.setNegativeText(getString(StringIds.close));
                    ConfirmDialog btd = new ConfirmDialog(btb, CameraPhotoUpload.this);
                    btd.show(CameraPhotoUpload.this);
                }
            });
        } else if (needsStoragePermission) {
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
        }
    }

    /**
     * Example: with the last touch at 0 ms, the check at 3000 ms leaves the layout (not over
     * 4000), the one at 6000 ms hides it.
     */
    private void hideZoomIfIdle() {
        long current = System.currentTimeMillis();
        if (hideZoomRunnable != null) {
            if (zoomLayout.getVisibility() == View.VISIBLE) {
                if (current - lastZoomTouch > 4 * 1000) {
                    hideViewAnimated(IdIds.camera_media_zoom_layout, true);
                }
            }
            // The repost happens whether or not the layout is visible, so the loop keeps watching
            // after a tap shows it again.
            handler2.postDelayed(hideZoomRunnable, 3 * 1000);
        }
    }


    @Override
    public void onCameraGranted() {
        // Recreating reruns onCreate, so setupCamera builds the camera again now that access is
        // allowed.
        recreate();
    }

    @Override
    public void onCameraDenied() {
        finish();
    }

    /**
     * Must run before onCreate adds cameraView to the preview container, and it sets
     * frontCameraSupported, which decides the switch button's visibility.
     */
    private void setupCamera() {
        cameraView = new CameraView(this);
        cameraConfig = new CameraConfig(this);
        cameraConfig.setFrameListener(this);

        CameraConfig.Builder builder = new CameraConfig.Builder(cameraConfig);

        // Facing is read from SessionCache so it survives the recreate done by switchCamera; it
        // falls back to 0 (back) when there is no front camera.
        cameraFacing = SessionCache.getInstance().getViewMode();

        frontCameraSupported = CameraUtils.hasFrontCamera(this);

        if(!frontCameraSupported) {
            cameraFacing = 0;
        }

        boolean frontFacing = cameraFacing == 1;

        builder.setCameraFacing(cameraFacing);
        // runVuRegistration returns null when the images directory can't be resolved, and that
        // null is passed to the builder as it is.
        builder.setOutputFile(runVuRegistration(this));
        builder.setShowPreview(true);
        builder.setFrontFacing(frontFacing);
        // Saving to the gallery is turned on only for the front camera.
        builder.setSaveToGallery(frontFacing);
        builder.setCropEnabled(false);

        cameraConfig = builder.build();
        cameraView.setHost(cameraConfig);
    }

    public boolean isZoomSupported() {
        boolean doesZoomWorks = cameraView.isZoomAvailable();
        return doesZoomWorks;
    }

    public ZoomTask startZoom(int level) {
        return cameraView.zoomTo(level);
    }

    /**
     * Runs the check once right away; after that hideZoomIfIdle reposts the same runnable every
     * 3000 ms.
     */
    private void scheduleZoomHide() {
        hideZoomRunnable = new Runnable() {
            @Override
            public void run() {
                hideZoomIfIdle();
            }
        };
        hideZoomRunnable.run();
    }

    @SuppressLint("NewApi")
    private void switchCamera() {
        // Without a front camera onCreate hides the switch button, and this returns at once.
        if (!this.frontCameraSupported) return;

        if (cameraFacing == 1) {
            cameraFacing = 0;
        } else {
            cameraFacing = 1;
        }
        // Stored before the restart so the new instance reads the flipped value in setupCamera.
        SessionCache.getInstance().setViewMode(cameraFacing);

        // From HONEYCOMB on, recreate is used; older versions restart the same intent, with
        // transition animations suppressed on both sides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();

            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    private void takePhoto() {
        // The zoom bar is hidden so the level can't change during capture.
        zoomSeekBar.setEnabled(false);
        zoomSeekBar.setVisibility(View.GONE);

        photoTaker = new PhotoTaker(cameraConfig);
        try {
            // The saved photo's path arrives later through onPhotoSaved. If the view refuses the
            // taker, only a toast is shown.
            cameraView.setPhotoTaker(photoTaker);
        } catch (IllegalStateException e) {
            showToast(getString(StringIds.error), Toast.LENGTH_SHORT);
        }
    }

    private static File runVuRegistration(Context context) {
        try {
            // The target is a file named profile inside the camera_shots images folder; on
            // IOException the trace is printed and null is returned.
            return new File(SdcardImages.getImagesDir(context, "/camera_shots/"), "profile");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 acts only when imagePath is already set: it shrinks the file, then decodes a
        // preview within 90% of the screen, e.g. 1080x1920 gives 972x1728.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                try {
                    if (imagePath != null) {

                        zoomSeekBar.setVisibility(View.GONE);

                        System.gc();

                        reduceFileSize(imagePath);

                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        //lets make this a little smaller
                        int height = dm.heightPixels - (dm.heightPixels / 10);
                        int width = dm.widthPixels - (dm.widthPixels / 10);

                        this.previewBitmap = decodeScaled(imagePath, width, height, true);
                        if (this.previewBitmap != null) {
                            galleryPreview.setImageBitmap(previewBitmap);
                            sendButton.setImageResource(DrawableIds.btn_upload_media);
                            hasPhoto = true;
                            hideViewAnimated(IdIds.camera_media_btn_device_album, false);
                            hideViewAnimated(IdIds.camera_media_btn_switch_angle, false);
                            hideViewAnimated(IdIds.camera_media_zoom_layout, false);
                            if (cameraView != null) {
                                cameraView.stopPreview();
                            }
                        } else {
                            // If decoding gives no bitmap, refreshOnResume is called instead, the
                            // same call the album button makes.
                            refreshOnResume();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(StringIds.error_loading_image), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // Album pick: the returned URI is resolved to a file path; if it can't be
                    // resolved, a toast is shown and imagePath is left unchanged.
                    String path = FilePathResolver.resolvePath(this, data.getData());

                    if (path == null) {
                        Toast.makeText(this, getResources().getText(StringIds.corrupt_image), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    System.gc();
                    this.imagePath = path;

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    //lets make this a little smaller
                    int height = dm.heightPixels - 100;
                    int width = dm.widthPixels - 60;

                    Bitmap bitmap = decodeScaled(imagePath, width, height, true);
                    if (bitmap != null) {
                        galleryPreview.setImageBitmap(bitmap);
                        hasPhoto = true;
                        galleryPreview.setVisibility(View.VISIBLE);
                        sendButton.setImageResource(DrawableIds.btn_upload_media);
                        hideViewAnimated(IdIds.camera_media_btn_device_album, false);
                        hideViewAnimated(IdIds.camera_media_btn_switch_angle, false);
                        hideViewAnimated(IdIds.camera_media_zoom_layout, false);
                        if (cameraView != null) {
                            cameraView.stopPreview();
                        }
                    }

                } else return;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNoTitleWindow();

        // Returning here skips all view and camera setup, so none of the fields below are set on
        // this path.
        if (redirectToLauncherIfNotReady()) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutIds.camera_photo_upload);

        AppConfigHolder.getInstance().setConfig(this);
        returnPath = getIntent().getBooleanExtra("RETURN_PATH", false);
        setPrivate(getIntent().getBooleanExtra("PRIVATE_PHOTOS", false));

        setupCamera();

        // zooming
        zoomLayout = (LinearLayout) findViewById(IdIds.camera_media_zoom_layout);

        zoomSeekBar = (SeekBar) findViewById(IdIds.camera_media_zoom);
        zoomSeekBar.setProgress(0);
        
        setWatermark(this);

        getIntent().getBooleanExtra("EXTRAS_REGISTRATION", false);

        switchCameraButton = (ImageView) findViewById(IdIds.camera_media_btn_switch_angle);

        FrameLayout previewContainer = (FrameLayout) findViewById(IdIds.camera_media_preview);
        // cameraView is the one setupCamera created above, which is why setupCamera must come
        // first.
        previewContainer.addView(cameraView);
        galleryPreview = (ImageView) findViewById(IdIds.camera_media_gallery_preview);

        sendButton = (ImageView) findViewById(IdIds.camera_media_btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePath != null) {
                    // The button is made unclickable after the first press, so the path can't be
                    // returned or uploaded twice.
                    sendButton.setClickable(false);

                    if (CameraPhotoUpload.this.returnPath) {
                        Intent returnData = new Intent();
                        returnData.putExtra("PATH", imagePath);
                        setResult(RESULT_OK, returnData);
                        finish();

                    } else {
                        startUpload(imagePath);
                    }

                } else {
                    takePhoto();
                    sessionState.trackEvent("Upload_Photos", "photo_capture_takephoto", "");
                    sessionState.trackEvent("Upload_Photos", "preview_select_photo", "");

                }
            }
        });

        // frontCameraSupported is known here only because setupCamera ran earlier in onCreate.
        if (frontCameraSupported) {
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCamera();
                    sessionState.trackEvent("Upload_Photos", "photo_capture_switch_camera", "");
                }
            });
        } else
            switchCameraButton.setVisibility(View.INVISIBLE); //hide the button if there isnt a second camera.


        albumButton = (ImageView) findViewById(IdIds.camera_media_btn_device_album);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album button and the failed-decode branch of request 200 both go through
                // refreshOnResume.
                CameraPhotoUpload.this.refreshOnResume();
                sessionState.trackEvent("Upload_Photos", "photo_capture_switch_albums", "");
            }
        });

        final ImageView closeButton = (ImageView) findViewById(IdIds.camera_media_btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPhotoUpload.this.finish();
                sessionState.trackEvent("Upload_Photos", "upload_photo", "user_cancelled");
            }
        });

        initGestureDetector();

        // Starts the idle timer for the zoom controls from creation.
        lastZoomTouch = System.currentTimeMillis();

        // Runs after all views exist; a grant leads to recreate through onCameraGranted and a
        // denial to finish through onCameraDenied.
        requestCameraPermissions();

        sessionState.trackScreen("photo_capture");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }

        // Only files under camera_shots are deleted, and only when the path isn't handed back to
        // the caller, so album picks from other folders are kept.
        if (!returnPath && imagePath != null && imagePath.contains("/camera_shots/")) {
            File fdelete = new File(imagePath);
            fdelete.delete();
        }

        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasPhoto) {
            return;
        }

        // Once the preview is ready, the callback applies zoom and flash settings from the camera
        // parameters and starts the hide loop.
        CameraReadyCallback cameraReadyCallback = new CameraReadyCallback() {

            @Override
            public void onReady() {
                if (cameraView != null && cameraView.isPreviewReady()) {
                    adjustPreviewParameters(cameraView.getCameraParameters());
                    scheduleZoomHide();
                }
            }
        };

        if (cameraView != null) {
            cameraView.setCameraReadyCallback(cameraReadyCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (cameraView != null) {
            cameraView.stopPreview();
        }

        // The run already posted sees null in hideZoomIfIdle and does not repost, which ends the
        // loop.
        hideZoomRunnable = null;

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Zoom controls come back only when fully gone, zoom is available and no photo has been
        // taken or picked.
        if (zoomLayout.getVisibility() == View.GONE && isZoomSupported() && imagePath == null) {
            showViewAnimated(IdIds.camera_media_zoom_layout, true);
        }

        return true;
    }


    /**
     * Decodes off the UI thread into previewBitmap; up to LOLLIPOP the scaled loader gets 6,
     * LOLLIPOP_MR1 gets 4, and M and later use the sampled loader.
     */
    private void loadScaledBitmap(final String path, final int size) {
        AsyncTask<Void, Void, Void> loadBitmapTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

                    previewBitmap = SdcardImages.loadScaledImage(path, size, size, 6);

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    previewBitmap = SdcardImages.loadScaledImage(path, size, size, 4);

                } else {
                    previewBitmap = SdcardImages.loadSampledImage(path, size, size);
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (previewBitmap != null) {
                    galleryPreview.setVisibility(View.VISIBLE);
                    galleryPreview.setImageBitmap(previewBitmap);
                }
                // The icon switches to upload even when decoding gave no bitmap, since imagePath
                // is already set.
                sendButton.setImageResource(DrawableIds.btn_upload_media);
            }
        };

        loadBitmapTask.execute();

    }

    @Override
    public void onNegativeClick2(int id) {
        if (id == 36) {
            finish();
        } else if (id == 37) {
            finish();
        }
    }

    @Override
    public void onPositiveClick2(int id) {
        if (id == 36) {
            AppPreferences.saveDefaultBoolean(this, Manifest.permission.CAMERA, true);
            requestCameraPermission();
        } else if (id == 37) {
            openAppSettings(getPackageName());
            finish();
        }
    }

    /**
     * May arrive off the UI thread: imagePath is set at once, while all view work is posted to the
     * UI thread.
     */
    @Override
    public void onPhotoSaved(final String path) {
        imagePath = path;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the picture is saved, so the live preview is no longer needed
                FrameLayout previewContainer = (FrameLayout) findViewById(IdIds.camera_media_preview);
                previewContainer.setVisibility(View.GONE);

                if (cameraView != null) {
                    cameraView.stopPreview();
                }

                // Size 320 is passed to the loader, or 200 when the runtime reports under
                // 5,000,000 bytes of free heap.
                int size = 320;
                if (Runtime.getRuntime().freeMemory() < (5 * 1000 * 1000)) {
                    size = 200;
                }
                loadScaledBitmap(path, size);
                hideViewAnimated(IdIds.camera_media_btn_device_album, false);
                hideViewAnimated(IdIds.camera_media_btn_switch_angle, false);
                hideViewAnimated(IdIds.camera_media_zoom_layout, false);

            }
        });
    }

    @Override
    public void onUploadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // Clamping: over 100 shows 100, exactly 100 shows 95, 91 to 99 show 90, and
                    // anything up to 90 is unchanged; e.g. 97 shows 90.
                    int value = progress;
                    if (value > 100) {
                        value = 100;

                    } else if (value == 100) {
                        value = 95;

                    } else if (value > 90) {
                        value = 90;
                    }
                    progressBar.setProgress(value);
                }
            }
        });

    }

    /**
     * Called from the ready callback and returns null for null parameters; red-eye, auto and on
     * are passed as flash mode candidates and the result is stored in redEyeMode.
     */
    public Camera.Parameters adjustPreviewParameters(final Camera.Parameters parameters) {
        if (parameters == null) return null;
        redEyeMode = CameraUtils.findSupportedValue(parameters, Camera.Parameters.FLASH_MODE_RED_EYE, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON);


        if (isZoomSupported() && parameters.getMaxZoom() > 0) {
            zoomSeekBar.setVisibility(View.VISIBLE);
            // The bar's range is 0 to getMaxZoom, so each step is one camera zoom level passed to
            // zoomTo.
            zoomSeekBar.setMax(parameters.getMaxZoom());
            zoomSeekBar.setOnSeekBarChangeListener(zoomChangeListener);
        } else {
            zoomSeekBar.setEnabled(false);
            zoomSeekBar.setVisibility(View.GONE);
            hideViewAnimated(IdIds.camera_media_zoom_layout, false);
        }

        return parameters;
    }

}
