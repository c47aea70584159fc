package com.sellalin.nas.model;

import com.sellalin.xpandedlibrary.R;

/**
 * Layout resource ids, read from R under the names the code uses.
 */
public final class LayoutIds {
    public static final int nas_call_flow = R.layout.nas_call_flow;
    public static final int nas_daypass = R.layout.nas_daypass;
    public static final int nas_login_dialog = R.layout.nas_login_dialog;
}
