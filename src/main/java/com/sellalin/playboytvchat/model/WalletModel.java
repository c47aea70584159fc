package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the user's wallet.
 * 
 */
public class WalletModel extends DataModel {
    private static final long serialVersionUID = 4313670310962008648L;
    /**
     * Both lists are created in the constructor and never replaced, so they are non-null for the
     * life of the model.
     */
    private List<WalletProductModel> mProducts = null;
    private List<WalletProductModel> mContributors = null;
    /**
     * Epoch milliseconds; 0 until setLastUpdated is called.
     */
    private long mLastUpdated = 0;

    // static class name for debugging
    public static final String TAG = "WalletModel";

    public WalletModel() {
        super(TAG);
        mProducts = new ArrayList<WalletProductModel>();
        mContributors = new ArrayList<WalletProductModel>();
    }

    /**
     * Adds a wallet contributor point item to the model
     * 
     * @param productModel
     *        to be added to the contributor list
     */
    public void addContributor(WalletProductModel productModel) {
        mContributors.add(productModel);
    }

    /**
     * Adds a wallet credit point item to the model
     * 
     * @param productModel
     *        to be added to the products list
     */
    public void addProduct(WalletProductModel productModel) {
        mProducts.add(productModel);
    }

    /**
     * Returns the first product with the given content id, or null; a product with a null content
     * id throws on unboxing.
     */
    public WalletProductModel findProductByContentId(int contentId) {
        List<WalletProductModel> products = getProducts();

        for (WalletProductModel wp : products) {
            if (wp.getContentId().intValue() == contentId) {
                return wp;
            }
        }
        return null;
    }

    /**
     * Returns the first product with the given product id, or null; a product with a null product
     * id throws on unboxing.
     */
    public WalletProductModel findProductByProductId(int productId) {
        List<WalletProductModel> products = getProducts();

        for (WalletProductModel wp : products) {
            if (wp.getProductId().intValue() == productId) {
                return wp;
            }
        }

        return null;
    }

    /**
     * Retrieves the contributor product list
     * 
     * @return the contributor products
     */
    public List<WalletProductModel> getContributors() {
        // Returns the live list; caller changes affect the model.
        return mContributors;
    }

    /**
     * Retrieves the last updated time in ms
     * 
     * @return long with last updated time in ms since last epoch
     */
    public long getLastUpdated() {
        return mLastUpdated;
    }

    /**
     * Retrieves the product list
     * 
     * @return the products list
     */
    public List<WalletProductModel> getProducts() {
        return mProducts;
    }

    /**
     * Compares the list size, so an empty list gives false.
     */
    public boolean hasContributors() {
        return mContributors != null && mContributors.size() > 0;
    }

    public boolean hasProducts() {
        return mProducts != null && mProducts.size() > 0;
    }

    public void printProducts() {
        List<WalletProductModel> products = mProducts;

        for (WalletProductModel wp : products) {
            StringBuilder builder = new StringBuilder();

            builder.append("contentId: ").append(wp.getContentId());
            builder.append(" for ").append(wp.getPoints());
        }

    }

    /**
     * Set the last updated time in ms
     * 
     * @param lastUpdated
     *        time in MS since epoch
     */
    public void setLastUpdated(long lastUpdated) {
        mLastUpdated = lastUpdated;
    }
}
