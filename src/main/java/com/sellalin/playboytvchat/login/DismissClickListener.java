/*
 * Closes the dialog whose button was clicked; LoginActivity attaches it to the close button of the
 * password-request error popup.
 */
package com.sellalin.playboytvchat.login;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    DismissClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
