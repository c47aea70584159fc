package com.sellalin.nas.model;

import com.sellalin.xpandedlibrary.R;

/**
 * Animation resource ids, read from R under the names the code uses.
 */
public final class AnimationIds {
    public static final int push_in_from_top = R.anim.push_in_from_top;
    public static final int push_out_from_top = R.anim.push_out_from_top;
}
