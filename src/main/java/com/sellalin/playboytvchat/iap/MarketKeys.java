package com.sellalin.playboytvchat.iap;

import android.content.Context;

import com.sellalin.xpandedlibrary.R;

/**
 * The Play billing public key of this app, as its resources hold it.
 */
public final class MarketKeys {

    private MarketKeys() {
    }

    public static String getMarketKey(Context context) {
        return context.getString(R.string.market_key);
    }
}
