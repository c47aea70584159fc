/*
 * Runs one OpenTok video call on this screen, as caller or callee depending on the "BOOLEAN"
 * intent extra. The caller sends a call request and starts a 60-second ring timeout. The callee
 * sees accept and decline buttons while a looping ringtone and vibration play. Session events
 * reach callListener, which is registered in onCreate: onAnswerVideoCall(true) creates and
 * publishes the local camera, the first remote stream is subscribed, and the subscriber callback
 * lays out the remote video and calls onCallConnected. isRinging, the publisher, the subscriber
 * and the two timers are shared by the listeners, the back key and onDestroy. onDestroy tears
 * everything down and marks the user available again.
 */
package com.sellalin.playboytvchat.opentok;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.OpenTokModel;
import com.sellalin.playboytvchat.model.RateVideoChatModel;
import com.sellalin.playboytvchat.model.UserCachePhotoModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.CircleImageView;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.video_chat.RateVideoChatActivity;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.R;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

public class VideoCallActivity extends BaseActivity implements ImageLoadListener {

    private CircleImageView calledUserImage;
    private CircleImageView callerImage;
    private RelativeLayout publisherContainer;
    private RelativeLayout subscriberContainer;
    /**
     * Local camera stream, created once by the first onAnswerVideoCall(true) and destroyed in
     * onDestroy; every control listener checks it for null because it does not exist before the
     * call is answered.
     */
    private Publisher publisher;
    /**
     * The one remote stream shown at a time; null until addSessionStream subscribes, and cleared
     * by removeSubscriber when its stream goes away.
     */
    private Subscriber subscriber;
    private ProgressBar loadingSpinner;

    private ImageView switchCameraButton;
    private ImageView micButton;
    private ImageView videoButton;
    private ImageView soundButton;

    private TextView callTimerText;
    private LinearLayout callingLayout;

    /**
     * Ring timeout for an unanswered outgoing call, started by startRingTimeout; it is cancelled
     * on connect, on a session error, on hideProgress and in onDestroy.
     */
    private CountDownTimer callTimeoutTimer;
    /**
     * Caller-only countdown that ends a connected call when the session's expiry runs out.
     */
    private CountDownTimer callExpiryTimer;
    private Handler handler = new Handler();
    private boolean isDestroying = false;

    private com.sellalin.playboytvchat.model.UserModel calledUser;
    private com.sellalin.playboytvchat.opentok.OpenTokUser caller;
    private RateVideoChatModel rateVideoChatModel;

    private String photoUrl = null;
    private boolean isCaller = false;
    /**
     * True while an outgoing call waits for an answer or an incoming call waits for accept or
     * decline. The end-call button and the back key choose their action from this flag together
     * with isCaller.
     */
    private boolean isRinging = false;

    private LinearLayout bottomControls;
    private ImageView acceptButton;
    private ImageView declineButton;
    private ImageView endCallButton;

    private DataModel dataModel = null;
    private MediaPlayer mediaPlayer;
    private UserCachePhotoModel photoCacheModel;
    /**
     * Stays 0 until onCallConnected, so onDestroy can tell whether a call ever connected and how
     * long it lasted.
     */
    private long callStartTime = 0L;

