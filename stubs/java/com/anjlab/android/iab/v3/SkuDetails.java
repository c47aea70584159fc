// Stand-in for the anjlab in-app billing SkuDetails: a product listing of the store.
package com.anjlab.android.iab.v3;

public class SkuDetails {

    public final String productId;
    public final String priceText;

    SkuDetails(String productId, String priceText) {
        this.productId = productId;
        this.priceText = priceText;
    }
}
