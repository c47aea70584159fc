/*
 * Passes the result of an automatic login back to the chat list fragment: success reloads the
 * threads, onLoggedIn starts AutoLoginActivity for a result, and failure opens the launcher and
 * finishes the host activity.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import com.sellalin.playboytvchat.login.AutoLoginActivity;
import com.sellalin.playboytvchat.login.LoginManager;

class AutoLoginCallback implements LoginManager.LoginCallback {

    final ChatMessagesFragment fragment;

    AutoLoginCallback(ChatMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.reloadMessages();
    }

    @Override
    public void onLoggedIn() {
        fragment.startActivityForResult(AutoLoginActivity.class, 41, null);
    }

    @Override
    public void onFailure() {
        fragment.openLauncher(true);
        fragment.getBaseActivity().finish();
    }
}
