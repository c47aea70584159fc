/*
 * Shows a flash chat photo only while the user holds a finger on the screen, for at most the
 * chat's time to live. onCreate reads the chat from the DATA extra, fills the timer bar, covers
 * the screen with the blackout view and requests the photo through ImageLoader, whose callback
 * sets photoLoaded. Touch down starts a one-second-step CountDownTimer that lifts the blackout,
 * and lifting the finger cancels it and restores the blackout; remainingSeconds carries the unused
 * time between presses. The activity finishes when the time runs out and reports a close event.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cache.ImageLoader;
import app.cache.ImageLoadListener;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class FlashChatPhotoActivity extends BaseActivity implements ImageLoadListener, View.OnTouchListener {
    private ImageView photoView;
    private FlashChatModel chatModel;
    private ProgressBar timerBar;

    private CountDownTimer countDownTimer;
    private boolean timerRunning = false;
    private boolean photoLoaded = false;
    /**
     * Seconds left to show the photo, starting at the time to live; each timer tick takes one off,
     * so a later press resumes with what is left.
     */
    private int remainingSeconds;
    /**
     * Makes the tap_screen event fire once per viewer rather than once per tick.
     */
    private boolean tapReported = false;

    private void refreshOnResume() {
        String photoUrl = "/user/quick_chat/view?e=" + chatModel.getView();
        photoUrl = ConfigController.getInstance().getBaseUrl() + photoUrl;
        // Collapses the double slash that results when the base URL ends in a slash, so both base
        // forms give the same path.
        if (photoUrl.contains("//user/quick_chat/view?e=")) {
            photoUrl = photoUrl.replace("//user/quick_chat/view?e=", "/user/quick_chat/view?e=");
        }
        ImageLoader.getInstance().requestFile(photoUrl, this, true);
    }

    private void stopTimer() {
        // Also reached when no timer exists yet, such as a release before the photo has loaded,
        // hence the null check.
        if (countDownTimer != null) countDownTimer.cancel();
        timerRunning = false;
        showViewAnimated(IdIds.flashchat_view_blackout_screen, false);
    }

    private void startTimer(int countdown) {
        // Closes the viewer when no time is left, and does nothing when the photo has not been
        // shown yet, so the blackout never lifts over an empty view.
        if (countdown <= 0) {
            FlashChatPhotoActivity.this.sessionState.trackEvent("Read_Messages", "read_flashchat_message", "close");
            finish();
            return;
        }
        if (!photoLoaded) {
            return;
        }
        hideViewAnimated(IdIds.flashchat_view_blackout_screen, false);
        timerRunning = true;
        // countdown * 1000 gives the total in milliseconds, with a tick each second; e.g. 5
        // seconds left gives 5000 ms.
        countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                long seconds = 0;
                seconds = millisUntilFinished / 1000;
                // The first tick comes right at start with about countdown seconds left; lowering
                // it by one makes the bar drop at once. E.g. with 5 left, 5000 ms and 4999 ms both
                // give 4.
                if (seconds == countdown) {
                    seconds--;
                }
                remainingSeconds--;
                // The expression reduces to seconds, so the bar shows the whole seconds left
                // against the time-to-live maximum set in onCreate.
                timerBar.setProgress(countdown - (int) (countdown - seconds));
                if (!tapReported) {
                    tapReported = true;
                    FlashChatPhotoActivity.this.sessionState.trackEvent("Read_Messages", "read_flashchat_message", "tap_screen");
                }
            }

            @Override
            public void onFinish() {
                timerBar.setProgress(0);
                stopTimer();
                FlashChatPhotoActivity.this.sessionState.trackEvent("Read_Messages", "read_flashchat_message", "close");
                finish();
            }
        };
        countDownTimer.start();

    }

    @Override
    public void onFileObjectCached(final String photoPath) {
        dismissProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                bitmap = ImageLoader.getInstance().getBitmap(photoPath);
                // With no bitmap, photoLoaded stays false, so presses never lift the blackout.
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    photoLoaded = true;
                }
            }
        });
    }

    @Override
    public void onFileProgress(String photoUrl, int progress) {

    }

    @Override
    public void onFileObjectCacheError(String photoUrl, Exception ex) {
        // Only the spinner is removed; photoLoaded stays false and the blackout stays up, so a
        // failed load shows nothing.
        dismissProgress();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestNoTitleWindow();
        // Returns before touching the views or the intent when the base activity redirects to the
        // launcher.
        if (redirectToLauncherIfNotReady()) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.flashchat_photo);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.flashchat_photo_tap_text), 0);
        photoView = (ImageView) findViewById(IdIds.flashchat_view_photo);
        timerBar = (ProgressBar) findViewById(IdIds.flashchat_view_timer);
        LinearLayout tapAndHold = (LinearLayout) findViewById(IdIds.flashchat_view_tap_hold_layout);
        chatModel = (FlashChatModel) this.getIntent().getSerializableExtra("DATA");
        // The chat arrives serialized under DATA, as FlashChatFragment.openChat puts it there.
        remainingSeconds = (int) chatModel.getTimeToLive();

        tapAndHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerRunning == true) {
                    stopTimer();
                } else {
                    startTimer(remainingSeconds);
                }

            }
        });
        tapAndHold.setOnTouchListener(FlashChatPhotoActivity.this);
        int timeToLive = (int) chatModel.getTimeToLive();
        timerBar.setMax(timeToLive);
        timerBar.setProgress(timeToLive);
        showProgress(getString(StringIds.loading), true);
        // The blackout stays up until the photo has loaded and the user presses.
        showViewAnimated(IdIds.flashchat_view_blackout_screen, false);
        refreshOnResume();
        sessionState.trackScreen("flashchat_viewer");
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTimer(remainingSeconds);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTimer();
                break;
        }
        // Returning true consumes every event, so the up or cancel that follows a down also
        // reaches this method.
        return true;
    }
}
