package com.sellalin.xpandedlibrary;

/**
 * Menu resource ids, read from R under the names the code uses.
 */
public final class MenuIds {
    public static final int menu_report = R.menu.menu_report;
}
