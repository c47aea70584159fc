/*
 * Logs a failed receipt verification as an analytics event; ReceiptVerifier posts it to the UI
 * thread when the verification request throws.
 */
package com.sellalin.playboytvchat.points;

class ReceiptFailureTask implements Runnable
{
    final ReceiptVerifier verifier;

    ReceiptFailureTask(ReceiptVerifier verifier)
    {
        this.verifier = verifier;
    }

    @Override
    public void run()
    {
        verifier.activity.sessionState.logEvent("Buy_Points", "topup_receipt_failed", "google_play");
    }
}
