package com.sellalin.playboytvchat.user_managment.profile;

import com.sellalin.playboytvchat.base.LoggedInView;

/**
 * Presenter contract for the profile screen: location, user data and main photo on top of
 * LoggedInView.
 */
public interface ProfilePresenter extends LoggedInView {
    void checkLogin();

    void loadMainPhoto();

    void loadUserData();

    void showMessage(String message);

    void refreshLocation();
}
