/*
 * The last step after ReceiptVerifyTaskChecked verifies a receipt, run 500 ms after
 * ReceiptRetrySuccessHandler. It shows the upgrade success toast and, if the session cache has a
 * data source, tells it the flow is complete. It then finishes the activity with RESULT_OK.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.app.Activity;
import android.widget.Toast;

import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.xpandedlibrary.StringIds;

class RetryUpgradeCompleteHandler implements Runnable {
    final ReceiptRetrySuccessHandler successHandler;


    RetryUpgradeCompleteHandler(ReceiptRetrySuccessHandler handler) {
        this.successHandler = handler;
    }

    @Override
    public void run() {

        PremiumUpgradeActivity activity2 = successHandler.verifyTask.activity;

        String message = activity2.getString(StringIds.premium_upgrade_success_message);

        successHandler.verifyTask.activity.showToast(message, Toast.LENGTH_LONG);

        // The data source is optional; without one, only the toast and the result are left.
        if (SessionCache.getInstance().getDataSource() != null)
            SessionCache.getInstance().getDataSource().onComplete();

        // The result is set before finish, so the caller that opened this screen for a result
        // receives RESULT_OK.
        successHandler.verifyTask.activity.setResult(Activity.RESULT_OK);

        successHandler.verifyTask.activity.finish();
    }
}
