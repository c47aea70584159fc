/*
 * Runs on the main thread after a receipt is verified: it shows dialog 20 with Close as the
 * positive label and no second label, then reloads products so the new balance appears.
 */
package com.sellalin.playboytvchat.points;

import com.sellalin.xpandedlibrary.StringIds;

class PurchaseCompletedDialog implements Runnable
{
    final ReceiptSuccessTask task;

    PurchaseCompletedDialog(ReceiptSuccessTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.verifier.activity.showTwoButtonDialog(20, task.verifier.activity.getString(StringIds.purchase_completed_title), task.verifier.activity.getString(StringIds.purchase_completed_body), task.verifier.activity.getString(StringIds.close), null);
        task.verifier.activity.reloadProducts();
    }
}
