/*
 * A Runnable that ReceiptVerifyTask posts to the UI thread when its request throws; it tracks a
 * failed-receipt analytics event on the task's activity.
 */
package com.sellalin.playboytvchat.user_managment.premium;

class ReceiptErrorLogger implements Runnable {
    final ReceiptVerifyTask verifyTask;

    ReceiptErrorLogger(ReceiptVerifyTask task) {
        this.verifyTask = task;
    }

    @Override
    public void run() {

        verifyTask.activity.screenTracker.trackEvent("Upgrade", "upgrade_receipt_failed", "google_play");
    }
}
