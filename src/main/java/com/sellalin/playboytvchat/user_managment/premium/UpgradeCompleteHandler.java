/*
 * The last step after ReceiptVerifyTask verifies a receipt, run 500 ms after
 * ReceiptSuccessHandler. It shows the upgrade success toast and calls onComplete on the session
 * cache's data source when one is set. It then finishes the upgrade activity with RESULT_OK.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.app.Activity;
import android.widget.Toast;

import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.xpandedlibrary.StringIds;

class UpgradeCompleteHandler implements Runnable {
    final ReceiptSuccessHandler successHandler;


    UpgradeCompleteHandler(ReceiptSuccessHandler handler) {
        this.successHandler = handler;
    }

    @Override
    public void run() {

        PremiumUpgradeActivity activity2 = successHandler.verifyTask.activity;

        String message = activity2.getString(StringIds.premium_upgrade_success_message);

        successHandler.verifyTask.activity.showToast(message, Toast.LENGTH_LONG);

        // When the data source is absent it is skipped, and the toast and the result still go
        // ahead.
        if (SessionCache.getInstance().getDataSource() != null)
            SessionCache.getInstance().getDataSource().onComplete();

        // The result is set before finish, so the caller that opened this screen for a result
        // receives RESULT_OK.
        successHandler.verifyTask.activity.setResult(Activity.RESULT_OK);

        successHandler.verifyTask.activity.finish();
    }
}
