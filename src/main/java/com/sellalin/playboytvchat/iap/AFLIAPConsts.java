package com.sellalin.playboytvchat.iap;

/**
 * Constants of the in-app purchase records.
 */
public final class AFLIAPConsts {

    private AFLIAPConsts() {
    }

    /**
     * The state of a purchase as the store numbers it: 0 purchased, 1 canceled, 2 refunded.
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * A number outside the known states reads as CANCELED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }
}
