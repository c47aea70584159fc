package com.sellalin.xpandedlibrary;

/**
 * Animation resource ids, one constant per name. Constants given an initializer are compile-time
 * constants and are inlined into callers.
 */
public final class XpandedAnimResources {
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771980;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771981;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771982;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771983;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771984;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771985;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771986;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771987;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771988;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771989;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771990;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771991;
    public static final int cycle_7 = 2130771992;
    public static final int design_bottom_sheet_slide_in = 2130771993;
    public static final int design_bottom_sheet_slide_out = 2130771994;
    public static final int design_snackbar_in = 2130771995;
    public static final int design_snackbar_out = 2130771996;
    public static final int fade = 2130771997;
    /**
     * Set in the static block, so this is not a compile-time constant. Callers read it at run
     * time, and it cannot be used as a switch case label.
     */
    public static final int fade_in;
    public static final int fade_out;
    public static final int grow_from_bottom = 2130772000;
    public static final int grow_from_bottomleft_to_topright = 2130772001;
    public static final int grow_from_bottomright_to_topleft = 2130772002;
    public static final int grow_from_top = 2130772003;
    public static final int grow_from_topleft_to_bottomright = 2130772004;
    public static final int grow_from_topright_to_bottomleft = 2130772005;
    public static final int hold = 2130772006;
    public static final int hyperspace_in = 2130772007;
    public static final int hyperspace_out = 2130772008;
    public static final int layout_animation_row_left_slide = 2130772009;
    public static final int layout_animation_row_right_slide = 2130772010;
    public static final int layout_animation_table = 2130772011;
    public static final int layout_bottom_to_top_slide = 2130772012;
    public static final int layout_grid_fade = 2130772013;
    public static final int layout_grid_fade_row = 2130772014;
    public static final int layout_grid_fade_row_fast = 2130772015;
    public static final int layout_grid_inverse_fade = 2130772016;
    public static final int layout_random_fade = 2130772017;
    public static final int layout_top_to_bottom_slide = 2130772018;
    public static final int layout_wave_scale = 2130772019;
    public static final int mtrl_bottom_sheet_slide_in = 2130772020;
    public static final int mtrl_bottom_sheet_slide_out = 2130772021;
    public static final int mtrl_card_lowers_interpolator = 2130772022;
    public static final int pop_in = 2130772023;
    public static final int pop_out = 2130772024;
    public static final int progress_bar = 2130772025;
    public static final int push_in_from_top;
    public static final int push_left_in = 2130772027;
    public static final int push_left_out = 2130772028;
    public static final int push_out_from_top;
    public static final int push_up_in = 2130772030;
    public static final int push_up_out = 2130772031;
    public static final int rail = 2130772032;
    public static final int scale = 2130772033;
    public static final int shake;
    public static final int shrink_from_bottom = 2130772035;
    public static final int shrink_from_bottomleft_to_topright = 2130772036;
    public static final int shrink_from_bottomright_to_topleft = 2130772037;
    public static final int shrink_from_top = 2130772038;
    public static final int shrink_from_topleft_to_bottomright = 2130772039;
    public static final int shrink_from_topright_to_bottomleft = 2130772040;
    public static final int slide_left = 2130772041;
    public static final int slide_right = 2130772042;
    public static final int slide_top_to_bottom = 2130772043;
    public static final int wave_scale = 2130772044;
    public static final int zoom_enter = 2130772045;
    public static final int zoom_exit = 2130772046;
    public static final int zoom_in = 2130772047;
    public static final int zoom_out = 2130772048;

    static {
        fade_in = 2130771998;
        fade_out = 2130771999;
        push_in_from_top = 2130772026;
        push_out_from_top = 2130772029;
        shake = 2130772034;
    }
}
