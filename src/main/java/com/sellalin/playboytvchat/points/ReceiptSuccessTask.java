/*
 * Runs on the UI thread after the server accepts a receipt: it consumes the Play purchase, logs
 * success, and about 500 ms later shows the completion dialog.
 */
package com.sellalin.playboytvchat.points;

import android.os.Handler;

class ReceiptSuccessTask implements Runnable
{
    final ReceiptVerifier verifier;

    ReceiptSuccessTask(ReceiptVerifier verifier)
    {
        this.verifier = verifier;
    }

    @Override
    public void run()
    {
        verifier.activity.consumePurchase(verifier.productId);
        verifier.activity.sessionState.logEvent("Buy_Points", "topup_receipt_successful", "google_play");

        // new Handler() binds to the calling thread's looper, which here is the main looper
        // because this task arrives through runOnUiThread.
        Handler handler = new Handler();
        handler.postDelayed(new PurchaseCompletedDialog(this), 500);
    }
}
