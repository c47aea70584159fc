/*
 * Holds one in-app purchase product: store product id, title, description, price text, discount,
 * quantity, and integer flags for active status and contributor. The price is a plain string with
 * no default; it is set later through setPrice, for example by
 * ProductGroupsModel.updateIAPProductPrice, and hasPrice checks that it is non-empty. Products
 * sort by quantity, ascending.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class ProductIAPModel extends DocumentObject implements Comparable<ProductIAPModel> {

    public static final String TAG = "ProductIAPModel";

    private static final long serialVersionUID = -5504414034481118499L;

    private String mProductID = null;
    /**
     * These are integer flags rather than booleans; a null reads as false in isActive and
     * isServerProductEnabled.
     */
    private Integer mActive = null;
    private Integer mQuantity = null;
    private Integer mHasContributor = null;
    private Integer mContributorID = null;
    private Integer mContributorStatus = null;

    private String mTitle = null;
    private String mPrice;
    private Integer mDiscount = null;

    private String mDescription = null;

    public ProductIAPModel() {
        super(TAG);
    }

    public Integer getActive() {
        return mActive;
    }

    public Integer getContributorID() {
        return mContributorID;
    }

    public Integer getContributorStatus() {
        return mContributorStatus;
    }

    public String getDescription() {
        return mDescription;
    }

    public Integer getDiscount() {
        return mDiscount;
    }

    public Integer getHasContributor() {
        return mHasContributor;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getProductID() {
        return mProductID;
    }

    public Integer getQuantity() {
        return mQuantity;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean hasPrice() {
        return mPrice != null && mPrice.length() > 0;
    }

    /**
     * Any positive flag counts as active here, so 2 passes, while isServerProductEnabled below
     * demands exactly 1.
     */
    public boolean isActive() {
        return mActive != null && mActive.intValue() > 0;
    }

    /**
     * All three flags must be exactly 1, and a null in any of them gives false, so the boxed
     * result is never null.
     */
    public Boolean isServerProductEnabled(){
        return   mActive != null && mActive.intValue() == 1 && mHasContributor != null
                && mHasContributor.intValue() == 1 && mContributorStatus != null
                && mContributorStatus.intValue() == 1;
    }

    public void setActive(Integer active) {
        this.mActive = active;
    }

    public void setContributorID(Integer contributorID) {
        mContributorID = contributorID;
    }

    public void setContributorStatus(Integer contributorStatus) {
        mContributorStatus = contributorStatus;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDiscount(Integer discount) {
        mDiscount = discount;
    }

    public void setHasContributor(Integer hasContributor) {
        mHasContributor = hasContributor;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public void setProductID(String productID) {
        mProductID = productID;
    }

    public void setQuantity(Integer quantity) {
        this.mQuantity = quantity;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public int compareTo(ProductIAPModel another) {
        // Equal quantities, including both null, give 0. With quantities 5 and 10 the first
        // returns -1 and sorts earlier in getIapActiveList.
        if (mQuantity == null ? another.getQuantity() == null
                : mQuantity.equals(another.getQuantity())) {
            return 0;
        }
        else if (mQuantity > another.getQuantity()) {
            return 1;
        }
        else {
            return -1;
        }
    }
}
