package com.android.mms.exif;

/**
 * A tag of an EXIF IFD.
 */
public class ExifTag {

    /**
     * IFD ids: 0 IFD0, 1 IFD1, 2 EXIF, 3 interoperability, 4 GPS.
     */
    private static final int IFD_COUNT = 5;

    /**
     * @return true for an id of one of the five IFDs
     */
    protected static boolean isValidIfd(int ifdId) {
        return ifdId >= 0 && ifdId < IFD_COUNT;
    }
}
