/*
 * A Runnable that ReceiptVerifyTask posts when the server reports zero items; it tracks the same
 * failed-receipt event as the error path.
 */
package com.sellalin.playboytvchat.user_managment.premium;

class ReceiptFailureLogger implements Runnable {
    final ReceiptVerifyTask verifyTask;

    ReceiptFailureLogger(ReceiptVerifyTask task) {
        this.verifyTask = task;
    }

    @Override
    public void run() {
        verifyTask.activity.screenTracker.trackEvent("Upgrade", "upgrade_receipt_failed", "google_play");
    }
}
