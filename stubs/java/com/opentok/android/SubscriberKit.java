// Stand-in for the OpenTok SDK SubscriberKit: subscribes to a stream of the local session and shows it in a plain view.
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private final Stream stream;
    private final View view;
    private final Map<String, String> styles = new HashMap<>();
    private VideoListener videoListener;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new View(context);
    }

    public Stream getStream() {
        return stream;
    }

    /**
     * This is a plain View that shows nothing; in the SDK, the view renders the subscribed video.
     */
    public View getView() {
        return view;
    }

    /**
     * Styles are only stored and never read here, so they have no effect, unlike in the SDK
     * renderer.
     */
    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** The first video frame of the stream arrives once the subscription is made. */
    void notifySubscribed() {
        if (videoListener != null && subscribeToVideo && stream.hasVideo()) {
            videoListener.onVideoDataReceived(this);
        }
    }
}
