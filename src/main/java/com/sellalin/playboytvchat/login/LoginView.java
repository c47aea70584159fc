/*
 * Callbacks the presenter uses to report login success, login network errors and password-request
 * success or failure back to the screen.
 */
package com.sellalin.playboytvchat.login;

import com.sellalin.playboytvchat.base.MvpView;

public interface LoginView extends MvpView {

    public void onLoginSuccess();

    public void onRequestPasswordError(Exception e, String message);

    public void onLoginNetworkError(Exception e, String message);

    void onRequestPasswordSuccess(String message);
}
