/*
 * When a dialog is dismissed, this listener asks the login activity to reopen the forgot-password
 * dialog on the UI thread, with the username-incorrect notice shown.
 */
package com.sellalin.playboytvchat.login;

import android.content.DialogInterface;

class ForgotPasswordDismissListener implements DialogInterface.OnDismissListener {

    final LoginActivity activity;

    ForgotPasswordDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.showForgotPasswordDialogOnUiThread(true);
    }
}
