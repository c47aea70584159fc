package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

/**
 * Represents the Wallet and sub products.
 *
 */
public class WalletProductModel extends DocumentObject {
    private static final long serialVersionUID = 6517928649521963347L;
    // static class name for debugging
    public static final String TAG = "WalletProductModel";
    /**
     * All fields stay null until set; lookups in WalletModel unbox the ids, so both ids need
     * values before a search.
     */
    private Integer mContentId = null;
    private Integer mProductId = null;
    private Integer mPoints = null;
    private String mDescription = null;

    /**
     * Passes TAG to DocumentObject as the object's name.
     */
    public WalletProductModel()
    {
        super(TAG);
    }

    
    /**
     * Gets the content id for the product
     * @return id of the product's content
     */
    public Integer getContentId()
    {
        return mContentId;
    }

    /**
     * Gets the product's description
     * @return the string value of the description
     */
    public String getDescription()
    {
        return mDescription;
    }

    /**
     * Gets the number of points in the product
     * @return integer value of points
     */
    public Integer getPoints()
    {
        return mPoints;
    }

    /**
     * Gets the product's id
     * @return id of the product
     */

    public Integer getProductId()
    {
        return mProductId;
    }

    /**
     * Sets the content id to which the product belongs
     * @param contentId id of the product's content
     */

    public void setContentId(Integer contentId)
    {
        mContentId = contentId;
    }

    /**
     * Sets the content's description
     * @param description
     */

    public void setDescription(String description)
    {
        mDescription = description;
    }

    /**
     * Sets the points of the product
     * @param points product's points
     */

    public void setPoints(Integer points)
    {
        mPoints = points;
    }

    /**
     * Sets the product's id
     * @param productId id of the product to set
     */
    public void setProductId(Integer productId)
    {
        mProductId = productId;
    }

    /**
     * Space-separated description, product id, content id and points; unset fields print as
     * "null". Example: "Gold", 5, 7, 100 gives "Gold 5 7 100".
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        builder.append(mDescription).append(" ").append(mProductId);
        builder.append(" ").append(mContentId).append(" ").append(mPoints);

        return builder.toString();
    }

}
