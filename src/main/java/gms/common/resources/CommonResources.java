/*
 * Integer constants named after sign-in buttons and related icons. Most are set inline with a
 * literal, but five are blank finals assigned in the static block.
 */
package gms.common.resources;

public final class CommonResources {
	/**
	 * A blank final that gets its value in the static block, so it is not a compile-time constant:
	 * other classes read it at run time, and it cannot be used as a switch case label or
	 * annotation value.
	 */
	public static final int common_google_signin_btn_icon_dark;
	/**
	 * Initialised inline with a literal, so it is a constant variable that javac copies into every
	 * class that uses it. After a change, those classes must be recompiled.
	 */
	public static final int common_google_signin_btn_icon_dark_focused = 2131231044;
	public static final int common_google_signin_btn_icon_dark_normal = 2131231045;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2131231046;
	public static final int common_google_signin_btn_icon_disabled = 2131231047;
	public static final int common_google_signin_btn_icon_light;
	public static final int common_google_signin_btn_icon_light_focused = 2131231049;
	public static final int common_google_signin_btn_icon_light_normal = 2131231050;
	public static final int common_google_signin_btn_icon_light_normal_background = 2131231051;
	public static final int common_google_signin_btn_text_dark;
	public static final int common_google_signin_btn_text_dark_focused = 2131231053;
	public static final int common_google_signin_btn_text_dark_normal = 2131231054;
	public static final int common_google_signin_btn_text_dark_normal_background = 2131231055;
	public static final int common_google_signin_btn_text_disabled = 2131231056;
	public static final int common_google_signin_btn_text_light;
	public static final int common_google_signin_btn_text_light_focused = 2131231058;
	public static final int common_google_signin_btn_text_light_normal = 2131231059;
	public static final int common_google_signin_btn_text_light_normal_background = 2131231060;
    public static final int common_full_open_on_phone;
    public static final int googleg_disabled_color_18 = 2131231132;
    public static final int googleg_standard_color_18 = 2131231133;

    static {
        // Each blank final must be assigned exactly once in this block, or the class does not
        // compile.
        common_full_open_on_phone = 2131231042;
        common_google_signin_btn_icon_dark = 2131231043;
        common_google_signin_btn_icon_light = 2131231048;
        common_google_signin_btn_text_dark = 2131231052;
        common_google_signin_btn_text_light = 2131231057;
    }
}
