/*
 * Describes one photo by URLs at four sizes, plus flags for main, private, approval and pending
 * deletion. The has*Photo checks treat null and empty URLs alike. isPrivatePhotoValid only needs
 * one non-null URL, so an empty string counts there. Ordering through compareTo puts main photos
 * ahead of the others.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class PhotosModel extends DocumentObject implements Comparable<PhotosModel> {

    public static final String TAG = "PhotosModel";

    private static final long serialVersionUID = -5109764903229185122L;

    private String mSmall = null;
    private String mMedium = null;
    private String mLarge = null;
    private String mXLarge = null;

    /**
     * A boxed flag: only the value 1 makes isMain true, while null and any other value do not.
     */
    private Integer mMain = null;
    private boolean isPrivate = false;
    private boolean isMarkedToDelete = false;
    /**
     * Holds -1 until setApproved runs. Only 1 counts as approved, so 0, -1 or any other value
     * reads as not approved.
     */
    private int mApproved = -1;

    private long mPhotoId = 0L;

    public PhotosModel() {
        super(TAG);
    }

    public String getLarge() {
        return mLarge;
    }

    public String getMedium() {
        return mMedium;
    }

    public long getPhotoId() {
        return mPhotoId;
    }

    public String getSmall() {
        return mSmall;
    }

    public String getXLarge() {
        return mXLarge;
    }

    public boolean hasLargePhoto() {
        return mLarge != null && mLarge.length() > 0;
    }

    public boolean hasMediumPhoto() {
        return mMedium != null && mMedium.length() > 0;
    }

    public boolean hasSmallPhoto() {
        return mSmall != null && mSmall.length() > 0;
    }

    public boolean hasXLargePhoto() {
        return mXLarge != null && mXLarge.length() > 0;
    }

    public boolean isMain() {
        return mMain != null && mMain.intValue() == 1;
    }

    public boolean isMarkedToDelete() {
        return isMarkedToDelete;
    }

    public boolean isPhotoApproved() {
        return mApproved == 1;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isPrivatePhotoValid() {
        return mSmall != null || mMedium != null || mLarge != null || mXLarge != null;
    }

    public void setApproved(int approved) {
        this.mApproved = approved;
    }

    public void setLarge(String large) {
        mLarge = large;
    }

    public void setMain(Integer main) {
        mMain = main;
    }

    public void setMarkedToDelete(boolean isMarkedToDelete) {
        this.isMarkedToDelete = isMarkedToDelete;
    }

    public void setMedium(String medium) {
        mMedium = medium;
    }

    public void setPhotoId(long photoId) {
        mPhotoId = photoId;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setSmall(String small) {
        mSmall = small;
    }

    public void setXLarge(String xlarge) {
        mXLarge = xlarge;
    }

    @Override
    public int compareTo(PhotosModel another) {
        // Sorts by the main flag, descending. With this photo's main at 1 and the other's at 0,
        // 0.compareTo(1) gives -1, so this photo comes first. If either side has a null main flag,
        // the two count as equal.
        if (mMain != null && another.mMain != null) {
            return another.mMain.compareTo(mMain);

        }
        else {
            return 0;
        }

    }
}
