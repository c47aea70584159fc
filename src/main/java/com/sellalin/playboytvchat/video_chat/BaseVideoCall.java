/*
 * Base activity for video-call screens that reacts to session callbacks by driving call setup
 * through two session-manager singletons. A ready public model is connected on the second manager,
 * and a ready private model is connected on the first. Unless it is an echo test, the private
 * model's details are then signalled to the other side as JSON. An incoming signal triggers one
 * private-access fetch, and a participant event accepts the call once and creates the private
 * session. Two flags block repeats and are cleared on create and on session reset. On large
 * screens, resume registers this activity with both managers and stops SessionTimer, and pause
 * starts that timer.
 */
package com.sellalin.playboytvchat.video_chat;

import android.os.Bundle;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.q.SessionListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.OpenTokModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager2;
import com.sellalin.playboytvchat.opentok.OpenTokUser;
import com.sellalin.playboytvchat.opentok.SessionTimer;
import com.sellalin.playboytvchat.opentok.VideoCallActivity;
import com.sellalin.xpandedlibrary.StringIds;
import com.opentok.android.Connection;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video call activities extend this class.
 */
public class BaseVideoCall extends BaseActivity implements SessionListener {

    /**
     * Set by the first onUserHangUp so later events only build a message; cleared in onCreate and
     * onSessionReset.
     */
    private boolean callAccepted = false;
    /**
     * Makes onSignalReceived act on only the first signal that has both topic and data until the
     * next reset.
     */
    private boolean detailsHandled = false;

