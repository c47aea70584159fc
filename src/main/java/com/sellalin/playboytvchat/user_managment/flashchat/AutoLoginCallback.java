/*
 * Routes the outcome of an automatic login started by FlashChatFragment back into it. Success
 * reloads the chat list, onLoggedIn opens AutoLoginActivity with request code 41, and failure
 * opens the launcher and closes the host activity.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import com.sellalin.playboytvchat.login.AutoLoginActivity;
import com.sellalin.playboytvchat.login.LoginManager;

class AutoLoginCallback implements LoginManager.LoginCallback {
    final FlashChatFragment fragment;

    AutoLoginCallback(FlashChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.onRefresh();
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
