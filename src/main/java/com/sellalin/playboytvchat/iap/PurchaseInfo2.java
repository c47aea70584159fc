/*
 * An immutable record of one server-verified purchase, with every field public, final and set once
 * by the constructor. purchaseState holds one of the three AFLIAPConsts states, and that enum's
 * valueOf(int) reads any number outside 0..2 as CANCELED.
 */
package com.sellalin.playboytvchat.iap;

/**
 * A purchase that the server has verified, as one order of its transactions answer.
 */
public class PurchaseInfo2 {

    public final AFLIAPConsts.PurchaseState purchaseState;
    public final String notificationId;
    public final String productId;
    public final String orderId;
    public final Long purchaseTime;
    public final String developerPayload;

    public PurchaseInfo2(AFLIAPConsts.PurchaseState purchaseState, String notificationId, String productId,
                         String orderId, Long purchaseTime, String developerPayload) {
        this.purchaseState = purchaseState;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
