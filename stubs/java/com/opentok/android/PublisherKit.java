// Stand-in for the OpenTok SDK PublisherKit: a local publisher with a plain view whose stream is shared with the session's other clients.
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final View view;
    private final Map<String, String> styles = new HashMap<>();
    private PublisherListener listener;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private Session session;
    private Stream stream;

    protected PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    /**
     * This is a plain View that shows nothing; in the SDK, the view renders the camera preview.
     */
    public View getView() {
        return view;
    }

    /**
     * Styles are only stored and never read here, so they change nothing; in the SDK, the renderer
     * applies them, such as scaling to fill.
     */
    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    /** A publisher destroyed while publishing ends its stream. */
    public void destroy() {
        if (session != null) {
            session.unpublish(this);
        }
    }

    void attach(Session session, Stream stream) {
        this.session = session;
        this.stream = stream;
    }

    Stream getPublishedStream() {
        return stream;
    }

    void notifyStreamCreated(Stream stream) {
        if (listener != null) {
            listener.onStreamCreated(this, stream);
        }
    }

    void notifyStreamDestroyed(Stream stream) {
        if (listener != null) {
            listener.onStreamDestroyed(this, stream);
        }
    }
}
