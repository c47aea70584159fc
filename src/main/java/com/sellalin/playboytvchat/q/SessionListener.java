/*
 * Callbacks for an OpenTok video session, in three groups. Raw SDK events carry Session,
 * Connection, Stream, PublisherKit or SubscriberKit objects. App-level user events carry an
 * OpenTokUser. Local state changes cover mute, camera and session reset. Connection lifecycle is
 * reported from connect through pause, reconnect and disconnect, and text signals arrive as a name
 * and data pair.
 */
package com.sellalin.playboytvchat.q;

import com.sellalin.playboytvchat.opentok.OpenTokUser;
import com.opentok.android.Connection;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

public interface SessionListener {


    /**
     * Reports microphone and camera state together, whereas onMuteChanged carries only the mute
     * flag.
     */
    void onAudioVideoToggled( boolean isMuted, boolean isCameraOn );

    void onConnectionCreated( Session session, Connection connection );

    void onConnectionDestroyed( Session session, Connection connection );

    void onConnectionLost( Session session, Connection connection );

    void onMuteChanged( boolean isMuted );

    void onSessionConnected( Session session );

    void onSessionDisconnected( Session session );

    void onSessionError( Exception e );

    void onSessionPaused( Session session );

    void onSessionReconnecting( Session session );

    void onSessionReset();

    void onSignalReceived(String name, String data);

    void onStreamCreated(PublisherKit publisherKit, Stream stream);

    void onStreamDestroyed(PublisherKit publisherKit, Stream stream);

    void onStreamDropped( Session session, Stream stream );

    void onStreamReceived( Session session, Stream stream );

    void onUserBlocked( OpenTokUser user );

    void onUserHangUp( OpenTokUser user );

    void onUserJoined( OpenTokUser user );

    void onUserLeft( OpenTokUser user );

    void onUserMuted( OpenTokUser user );

    void onUserStateChanged( OpenTokUser user );

    void onVideoDataReceived( SubscriberKit subscriber );

    void onUserVideoChanged( OpenTokUser user, boolean isBroadcasting);

    void onUserAudioChanged(OpenTokUser user, boolean isBroadcasting);
}
