/*
 * Exposes animation resource values under public static final int names, each copied from the
 * R.anim field of the same name, so callers can refer to them through this class. Most fields are
 * set inline. Five are declared blank and filled in the static block at the end.
 */
package com.sellalin.xpandedlibrary;

public final class XpandedAnimResources {
    /**
     * Each inline value equals the R.anim field it names. If that field is a compile-time
     * constant, so is this one, and code compiled against this class embeds the number instead of
     * reading it.
     */
    public static final int abc_fade_in = R.anim.abc_fade_in;
    public static final int abc_fade_out = R.anim.abc_fade_out;
    public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
    public static final int abc_popup_enter = R.anim.abc_popup_enter;
    public static final int abc_popup_exit = R.anim.abc_popup_exit;
    public static final int abc_shrink_fade_out_from_bottom = R.anim.abc_shrink_fade_out_from_bottom;
    public static final int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;
    public static final int abc_slide_in_top = R.anim.abc_slide_in_top;
    public static final int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;
    public static final int abc_slide_out_top = R.anim.abc_slide_out_top;
    public static final int abc_tooltip_enter = R.anim.abc_tooltip_enter;
    public static final int abc_tooltip_exit = R.anim.abc_tooltip_exit;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = R.anim.btn_checkbox_to_checked_box_inner_merged_animation;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = R.anim.btn_checkbox_to_checked_box_outer_merged_animation;
    public static final int btn_checkbox_to_checked_icon_null_animation = R.anim.btn_checkbox_to_checked_icon_null_animation;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = R.anim.btn_checkbox_to_unchecked_box_inner_merged_animation;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = R.anim.btn_checkbox_to_unchecked_check_path_merged_animation;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = R.anim.btn_checkbox_to_unchecked_icon_null_animation;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = R.anim.btn_radio_to_off_mtrl_dot_group_animation;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = R.anim.btn_radio_to_off_mtrl_ring_outer_animation;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = R.anim.btn_radio_to_off_mtrl_ring_outer_path_animation;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = R.anim.btn_radio_to_on_mtrl_dot_group_animation;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = R.anim.btn_radio_to_on_mtrl_ring_outer_animation;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = R.anim.btn_radio_to_on_mtrl_ring_outer_path_animation;
    public static final int cycle_7 = R.anim.cycle_7;
    public static final int design_bottom_sheet_slide_in = R.anim.design_bottom_sheet_slide_in;
    public static final int design_bottom_sheet_slide_out = R.anim.design_bottom_sheet_slide_out;
    public static final int design_snackbar_in = R.anim.design_snackbar_in;
    public static final int design_snackbar_out = R.anim.design_snackbar_out;
    public static final int fade = R.anim.fade;
    /**
     * Blank final, assigned only in the static block. The compiler requires exactly one assignment
     * there, so moving or duplicating it breaks the build.
     */
    public static final int fade_in;
    public static final int fade_out;
    public static final int grow_from_bottom = R.anim.grow_from_bottom;
    public static final int grow_from_bottomleft_to_topright = R.anim.grow_from_bottomleft_to_topright;
    public static final int grow_from_bottomright_to_topleft = R.anim.grow_from_bottomright_to_topleft;
    public static final int grow_from_top = R.anim.grow_from_top;
    public static final int grow_from_topleft_to_bottomright = R.anim.grow_from_topleft_to_bottomright;
    public static final int grow_from_topright_to_bottomleft = R.anim.grow_from_topright_to_bottomleft;
    public static final int hold = R.anim.hold;
    public static final int hyperspace_in = R.anim.hyperspace_in;
    public static final int hyperspace_out = R.anim.hyperspace_out;
    public static final int layout_animation_row_left_slide = R.anim.layout_animation_row_left_slide;
    public static final int layout_animation_row_right_slide = R.anim.layout_animation_row_right_slide;
    public static final int layout_animation_table = R.anim.layout_animation_table;
    public static final int layout_bottom_to_top_slide = R.anim.layout_bottom_to_top_slide;
    public static final int layout_grid_fade = R.anim.layout_grid_fade;
    public static final int layout_grid_fade_row = R.anim.layout_grid_fade_row;
    public static final int layout_grid_fade_row_fast = R.anim.layout_grid_fade_row_fast;
    public static final int layout_grid_inverse_fade = R.anim.layout_grid_inverse_fade;
    public static final int layout_random_fade = R.anim.layout_random_fade;
    public static final int layout_top_to_bottom_slide = R.anim.layout_top_to_bottom_slide;
    public static final int layout_wave_scale = R.anim.layout_wave_scale;
    public static final int mtrl_bottom_sheet_slide_in = R.anim.mtrl_bottom_sheet_slide_in;
    public static final int mtrl_bottom_sheet_slide_out = R.anim.mtrl_bottom_sheet_slide_out;
    public static final int mtrl_card_lowers_interpolator = R.anim.mtrl_card_lowers_interpolator;
    public static final int pop_in = R.anim.pop_in;
    public static final int pop_out = R.anim.pop_out;
    public static final int progress_bar = R.anim.progress_bar;
    /**
     * Like fade_in and fade_out, left blank here and set in the static block, so it is a run-time
     * value and can't be used as a switch case label.
     */
    public static final int push_in_from_top;
    public static final int push_left_in = R.anim.push_left_in;
    public static final int push_left_out = R.anim.push_left_out;
    public static final int push_out_from_top;
    public static final int push_up_in = R.anim.push_up_in;
    public static final int push_up_out = R.anim.push_up_out;
    public static final int rail = R.anim.rail;
    public static final int scale = R.anim.scale;
    /**
     * Also a blank final, set in the static block.
     */
    public static final int shake;
    public static final int shrink_from_bottom = R.anim.shrink_from_bottom;
    public static final int shrink_from_bottomleft_to_topright = R.anim.shrink_from_bottomleft_to_topright;
    public static final int shrink_from_bottomright_to_topleft = R.anim.shrink_from_bottomright_to_topleft;
    public static final int shrink_from_top = R.anim.shrink_from_top;
    public static final int shrink_from_topleft_to_bottomright = R.anim.shrink_from_topleft_to_bottomright;
    public static final int shrink_from_topright_to_bottomleft = R.anim.shrink_from_topright_to_bottomleft;
    public static final int slide_left = R.anim.slide_left;
    public static final int slide_right = R.anim.slide_right;
    public static final int slide_top_to_bottom = R.anim.slide_top_to_bottom;
    public static final int wave_scale = R.anim.wave_scale;
    public static final int zoom_enter = R.anim.zoom_enter;
    public static final int zoom_exit = R.anim.zoom_exit;
    public static final int zoom_in = R.anim.zoom_in;
    public static final int zoom_out = R.anim.zoom_out;

    static {
        // Runs once, when the class is first initialised. It comes last in textual order, so it
        // runs after every inline initializer above, and any of those that read these five fields
        // would see 0.
        fade_in = R.anim.fade_in;
        fade_out = R.anim.fade_out;
        push_in_from_top = R.anim.push_in_from_top;
        push_out_from_top = R.anim.push_out_from_top;
        shake = R.anim.shake;
    }
}
