package com.sellalin.xpandedlibrary;

/**
 * Animation resource ids, read from R under the names the code uses.
 */
public final class AnimIds {
    public static final int fade_in = R.anim.fade_in;
}
