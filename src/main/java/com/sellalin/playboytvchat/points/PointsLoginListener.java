/*
 * Passes LoginManager outcomes back to the points fragment: success refetches products through the
 * presenter, onLoggedIn starts AutoLoginActivity for result, and failure returns to the launcher
 * and closes the host activity.
 */
package com.sellalin.playboytvchat.points;

import com.sellalin.playboytvchat.login.AutoLoginActivity;
import com.sellalin.playboytvchat.login.LoginManager;

class PointsLoginListener implements LoginManager.LoginCallback {
    final PointsFragment fragment;

    PointsLoginListener(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.presenter.onSessionRefresh();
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