    /**
     * Despite its name, this is called once, at the end of onCreate, after isCaller is set. It
     * wires every button and hides the caller's end-call button for its first second.
     */
    private void refreshOnResume() {

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publisher != null) {
                    publisher.setPublishAudio(!publisher.getPublishAudio());
                    // The icon is set after the toggle, from the new state: while audio is being
                    // published the mute icon is shown, so the icon names the action the next tap
                    // performs.
                    if (publisher.getPublishAudio()) {
                        micButton.setImageResource(R.drawable.btn_mute_mic);
                    } else {
                        micButton.setImageResource(R.drawable.btn_unmute_mic);
                    }
                }
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publisher != null) {
                    publisher.swapCamera();
                }
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles whether remote audio is received; this does nothing until a remote
                // stream has been subscribed.
                if (subscriber != null) {
                    subscriber.setSubscribeToAudio(!subscriber.getSubscribeToAudio());
                    if (subscriber.getSubscribeToAudio()) {
                        soundButton.setImageResource(R.drawable.btn_mute);
                    } else {
                        soundButton.setImageResource(R.drawable.btn_unmute);
                    }
                }
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publisher != null) {
                    publisher.setPublishVideo(!publisher.getPublishVideo());
                    if (publisher.getPublishVideo()) {
                        videoButton.setImageResource(R.drawable.btn_hide_video);
                    } else {
                        videoButton.setImageResource(R.drawable.btn_show_video);
                    }
                }
            }
        });


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting tells the session layer first and then switches the UI locally;
                // publishing the camera happens later, when onConnectionAdded or
                // onSessionConnected calls onAnswerVideoCall(true).
                openTokManager.acceptCall();

                // Clearing isRinging makes the end-call button and the back key treat the call as
                // live, so they finish without sending a rejection signal.
                isRinging = false;
                acceptButton.setVisibility(View.GONE);
                declineButton.setVisibility(View.GONE);
                endCallButton.setVisibility(View.VISIBLE);
                stopRingtone();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);

            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining goes through onAnswerVideoCall(false), which stops the ringtone, sends
                // RejectingVideoCall and finishes.
                onAnswerVideoCall(false);
            }
        });

        if (isCaller) {
            // Show the end call button only after a short delay
            endCallButton.setVisibility(View.GONE);
            // onKeyDown checks this button's visibility, so during this first 1000 ms the back key
            // is consumed without ending a ringing outgoing call.
            endCallButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endCallButton.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }

        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = "EndCall: isCaller: " + isCaller + ", isRinging: " + isRinging;

                // Only an outgoing attempt that was never answered needs the CallAttemptEnded
                // signal. In every case finish() leads to onDestroy, which disconnects the session
                // and cancels the timers.
                if (isCaller && isRinging) {
                    // Need to send a message to the host device saying the call attempt ended.
                    OpenTokSessionManager2.getInstance().sendSignal("CallAttemptEnded", OpenTokSessionManager2.getInstance().getPendingCallTarget());
                }

                finish();
            }
        });
    }

    /**
     * Marks the call as ringing and gives the callee 60,000 ms to answer, with 1000 ms ticks that
     * do nothing. If the countdown expires, it clears ringing, shows a toast, signals the pending
     * call target and closes the screen.
     */
    private void startRingTimeout() {
        isRinging = true;

        // Timeout in 60 seconds
        callTimeoutTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isRinging = false;
                // 1 is the value of Toast.LENGTH_LONG.
                showToast("Call not answered", 1);

                OpenTokSessionManager2.getInstance().sendSignal("CallAttemptEnded", OpenTokSessionManager2.getInstance().getPendingCallTarget());
                finish();
            }
        };

        callTimeoutTimer.start();
    }

    /**
     * Runs when the remote subscriber has connected. It stamps the start time used by onDestroy,
     * stops the ring timeout, and counts and saves one more video chat in the rating model. For
     * the caller it then starts the expiry countdown.
     */
    private void onCallConnected() {
        callStartTime = System.currentTimeMillis();

        isRinging = false;
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }

        rateVideoChatModel.addVideoChat();
        saveRateVideoChatModel(this, rateVideoChatModel);

        if (isCaller) {

            Long expiresInSeconds = ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel().getExpiresInSeconds();

            String s = "expires in: " + expiresInSeconds;

            // A missing or zero expiry falls back to 1800 seconds, so the countdown runs for
            // 1,800,000 ms, which is 30 minutes.
            if (expiresInSeconds == null || expiresInSeconds == 0) {
                expiresInSeconds = 1800L;
            }

            // Cancelling any earlier countdown keeps a repeated connect callback from leaving two
            // timers that could each finish the activity.
            if (callExpiryTimer != null) {
                callExpiryTimer.cancel();
            }
            callExpiryTimer = new CountDownTimer(expiresInSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Example: millisUntilFinished 125,400 gives 125 seconds, so secondsValue is
                    // 125 % 60 = 5 and minutesValue is 2, shown as "02:05". Minutes wrap at 60, so
                    // 3,725,000 ms reads "02:05" as well.
                    final int secondsValue = (int) (millisUntilFinished / 1000) % 60;
                    final int minutesValue = (int) ((millisUntilFinished / (1000 * 60)) % 60);

                    String timeStr = padTwoDigits(minutesValue) + ":" + padTwoDigits(secondsValue);
                    callTimerText.setText(timeStr);

                    // Show the timer once only one minute is left
                    if (minutesValue == 1 && secondsValue == 0) {
                        callTimerText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    // When time is up, finish() ends the call through onDestroy, which disconnects
                    // the session.
                    callTimerText.setText("00:00");
                    finish();
                }
            };

            callExpiryTimer.start();
        }

    }

    /**
     * Receives session, stream and user events from openTokManager once onCreate registers it with
     * setView. Some callbacks post to the UI thread before showing dialogs.
     */
    private OpenTokView callListener = new OpenTokView() {

        @Override
        public void addSessionStream(Session session, Stream stream) {

            // Each stream is kept in the shared list so removeSubscriber can switch to another
            // one; only the first stream gets a subscriber here.
            OpenTokSessionManager.getInstance().addStream(stream);

            if (subscriber == null) {
                VideoCallActivity.this.addSubscriber(stream);
            }
        }

        @Override
        public void removeSessionStream(Session session, Stream stream) {
            // Any stream leaving the session ends this screen, even after the subscriber has been
            // switched to another stream.
            if (subscriber != null) {
                removeSubscriber(stream);
            }
            finish();
        }

        @Override
        public void removePublisherStream(PublisherKit kit, Stream stream) {

        }

        @Override
        public void addPublisherStream(PublisherKit kit, Stream stream) {

            // removeSubscriber drops the subscriber only when it is bound to this same stream, so
            // the local publisher's own stream is never shown as the remote video.
            if (subscriber != null) {
                removeSubscriber(stream);
            }
        }

        @Override
        public void addSubscriber(SubscriberKit kit) {
            // The parameter is not used: layoutSubscriber places this.subscriber full screen, and
            // the call then counts as connected.
            loadingSpinner.setVisibility(View.GONE);

            layoutSubscriber(subscriber);

            onCallConnected();
        }

        @Override
        public void startCall(OpenTokUser userModel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dialog id 31 is not handled in onPositiveClick or onNegativeClick, so
                    // closing it leaves the activity open.
                    showTwoButtonDialog(31, getString(R.string.error), getString(R.string.error_connecting), getString(R.string.close), null);
                }
            });
        }

        @Override
        public void endCall(OpenTokUser userModel) {

            // Every endCall event posts a missed-call notification for that user before closing
            // the screen.
            showMissedCallNotification(userModel);
            finish();
        }

        @Override
        public void acceptCall(OpenTokUser userModel) {
            // While the caller is still ringing, an acceptCall event whose profile name matches
            // the called user (ignoring case) is shown as "User is Busy", and the screen closes.
            if (isCaller && isRinging) {
                if (calledUser != null && userModel.getProfileName() != null && calledUser.getProfileName().equalsIgnoreCase(userModel.getProfileName())) {
                    showToast("User is Busy", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        }

        @Override
        public void updateOpenTokModel(OpenTokModel openTokModel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors flagged as authorization errors show no dialog here; all other errors
                    // show their message with dialog id 31.
                    if (!openTokModel.getErrorModel().hasAuthorizationError()) {
                        showTwoButtonDialog(31, getString(R.string.error), openTokModel.getErrorModel().getErrorMessage() + "", getString(R.string.close), null);
                    }
                }
            });
        }

        @Override
        public void showOpenTokModel(OpenTokModel openTokModel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!openTokModel.getErrorModel().hasAuthorizationError()) {
                        showTwoButtonDialog(31, getString(R.string.error), openTokModel.getErrorModel().getErrorMessage() + "", getString(R.string.close), null);
                    }
                }
            });
        }

        @Override
        public void showUserDetails(OpenTokUser userModel) {
            // Dialog id 32 finishes the activity from either button. calledUser is only
            // dereferenced after isCaller, which is the only branch where onCreate sets it.
            if (isCaller && userModel.getProfileName().equalsIgnoreCase(calledUser.getProfileName())) {
                showTwoButtonDialog(32, "Away", calledUser.getProfileName() + " is away. We have let him know you called", getString(R.string.close),
                        null);
            }
        }

        @Override
        public void showUserProfile(OpenTokUser userModel, boolean isAvailableForCall) {

            String updatedStateMsg = "";
            if (isCaller) {

                if (calledUser != null && userModel.getProfileName() != null && calledUser.getProfileName().equalsIgnoreCase(userModel.getProfileName())) {

                    updatedStateMsg = "onUserStatusUpdated: " + userModel.getProfileName() + " available? " + isAvailableForCall;
                    if (isAvailableForCall) {
                        updatedStateMsg = "My Called User just got online - update UI\n" + userModel.getProfileName();
                    } else {
                        userModel.getOnlineState();
                    }
                }

            }
        }

        @Override
        public void showSessionError() {
            // Stops ringing and the timeout but keeps the screen open, so the user leaves through
            // end-call or the back key.
            isRinging = false;

            if (callTimeoutTimer != null) {
                callTimeoutTimer.cancel();
            }
        }

        @Override
        public void onConnectionAdded(Session session, Connection connection) {
            // A new connection joining the session is treated as acceptance. Repeated calls create
            // and publish the camera only once, because onAnswerVideoCall checks publisher for
            // null.
            onAnswerVideoCall(true);
        }

        @Override
        public void onSessionConnected(Session session) {
            // Hides the receiver's progress bar before switching the UI to the answered state.
            hideViewAnimated(R.id.video_call_profile_receiver_progressbar, true);

            onAnswerVideoCall(true);

        }

        @Override
        public void onConnectionRemoved(Session session, Connection connection) {
            // Losing any connection ends the call screen.
            showToast("Disconnected", Toast.LENGTH_LONG);
            finish();
        }

        @Override
        public void showProgress() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTwoButtonDialog(31, getString(R.string.error), "Error connecting", getString(R.string.close), null);
                }
            });
        }

        @Override
        public void hideProgress() {
            // Besides stopping ringing, this callback closes the screen.
            isRinging = false;

            if (callTimeoutTimer != null) {
                callTimeoutTimer.cancel();
            }

            finish();
        }

        @Override
        public Activity getActivity() {
            return VideoCallActivity.this;
        }

        @Override
        public void showLoading() {}

        @Override
        public void hideLoading() {}

        @Override
        public void showUserStatus(OpenTokUser userModel, boolean isAvailableForCall) {
            String s = "WRONG: Incoming call alert: " + userModel.getProfileName();

            // Each user reported here receives a RejectingVideoCallBusy signal addressed by
            // profile name; the call on this screen is not affected.
            OpenTokSessionManager2.getInstance().sendSignal("RejectingVideoCallBusy", userModel.getProfileName());
        }
    };




    /**
     * Central answer path. With false it stops the ringtone, sends RejectingVideoCall under the
     * local user's profile name when one exists, and finishes. With true it hides the calling
     * views, shows the media controls, and builds, places and publishes the camera at low
     * resolution and 15 fps. It then swaps accept and decline for end-call.
     */
    private void onAnswerVideoCall(boolean accepted) {

        String s = "onAnswerVideoCall: " + accepted;

        stopRingtone();

        if (!accepted) {

            if (OpenTokSessionManager2.getInstance().getLocalUser() != null) {
               OpenTokSessionManager2.getInstance().sendSignal("RejectingVideoCall", OpenTokSessionManager2.getInstance().getLocalUser().getProfileName());
            }
            finish();
            return;
        } else{

            callingLayout.setVisibility(View.GONE);
            hideViewAnimated(R.id.video_call_profile_caller_profilename, false);

            micButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);

            if (publisher == null) {
                publisher = new Publisher(this, "publisher", Publisher.CameraCaptureResolution.LOW, Publisher.CameraCaptureFrameRate.FPS_15);
                publisher.setPublisherListener(OpenTokSessionManager.getInstance());

                // When the publisher starts on camera id 0, it is swapped to the other camera
                // before its view is placed.
                if (publisher.getCameraId() == 0) {
                    publisher.swapCamera();
                }

                layoutPublisher(publisher);

                // The publisher is sent to the session only when a session object exists.
                if (OpenTokSessionManager.getInstance().getSession() != null) {
                    OpenTokSessionManager.getInstance().getSession().publish(publisher);
                }
            }

        }

        loadingSpinner.setVisibility(View.GONE);

        if (accepted) {

            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            endCallButton.setVisibility(View.VISIBLE);

        }else{
            finish();
        }
    }

    /**
     * The caller sees the called user's photo and the callee sees the caller's. The bitmap is read
     * from the ImageLoader cache by the path reported in handleObjectCached.
     */
    private void showProfileImage(String profileImagePath) {
        if (isCaller) {
            Bitmap calledImageBitmap = ImageLoader.getInstance().getBitmap(profileImagePath);
            calledUserImage.setImageBitmap(calledImageBitmap);
        } else {
            Bitmap callerImageBitmap = ImageLoader.getInstance().getBitmap(profileImagePath);
            callerImage.setImageBitmap(callerImageBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestNoTitleWindow();
        Window window = getWindow();
        // These flags let the call screen show over the lock screen, turn the display on, keep it
        // on and dismiss the keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.video_call);
        // The listener is registered before the call request is sent or the ringing starts, so no
        // early session event is missed.
        openTokManager.setView(callListener);

        openTokManager.setPublisherEnabled(true);

        photoCacheModel = loadUserCachePhotoModel(this);
        rateVideoChatModel = loadRateVideoChatModel(this);

        calledUserImage = (CircleImageView) findViewById(R.id.video_call_profile_image);
        callerImage = (CircleImageView) findViewById(R.id.video_caller_profile_image);
        callTimerText = (TextView) findViewById(R.id.video_call_profile_calling_timer_text);

        publisherContainer = (RelativeLayout) findViewById(R.id.publisherview);
        subscriberContainer = (RelativeLayout) findViewById(R.id.subscriberview);
        loadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);
        bottomControls = (LinearLayout) findViewById(R.id.video_call_bottom_controls);

        publisherContainer.setVisibility(View.VISIBLE);
        subscriberContainer.setVisibility(View.VISIBLE);

        acceptButton = (ImageView) findViewById(R.id.video_call_receiver_accept_btn);
        declineButton = (ImageView) findViewById(R.id.video_call_receiver_decline_btn);
        endCallButton = (ImageView) findViewById(R.id.video_call_receiver_endcall_btn);

        switchCameraButton = (ImageView) findViewById(R.id.video_call_switch_camera);
        micButton = (ImageView) findViewById(R.id.video_call_mic_on_off);
        soundButton = (ImageView) findViewById(R.id.video_call_sound_on_off);
        videoButton = (ImageView) findViewById(R.id.video_call_video_on_off);

        callingLayout = (LinearLayout)findViewById(R.id.video_call_layout_calling);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final TextView calledUserText = (TextView) findViewById(R.id.video_call_profile_calling_profilename);
        final TextView callerUserText = (TextView) findViewById(R.id.video_call_profile_caller_profilename);
        final LinearLayout callerLayout = (LinearLayout) findViewById(R.id.video_call_profile_caller_layout);

        // A missing extra defaults to false, which opens the screen as the callee. "DATA" supplies
        // the photos path that loadCalledUserPhoto needs on the caller side.
        isCaller = getIntent().getBooleanExtra("BOOLEAN", false);
        dataModel = (DataModel) getIntent().getSerializableExtra("DATA");

        if (isCaller) {
            // The local user is initiating the call

            calledUser = (UserModel) getIntent().getSerializableExtra("USER");

            // The caller branch requires the "USER" extra, because its profile name is used for
            // the label and for the call request.
            calledUserText.setText(calledUser.getProfileName());

            loadCalledUserPhoto(calledUser);

            callingLayout.setVisibility(View.VISIBLE);

            // Send the call request
            OpenTokSessionManager2.getInstance().sendCallRequest(calledUser.getProfileName());

            // The timeout starts right after the request is sent, so the 60 seconds count from the
            // request.
            startRingTimeout();

        } else {
            // The local user is the callee - show the incoming call
            isRinging = true;
            // The callee branch requires the "EXTRAS_CALLER" extra, because its profile name and
            // id are read at once.
            caller = (OpenTokUser) getIntent().getSerializableExtra("EXTRAS_CALLER");
            callerLayout.setVisibility(View.VISIBLE);

            callerUserText.setVisibility(View.VISIBLE);
            String message = "Incoming call from " +caller.getProfileName();
            callerUserText.setText(message);

            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            endCallButton.setVisibility(View.GONE);

            // Start ringing
            startRingtone();

            // The caller's photo URL comes from the cached photo model by profile id. Only a
            // non-empty URL is loaded, and its bitmap arrives later through handleObjectCached.
            String photoUrl = photoCacheModel.getPhoto(caller.getProfileId());
            this.photoUrl = photoUrl;

            if (this.photoUrl != null && this.photoUrl.length() > 0) {
                ImageLoader.getInstance().load(this.photoUrl, this, true);
            }

        }

        // Wired last because the end-call setup reads isCaller, which is only known after the
        // intent extras are read.
        refreshOnResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isDestroying) {
            isDestroying = false;
        }

        // Teardown order: clear the caller flag, destroy the local camera, signal that this user
        // is available, disconnect and reset the session, cancel both timers, and stop the
        // ringtone.
        OpenTokSessionManager.getInstance().setCaller(false);

        if (publisher != null) {
            publisher.destroy();
        }

        OpenTokSessionManager2.getInstance().sendSignal("UpdateThisUserStatusAsAvailable", OpenTokSessionManager.getInstance().getUserName());

        if (OpenTokSessionManager.getInstance().getSession() != null) {

            OpenTokSessionManager.getInstance().getSession().disconnect();
            OpenTokSessionManager.getInstance().reset();
            OpenTokSessionManager.getInstance().logCaller(false);
        }

        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        if (callExpiryTimer != null) {
            callExpiryTimer.cancel();
        }
        stopRingtone();

        // Example: a call connected 90,000 ms before this point passes the 60,000 ms check, and
        // the rating screen opens if the model says it is time. A call that never connected has
        // callStartTime 0 and skips this.
        if (callStartTime > 0 && (System.currentTimeMillis() - callStartTime) > 60000) {
            // Offer the rating screen after calls longer than a minute
            if (rateVideoChatModel.isTimeToShow()) {
                openActivity(RateVideoChatActivity.class, null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back: a ringing callee rejects, a ringing caller ends the attempt once the end-call
        // button shows, and anything else just closes. Back is always consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String s = "onKeyBack: ringing: " + isRinging + ", isCaller: " + isCaller;
            if (isRinging && !isCaller) {
                onAnswerVideoCall(false);
            } else if (isCaller && isRinging) {
                if (endCallButton.getVisibility() == View.VISIBLE) {
                    // Need to send a message to the host device saying the call attempt ended.
                    OpenTokSessionManager2.getInstance().sendSignal("CallAttemptEnded", OpenTokSessionManager2.getInstance().getPendingCallTarget());
                    finish();
                }
            } else {
                stopRingtone();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stops SessionTimer and forwards the resume to the session layer. The busy signal sent on
        // each resume is matched by the available signal in onDestroy.
        SessionTimer.getInstance().stop();

        openTokManager.onResume();

        OpenTokSessionManager2.getInstance().sendSignal("UpdateThisUserStatusAsBusy", OpenTokSessionManager.getInstance().getUserName());
    }

    private void startRingtone() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 makes the vibration pattern loop from its start until stopRingtone
        // cancels it.
        vibrator.vibrate(CallVibration.PATTERN, 0);
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared; the resulting
            // exception is caught and printed, so vibration alone continues.
            mediaPlayer = MediaPlayer.create(this, R.raw.mf_ringtone);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called repeatedly, and is called from several paths. After the first release
     * mediaPlayer is null, so later calls only cancel vibration.
     */
    private void stopRingtone() {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNegativeClick(int dialogId) {
        super.onNegativeClick(dialogId);
        // Dialog 32 is the "Away" notice; either button on it closes the call screen.
        if (dialogId == 32) {
            finish();
        }
    }

    @Override
    protected void onPositiveClick(int dialogId) {
        super.onPositiveClick(dialogId);
        if (dialogId == 32) {
            finish();
        }
    }

    /**
     * Builds the called user's photo URL from the largest size available, in the order xlarge,
     * large, medium, small, as the photos path plus "/" plus the file name. With no photo the URL
     * is empty and nothing is loaded.
     */
    private void loadCalledUserPhoto(UserModel userModel) {

        if (userModel.getPhotos().hasXLargePhoto()) {
            photoUrl = dataModel.getPhotosPath() + "/" + userModel.getPhotos().getXLarge();
        } else if (userModel.getPhotos().hasLargePhoto()) {
            photoUrl = dataModel.getPhotosPath() + "/" + userModel.getPhotos().getLarge();
        } else if (userModel.getPhotos().hasMediumPhoto()) {
            photoUrl = dataModel.getPhotosPath() + "/" + userModel.getPhotos().getMedium();
        } else if (userModel.getPhotos().hasSmallPhoto()) {
            photoUrl = dataModel.getPhotosPath() + "/" + userModel.getPhotos().getSmall();
        } else {
            photoUrl = "";
        }

        if (photoUrl != null && photoUrl.length() > 0) {
            // The load result comes back through handleObjectCached, which shows the image.
            ImageLoader.getInstance().load(photoUrl, this, true);
        }

    }

    @Override
    public void handleObjectCached(String imagePath) {
        String s = "handleObjectCached: " + imagePath;

        // The image loader reports through this callback, and the view update is posted to the UI
        // thread.
        final String userPhotoPath = imagePath;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProfileImage(userPhotoPath);
            }
        });
    }

    @Override
    public void onStatusChanged(String message, int statusCode) {

    }

    @Override
    public void onErrorReported(String message, Exception exception) {

    }

    /**
     * Removes the stream from the shared list. When it is the current subscriber's stream, the
     * view is detached and the subscriber is cleared, and the first remaining stream, if any, is
     * subscribed instead. Callers check that subscriber is not null first.
     */
    private void removeSubscriber(Stream stream) {

        OpenTokSessionManager.getInstance().getStreams().remove(stream);

        if (subscriber.getStream().equals(stream)) {
            subscriberContainer.removeView(subscriber.getView());
            subscriber = null;

            if (!OpenTokSessionManager.getInstance().getStreams().isEmpty()) {
                addSubscriber(OpenTokSessionManager.getInstance().getStreams().get(0));
            }
        }
    }

    /**
     * Requires a live session from the session manager. The spinner shows while remote video is
     * expected and is hidden when callListener.addSubscriber fires.
     */
    private void addSubscriber(Stream stream) {
        subscriber = new Subscriber(this, stream);
        subscriber.setVideoListener(OpenTokSessionManager.getInstance());
        OpenTokSessionManager.getInstance().getSession().subscribe(subscriber);

        if (subscriber.getSubscribeToVideo()) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the remote video to the full display in pixels. The view is removed before it is added
     * again, because adding a view that already has a parent throws IllegalStateException.
     */
    private void layoutSubscriber(Subscriber subscriber) {

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        subscriberContainer.removeView(this.subscriber.getView());

        subscriberContainer.addView(this.subscriber.getView(), layoutParams);

        subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
    }

    /**
     * Places the camera preview as a 100 by 132 dp box at the bottom right with 5 dp margins. It
     * uses the field rather than the parameter and returns early when the field is null.
     */
    private void layoutPublisher(Publisher publisher) {

        if (this.publisher == null) {
            return;
        }
        this.publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 100), AppUtils.dpToPx(this, 132));

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        layoutParams.bottomMargin = AppUtils.dpToPx(this, 5);
        layoutParams.rightMargin = AppUtils.dpToPx(this, 5);

        publisherContainer.addView(this.publisher.getView(), layoutParams);

    }

    private void showMissedCallNotification(OpenTokUser userModel) {
        String s = "sendMissedCallNotification: " + userModel.getProfileName();

        String str = getText(R.string.notification_missed_call) + " " + userModel.getProfileName();
        String text = getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_status_notify);
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", -1);
        intent.putExtra("USERNAME", userModel.getProfileName());
        intent.putExtra("EXTRAS_PROFILEID", userModel.getProfileId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so the newest extras
        // replace those in intents attached to earlier notifications.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setContentTitle(text);
        builder.setContentText(str);
        builder.setTicker(str);
        builder.setNumber(1);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the profile id when it parses as an int, so repeated missed calls
        // from one user replace each other. A null or non-numeric id falls back to the current
        // uptime in milliseconds.
        int uptimeMillis = (int) SystemClock.uptimeMillis();
        try {
            if (userModel.getProfileId() != null) {
                uptimeMillis = Integer.parseInt(userModel.getProfileId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationManager.notify(uptimeMillis, builder.build());
    }



}
