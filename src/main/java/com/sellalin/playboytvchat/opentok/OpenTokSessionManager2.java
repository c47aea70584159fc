/*
 * Wraps one OpenTok Session as a lazily created singleton and turns its session, signal,
 * connection and reconnection callbacks into calls on one registered SessionListener. Incoming
 * signals pass only when their data names this user or their type is one of four status or details
 * types, and they are then mapped to listener methods by type. Presence lives in onlineUsers,
 * keyed by profile id parsed from connection data strings, and is updated by connection events and
 * status signals. connect must run before sendSignal or sendCallRequest send anything, and
 * disconnect clears the session so that later signals are neither sent nor handled.
 */
package com.sellalin.playboytvchat.opentok;

import android.content.Context;

import app.util.StringChecks;
import com.sellalin.playboytvchat.q.SessionListener;
import com.sellalin.xpandedlibrary.StringIds;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenTokSessionManager2 implements Session.SessionListener, Session.SignalListener, Session.ConnectionListener, Session.ReconnectionListener {
    /**
     * Null until connect and again after disconnect; while it is null, outgoing signals are
     * dropped and incoming ones are ignored.
     */
    private Session session;
    /**
     * Set by disconnect, onDisconnected, onError and every destroyed connection, and cleared by
     * onConnected; while it is true, connect builds a new session even without force.
     */
    private boolean disconnected;
    private OpenTokUser incomingCaller;
    private OpenTokUser localUser;
    private static OpenTokSessionManager2 instance;
    private SessionListener listener;
    private Map<String, OpenTokUser> onlineUsers;
    /**
     * Profile names given to sendCallRequest; the presenter puts them in the details JSON as
     * callerProfileName.
     */
    private String pendingCallTarget;
    private OpenTokSessionManager2(){
        onlineUsers = new HashMap<>();
    }
    public static OpenTokSessionManager2 getInstance(){
        if(instance == null){
            instance = new OpenTokSessionManager2();
        }
        return instance;
    }
    public void addOnlineUser(OpenTokUser user) {
        if(onlineUsers!=null) {
            // Keyed by profile id, so a later entry for the same id replaces the earlier one; this
            // is how status signals update a user's state.
            onlineUsers.put(user.getProfileId(), user);
        }
    }
    public void removeOnlineUser(OpenTokUser user) {
        if(onlineUsers!=null) {
            onlineUsers.remove(user.getProfileId());
        }
    }
    public boolean isUserOnline(String profileId){
        // True only for a known id whose state is Online; a user stored after a Busy signal is
        // known but gives false.
        return hasUser(profileId)&&onlineUsers.get(profileId).getOnlineState() == OpenTokUser.OnlineState.OnlineStateOnline;
    }
    public OpenTokUser getIncomingCaller() {
        // Returns localUser, parsed from this device's own connection data in onConnected, and not
        // the incomingCaller field.
        return localUser;
    }
    // SessionListener methods
    @Override
    public void onConnected(Session session) {
        disconnected = false;
        if(session!=null){
            // Announces this user as available to everyone, then stores the user from its own
            // connection data as online and as localUser.
            session.sendSignal("UpdateThisUserStatusAsAvailable", OpenTokSessionManager.getInstance().getUserName());
            Connection connection = session.getConnection();
            if(connection!=null && connection.getData()!=null){
                String connData = connection.getData();
                String msg = "Conn Data: "+ connData;
                updateUsersFromData(connData, OpenTokUser.OnlineState.OnlineStateOnline, true, true);
            }
        }
        if(listener!=null){
            // The listener learns of the completed connection through onSessionReconnecting.
            listener.onSessionReconnecting(session);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        disconnected = true;
        if(listener!=null){
            listener.onSessionPaused(session);
        }
    }

    @Override
    public void onReconnecting(Session session) {

    }

    @Override
    public void onReconnected(Session session) {

    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        if(listener!=null){
            listener.onStreamReceived(session, stream);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if(listener!=null) {
            listener.onStreamDropped(session, stream);
        }
    }

    @Override
    public void onError(Session session, OpentokError error) {
        String msg = "Session exception: " + error.getMessage();
        disconnected = true;
        if(listener!=null){
            listener.onSessionError(new Exception(msg));
        }
    }

    // SignalListener callback
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        if(data!=null){
            data.contains("viewsonic");
        }
        // Signals are ignored while no session is held, or when the type or the sender's
        // connection is missing.
        if(type!=null && connection!=null && this.session!=null){
            OpenTokUser remoteUser = parseUserFromConnection(connection);
            // A signal passes when its data equals this user's name ignoring case, or when its
            // type is one of the four types sent to everyone. Example: with user name u1,
            // AcceptingVideoCall with data U1 passes, while the same type with data u2 is dropped.
            boolean matches = (data!=null && data.equalsIgnoreCase(OpenTokSessionManager.getInstance().getUserName())) || (type.equals("UseTheseOpenTokDetails")||type.equals("UpdateThisUserStatusAsAvailable")||type.equals("UpdateThisUserStatusAsBusy")||type.equals("UpdateThisUserStatusAsOffline"));
            if(matches){
                // Drops this user's own broadcasts when they come back; this name comparison is
                // case-sensitive.
                if(remoteUser!=null && remoteUser.getProfileName().equals(OpenTokSessionManager.getInstance().getUserName())){
                    return;
                }
                if(type.equalsIgnoreCase("RequestVideoCallVideo")){
                    if(remoteUser!=null){
                        // DuplicateGuard is given the current time and the sender's name; a
                        // request it reports as a duplicate neither replaces incomingCaller nor
                        // reaches the listener.
                        if(DuplicateGuard.getInstance().isDuplicate(System.currentTimeMillis(), remoteUser.getProfileName())){
                            String msg = "*** REPEATED REQUEST BY: "+remoteUser.getProfileName();
                            return;
                        }
                        String msg = remoteUser.getProfileName()+" "+"Calling...";
                        // Stored so that the presenter's acceptCall can address its
                        // AcceptingVideoCall reply to this sender.
                        incomingCaller = remoteUser;
                        if(listener!=null) {
                            listener.onUserVideoChanged(remoteUser, true);
                        }
                    }
                }
                else if(type.equalsIgnoreCase("RequestVideoCallAudio")){

                }
                else if(type.equalsIgnoreCase("AcceptingVideoCall")){
                    if(remoteUser!=null){
                        if(listener!=null) {
                            listener.onUserHangUp(remoteUser);
                        }
                    }
                }
                else if(type.equalsIgnoreCase("RejectingVideoCall")){
                    if(remoteUser!=null){
                        if(listener!=null) {
                            listener.onUserLeft(remoteUser);
                        }
                    }
                }
                else if(type.equalsIgnoreCase("CallAttemptEnded")){
                    if(remoteUser!=null){
                        if(listener!=null) {
                            listener.onUserBlocked(remoteUser);
                        }
                    }
                }
                else if(type.equalsIgnoreCase("UpdateThisUserStatusAsAvailable")){
                    if(remoteUser!=null){
                        // Status signals take the user parsed from the sender's connection, set
                        // its state and store it by profile id, so isUserOnline reflects the
                        // latest status.
                        remoteUser.setOnlineState(OpenTokUser.OnlineState.OnlineStateOnline);
                        addOnlineUser(remoteUser);
                        if(listener!=null) {
                            listener.onUserAudioChanged(remoteUser, true);
                        }
                    }
                }
                else if(type.equalsIgnoreCase("UpdateThisUserStatusAsBusy")){
                    if(remoteUser!=null){
                        remoteUser.setOnlineState(OpenTokUser.OnlineState.OnlineStateBusy);
                        addOnlineUser(remoteUser);
                        if(listener!=null) {
                            listener.onUserAudioChanged(remoteUser, false);
                        }
                    }
                }
                else if(type.equalsIgnoreCase("UserIsAway")){
                    if(remoteUser!=null){
                        if(listener!=null) {
                            listener.onUserMuted(remoteUser);
                        }
                    }
                }
                else if(type.equalsIgnoreCase("UseTheseOpenTokDetails")){
                    JSONObject jsonObject = null;
                    String reference = null;
                    String profileId = null;
                    String profileName = null;
                    try {
                        // getString throws when a key is missing and skips the reads after it.
                        // callerProfileName is read last, so bad JSON or any missing key leaves
                        // profileName null and no callback is made.
                        jsonObject = new JSONObject(data);
                        reference = jsonObject.getString("reference");
                        profileId = jsonObject.getString("profileid");
                        profileName = jsonObject.getString("callerProfileName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String msg = "Receiver of the OpentokDetails: " + profileName + "\nreference: " + reference + " profileId: " + profileId;
                    // The details signal reaches every user, and only the one named as
                    // callerProfileName passes the reference and profile id on.
                    if(listener!=null && profileName!=null && profileName.equals(OpenTokSessionManager.getInstance().getUserName())){
                        listener.onSignalReceived(reference, profileId);
                    }
                }
                else if(type.equalsIgnoreCase("RejectingVideoCallBusy")){
                    if(remoteUser!=null){
                        if(listener!=null) {
                            listener.onUserJoined(remoteUser);
                        }
                    }
                }
                // Checked outside the else-if chain, but a type equal to ErrorConnecting matches
                // none of the branches above, so it still runs alone.
                if(type.equalsIgnoreCase("ErrorConnecting")){
                    if(remoteUser!=null) {
                        if(listener!=null) {
                            listener.onUserStateChanged(remoteUser);
                        }
                    }
                }
            }
        }
    }

    // ConnectionListener callback
    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        // Users are added only for connections in the session held here, with session ids compared
        // ignoring case; local is false, so localUser keeps its value from onConnected.
        if(this.session!=null && this.session.getSessionId()!=null && session!=null && session.getSessionId()!=null && this.session.getSessionId().equalsIgnoreCase(session.getSessionId())){
            updateUsersFromData(connection.getData(), OpenTokUser.OnlineState.OnlineStateOnline, false, true);
        }
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        // Here isSameSession compares the ids, so both must be non-empty and exactly equal; each
        // removed user is reported as unavailable.
        if(this.session!=null && session!=null && connection!=null && isSameSession(this.session.getSessionId(), session.getSessionId())){
            updateUsersFromData(connection.getData(), OpenTokUser.OnlineState.OnlineStateOnline, false, false);
        }
        disconnected = true;
        if(listener!=null) {
            listener.onConnectionDestroyed(session, connection);
        }
    }
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public boolean hasUser(String profileId){
        if(onlineUsers!=null) {
            return (onlineUsers.containsKey(profileId));
        }
        return false;
    }

    public void connect(Context context, String session, String token, boolean force) {
        // Builds a session only when none exists, the last one is marked disconnected, or force is
        // set; otherwise nothing happens and the token is not used.
        if(this.session == null || disconnected || force){
            String key = "";
            // The key is chosen by substring with dev checked first, so a platform string
            // containing both dev and test selects the dev key.
            String platform = context.getString(StringIds.platform);
            if(platform.contains("dev")){
                key = "OPENTOK_API_KEY_DEV";
            }
            else if(platform.contains("test")){
                key = "OPENTOK_API_KEY_TEST";
            }
            else{
                key = "OPENTOK_API_KEY";
            }
            // The old session is disconnected before the new one replaces it.
            disconnect();
            this.session = new Session(context, key, session);
            // All four listeners are attached before connect(token), so no callback of the new
            // session is missed.
            this.session.setSessionListener(this);
            this.session.setConnectionListener(this);
            this.session.setSignalListener(this);
            this.session.setReconnectionListener(this);
            this.session.connect(token);
        }
    }

    public OpenTokUser getLocalUser() {
        return incomingCaller;
    }

    public String getPendingCallTarget() {
        return pendingCallTarget;
    }

    private boolean isSameSession(String first, String second){
        // Returns false unless StringChecks.allNotEmpty accepts both ids, and then compares them
        // case-sensitively.
        if(StringChecks.allNotEmpty(first, second)) {
            return first.equals(second);
        }
        return false;
    }

    public void disconnect() {
        if(session!=null) {
            session.disconnect();
            // With session null, sendSignal and sendCallRequest send nothing and onSignalReceived
            // handles nothing until the next connect.
            disconnected = true;
            session = null;
        }
    }
    public void sendCallRequest(String profileNames) {
        // The target is stored even when no session exists, so a later details JSON still carries
        // it.
        pendingCallTarget = profileNames;
        if(session!=null) {
            session.sendSignal("RequestVideoCallVideo", profileNames);
        }
    }
    // Connection data: entries separated by ';', each holding "id=" and "profileName=" fields separated by ','
    private void updateUsersFromData(String data, OpenTokUser.OnlineState state, boolean local, boolean add) {

        if (data == null) return;

        // Example: "id=7,profileName=u1;profileName=u2,id=8" gives users 7/u1 and 8/u2, since the
        // two fields may come in either order.
        String[] parts = data.split(";");
        String[] subParts;
        OpenTokUser remoteUser;
        String id = "";
        String name = "";
        for (int i = 0; i < parts.length; i++) {
            subParts = parts[i].split(",");
            // Only the first two comma fields of an entry are read, and an entry with fewer than
            // two is skipped.
            if (subParts.length > 1) {
                if (subParts[0].contains("profileName=")) {
                    name = subParts[0].replace("profileName=", "");
                }
                if (subParts[1].contains("profileName=")) {
                    name = subParts[1].replace("profileName=", "");
                }
                if (subParts[0].contains("id=")) {
                    id = subParts[0].replace("id=", "");
                }
                if (subParts[1].contains("id=")) {
                    id = subParts[1].replace("id=", "");
                }
                if (id.length() > 0 && name.length() > 0) { //ignore any blank profiles
                    remoteUser = new OpenTokUser();
                    remoteUser.setProfileId(id);
                    remoteUser.setProfileName(name);
                    remoteUser.setOnlineState(state);
                    // With add true, users are stored and local makes the last parsed user this
                    // device's user; with add false, they are removed by id and reported as
                    // unavailable.
                    if (add) {
                        addOnlineUser(remoteUser);
                        if(local) {
                            localUser = remoteUser;
                        }
                        String msg = "New OpenTokUser added: " + name;
                    } else {
                        removeOnlineUser(remoteUser);
                        String msg = "OpenTokUser removed: " + name;
                        if(listener!=null){
                            listener.onUserAudioChanged(remoteUser, false);
                        }
                    }
                }
            }
        }
    }

    public void sendSignal(String type, String data){
        String msg = "Send Signal: "+type +" - Data: "+data;
        // Sends to every connection in the session, and receivers filter it in onSignalReceived;
        // without a session nothing is sent and no error is raised.
        if(session!=null) {
            session.sendSignal(type, data);
        }
    }

    public OpenTokUser parseUserFromConnection(Connection connection) {

        // Returns null for a missing connection or data, fewer than two comma fields, or an empty
        // id or name.
        if(connection==null || connection.getData()==null){
            return null;
        }
        String data = connection.getData();
        String msg = "connData: "+data;
        OpenTokUser remoteUser;
        // The whole data string is one entry here, with no split on ';', and the user is marked
        // Online but not stored in onlineUsers.
        String[] parts = data.split(",");
        if(parts.length>1){
            String id = "";
            String name = "";
            if (parts[0].contains("profileName=")) {
                name = parts[0].replace("profileName=", "");
            }
            if (parts[1].contains("profileName=")) {
                name = parts[1].replace("profileName=", "");
            }
            if (parts[0].contains("id=")) {
                id = parts[0].replace("id=", "");
            }
            if (parts[1].contains("id=")) {
                id = parts[1].replace("id=", "");
            }
            if (id.length() > 0 && name.length() > 0) { //ignore any blank profiles
                remoteUser = new OpenTokUser();
                remoteUser.setProfileId(id);
                remoteUser.setProfileName(name);
                remoteUser.setOnlineState(OpenTokUser.OnlineState.OnlineStateOnline);
                return remoteUser;
            }
            else{
                return null;
            }
        }
        else{
            return null;
        }
    }
}
