/*
 * Lets the user record a video or pick one, then either uploads it with a progress dialog or
 * returns its Uri. onCreate passes this activity to AppConfigHolder, reads the extras and launches
 * the camera (request 1) or a picker (request 2). onActivityResult handles both results alike,
 * storing selectedUri and either showing a confirm dialog or finishing with a PATH extra. The
 * confirm button checks the file size against MAX_VIDEO_SIZE and hands a ContentResolver stream to
 * uploadVideo2; the upload callbacks post their dialog and progress work to the UI thread.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.config.model.ConfigModel;

import com.sellalin.playboytvchat.utils.AppConfigHolder;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.FilePathResolver;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.StyleIds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UploadVideoView extends BaseVideoView implements ConfigModel {

    private Uri selectedUri = null;
    /**
     * Created by showProgressDialog together with progressBar; progressBar stays null until then,
     * which onUploadProgress guards against.
     */
    private Dialog uploadProgressDialog;
    private ProgressBar progressBar;
    private boolean returnPath = false;
    private String analyticsAction = "";

    /**
     * Starts the camera for request code 1. No capture app shows a toast and finishes; any other
     * failure is logged and finishes.
     */
    private void recordVideo() {
        sessionState.trackEvent("Upload_Video", "upload_video", "start_recording");
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            showToast(getString(StringIds.camera_support_not_available), Toast.LENGTH_LONG);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Opens a video picker for request code 2, with the same failure handling as recordVideo.
     */
    private void pickVideoFile() {
        sessionState.trackEvent("Upload_Video", "upload_video", "upload_from_device");
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            showToast(getString(StringIds.camera_support_not_available), Toast.LENGTH_LONG);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void showProgressDialog() {
        uploadProgressDialog = new Dialog(UploadVideoView.this, StyleIds.Theme_CustomDialogTheme);
        uploadProgressDialog.setContentView(LayoutIds.upload_progress);
        progressBar = (ProgressBar) uploadProgressDialog.findViewById(IdIds.upload_progress_bar);
        // The bar runs from 0 to 100 and starts empty for each upload.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        uploadProgressDialog.show();
    }

    @Override
    protected void onUploadStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    @Override
    public void onUploadProgress(final int progress) {
        final String message = "onUploadProgress " + progress;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    int value = progress;
                    // Clamps the shown value: over 100 shows 100, exactly 100 shows 95, 91 to 99
                    // show 90, and 90 or less passes through. So a report of 95 shows 90 and a
                    // report of 100 holds the bar at 95.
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
     * The fileName argument is only displayed; the upload path is resolved again from selectedUri.
     * Cancelling the dialog finishes the activity.
     */
    private void showUploadConfirmDialog(String fileName) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setMessage(fileName);

        dialog.setButton2(getResources().getText(StringIds.upload_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputStream is;
                try {
                    String fullPath = FilePathResolver.resolvePath(UploadVideoView.this, selectedUri);
                    if (fullPath == null) {
                        // A null path is turned into FileNotFoundException so it shares the
                        // corrupt-video toast and finish.
                        throw new FileNotFoundException();
                    }

                    File f = new File(fullPath);
                    // Size is checked on the resolved file, while the upload reads the Uri through
                    // the ContentResolver.
                    if (f.length() > MAX_VIDEO_SIZE) {
                        Toast.makeText(UploadVideoView.this, getResources().getString(StringIds.video_too_large), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        is = getContentResolver().openInputStream(selectedUri);
                        uploadVideo2(is, fullPath, true);

                        // Tracked as soon as uploadVideo2 returns.
                        sessionState.trackEvent("video_capture", "upload_video", "successful");
                    }
                } catch (FileNotFoundException fileNotFound) {
                    showToast(getString(StringIds.corrupt_video), Toast.LENGTH_LONG);
                    finish();
                }

                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onUploadSucceeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only if showProgressDialog created it.
                if (uploadProgressDialog != null)
                    uploadProgressDialog.dismiss();
                showToast(getString(StringIds.video_uploaded), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both requests share this handling, so stop_recording is tracked for picks as well as
        // recordings.
        if (requestCode == 1 || requestCode == 2) {
            sessionState.trackEvent("Upload_Video", "upload_video", "stop_recording");

            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedUri = data.getData();
                if (selectedUri != null) {
                    // The resolved name may be null; it is only shown in the dialog, which
                    // resolves the path again.
                    String filename = FilePathResolver.resolvePath(this, selectedUri);

                    String message = "filename: " + filename;

                    sessionState.trackEvent("Upload_Video", "upload_video", "confirm_upload");

                    if (returnPath == false) {
                        showUploadConfirmDialog(filename);
                    } else {
                        Intent result = new Intent();
                        result.putExtra("PATH", selectedUri.toString());
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                } else {
                    // An OK result without a Uri shows a toast but keeps the activity open.
                    showToast(getString(StringIds.corrupt_video), Toast.LENGTH_LONG);
                }
            } else {
                // A cancelled or failed result closes the activity.
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The cancel event is tracked after the default back handling has run.
        sessionState.trackEvent("Upload_Video", "upload_video", "user_cancelled");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNoTitleWindow();

        if (redirectToLauncherIfNotReady()) {
            return;
        }

        setContentView(LayoutIds.audio_record);

        // This activity implements ConfigModel and registers itself with AppConfigHolder before a
        // recording or pick starts.
        AppConfigHolder.getInstance().setConfig(this);

        hideViewAnimated(IdIds.header_ic_drawer, false);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);

        // getExtras is dereferenced directly, so the starting Intent must carry extras; a missing
        // LAUNCHCAMERA opens the picker.
        Bundle extras = getIntent().getExtras();

        boolean camera = extras.getBoolean("LAUNCHCAMERA");

        analyticsAction = getIntent().getStringExtra("EXTRA_ANALYTICS_ACTION");
        if (analyticsAction == null)
            analyticsAction = "upload_video";

        String analyticsLabel = getIntent().getStringExtra("EXTRA_ANALYTICS_LABEL");
        if (analyticsLabel == null)
            analyticsLabel = "from";

        returnPath = false;
        if (extras.containsKey("RETURNPATH")) {
            returnPath = extras.getBoolean("RETURNPATH");
        }

        // The camera or picker is launched before the analytics events below are tracked.
        if (camera) {
            recordVideo();
        } else {
            pickVideoFile();
        }

        sessionState.trackEvent("Upload_Video", analyticsAction, analyticsLabel);
        sessionState.trackScreen("video_capture");
    }

}
