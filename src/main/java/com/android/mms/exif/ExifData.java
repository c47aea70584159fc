/*
 * Holds one parsed EXIF record: its byte order, up to five IFDs stored by IFD id, a list of raw
 * data blocks kept by position, and optional thumbnail bytes. The setters fill it in, getIfd and
 * getTag look entries up, and equals compares all four parts by content.
 */
package com.android.mms.exif;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

class ExifData {
    private final ByteOrder mByteOrder;
    /**
     * May hold null entries, which setDataBlock leaves as padding when it writes past the end.
     */
    private final ArrayList<byte[]> mDataBlocks = new ArrayList<byte[]>();
    /**
     * Indexed by IfdData.getIfdId(). setIfd overwrites any IFD already stored under the same id.
     */
    private final IfdData mIfdDatas[] = new IfdData[5];
    private byte[] mThumbnail;

    ExifData(ByteOrder order) {
        mByteOrder = order;
    }

    protected void setThumbnail(byte[] thumbnail) {
        mThumbnail = thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof ExifData)) {
            return false;
        }
        ExifData data = ((ExifData) o);
        // ByteOrder has only its two shared constants, so a reference comparison is enough here.
        if (data.mByteOrder != mByteOrder
               || data.mDataBlocks.size() != mDataBlocks.size()
               || !Arrays.equals(data.mThumbnail, mThumbnail)) {
           return false;
        }
        for (int i = 0; i < mDataBlocks.size(); i++) {
            // Arrays.equals counts two nulls as equal, so padding gaps in both lists match.
            if (!Arrays.equals(data.mDataBlocks.get(i), mDataBlocks.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < 5; i++) {
            IfdData ifd = data.getIfd(i);
            IfdData ifd2 = getIfd(i);
            // Passes at once when both are the same object or both are null. The null check keeps
            // equals from being called on a missing IFD.
            if (ifd != ifd2 && (ifd == null || !ifd.equals(ifd2))) {
                return false;
            }
        }
        return true;
    }

    protected void setDataBlock(int index, byte[] dataBlock) {
        if (index < mDataBlocks.size()) {
            mDataBlocks.set(index, dataBlock);
        } else {
            // Pads with nulls up to index. With size 1 and index 3, nulls go to 1 and 2 and the
            // block goes to 3. A negative index takes the set branch and throws.
            for (int i = mDataBlocks.size(); i < index; i++) {
                mDataBlocks.add(null);
            }
            mDataBlocks.add(dataBlock);
        }
    }

    protected IfdData getIfd(int ifdId) {
        if (ExifTag.isValidIfd(ifdId)) {
            return mIfdDatas[ifdId];
        } else {
            return null;
        }
    }

    protected void setIfd(IfdData ifdData) {
        // The IFD's id must be 0–4 or the array store throws.
        mIfdDatas[ifdData.getIfdId()] = ifdData;
    }

    protected ExifTag getTag(short tag, int ifd) {
        // Unlike getIfd, this has no validity check, so an ifd outside 0–4 throws
        // ArrayIndexOutOfBoundsException.
        IfdData ifdData = mIfdDatas[ifd];
        return ifdData == null ? null : ifdData.getTag(tag);
    }
}
