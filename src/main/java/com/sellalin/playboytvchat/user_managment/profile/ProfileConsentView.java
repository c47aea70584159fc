/*
 * Callbacks a consent and profile settings screen receives: update success or failure, settings
 * refresh, and password change errors or mismatch.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import com.sellalin.playboytvchat.base.MvpView;

public interface ProfileConsentView extends MvpView {
    void onUpdateError();
    void onUserModelUpdated();
    void onSmsConsentUpdated();
    void onUpdateDone();
    void refreshSettings();
    void onConsentUpdated();
    void onProfileUpdated();
    void onPasswordChangeError(String message);
    void onPasswordMismatch();
}
