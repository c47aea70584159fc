/*
 * Holds five int constants with literal values. Three are set in a static block, so those three
 * are not compile-time constants.
 */
package com.sellalin.xpandedlibrary;

public final class XpandedIdResources {
    public static final int activity_navigation_drawer_drawer = 2131623936;
    public static final int bottom_nav_menu = 2131623937;
    public static final int menu_photos_managment;
    public static final int menu_report;
    public static final int navigation_drawer;

    static {
        menu_photos_managment = 2131623938;
        menu_report = 2131623939;
        navigation_drawer = 2131623940;
    }
}
