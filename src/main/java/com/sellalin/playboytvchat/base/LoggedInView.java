/*
 * Callback listener that is also told when the session is refreshed.
 */
package com.sellalin.playboytvchat.base;

import com.sellalin.playboytvchat.controller.CallbackListener;

public interface LoggedInView extends CallbackListener {

    void onSessionRefresh();
}