    /**
     * Handles the public session model: on errors it shows dialog 31 unless the error is an
     * authorization error, and it goes on to connect the second manager whether or not errors were
     * found.
     */
    @Override
    public void onMuteChanged(final boolean isPublicSession) {
        String message = "onPublicTokenReceived - new? " + isPublicSession;
        final OpenTokModel model = ApplicationModel.getInstance().getOpenTokHolderModel().getPublicModel();
        if(model.hasErrors()){
            String errorMessage = "Errors getting the token: " + model.getErrorModel().getErrorMessage();
            // Dialogs must be shown from the UI thread, so showing one is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!model.getErrorModel().hasAuthorizationError()) {
                        // Dialog id 31 sends ErrorConnecting and finishes the activity from either
                        // button; see onNegativeClick and onPositiveClick.
                        showTwoButtonDialog(31, getString(StringIds.error), "" + model.getErrorModel().getErrorMessage(), getString(StringIds.close), null);
                    }
                }
            });
        }
        OpenTokSessionManager2.getInstance().connect(BaseVideoCall.this, model.getSession(), model.getToken(), isPublicSession);
    }

    /**
     * Handles the private session model; unlike the public path, errors stop here after the
     * dialog.
     */
    @Override
    public void onAudioVideoToggled(final boolean isPrivateSession, final boolean callerEchotest) {
        String message = "onPrivateTokenReceived - new? " + isPrivateSession + " Start Call? " + callerEchotest;

        final OpenTokModel model = ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel();
        if(model.hasErrors()){
            String errorMessage = "Errors getting the token: " + model.getErrorModel().getErrorMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTwoButtonDialog(31, getString(StringIds.error), "" + model.getErrorModel().getErrorMessage(), getString(StringIds.close), null);
                }
            });
            return;
        }
        String referenceMessage = "*** REFERENCE *** " + model.getReference();
        // A missing reference is an error only for a real call; an echo test connects without one.
        if(model.getReference() == null && !callerEchotest) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTwoButtonDialog(31, getString(StringIds.error), "Error connecting", getString(StringIds.close), null);
                }
            });
        }else{
            // The private session always goes through the first manager, while signalling to the
            // peer uses the second.
            OpenTokSessionManager.getInstance().connect(BaseVideoCall.this, model.getSession(), model.getToken(), true);

            if (!callerEchotest) {
                // Sends the reference and caller details to the peer under UseTheseOpenTokDetails;
                // at this point the reference is non-null because echo tests skip this step.
                OpenTokSessionManager2.getInstance().sendSignal("UseTheseOpenTokDetails", buildTokenDetailsJson(model));
            }
        }
    }

    /**
     * Builds the JSON with keys reference, profileid, callerProfileName and callType (always
     * false); on JSONException it prints the trace and returns whatever was put so far.
     */
    private String buildTokenDetailsJson(final OpenTokModel model) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reference", model.getReference());
            // Requires an incoming caller on the second manager, or this line throws a
            // NullPointerException.
            jsonObject.put("profileid", OpenTokSessionManager2.getInstance().getIncomingCaller().getProfileId());
            jsonObject.put("callerProfileName", OpenTokSessionManager2.getInstance().getPendingCallTarget());
            jsonObject.put("callType", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Opens VideoCallActivity on the UI thread, passing the user under the EXTRAS_CALLER key.
     */
    @Override
    public void onUserVideoChanged(final OpenTokUser user, final boolean videoEnabled) {
        String message = "onIncomingCallRequest: " + user.getProfileName() + " video: " + videoEnabled;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putSerializable("EXTRAS_CALLER", user);
                openActivity(VideoCallActivity.class, extras);
            }
        });

    }

    @Override
    public void onUserAudioChanged(final OpenTokUser user, final boolean audioEnabled) {
        String message = "onUserStatusUpdated: " + user.getProfileName() + ", " + audioEnabled;
    }

    @Override
    public void onSessionConnected(Session session) {

    }

    @Override
    public void onSessionReconnecting(Session session) {

    }

    @Override
    public void onSessionPaused(Session session) {

    }

    /**
     * The flag is set before the fetch, so a signal arriving during the fetch is ignored.
     */
    @Override
    public void onSignalReceived(String topic, String data) {
        String message = "onOpenTokDetailsReceived: " + topic;
        if (null != topic && null != data && !detailsHandled) {
            detailsHandled = true;
            OpenTokSessionManager.getInstance().fetchPrivateSessionAccess(BaseVideoCall.this, topic, data);
        }
    }

    @Override
    public void onUserJoined(OpenTokUser participant) {
    }

    @Override
    public void onUserStateChanged(OpenTokUser participant) {
    }

    /**
     * Any participant leaving is treated as a rejection: it shows a short toast and closes this
     * screen.
     */
    @Override
    public void onUserLeft(OpenTokUser participant) {
        showToast("Call rejected", Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onUserBlocked(OpenTokUser participant) {
    }

    @Override
    public void onUserMuted(OpenTokUser participant) {

    }

    @Override
    public void onConnectionLost(Session session, Connection connection) {

    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {

    }

    @Override
    public void onSessionDisconnected(Session session) {

    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {

    }

    /**
     * On the first event it accepts the call, tells others this user is busy and creates the
     * private session with the participant; repeats before a reset do nothing.
     */
    @Override
    public void onUserHangUp(OpenTokUser participant) {
        String message = " *** onCallAccepted: " + participant.getProfileName();
        if (!callAccepted) {
            callAccepted = true;
            showToast("Call accepted", Toast.LENGTH_SHORT);
            OpenTokSessionManager2.getInstance().sendSignal("UpdateThisUserStatusAsBusy", OpenTokSessionManager.getInstance().getUserName());
            OpenTokSessionManager.getInstance().createPrivateSession(BaseVideoCall.this, participant);
        } else {
            String alreadyAcceptedMessage = " *** CALL ALREADY ACCEPTED" + participant.getProfileName();
        }
    }

    @Override
    public void onSessionError(Exception error) {
        if (null != error)
            error.printStackTrace();
    }

    /**
     * Dialog 30 sends RejectingVideoCall with the local profile name only when a local user
     * exists; dialog 31 reports ErrorConnecting to the pending target and closes.
     */
    @Override
    protected void onNegativeClick(int id) {
        if(id == 30){ // onAcceptCall
            if(OpenTokSessionManager2.getInstance().getLocalUser() != null){
                OpenTokSessionManager2.getInstance().sendSignal("RejectingVideoCall",
                        OpenTokSessionManager2.getInstance().getLocalUser().getProfileName());
            }
        }else if (id == 31) {
            OpenTokSessionManager2.getInstance().sendSignal("ErrorConnecting", OpenTokSessionManager2.getInstance().getPendingCallTarget());
            BaseVideoCall.this.finish();
        }
    }

    /**
     * Dialog 30 marks the user busy and opens VideoCallActivity with no extras, but only when a
     * local user exists; dialog 31 does the same as the negative button.
     */
    @Override
    protected void onPositiveClick(int id) {
        if(id == 30){ // onAcceptCall
            if(OpenTokSessionManager2.getInstance().getLocalUser() != null){
                OpenTokSessionManager2.getInstance().sendSignal("UpdateThisUserStatusAsBusy"
                        , OpenTokSessionManager.getInstance().getUserName());
                openActivity(VideoCallActivity.class, null);
            }
        } else if (id == 31) {
            OpenTokSessionManager2.getInstance().sendSignal("ErrorConnecting", OpenTokSessionManager2.getInstance().getPendingCallTarget());
            BaseVideoCall.this.finish();
        }
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriber) {
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisher, Stream stream) {
    }

    @Override
    public void onStreamCreated(PublisherKit publisher, Stream stream) {
    }

    /**
     * Clearing both flags lets the next call be accepted and its details handled again, then the
     * public session is fetched anew.
     */
    @Override
    public void onSessionReset() {
        callAccepted = false;
        detailsHandled = false;
        OpenTokSessionManager.getInstance().fetchPublicSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callAccepted = false;
        detailsHandled = false;
        isLargeScreen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        isLargeScreen(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer starts only on large screens, which matches the stop in onResume.
        if(isLargeScreen(this)){
            SessionTimer.getInstance().start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isLargeScreen(this)){
            // Listener registration happens here only, and only on large screens, so both managers
            // report to whichever screen resumed last.
            OpenTokSessionManager.getInstance().setListener(this);
            OpenTokSessionManager2.getInstance().setListener(this);
            // Only the non-caller side fetches the public session on resume.
            if (!OpenTokSessionManager.getInstance().isCaller()) {
                OpenTokSessionManager.getInstance().fetchPublicSession(this);
            }
            boolean isTimedOut = SessionTimer.getInstance().timedOut;
            // Stops the timer that onPause started.
            SessionTimer.getInstance().stop();
        }
    }
}
