/*
 * Reacts to a login retried from the hotlist screen. Success reloads the hotlists, onLoggedIn
 * starts AutoLoginActivity with request code 41, and failure opens the launcher and closes the
 * host activity.
 */
package com.sellalin.playboytvchat.user_managment.hotlist;

import com.sellalin.playboytvchat.login.AutoLoginActivity;
import com.sellalin.playboytvchat.login.LoginManager;

/**
 * Login callbacks for hotlist view
 */
class HotlistLoginListener implements LoginManager.LoginCallback {
    final HotlistFragment fragment;

    HotlistLoginListener(HotlistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.reloadData();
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
