// Stand-in for the OpenTok SDK Session: sessions of this process meet by session id; connect, publish, subscribe, signal and disconnect loop back locally.
package com.opentok.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface ArchiveListener {
        void onArchiveStarted(Session session, String id, String name);

        void onArchiveStopped(Session session, String id);
    }

    /** The connected sessions of this process, by session id. */
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();

    private final String sessionId;
    private Connection connection;
    private final List<PublisherKit> publishers = new ArrayList<>();
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private SignalListener signalListener;
    private ReconnectionListener reconnectionListener;

    /**
     * The context and API key are ignored. Sessions only meet other Session objects of this
     * process with the same id, while the SDK connects to the OpenTok servers under the API key.
     */
    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    /**
     * The reconnection listener is only stored and never called, because no connection is ever
     * lost here; the SDK calls it when the connection drops and when it is restored.
     */
    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    /**
     * The token is read as an OpenTok token, "T1==" + Base64 of a query string; its session_id must
     * name this session and its connection_data becomes this client's Connection.getData().
     */
    public void connect(String token) {
        if (connection != null) {
            return;
        }
        Map<String, String> params = readToken(token);
        String tokenSession = params.get("session_id");
        // Only a null token, or a T1== token whose session_id names another session, is refused.
        // Any other string connects with no server check, including one that is not in the T1==
        // form or cannot be decoded. In the SDK, the server validates the signed token.
        if (token == null || (tokenSession != null && !tokenSession.equals(sessionId))) {
            final OpentokError error = new OpentokError(OpentokError.ErrorCode.AuthorizationFailure,
                    "The token does not grant access to session " + sessionId);
            post(() -> {
                if (sessionListener != null) sessionListener.onError(Session.this, error);
            });
            return;
        }
        final Connection own = new Connection(UUID.randomUUID().toString(), params.get("connection_data"));
        final List<Session> others;
        synchronized (CONNECTED) {
            connection = own;
            List<Session> members = CONNECTED.get(sessionId);
            if (members == null) {
                members = new ArrayList<>();
                CONNECTED.put(sessionId, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        post(() -> {
            if (sessionListener != null) sessionListener.onConnected(Session.this);
            for (Session other : others) {
                if (connectionListener != null) connectionListener.onConnectionCreated(Session.this, other.connection);
                if (other.connectionListener != null) other.connectionListener.onConnectionCreated(other, own);
                for (Stream stream : other.publishedStreams()) {
                    if (sessionListener != null) sessionListener.onStreamReceived(Session.this, stream);
                }
            }
        });
    }

    public void disconnect() {
        final Connection own = connection;
        if (own == null) {
            return;
        }
        final List<Session> others;
        final List<PublisherKit> ownPublishers;
        synchronized (CONNECTED) {
            List<Session> members = CONNECTED.get(sessionId);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) {
                    CONNECTED.remove(sessionId);
                }
            }
            others = members == null ? new ArrayList<Session>() : new ArrayList<>(members);
            ownPublishers = new ArrayList<>(publishers);
            publishers.clear();
            connection = null;
        }
        for (PublisherKit publisher : ownPublishers) {
            endStream(publisher, others);
        }
        post(() -> {
            for (Session other : others) {
                if (other.connectionListener != null) other.connectionListener.onConnectionDestroyed(other, own);
            }
            if (sessionListener != null) sessionListener.onDisconnected(Session.this);
        });
    }

    public void publish(PublisherKit publisher) {
        final List<Session> others;
        final Stream stream;
        synchronized (CONNECTED) {
            if (connection == null) {
                reportNotConnected("publish");
                return;
            }
            stream = new Stream(connection, publisher);
            publisher.attach(this, stream);
            publishers.add(publisher);
            others = othersInSession();
        }
        post(() -> {
            publisher.notifyStreamCreated(stream);
            for (Session other : others) {
                if (other.sessionListener != null) other.sessionListener.onStreamReceived(other, stream);
            }
        });
    }

    public void subscribe(SubscriberKit subscriber) {
        synchronized (CONNECTED) {
            if (connection == null) {
                reportNotConnected("subscribe");
                return;
            }
            if (!isStreamLive(subscriber.getStream())) {
                final OpentokError error = new OpentokError(OpentokError.ErrorCode.SubscriberStreamNotFound,
                        "The stream is not published in session " + sessionId);
                post(() -> {
                    if (sessionListener != null) sessionListener.onError(Session.this, error);
                });
                return;
            }
        }
        // A successful subscription only reports a first video frame through the VideoListener. No
        // SubscriberListener callback is made, whereas the SDK calls onConnected on the
        // subscriber's listener.
        post(subscriber::notifySubscribed);
    }

    /** Reaches every client connected to this session id, the sender's own listener included. */
    public void sendSignal(String type, String data) {
        final List<Session> members;
        final Connection from;
        synchronized (CONNECTED) {
            if (connection == null) {
                reportNotConnected("signal");
                return;
            }
            from = connection;
            members = new ArrayList<>(CONNECTED.get(sessionId));
        }
        post(() -> {
            for (Session member : members) {
                if (member.signalListener != null) member.signalListener.onSignalReceived(member, type, data, from);
            }
        });
    }

    /** Called by a publisher that is destroyed while publishing here. */
    void unpublish(PublisherKit publisher) {
        final List<Session> others;
        synchronized (CONNECTED) {
            if (!publishers.remove(publisher)) {
                return;
            }
            others = othersInSession();
        }
        endStream(publisher, others);
    }

    private void endStream(PublisherKit publisher, List<Session> others) {
        final Stream stream = publisher.getPublishedStream();
        publisher.attach(null, null);
        post(() -> {
            publisher.notifyStreamDestroyed(stream);
            for (Session other : others) {
                if (other.sessionListener != null) other.sessionListener.onStreamDropped(other, stream);
            }
        });
    }

    private List<Session> othersInSession() {
        List<Session> others = new ArrayList<>(CONNECTED.get(sessionId));
        others.remove(this);
        return others;
    }

    private List<Stream> publishedStreams() {
        synchronized (CONNECTED) {
            List<Stream> streams = new ArrayList<>();
            for (PublisherKit publisher : publishers) {
                streams.add(publisher.getPublishedStream());
            }
            return streams;
        }
    }

    private boolean isStreamLive(Stream stream) {
        List<Session> members = CONNECTED.get(sessionId);
        if (members == null || stream == null) {
            return false;
        }
        for (Session member : members) {
            for (PublisherKit publisher : member.publishers) {
                if (stream.equals(publisher.getPublishedStream())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void reportNotConnected(String what) {
        final OpentokError error = new OpentokError(OpentokError.ErrorCode.SessionIllegalState,
                "Cannot " + what + ": the session is not connected");
        post(() -> {
            if (sessionListener != null) sessionListener.onError(Session.this, error);
        });
    }

    private static Map<String, String> readToken(String token) {
        Map<String, String> params = new HashMap<>();
        if (token == null || !token.startsWith("T1==")) {
            return params;
        }
        String decoded;
        try {
            decoded = new String(Base64.decode(token.substring(4), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return params;
        }
        for (String part : decoded.split("[&:]")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq), Uri.decode(part.substring(eq + 1)));
            }
        }
        return params;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
