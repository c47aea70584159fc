/*
 * Callbacks for the start, stop, pause and resume lifecycle stages.
 */
package com.sellalin.playboytvchat.permission;

public interface LifecycleListener {
    void onStart();
    void onStop();
    void onPause();
    void onResume();
}
