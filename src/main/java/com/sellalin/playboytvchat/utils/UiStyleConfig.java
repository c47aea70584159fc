/*
 * Exposes one shared instance whose menu style is fixed to the slide menu and can't change at
 * runtime.
 */
package com.sellalin.playboytvchat.utils;

/**
 * Global UI menu style configuration.
 */
public final class UiStyleConfig {
    public static final UiStyleConfig INSTANCE = new UiStyleConfig();

    private static final UIStyle style = UIStyle.SLIDE_MENU;

    private UiStyleConfig() {
    }

    public final UIStyle getStyle() {
        return style;
    }
}
