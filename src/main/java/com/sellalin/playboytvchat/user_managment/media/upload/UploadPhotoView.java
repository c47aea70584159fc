/*
 * Lets the user take a photo or pick one from the gallery, previews it scaled to the screen, and
 * then uploads it or returns its path. onCreate reads the extras, wires the buttons and either
 * restores photoPath from saved state, starts the camera through takePhoto, or opens the gallery.
 * onActivityResult handles request 200 for the camera and 100 for the gallery; gallery picks are
 * copied into camera_shots when possible, then shrunk with reduceFileSize and decoded for the
 * preview. photoPath is the state shared by the buttons, saved across recreation, and checked by
 * onDestroy to delete the working copy.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.FilePathResolver;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;

public class UploadPhotoView extends BaseMediaView {

    /**
     * Display size read in onCreate, used as the decode bounds for the preview bitmap.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Current photo file, set from takePhoto, a gallery result or saved state; null until one of
     * these supplies it.
     */
    private String photoPath = null;
    /**
     * From the RETURNPATH extra: true makes the button return photoPath instead of uploading.
     */
    private boolean returnPath = false;
    private ImageView previewImage;
    private String analyticsAction = "";

    /**
     * Copies the file into the camera_shots folder under the same file name, so onDestroy's delete
     * touches the copy rather than the source. E.g. a pick at "/sdcard/DCIM/a.jpg" becomes the
     * camera_shots folder path plus "/a.jpg". Returns null if copyFile reports failure or anything
     * throws.
     */
    private String copyToCameraShots(String fullpath) {
        try {
            String[] pieces = fullpath.split("/");

            if (pieces.length > 0) {
                String fileName = pieces[pieces.length - 1];
                String destPath;

                File file = new File(fullpath);
                destPath = SdcardImages.getSdcardFile("/camera_shots/").getAbsolutePath() + "/" + fileName;
                File destFile = new File(destPath);
                String dest = "destination " + destPath;

                if (copyFile(file, destFile)) {
                    return destPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode;

        System.gc();

        switch (requestCode) {
            // Camera result. The path comes from photoPath, not from the intent data.
            case 200:
                if (resultCode != RESULT_OK) {
                    finish();
                    sessionState.trackEvent("Upload_Photos", "upload_photo", "user_cancelled");
                    return;
                }

                String oldPath = photoPath;

                // The camera file is shrunk, then decoded to fit the screen; if decoding yields
                // null the gallery is opened instead of finishing.
                reduceFileSize(oldPath);
                Bitmap image = decodeScaled(oldPath, screenWidth, screenHeight, true);
                if (image != null) {
                    previewImage.setImageBitmap(image);
                } else {
                    pickFromGallery();
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // Gallery result: the Uri is resolved to a file path before any copying.
                    Uri uri = data.getData();
                    String path = FilePathResolver.resolvePath(this, uri);
                    // An unresolvable Uri shows a toast but keeps the activity open with the
                    // previous photoPath.
                    if (path == null) {
                        Toast.makeText(UploadPhotoView.this, getResources().getText(StringIds.corrupt_image), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // If copying fails the original path is used, and onDestroy's camera_shots
                    // check then leaves that file alone.
                    String newPath = copyToCameraShots(path);
                    if (newPath != null) {
                        path = newPath;
                    }
                    reduceFileSize(path);
                    photoPath = path;

                    String pathLog = "path " + path;

                    Bitmap loadedImage = decodeScaled(path, screenWidth, screenHeight, true);
                    previewImage.setImageBitmap(loadedImage);
                } else {
                    finish();
                    sessionState.trackEvent("Upload_Photos", "upload_photo", "user_cancelled");
                    return;
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNoTitleWindow();

        if (redirectToLauncherIfNotReady()) {
            return;
        }

        setContentView(LayoutIds.photo_camera);
        hideViewAnimated(IdIds.header_ic_drawer, false);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);
        previewImage = (ImageView) findViewById(IdIds.preview);
        previewImage.setDrawingCacheEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        Bundle extras = getIntent().getExtras();
        boolean camera = extras.getBoolean("LAUNCHCAMERA");

        // Registration mode swaps the main button for a skip, done and change bar further down.
        boolean fromRegistration = extras.getBoolean("EXTRAS_REGISTRATION");

        if (extras.containsKey("RETURNPATH")) {
            returnPath = extras.getBoolean("RETURNPATH");
        }

        analyticsAction = getIntent().getStringExtra("EXTRA_ANALYTICS_ACTION");
        if (analyticsAction == null)
            analyticsAction = "upload_photo";

        String analyticsLabel = getIntent().getStringExtra("EXTRA_ANALYTICS_LABEL");
        if (analyticsLabel == null)
            analyticsLabel = "from";

        Button done = (Button) findViewById(IdIds.upload_photo_button);
        // Upper-cases the button label; in return mode it is replaced with the done text right
        // after.
        done.setText(done.getText().toString().toUpperCase());
        AppUtils.applyTypeface(this, done, 1);
        // Upload mode uploads on click. Return mode hands back photoPath, which is still null if
        // no photo was chosen yet.
        if (returnPath == false) {
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (photoPath != null)
                        doUpload(photoPath);
                }
            });
        } else {
            done.setText(getString(StringIds.done));
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("PATH", photoPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        // Saved state takes priority, so a recreated activity keeps the earlier photo instead of
        // launching the camera or gallery again.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        } else if (camera) {
            photoPath = takePhoto();
        } else {
            pickFromGallery();
            sessionState.trackEvent("Upload_Photos", "upload_photo", "upload_from_device");
        }

        System.gc();

        sessionState.trackEvent("Upload_Photos", analyticsAction, analyticsLabel);
        sessionState.trackEvent("Upload_Photos", "upload_photo", "take_photo");

        if (fromRegistration) {
            setHeaderTitle(getString(StringIds.registration_upload_pic_title2));
            LinearLayout registrationLayout = (LinearLayout) findViewById(IdIds.registration_upload_pic_bar);
            registrationLayout.setVisibility(View.VISIBLE);
            // Registration mode hides the main button: skip returns RESULT_CANCELED, done uploads
            // photoPath if one exists, and change returns result code 1000 for the caller to act
            // on.
            done.setVisibility(View.GONE);

            LinearLayout btnChangePic = (LinearLayout) findViewById(IdIds.btn_change_pic);
            LinearLayout btnDone = (LinearLayout) findViewById(IdIds.btn_done);
            LinearLayout btnSkip = (LinearLayout) findViewById(IdIds.btn_skip);

            btnSkip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            btnDone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (photoPath != null)
                        doUpload(photoPath);

                    sessionState.trackEvent("Create_Account", "upload_photo_from_device", "from_join");
                }
            });
            btnChangePic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    setResult(1000);
                    finish();

                    sessionState.trackEvent("Create_Account", "upload_photo", "change");
                }
            });
        }

        sessionState.trackScreen("photo_capture");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving photoPath lets the next instance pick it up in onCreate after a configuration
        // change.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In return mode the caller holds the path, so the copy is kept. A restart for a
        // configuration change keeps it too, as the new instance takes the saved path. Otherwise
        // only files inside camera_shots are deleted, never the user's original.
        if (returnPath == false && !isChangingConfigurations()) {
            if (photoPath != null && photoPath.contains("/camera_shots/")) {
                File visualPhoto = new File(photoPath);
                visualPhoto.delete();
            }
        }
        System.gc();
    }

}
