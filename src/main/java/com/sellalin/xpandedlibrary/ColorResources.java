/*
 * Copies each R.color id into a field of the same name when the class is initialised, so other
 * code reads ColorResources.name where it would read R.color.name.
 */
package com.sellalin.xpandedlibrary;

/**
 * Colour resource ids, read from R under the names the code uses.
 */
public final class ColorResources {
    /**
     * The values are resource ids, not colours; they must go through a resource lookup such as
     * getColor to give a colour.
     */
    public static final int app_theme = R.color.app_theme;
    public static final int black = R.color.black;
    public static final int flirt_host_maroon = R.color.flirt_host_maroon;
    public static final int hint_text = R.color.hint_text;
    public static final int light_grey = R.color.light_grey;
    public static final int nav_item_counter = R.color.nav_item_counter;
    public static final int points_blue = R.color.points_blue;
    public static final int status_call_available = R.color.status_call_available;
    public static final int status_call_busy = R.color.status_call_busy;
    public static final int theme_color = R.color.theme_color;
    public static final int transparent = R.color.transparent;
}
