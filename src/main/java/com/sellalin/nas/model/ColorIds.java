package com.sellalin.nas.model;

import com.sellalin.xpandedlibrary.R;

/**
 * Colour resource ids, read from R under the names the code uses.
 */
public final class ColorIds {
    public static final int white = R.color.white;
}
