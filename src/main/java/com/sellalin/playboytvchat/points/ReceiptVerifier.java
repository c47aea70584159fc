/*
 * Posts an encoded Play receipt for server verification and routes the outcome back to
 * BuyPointsActivity on its UI thread. A nonzero status runs ReceiptSuccessTask, zero only logs a
 * failed-receipt event, and an exception runs ReceiptFailureTask.
 */
package com.sellalin.playboytvchat.points;

import android.content.Context;

import com.sellalin.playboytvchat.request.ServerRequest;

class ReceiptVerifier extends ServerRequest
{
    final BuyPointsActivity activity;
    /**
     * Kept so the success path consumes exactly the product that was verified.
     */
    final String productId;

    ReceiptVerifier(BuyPointsActivity activity, Context context, String productId)
    {
        super(context);

        this.activity = activity;
        this.productId = productId;
    }

    @Override
    protected void notifyStatus(int status)
    {
        String message = "handleTransactionCompleted(): " + status;
        if(status != 0){
            activity.runOnUiThread(new ReceiptSuccessTask(this));
        }
        else{
            activity.runOnUiThread(() -> activity.sessionState.logEvent("Buy_Points", "topup_receipt_failed", "google_play"));
        }

    }

    @Override
    protected boolean handleException(Exception e){
        activity.runOnUiThread(new ReceiptFailureTask(this));
        return false;
    }
}
