package com.sellalin.playboytvchat.user_managment.profile;

import app.cache.ImageLoadListener;

import com.sellalin.playboytvchat.base.ErrorView;

/**
 * Profile screen fed by its presenter: main photo, user data, gallery, session and error reporting.
 */
public interface ProfileEditView extends ErrorView {
    void onAuthenticationRequired();
    void showMainPhoto(String path, ImageLoadListener listener);
    void updateUserData();
    void refreshViews();
    void onGalleryLoaded();
    void onGalleryLeft();
    void onConfigLoaded();
    void onProfileLoaded();
    void displayMessage(String message);
    void onMainPhotoUrl(String path);
}
