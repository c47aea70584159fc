/*
 * Pairs a quantity bracket with a wallet product and an optional in-app purchase product, and
 * answers whether the group can be offered. A group is valid only with a wallet model and a
 * positive bracket. It is active if either of its two products reports active. compareTo orders
 * groups by bracket, ascending, and getActiveList in ProductGroupsModel relies on it for sorting.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class ProductGroupModel extends DocumentObject implements Comparable<ProductGroupModel> {

    public static final String TAG = "ProductGroupModel";

    private static final long serialVersionUID = -7731606404493715530L;

    private Integer mQuantityBracket = null;

    private ProductWalletModel mProductWalletModel = null;

    private ProductIAPModel mProductIAPModel = null;

    public ProductGroupModel() {
        super(TAG);
    }

    public ProductIAPModel getProductIAPModel() {
        return mProductIAPModel;
    }

    public ProductWalletModel getProductWalletModel() {
        return mProductWalletModel;
    }

    public Integer getQuantityBracket() {
        return mQuantityBracket;
    }

    public boolean hasProductIAPModel() {
        // An IAP model without a product id does not count, which keeps null ids out of the IAP
        // list that ProductGroupsModel builds.
        return mProductIAPModel != null && mProductIAPModel.getProductID() != null;
    }

    public boolean isActive() {
        return (mProductWalletModel != null && mProductWalletModel.isActive())
                || (mProductIAPModel != null && mProductIAPModel.isActive());
    }

    public boolean isIapActive() {
        return mProductIAPModel != null && mProductIAPModel.isActive();
    }

    public boolean isValid() {
        return mProductWalletModel != null && mQuantityBracket != null && mQuantityBracket > 0;
    }

    public void setProductIAPModel(ProductIAPModel iapModel) {
        mProductIAPModel = iapModel;
    }

    public void setProductWalletModel(ProductWalletModel walletModel) {
        mProductWalletModel = walletModel;
    }

    public void setQuantityBracket(Integer quantityBracket) {
        this.mQuantityBracket = quantityBracket;
    }

    @Override
    public int compareTo(ProductGroupModel another) {
        // Equal brackets, including both null, compare as 0. Otherwise a bracket of 10 against 20
        // returns -1, placing it first.
        if (mQuantityBracket == null ? another.getQuantityBracket() == null
                : mQuantityBracket.equals(another.getQuantityBracket())) {
            return 0;
        }
        else if (mQuantityBracket > another.getQuantityBracket()) {
            return 1;
        }
        else {
            return -1;
        }
    }
}
