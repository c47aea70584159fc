/*
 * Holds one int constant, set in a static block, so it isn't a compile-time constant.
 */
package com.sellalin.xpandedlibrary;

public final class XpandedRawResources {
    public static final int mf_ringtone;

    static {
        mf_ringtone = 2131820544;
    }
}
