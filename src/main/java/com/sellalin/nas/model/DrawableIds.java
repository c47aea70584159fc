/*
 * Copies drawable ids from the library's R class into public constants, so code in this package
 * names the drawables through this class.
 */
package com.sellalin.nas.model;

import com.sellalin.xpandedlibrary.R;

/**
 * Drawable resource ids, read from R under the names the code uses.
 */
public final class DrawableIds {
    /**
     * Each constant holds the same int as its R field, read when this class is initialised.
     */
    public static final int btn_footer_promo_selector = R.drawable.btn_footer_promo_selector;
    public static final int empty = R.drawable.empty;
    public static final int icon_mobile_call = R.drawable.icon_mobile_call;
    public static final int icon_mobile_call_tv = R.drawable.icon_mobile_call_tv;
    public static final int icon_phone_call = R.drawable.icon_phone_call;
    public static final int icon_phone_call_tv = R.drawable.icon_phone_call_tv;
    public static final int icon_voip = R.drawable.icon_voip;
    public static final int icon_voip_tv = R.drawable.icon_voip_tv;
    public static final int subtab_underline = R.drawable.subtab_underline;
}
