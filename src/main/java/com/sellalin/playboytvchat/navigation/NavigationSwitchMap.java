/*
 * Translates a UIStyle into a small case number for switch statements, using the constant's
 * ordinal as the array index.
 */
package com.sellalin.playboytvchat.navigation;

import com.sellalin.playboytvchat.utils.UIStyle;

public final class NavigationSwitchMap {

  // Case indices used when switching over UIStyle
  public static final int[] $SwitchMap$com$afl$playboytvchat$utils$UIStyle = new int[UIStyle.values().length];

  static {
    // SLIDE_MENU maps to 1 and BOTTOM_NAV to 2; any other UIStyle keeps the default 0.
    $SwitchMap$com$afl$playboytvchat$utils$UIStyle[UIStyle.SLIDE_MENU.ordinal()] = 1;
    $SwitchMap$com$afl$playboytvchat$utils$UIStyle[UIStyle.BOTTOM_NAV.ordinal()] = 2;
  }

}
