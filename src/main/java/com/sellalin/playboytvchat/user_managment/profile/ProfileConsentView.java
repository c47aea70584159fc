package com.sellalin.playboytvchat.user_managment.profile;

import com.sellalin.playboytvchat.base.MvpView;

/**
 * Screen that loads and saves the user's consent choices.
 */
public interface ProfileConsentView extends MvpView {
    void showProgress();
    void hideProgress();
    void showRetry();
    void showDefaultConsents();
    void showConsentSaved();
    void showConsentError();
    void clearConsentState();
    void showMessage(String message);
    void showLoginRequired();
}
