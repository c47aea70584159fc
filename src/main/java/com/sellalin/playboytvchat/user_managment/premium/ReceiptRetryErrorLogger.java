/*
 * A Runnable that ReceiptVerifyTaskChecked posts from handleException; it tracks a failed-receipt
 * analytics event on the UI thread of the task's activity.
 */
package com.sellalin.playboytvchat.user_managment.premium;

class ReceiptRetryErrorLogger implements Runnable {
    final ReceiptVerifyTaskChecked verifyTask;

    ReceiptRetryErrorLogger(ReceiptVerifyTaskChecked task) {
        this.verifyTask = task;
    }

    @Override
    public void run() {

        verifyTask.activity.screenTracker.trackEvent("Upgrade", "upgrade_receipt_failed", "google_play");
    }
}
