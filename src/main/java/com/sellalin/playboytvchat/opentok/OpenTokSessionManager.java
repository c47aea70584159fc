/*
 * Process-wide hub for one OpenTok video session and the backend calls that fetch its credentials.
 * connect() creates and connects a Session once, registering this object for session, connection
 * and signal events; most library callbacks are then forwarded to the single SessionListener set
 * through setListener, and are dropped when none is set. fetchPublicSession, createPrivateSession
 * and fetchPrivateSessionAccess send SimpleRequests tied to the shared ApplicationModel's public
 * or private OpenTok model and report results to the same listener. reset() clears the session and
 * stream list so a later connect() builds a fresh one.
 */
package com.sellalin.playboytvchat.opentok;

import android.content.Context;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.OpenTokController;
import com.sellalin.playboytvchat.controller.OpenTokErrorController;
import com.sellalin.playboytvchat.q.SessionListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.OpenTokModel;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.xpandedlibrary.StringIds;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;

public class OpenTokSessionManager implements Session.SessionListener, PublisherKit.PublisherListener, Session.ArchiveListener, Session.SignalListener,  Session.ConnectionListener, SubscriberKit.SubscriberListener, SubscriberKit.VideoListener  {

    /**
     * Single lazily created instance returned by getInstance(); all callers share its session,
     * streams, listener and user name.
     */
    private static OpenTokSessionManager instance;

    private Session session;
    /**
     * Streams added via addStream; reset() swaps in a new list rather than clearing this one.
     */
    private ArrayList<Stream> streams = new ArrayList<>();
    /**
     * Sole receiver of forwarded events; a later setListener call replaces it, and null silences
     * forwarding.
     */
    private SessionListener listener;
    /**
     * Set only through setCaller; connect() does not write it.
     */
    private boolean caller;
    /**
     * This device's user name: sent in reply to "IdentifyYourself" signals and used to drop
     * signals whose data equals it.
     */
    private String userName;

    private OpenTokSessionManager(){
        streams = new ArrayList<>();
    }

    public static OpenTokSessionManager getInstance() {
        if (instance == null) {
            instance = new OpenTokSessionManager();
        }
        return instance;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Returns the live list, not a copy, so callers see later addStream calls until reset()
     * replaces the list.
     */
    public ArrayList<Stream> getStreams() {
        return streams;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isCaller() {
        return caller;
    }

    // Sessionlistener overrides
    @Override
    public void onConnected(Session session) {
        if(listener != null){
            listener.onSessionConnected(session);
        }
    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        String message = "New client connected to the session: "+connection.getConnectionId() + "\n" + connection.getData();
        if(listener != null){
            listener.onConnectionCreated(session, connection);
        }
    }

    /**
     * The library's connection-destroyed event reaches the listener under the name
     * onConnectionLost.
     */
    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        String message = "onConnectionDestroyed: " + connection.getConnectionId();
        if(listener != null){
            listener.onConnectionLost(session, connection);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        if(listener != null){
            listener.onSessionDisconnected(session);
        }
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        String message = "Publisher exception: " + opentokError.getMessage();
    }

    /**
     * Returns early unless the signalling session and type are non-null, that session has a
     * connection and this manager holds a session; signals whose data equals userName, ignoring
     * case, are then dropped, which covers an echoed copy of this device's own "MyUserNameIs"
     * reply.
     */
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        String message = null;
        if(connection != null){
            message = "onSignalReceived: " + type + " Data: " + data + "\n" + connection.getData();
        }else{
            message = "onSignalReceived: " + type + " *****Connection is NULL";
        }

        if(session == null || type == null){
            return;
        }
        if(session.getConnection() == null)
            return;

        if(this.session == null)
            return;

        if(data != null && data.equalsIgnoreCase(userName)){
            return;
        }

        // A peer asking who is present gets "MyUserNameIs" with userName as data, sent on the
        // session that delivered the signal; the match ignores case, so "identifyyourself" also
        // triggers it.
        if(type.equalsIgnoreCase("IdentifyYourself")){
            session.sendSignal("MyUserNameIs", userName);
        }else if(type.equalsIgnoreCase("MyUserNameIs")){
            String requestMessage = "Incoming call request: " + data;
            if(this.session != null && this.session.getSessionId() != null && session != null && session.getSessionId() != null
                    && this.session.getSessionId().equalsIgnoreCase(session.getSessionId())) {
                if (listener != null && data != null) {
                    data.equalsIgnoreCase(userName);
                }
            }
        }
    }

    // PublisherListener overrides
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        if(listener != null){
            listener.onStreamCreated(publisherKit, stream);
        }
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        if(listener != null){
            listener.onStreamDestroyed(publisherKit, stream);
        }
    }

