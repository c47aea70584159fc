/*
 * Two enum values naming alternative navigation styles: slide menu and bottom nav.
 */
package com.sellalin.playboytvchat.utils;

public enum UIStyle
{
    SLIDE_MENU,
    BOTTOM_NAV
}
