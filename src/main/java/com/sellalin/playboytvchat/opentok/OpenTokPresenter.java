/*
 * Bridges OpenTok session events to an OpenTokView and drives the two session managers in response
 * to lifecycle calls and user actions. OpenTokSessionManager2 reports signal, stream and
 * connection events through the SessionListener methods, and most of them only forward to the view
 * while one is attached. The call flow depends on two shared flags: callAccepted lets the accept
 * handling run once, and detailsRequested lets the private-access fetch run once. onAttach and
 * onSessionReset clear both flags, and onResume registers this presenter as listener on both
 * managers.
 */
package com.sellalin.playboytvchat.opentok;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.q.SessionListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.OpenTokModel;
import com.opentok.android.Connection;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenTokPresenter extends BasePresenter<OpenTokView> implements SessionListener{
    /**
     * Single shared instance; the flags below outlive any view because setView only swaps the
     * reference.
     */
    private static OpenTokPresenter instance;
    private boolean callAccepted = false;
    private boolean detailsRequested = false;
    private OpenTokPresenter(){
        // There is no view at first, so setView must run before any method that reads
        // view.getActivity().
        super(null);
    }
    public static OpenTokPresenter getInstance(){
        if(instance==null){
            instance = new OpenTokPresenter();
        }
        return instance;
    }
    @Override
    public void onSessionReset() {
        // Both one-shot flags are cleared before a new public session is fetched, so the accept
        // and details steps can run again.
        callAccepted = false;
        detailsRequested = false;
        OpenTokSessionManager.getInstance().fetchPublicSession(view.getActivity());
    }

    public void setView(OpenTokView view) {
        this.view = view;
    }

    public void onSessionStart() {
        NetworkState.factory.create(view.getActivity()).check();
    }

    public void acceptCall() {
        // getLocalUser() returns the sender of the last RequestVideoCallVideo, so the reply is
        // addressed to that caller by name; before any request has arrived it is null and this
        // throws NullPointerException.
        OpenTokSessionManager2.getInstance().sendSignal("AcceptingVideoCall", OpenTokSessionManager2.getInstance().getLocalUser().getProfileName());
    }

    @Override
    public void onMuteChanged(boolean unmuted) {
        String msg = "onPublicTokenReceived - new? "+unmuted;
        OpenTokModel otModel = ApplicationModel.getInstance().getOpenTokHolderModel().getPublicModel();
        // Errors only update the view, and the connect below still runs. unmuted is passed as
        // force, so true replaces a live Manager2 session, while false keeps it unless none exists
        // or it is marked disconnected.
        if (otModel.hasErrors()) {
            msg = "Errors getting the token: "+otModel.getErrorModel().getErrorMessage();
            if(isViewAttached()) {
                view.showOpenTokModel(otModel);
            }
        }
        OpenTokSessionManager2.getInstance().connect(view.getActivity(), otModel.getSession(), otModel.getToken(), unmuted);
    }
    public void setPublisherEnabled(boolean doEnable) {
        OpenTokSessionManager.getInstance().setCaller(doEnable);
    }

    @Override
    public void onUserHangUp(OpenTokUser user) {
        String msg = " *** onCallAccepted: " + user.getProfileName();
        // Reached on an AcceptingVideoCall signal. Only the first one after a reset broadcasts
        // busy, creates the private session and informs the view; later ones change nothing.
        if(!callAccepted) {
            callAccepted = true;
            OpenTokSessionManager2.getInstance().sendSignal("UpdateThisUserStatusAsBusy", OpenTokSessionManager.getInstance().getUserName());
            OpenTokSessionManager.getInstance().createPrivateSession(view.getActivity(), user);
            if(isViewAttached()) {
                view.showSessionError();
            }
        }
        else{
            msg = " *** CALL ALREADY ACCEPTED"+user.getProfileName();
        }
    }

    @Override
    public void onAttach() {
        callAccepted = false;
        detailsRequested = false;
        NetworkState.factory.create(view.getActivity()).check();
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        if(isViewAttached()) {
            view.onConnectionAdded(session, connection);
        }
    }
    @Override
    public void onDetach() {

    }

    @Override
    public void onResume() {
        // Listener registration, the public fetch and the timer stop happen only on large screens;
        // the fetch is skipped while the other manager reports itself as caller.
        if(BaseActivity.isLargeScreen(view.getActivity())) {
            OpenTokSessionManager.getInstance().setListener(this);
            OpenTokSessionManager2.getInstance().setListener(this);
            if (!OpenTokSessionManager.getInstance().isCaller()) {
                OpenTokSessionManager.getInstance().fetchPublicSession(view.getActivity());
            }
            boolean callEnded = SessionTimer.getInstance().timedOut;
            SessionTimer.getInstance().stop();
        }
    }
    @Override
    public void onStop() {
        if(NetworkState.factory.create(view.getActivity()).check()) {
            SessionTimer.getInstance().start();
        }
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        // While no view is attached the event is dropped rather than queued; the same guard covers
        // every view call below.
        if(isViewAttached()) {
            view.removePublisherStream(publisherKit, stream);
        }
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        if(isViewAttached()) {
            view.addPublisherStream(publisherKit, stream);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if(isViewAttached()) {
            view.removeSessionStream(session, stream);
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        if(isViewAttached()) {
            view.addSessionStream(session, stream);
        }
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        if(isViewAttached()) {
            view.addSubscriber(subscriberKit);
        }
    }

    @Override
    public void onAudioVideoToggled(boolean videoDisabled, boolean callStarted) {
        String msg = "onPrivateTokenReceived - new? " + videoDisabled + " Start Call? " + callStarted;
        OpenTokModel otDetailsModel = ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel();
        // Errors go to the view and nothing connects, and a null reference before the call starts
        // only shows progress. Otherwise the other manager connects with force true, and only a
        // call that has not yet started sends the details signal.
        if (otDetailsModel.hasErrors()) {
            msg = "Errors getting the token: " + otDetailsModel.getErrorModel().getErrorMessage();
            if(isViewAttached()) {
                view.updateOpenTokModel(otDetailsModel);
            }
            return;
        }
        msg = "*** REFERENCE *** "+otDetailsModel.getReference();
        if (otDetailsModel.getReference() == null && !callStarted) {
            if(isViewAttached()) {
                view.showProgress();
            }
            return;
        }
        OpenTokSessionManager.getInstance().connect(view.getActivity(), otDetailsModel.getSession(), otDetailsModel.getToken(), true);
        if (!callStarted) {
            OpenTokSessionManager2.getInstance().sendSignal("UseTheseOpenTokDetails", buildDetailsJson(otDetailsModel));
        }
    }

    @Override
    public void onSessionConnected(Session session) {
        if(isViewAttached()) {
            view.onSessionConnected(session);
        }
    }

    @Override
    public void onUserBlocked(OpenTokUser user) {
        if(isViewAttached()) {
            // Triggered by a CallAttemptEnded signal.
            view.endCall(user);
        }
    }

    @Override
    public void onSignalReceived(String reference, String profileId) {
        String msg = "onOpenTokDetailsReceived: " +reference;
        // DETAILS ARE RECEIVED, NOW REQUEST FOR THE PRIVATE SESSION ACCESS
        if (reference != null && profileId != null && !detailsRequested) {
            // The flag lets only the first details signal after a reset fetch private access.
            detailsRequested = true;
            OpenTokSessionManager.getInstance().fetchPrivateSessionAccess(view.getActivity(), reference, profileId);
        }
    }

    @Override
    public void onSessionDisconnected(Session session) {
        if(isViewAttached()) {
            view.onSessionConnected(session);
        }
    }

    @Override
    public void onUserAudioChanged(OpenTokUser user, boolean available) {
        String msg = "onUserStatusUpdated: "+user.getProfileName()+", "+available;
        // Manager2 passes true for an Available signal, false for a Busy signal, and false for
        // each user removed with a destroyed connection.
        if(isViewAttached()) {
            view.showUserProfile(user, available);
        }
    }

    @Override
    public void onUserVideoChanged(OpenTokUser user, boolean available) {
        String msg = "onIncomingCallRequest: "+user.getProfileName()+" video: "+available;
        // Manager2 passes true for each non-duplicate RequestVideoCallVideo.
        if(isViewAttached()) {
            view.showUserStatus(user, available);
        }
    }

    @Override
    public void onUserMuted(OpenTokUser remoteUser) {
        if(isViewAttached()) {
            // Triggered by a UserIsAway signal.
            view.showUserDetails(remoteUser);
        }
    }

    @Override
    public void onUserLeft(OpenTokUser user) {
        if(isViewAttached()) {
            // Triggered by a RejectingVideoCall signal.
            view.hideProgress();
        }
    }

    @Override
    public void onUserStateChanged(OpenTokUser user) {
        if(isViewAttached()) {
            // Triggered by an ErrorConnecting signal.
            view.startCall(user);
        }
    }

    @Override
    public void onConnectionLost(Session session, Connection connection) {
        if(isViewAttached()) {
            view.onConnectionAdded(session, connection);
        }
    }

    private String buildDetailsJson(OpenTokModel otDetailsModel) {
        JSONObject jResponse = new JSONObject();
        try {
            // profileid is Manager2's localUser, returned by getIncomingCaller, and
            // callerProfileName is the target stored by sendCallRequest; receivers keep the signal
            // only when that name is their own. A JSONException is only printed, so keys put
            // before it stay in the string.
            jResponse.put("reference", otDetailsModel.getReference());
            jResponse.put("profileid", OpenTokSessionManager2.getInstance().getIncomingCaller().getProfileId());
            jResponse.put("callerProfileName", OpenTokSessionManager2.getInstance().getPendingCallTarget());
            jResponse.put("callType", false);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return jResponse.toString();
    }

    @Override
    public void onSessionError(Exception e) {
        // Manager2 wraps the OpentokError text in this Exception, and it is only printed.
        if (e != null) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserJoined(OpenTokUser user) {
        if(isViewAttached()) {
            // Triggered by a RejectingVideoCallBusy signal.
            view.acceptCall(user);
        }
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {

    }

    /**
     * Manager2 calls onSessionReconnecting after connecting and onSessionPaused after
     * disconnecting; neither acts here.
     */
    @Override
    public void onSessionReconnecting(Session session) {

    }

    @Override
    public void onSessionPaused(Session session) {

    }
}
