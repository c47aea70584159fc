/*
 * Runs on the UI thread after ReceiptVerifyTaskChecked gets a non-zero count. It consumes the
 * purchased product, closes the wait dialog and tracks the success event, then runs
 * RetryUpgradeCompleteHandler 500 ms later.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.os.Handler;

class ReceiptRetrySuccessHandler implements Runnable {
    final ReceiptVerifyTaskChecked verifyTask;

    ReceiptRetrySuccessHandler(ReceiptVerifyTaskChecked task) {
        this.verifyTask = task;
    }

    @Override
    public void run() {

        this.verifyTask.activity.consumePurchase(this.verifyTask.productId);

        this.verifyTask.activity.dismissProgress2();

        this.verifyTask.activity.screenTracker.trackEvent("Upgrade", "upgrade_receipt_successful", "google_play");

        // delayed execution
        new Handler().postDelayed(new RetryUpgradeCompleteHandler(this), 500);
    }
}
