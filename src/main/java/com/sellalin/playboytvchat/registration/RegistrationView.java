/*
 * Callbacks that RegistrationPresenter uses to drive the registration screen: per-field error text
 * toggled by show, empty-field and selection errors, profile-creation failures, toasts, and the
 * hand-off that signs in with the entered credentials.
 */
package com.sellalin.playboytvchat.registration;

import com.sellalin.playboytvchat.base.MvpView;

public interface RegistrationView extends MvpView {
    void showUsernameError(final boolean show, final String message);
    void showPasswordError(final boolean show, final String message);
    void showEmailError(final boolean show, final String message);
    void showBirthdayError(final boolean show, final String message);
    void showToast(final String message);
    void attemptLogin(final String email, final String password);
    void showUsernameEmptyError();
    void showPasswordEmptyError();
    void showEmailEmptyError();
    void showBirthdayEmptyError();
    void showProfileCreateFailure();
    void showSelectionRequiredError();
    void showGenderRequiredError();
    void showProfileCreateError();
}
