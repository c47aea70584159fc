/*
 * Passes LoginManager outcomes to AlbumsFragment: onSuccess repeats requestAlbums, onLoggedIn
 * starts AutoLoginActivity for a result with request code 41, and onFailure opens the launcher and
 * finishes the fragment's activity.
 */
package com.sellalin.playboytvchat.user_managment.albums;

import com.sellalin.playboytvchat.login.AutoLoginActivity;
import com.sellalin.playboytvchat.login.LoginManager;

class AlbumsLoginCallback implements LoginManager.LoginCallback {

    final AlbumsFragment owner;

    AlbumsLoginCallback(AlbumsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.requestAlbums();
    }

    @Override
    public void onLoggedIn() {
        owner.startActivityForResult(AutoLoginActivity.class, 41, null);
    }

    @Override
    public void onFailure() {
        owner.openLauncher(true);
        owner.getBaseActivity().finish();
    }
}
