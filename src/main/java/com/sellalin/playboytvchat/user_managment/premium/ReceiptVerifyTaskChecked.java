/*
 * A server request that verifies a purchase receipt and posts the outcome to the activity's UI
 * thread. A non-zero item count runs ReceiptRetrySuccessHandler, zero runs
 * ReceiptRetryFailureLogger, and an exception runs ReceiptRetryErrorLogger before handleException
 * returns false. It holds the activity and the product id for those handlers.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.content.Context;

import com.sellalin.playboytvchat.request.ServerRequest;

class ReceiptVerifyTaskChecked extends ServerRequest {

    final PremiumUpgradeActivity activity;
    final String productId;

    ReceiptVerifyTaskChecked(PremiumUpgradeActivity activity, Context context, String productId) {
        super(context);
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    protected boolean handleException(Exception exception) {
        activity.runOnUiThread(new ReceiptRetryErrorLogger(this));
        return false;
    }

    @Override
    protected void notifyStatus(int countItems) {

        String message = "handleTransactionCompleted(): " + countItems;

        if(countItems != 0) {activity.runOnUiThread(new ReceiptRetrySuccessHandler(this));}
        else activity.runOnUiThread(new ReceiptRetryFailureLogger(this));
    }
}
