/*
 * Lets the user record a new audio clip or pick an existing one, then either uploads it or hands
 * its location back to the caller. onCreate reads the extras and launches the sound recorder
 * (request 1) or a content picker (request 2). onActivityResult stores the returned Uri in
 * selectedUri and, unless returnPath is set, shows a confirm dialog whose button opens a stream
 * and calls uploadAudio. When the recorder comes back without RESULT_OK on a Samsung device,
 * refreshOnResume looks up the newest MediaStore audio entry and, if it is recent, its filePath is
 * used instead. In return mode the activity finishes with a PATH extra holding the Uri as a
 * string.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UploadAudioView extends BaseActivity {

    /**
     * Uri of the chosen clip, set in onActivityResult and read by the content-Uri dialog's button
     * and for the PATH extra.
     */
    private Uri selectedUri = null;
    /**
     * Set when recordAudio cannot start the recorder; onActivityResult checks it so a non-OK
     * result for request 1 returns before the Samsung fallback.
     */
    private boolean recorderNotFound = false;
    /**
     * Filesystem path of the newest MediaStore audio row, filled by refreshOnResume and opened by
     * showFileUploadDialog.
     */
    private String filePath = null;
    private long dateAdded = 0;
    /**
     * From the RETURNPATH extra: true returns the Uri to the caller instead of uploading.
     */
    private boolean returnPath = false;
    private String analyticsAction = "";

    /**
     * Confirm dialog for the Samsung fallback. The fileName argument is only shown as the message;
     * the upload button opens the file at filePath. Cancelling the dialog finishes the activity.
     */
    private void showFileUploadDialog(String fileName) {
        AlertDialog dialog = new AlertDialog.Builder(UploadAudioView.this).create();
        dialog.setMessage(fileName);
        dialog.setButton2(getResources().getText(StringIds.upload_audio), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputStream is;
                try {
                    File file = new File(filePath);
                    is = new FileInputStream(file);
                    // finishOnSuccess is true, so the activity closes with RESULT_OK once the
                    // request reports status 1.
                    uploadAudio(is, filePath, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A missing file shows the upload error toast and closes the activity.
                    showToast(getString(StringIds.error_uploading_audio), Toast.LENGTH_LONG);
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

    // Reads the newest audio entry and checks whether it was added within the last minute
    private boolean refreshOnResume() {
        Cursor cursor = null;
        try {

            // Rows are sorted ascending by _ID, so moveToLast below lands on the entry with the
            // highest id.
            cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Media._ID);

            cursor.moveToLast();

            filePath = cursor.getString(1);

            dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
            // DATE_ADDED is in seconds; multiplying by 1000 makes it comparable with
            // currentTimeMillis, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
            dateAdded = dateAdded * 1000;

            String date = "date " + dateAdded;

            // An entry added 45 s ago gives a difference of 45,000 ms and returns true; one added
            // 2 min ago gives 120,000 ms and falls through to false.
            if (System.currentTimeMillis() - dateAdded < 60000) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Asks any app offering audio content through ACTION_GET_CONTENT; its result arrives in
     * onActivityResult as request code 2. A failure to start is only logged, leaving the activity
     * open.
     */
    private void pickAudioFile() {
        try {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system sound recorder for request code 1. If no app handles the intent,
     * recorderNotFound is set and a toast shown; the start_recording event is tracked either way.
     */
    private void recordAudio() {
        try {
            Intent audioIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
            startActivityForResult(audioIntent, 1);
        } catch (Exception e) {
            recorderNotFound = true;
            showToast(getString(StringIds.audio_app_not_found), Toast.LENGTH_LONG);
        }
        sessionState.trackEvent("Upload_Audio", "record_audio", "start_recording");
    }

    /**
     * Confirm dialog for a Uri from the recorder or the picker. Cancelling finishes the activity.
     */
    private void showContentUriDialog(String fullPath) {
        AlertDialog dialog = new AlertDialog.Builder(UploadAudioView.this).create();
        dialog.setMessage("");
        dialog.setButton2(getResources().getText(StringIds.upload_audio), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    InputStream is;
                    // The path is resolved again here and serves only as the upload's file name
                    // and extension source; the bytes come from the Uri through the
                    // ContentResolver.
                    String fullPath = getPathFromUri(selectedUri);
                    is = getContentResolver().openInputStream(selectedUri);
                    uploadAudio(is, fullPath, true);
                } catch (FileNotFoundException e) {
                    // A Uri that cannot be opened shows the upload error toast and closes the
                    // activity.
                    showToast(getString(StringIds.error_uploading_audio), Toast.LENGTH_LONG);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri audioUri = data.getData();
                    selectedUri = audioUri;

                    // Upload mode needs a file path; if getPathFromUri returns null no dialog
                    // appears and the activity stays open.
                    if (returnPath == false) {
                        String fullPath = getPathFromUri(audioUri);
                        if (fullPath != null) {
                            showContentUriDialog(fullPath);

                            sessionState.trackEvent("Upload_Audio", "record_audio", "stop_recording");
                            sessionState.trackEvent("Upload_Audio", "record_audio", "confirm_upload");
                        }
                    } else {
                        // Return mode hands the Uri string back under PATH and closes without
                        // uploading.
                        Intent result = new Intent();
                        result.putExtra("PATH", selectedUri.toString());
                        setResult(RESULT_OK, result);
                        finish();

                        sessionState.trackEvent("Upload_Audio", "record_audio", "stop_recording");
                        sessionState.trackEvent("Upload_Audio", "record_audio", "confirm_upload");
                    }
                }
            } else {
                // The recorder never started, so there is no recording to recover.
                if (recorderNotFound) {
                    return;
                }

                String systemVersion = Build.VERSION.RELEASE;

                // A null release string, or one containing "1.5", stops here without finishing the
                // activity.
                if (systemVersion == null || systemVersion.contains("1.5")) {
                    return;
                }
                String manufacturer = "";
                try {
                    // If reading the manufacturer throws, it stays the empty string, which is not
                    // a Samsung match and so finishes below.
                    manufacturer = android.os.Build.MANUFACTURER;
                    manufacturer = manufacturer.toLowerCase();
                } catch (Exception e) {
                }
                // On Samsung devices fall back to the most recent recording
                if (!(manufacturer.equals("samsung") || manufacturer.contains("samsung"))) {
                    finish();
                    return;
                }

                // The newest MediaStore audio counts as the recording only if it was added within
                // the last minute. filePath is a plain path, so the PATH extra carries that path
                // string.
                if (refreshOnResume() == true) {
                    selectedUri = Uri.parse(filePath);
                    if (returnPath == false) {
                        showFileUploadDialog(filePath);
                    } else {
                        Intent result = new Intent();
                        result.putExtra("PATH", selectedUri.toString());
                        setResult(RESULT_OK, result);
                        finish();
                    }
                } else {
                    finish();
                    return;
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                selectedUri = data.getData();

                if (returnPath == false) {
                    String fullPath = getPathFromUri(selectedUri);
                    if (fullPath != null) {
                        String path = "" + fullPath;
                        showContentUriDialog(fullPath);
                    }
                } else {
                    Intent result = new Intent();
                    result.putExtra("PATH", selectedUri.toString());
                    setResult(RESULT_OK, result);
                    finish();
                }
            } else {
                // A cancelled or failed pick closes the activity.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToLauncherIfNotReady()) {
            return;
        }

        requestNoTitleWindow();
        setContentView(LayoutIds.audio_record);
        hideViewAnimated(IdIds.header_ic_drawer, false);

        TextView textView;
        textView = (TextView) findViewById(IdIds.header_title);
        AppUtils.applyTypeface(this, textView, 1);

        Bundle extras = getIntent().getExtras();

        returnPath = false;
        // getExtras is dereferenced directly, so the starting Intent must carry extras.
        if (extras.containsKey("RETURNPATH")) {
            returnPath = extras.getBoolean("RETURNPATH");
        }

        // A missing LAUNCHRECORDER reads as false, which opens the picker.
        boolean recording = extras.getBoolean("LAUNCHRECORDER");
        if (recording) {
            recordAudio();
        } else {
            pickAudioFile();
        }

        // Missing analytics extras fall back to upload_audio and from.
        analyticsAction = getIntent().getStringExtra("EXTRA_ANALYTICS_ACTION");
        if (analyticsAction == null)
            analyticsAction = "upload_audio";

        String analyticsLabel = getIntent().getStringExtra("EXTRA_ANALYTICS_LABEL");
        if (analyticsLabel == null)
            analyticsLabel = "from";

        sessionState.trackEvent("Upload_Audio", analyticsAction, analyticsLabel);
        sessionState.trackScreen("audio_recorder");
    }

    /**
     * Chooses the MIME type from the last dot-separated piece of filePath, then sends the stream
     * under the field name audio. "clip.mp4" gives audio/mp4, "clip.avi" gives audio/avi, while
     * "clip.m4a" or a path with no dot keeps the default audio/3gpp.
     */
    protected void uploadAudio(InputStream is, String filePath, final boolean finishOnSuccess) {
        final String[] pieces = filePath.split("\\.");

        String ext = "audio/3gpp";
        if (pieces.length > 0) {
            String extension = pieces[pieces.length - 1];
            if (extension.equalsIgnoreCase("mp4"))
                ext = "audio/mp4";
            else if (extension.equalsIgnoreCase("3gp"))
                ext = "audio/3gpp";
            else if (extension.equalsIgnoreCase("avi"))
                ext = "audio/avi";
        }

        // Large screens post to edit_profile/audio/ with a SimpleRequest; others post to
        // mypage/edit/audio with a ServerRequest that also gets addDefaultHandler.
        if (BaseActivity.isLargeScreen(this)) {
            SimpleRequest request = new SimpleRequest(this) {
                @Override
                protected void notifyStatus(int status) {
                    // Status 1 counts as success; only then, and only with finishOnSuccess, does
                    // the activity return RESULT_OK and close.
                    if (status == 1) {
                        if (finishOnSuccess) {
                            UploadAudioView.this.setResult(RESULT_OK);
                            UploadAudioView.this.finish();
                            UploadAudioView.this.sessionState.trackEvent("Upload_Audio", "record_audio", "successful");
                        }
                    } else {
                        UploadAudioView.this.sessionState.trackEvent("Upload_Audio", "record_audio", "successful");
                    }
                }
            };
            request.setFullUrl("edit_profile/audio/");
            request.setProgressResource(StringIds.uploading_audio);
            request.setErrorResource(StringIds.error_uploading_audio);
            // Progress, error and success text resources are set before upload and execute.
            request.setToastResource(StringIds.audio_uploaded);
            request.upload(is, "audio", filePath, ext);
            request.execute();
        } else {
            ServerRequest request = new ServerRequest(this) {
                @Override
                protected void notifyStatus(int status) {
                    if (status == 1) {
                        if (finishOnSuccess) {
                            UploadAudioView.this.setResult(RESULT_OK);
                            UploadAudioView.this.finish();
                            UploadAudioView.this.sessionState.trackEvent("Upload_Audio", "record_audio", "successful");
                        }
                    } else {
                        UploadAudioView.this.sessionState.trackEvent("Upload_Audio", "record_audio", "successful");
                    }
                }
            };
            request.addDefaultHandler();
            request.setFullUrl("mypage/edit/audio");
            request.setProgressResource(StringIds.uploading_audio);
            request.setErrorResource(StringIds.error_uploading_audio);
            request.setToastResource(StringIds.audio_uploaded);
            request.upload(is, "audio", filePath, ext);
            request.execute();
        }
    }

    /**
     * Returns the DATA column of the first row. managedQuery ties the cursor to this activity's
     * lifecycle. A null cursor, a missing column or an empty result returns null.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.Audio.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }
}
