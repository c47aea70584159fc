/*
 * Callbacks for billing setup and release, errors with a code and cause, and completed purchases.
 */
package com.sellalin.playboytvchat.q;

import com.anjlab.android.iab.v3.PurchaseInfo;

public interface BillingListener {
    void onBillingError(int i, Throwable throwable);

    void onProductPurchased(String str, PurchaseInfo purchaseInfo);

    void onBillingInitialized();

    void onBillingReleased();
}
