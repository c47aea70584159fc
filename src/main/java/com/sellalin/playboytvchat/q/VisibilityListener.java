package com.sellalin.playboytvchat.q;

/**
 * Showing and hiding are reported separately from being added and removed.
 */
public interface VisibilityListener {

    /**
     * visible
     */
    void onShow();

    /**
     * hide
     */
    void onHide();

    /**
     * the video is prepared and starts playing
     */
    void onPlaybackStarted();

    /**
     * the video's download starts
     */
    void onVideoLoading();
}
