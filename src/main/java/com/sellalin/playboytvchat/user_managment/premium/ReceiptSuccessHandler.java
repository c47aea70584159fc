/*
 * Runs on the UI thread after ReceiptVerifyTask gets a non-zero count. It consumes the purchased
 * product, closes the wait dialog and tracks success. Because the Handler is created on the UI
 * thread, UpgradeCompleteHandler also runs there, 500 ms later.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.os.Handler;

class ReceiptSuccessHandler implements Runnable {
    final ReceiptVerifyTask verifyTask;

    ReceiptSuccessHandler(ReceiptVerifyTask task) {
        this.verifyTask = task;
    }

    @Override
    public void run() {

        this.verifyTask.activity.consumePurchase(this.verifyTask.productId);

        this.verifyTask.activity.dismissProgress2();

        this.verifyTask.activity.screenTracker.trackEvent("Upgrade", "upgrade_receipt_successful", "google_play");

        // delayed execution
        new Handler().postDelayed(new UpgradeCompleteHandler(this), 500);
    }
}
