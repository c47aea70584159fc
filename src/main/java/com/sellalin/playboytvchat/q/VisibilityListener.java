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
     * add
     */
    void onStart2();

    /**
     * remove
     */
    void onDismiss2();
}
