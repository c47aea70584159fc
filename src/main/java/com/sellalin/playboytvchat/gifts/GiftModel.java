/*
 * Serializable gift record, a DocumentObject tagged "GiftModel". It holds a product id,
 * description, image path name, point price and count, all boxed values that stay null until set.
 * The id that GiftsModel looks gifts up by is inherited, not the product id.
 */
package com.sellalin.playboytvchat.gifts;

import com.sellalin.common.dom.DocumentObject;

public class GiftModel extends DocumentObject {
    public static final String TAG = "GiftModel";
    private static final long serialVersionUID = 188703195187094706L;

    private Long mProductId = null;
    private String mDescription = null;
    private String mPath = null;
    private Integer mPoints = null;
    private Integer mCount = null;

    public GiftModel(){
        super(TAG);
    }

    public Integer getCount() {
        return mCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPath() {
        return mPath;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public Long getProductId() {
        return mProductId;
    }

    public boolean hasCount() {
        // Both null and zero count as having no count, so callers need not null-check getCount
        // first.
        if(mCount != null && mCount > 0){
            return true;
        }

        return false;
    }

    public void setCount(Integer count) {
        mCount = count;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setPoints(Integer points) {
        mPoints = points;
    }

    public void setProductId(Long productId) {
        mProductId = productId;
    }
}
