/*
 * A Runnable that ReceiptVerifyTaskChecked posts when the server reports zero items; it tracks the
 * failed-receipt event on the task's activity.
 */
package com.sellalin.playboytvchat.user_managment.premium;

class ReceiptRetryFailureLogger implements Runnable {
    final ReceiptVerifyTaskChecked verifyTask;

    ReceiptRetryFailureLogger(ReceiptVerifyTaskChecked task) {
        this.verifyTask = task;
    }

    @Override
    public void run() {
        verifyTask.activity.screenTracker.trackEvent("Upgrade", "upgrade_receipt_failed", "google_play");
    }
}
