package com.sellalin.xpandedlibrary;

/**
 * Style resource ids, read from R under the names the code uses.
 */
public final class StyleIds {
    public static final int Theme_CustomDialogTheme = R.style.Theme_CustomDialogTheme;
}
