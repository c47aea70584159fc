package com.sellalin.xpandedlibrary;

/**
 * Dimension resource ids, read from R under the names the code uses.
 */
public final class DimenIds {
    public static final int sp_12 = R.dimen.sp_12;
    public static final int sp_13 = R.dimen.sp_13;
    public static final int sp_14 = R.dimen.sp_14;
}
