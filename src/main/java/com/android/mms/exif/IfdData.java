package com.android.mms.exif;

import java.util.HashMap;
import java.util.Map;

/**
 * One IFD (image file directory) of EXIF data: its id and its tags, by tag id.
 */
class IfdData {

    private final int mIfdId;
    private final Map<Short, ExifTag> mExifTags = new HashMap<Short, ExifTag>();

    IfdData(int ifdId) {
        mIfdId = ifdId;
    }

    protected int getIfdId() {
        return mIfdId;
    }

    /**
     * @return the tag with this id, or null
     */
    protected ExifTag getTag(short tagId) {
        return mExifTags.get(tagId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IfdData)) {
            return false;
        }
        IfdData data = (IfdData) obj;
        return data.getIfdId() == mIfdId && data.mExifTags.equals(mExifTags);
    }
}
