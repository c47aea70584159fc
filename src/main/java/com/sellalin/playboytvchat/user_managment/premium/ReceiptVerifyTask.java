/*
 * A POST request that verifies a purchase receipt and routes the outcome to the activity's UI
 * thread. A non-zero item count runs ReceiptSuccessHandler, zero runs ReceiptFailureLogger, and an
 * exception runs ReceiptErrorLogger. It holds the activity and the product id so the handlers can
 * consume that product.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.content.Context;

import com.sellalin.playboytvchat.request.SimpleRequest;

class ReceiptVerifyTask extends SimpleRequest {

    final PremiumUpgradeActivity activity;
    final String productId;

    ReceiptVerifyTask(PremiumUpgradeActivity activity, Context context, String productId) {
        super(context);
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    protected void notifyError(Exception exception) {
        activity.runOnUiThread(new ReceiptErrorLogger(this));
    }

    @Override
    protected void notifyStatus(int countItems) {

        String message = "handleTransactionCompleted(): " + countItems;

        if(countItems != 0) {activity.runOnUiThread(new ReceiptSuccessHandler(this));}
        else activity.runOnUiThread(new ReceiptFailureLogger(this));
    }
}