    // ArchviveListener overrides
    @Override
    public void onArchiveStarted(Session session, String s, String s1) {

    }

    @Override
    public void onArchiveStopped(Session session, String s) {

    }

    /**
     * Remote stream events come through the Session listener, while onStreamCreated and
     * onStreamDestroyed above concern the publisher's own stream.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if(listener != null){
            listener.onStreamDropped(session, stream);
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        if(listener != null){
            listener.onStreamReceived(session, stream);
        }
    }

    // SubscriberListener overrides
    @Override
    public void onConnected(SubscriberKit subscriberKit) {

    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {

    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        if(opentokError != null) {
            String message = "Subscriber: onError: " + opentokError.getMessage() + " CODE: " + opentokError.getErrorCode();
        }
    }

    /**
     * Of the subscriber and video callbacks, only video-data arrival is forwarded; the video
     * enable and disable warnings below do nothing.
     */
    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        if(listener != null){
            listener.onVideoDataReceived(subscriberKit);
        }
    }

    // VideoListener overrides
    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {

    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {

    }

    /**
     * Clears the session reference so the next connect() builds a new Session, and gives streams a
     * new list so lists obtained earlier from getStreams stop updating; the listener is told via
     * onSessionReset.
     */
    public void reset(){
        session = null;
        streams = new ArrayList<>();
        if (listener != null) {
            listener.onSessionReset();
        }
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }


    // Session listener overrides
    @Override
    public void onError(Session session, OpentokError opentokError) {
        String message = "Session exception: " + opentokError.getMessage();
        if(listener != null){
            listener.onSessionError(new Exception(message));
        }
    }

    /**
     * Does nothing while a session is held, so reconnecting needs reset() first; the caller
     * argument reaches only logCaller, negated.
     */
    public void connect(Context context, String sessionId, String token, boolean caller)  {
        logCaller(!caller);
        if (session == null) {
            String opentok_api_key;
            // The API key follows the platform string: containing "dev" picks the dev key, else
            // containing "test" picks the test key, else prod; a string with both takes dev
            // because it is checked first.
            String key = context.getString(StringIds.platform);
            if(key.contains("dev")){
                opentok_api_key = "YOUR_OPENTOK_DEV_API_KEY";
            }else if(key.contains("test")){
                opentok_api_key = "YOUR_OPENTOK_TEST_API_KEY";
            }else {
                opentok_api_key = "YOUR_OPENTOK_PROD_API_KEY";
            }
            session = new Session(context, opentok_api_key, sessionId);
            // Listeners are registered before connect(token) so events from the connection attempt
            // reach this object; publisher and subscriber callbacks arrive only if this object is
            // also registered on those objects.
            session.setSessionListener(this);
            session.setConnectionListener(this);
            session.setSignalListener(this);
            session.connect(token);
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Appends without checking for duplicates, to the list that getStreams returns.
     */
    public void addStream(Stream stream) {
        streams.add(stream);
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public void logCaller(boolean caller){
        String message = "setCaller: " + caller;
    }

    /**
     * Outcome reaches the listener: not logged in gives onSessionError with NotLoggedInException;
     * a still-valid public token gives onMuteChanged(false) at once; an expired one starts a
     * request whose error gives onSessionError, status 0 onSessionError with a null exception, and
     * any other status onMuteChanged(true).
     */
    public void fetchPublicSession(Context context){
        if(!BaseActivity.isLoggedIn2()){
            if(listener != null){
                listener.onSessionError(new NotLoggedInException());
            }
            return;
        }
        OpenTokModel model = ApplicationModel.getInstance().getOpenTokHolderModel().getPublicModel();
        // Expiry is judged by the stored public OpenTokModel; only an expired token leads to a
        // network request.
        if(model.hasTokenExpired()){
            // The controller and the error controller are both built from the public model.
            OpenTokController controller = new OpenTokController(ApplicationModel.getInstance().getOpenTokHolderModel().getPublicModel());
            SimpleRequest request = new SimpleRequest(context) {
                @Override
                protected void notifyError(Exception exception) {
                    super.notifyError(exception);
                    if(listener != null){
                        listener.onSessionError(exception);
                    }
                }

                @Override
                protected void notifyStatus(int status) {
                    String message = "handleTransactionCompleted: " + status;
                    if(status == 0) {
                        if (listener != null) {
                            listener.onSessionError((Exception) null);
                        }
                    }else{
                        String message2 = "Session: " + ApplicationModel.getInstance().getOpenTokHolderModel().getPublicModel().getSession();
                        if(listener != null){
                            listener.onMuteChanged(true);
                        }
                    }
                }
            };
            request.setFullUrl("user/chat/get_session");
            OpenTokErrorController errorController = new OpenTokErrorController(controller, ApplicationModel.getInstance().getOpenTokHolderModel().getPublicModel());
            request.setController(errorController);
            request.execute();
        }else{
            String message = "******* Current token is still valid: " + model.getToken();
            if(listener != null){
                listener.onMuteChanged(false);
            }

        }
    }

    /**
     * Asks the backend for a private session with the given user's profile id as target_id; a
     * nonzero status calls onAudioVideoToggled(true, false), while errors and status 0 produce no
     * listener call.
     */
    public void createPrivateSession(Context context, OpenTokUser user){
        String fullUrl = "user/chat/private/create_session?target_id=" + user.getProfileId();
        // Private requests use the private OpenTok model, separate from the public one used by
        // fetchPublicSession.
        OpenTokController controller = new OpenTokController(ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel());
        SimpleRequest request = new SimpleRequest(context) {
            @Override
            protected void notifyError(Exception exception) {
                super.notifyError(exception);
                String message = "error creating private opentok session\n" + exception.getMessage();
            }

            @Override
            protected void notifyStatus(int status) {
                String message = "handleTransactionCompleted: " + status;
                if(status != 0){
                    String message2 = "Session: " + ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel().getSession();
                    if(listener != null){
                        listener.onAudioVideoToggled(true, false);
                    }
                }
            }
        };
        request.setFullUrl(fullUrl);
        OpenTokErrorController errorController = new OpenTokErrorController(controller, ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel());
        request.setController(errorController);
        request.execute();
    }

    /**
     * Requests access to an existing private session by reference and owner id; a nonzero status
     * calls onAudioVideoToggled(true, true), the second argument being the only difference from
     * createPrivateSession's callback. Errors and status 0 reach no listener.
     */
    public void fetchPrivateSessionAccess(Context context, String profileId, String publishProfileId){
        // Values are concatenated as given: profileId "12" and publishProfileId "34" give
        // "user/chat/private/get_session_access?reference_id=12&owner_id=34".
        String fullUrl = "user/chat/private/get_session_access?reference_id=" + profileId + "&owner_id=" + publishProfileId;
        OpenTokController controller = new OpenTokController(ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel());
        SimpleRequest request = new SimpleRequest(context) {
            @Override
            protected void notifyError(Exception exception) {
                super.notifyError(exception);
            }

            @Override
            protected void notifyStatus(int status) {
                String message = "handleTransactionCompleted: " + status;
                if(status != 0){
                    String message2 = "Session: " + ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel().getSession() + "\n" + "Reference: " + ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel().getReference();
                    if(listener != null){
                        listener.onAudioVideoToggled(true, true);
                    }
                }
            }
        };
        request.setFullUrl(fullUrl);
        OpenTokErrorController errorController = new OpenTokErrorController(controller, ApplicationModel.getInstance().getOpenTokHolderModel().getPrivateModel());
        request.setController(errorController);
        request.execute();
    }

}
