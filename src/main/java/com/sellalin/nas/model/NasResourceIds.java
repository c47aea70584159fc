/*
 * Holds named int constants that callers read as static fields; nothing here runs beyond their
 * declaration. Declaration order is not value order. Sorted by name in character code order, the
 * values rise strictly, from accessibility_action_clickable_span at 2131361806 up to wrap_content
 * at 2131363311, so no two names share a value. Because each is a compile-time constant, its value
 * is copied into the code that reads it, and a changed value reaches a caller only after that
 * caller is recompiled.
 */
package com.sellalin.nas.model;

/**
 * Final, with only static members, so it is used by field access and cannot be subclassed; the
 * implicit public constructor still exists but yields an object with no state.
 */
public final class NasResourceIds {
    /**
     * The numbered custom-action names take values in string order of the whole name, not in
     * numeric order of the suffix. _0 is 2131361807 and _1 is 2131361808, then _10 through _19 run
     * from 2131361809 to 2131361818, and only then does _2 get 2131361819. Code that maps an index
     * n to one of these must look the name up rather than add n to the value of _0; for n = 2 that
     * sum gives 2131361809, which is _10.
     */
    public static final int accessibility_custom_action_0 = 2131361807;

    public static final int accessibility_custom_action_1 = 2131361808;

    public static final int accessibility_custom_action_10 = 2131361809;

    public static final int accessibility_custom_action_11 = 2131361810;

    public static final int accessibility_custom_action_12 = 2131361811;

    public static final int accessibility_custom_action_13 = 2131361812;

    public static final int accessibility_custom_action_14 = 2131361813;

    public static final int accessibility_custom_action_15 = 2131361814;

    public static final int accessibility_custom_action_16 = 2131361815;

    public static final int accessibility_custom_action_17 = 2131361816;

    public static final int accessibility_custom_action_18 = 2131361817;

    public static final int accessibility_custom_action_19 = 2131361818;

    /**
     * Declared among the others by name order, _2 sits after _19 both here and in value, so
     * iterating the declarations does not visit indices in numeric order either.
     */
    public static final int accessibility_custom_action_2 = 2131361819;

    public static final int accessibility_custom_action_20 = 2131361820;

    public static final int accessibility_custom_action_21 = 2131361821;

    public static final int accessibility_custom_action_22 = 2131361822;

    public static final int accessibility_custom_action_23 = 2131361823;

    public static final int accessibility_custom_action_24 = 2131361824;

    public static final int accessibility_custom_action_25 = 2131361825;

    public static final int accessibility_custom_action_26 = 2131361826;

    public static final int accessibility_custom_action_27 = 2131361827;

    public static final int accessibility_custom_action_28 = 2131361828;

    public static final int accessibility_custom_action_29 = 2131361829;

    public static final int accessibility_custom_action_3 = 2131361830;

    public static final int accessibility_custom_action_30 = 2131361831;

    public static final int accessibility_custom_action_31 = 2131361832;

    public static final int accessibility_custom_action_4 = 2131361833;

    public static final int accessibility_custom_action_5 = 2131361834;

    public static final int accessibility_custom_action_6 = 2131361835;

    public static final int accessibility_custom_action_7 = 2131361836;

    public static final int accessibility_custom_action_8 = 2131361837;

    public static final int accessibility_custom_action_9 = 2131361838;

    /**
     * Sorts just before accessibility_custom_action_0, so its value is one less (2131361806
     * against 2131361807) even though it is declared after all 32 numbered names.
     */
    public static final int accessibility_action_clickable_span = 2131361806;

    /**
     * Separate from nas_callflow_account_pin_panel (2131362630), as are its _bg and _info siblings
     * further down (2131361846 and 2131361847); passing one where the other is expected names a
     * different item.
     */
    public static final int account_pin_panel = 2131361845;

    /**
     * Declared before the action_ names but valued above them (2131361901 against 2131361854 to
     * 2131361899), since "add" sorts after "activity".
     */
    public static final int add = 2131361901;

    public static final int action_bar = 2131361854;

    public static final int action_bar_activity_content = 2131361855;

    public static final int action_bar_container = 2131361856;

    public static final int action_bar_root = 2131361857;

    public static final int action_bar_spinner = 2131361858;

    public static final int action_bar_subtitle = 2131361859;

    public static final int action_bar_title = 2131361860;

    /**
     * action_bar_title is 2131361860 and action_container is 2131361862, so the values are not
     * contiguous, and a range test between two of these constants can also match values that no
     * name here holds.
     */
    public static final int action_container = 2131361862;

    public static final int action_context_bar = 2131361863;

    public static final int action_divider = 2131361864;

    public static final int action_image = 2131361875;

    public static final int action_item = 2131361879;

    public static final int action_menu_divider = 2131361880;

    public static final int action_menu_presenter = 2131361881;

    public static final int action_mode_bar = 2131361884;

    public static final int action_mode_bar_stub = 2131361885;

    public static final int action_mode_close_button = 2131361886;

    public static final int action_text = 2131361892;

    /**
     * "actions" sorts after every "action_" name because an underscore comes before a lowercase s,
     * which places it at 2131361894, just below activity_chooser_view_content.
     */
    public static final int actions = 2131361894;

    public static final int activity_chooser_view_content = 2131361899;

    public static final int arrow_up = 2131361946;

    public static final int arrow_down = 2131361942;

    public static final int alertTitle = 2131361928;

    public static final int async = 2131361948;

    public static final int blocking = 2131361973;

    public static final int bottom_section = 2131361985;

    public static final int bottom_text_title = 2131361987;

    /**
     * Sorts after every btn_ name because 't' comes before 'u', so it lies above btn_vip_call
     * (2131362018) at 2131362023.
     */
    public static final int buttonPanel = 2131362023;

    public static final int checkbox = 2131362174;

    public static final int checked = 2131362175;

    public static final int chronometer = 2131362184;

    public static final int btn_login = 2131362003;

    public static final int btn_send_sms = 2131362012;

    public static final int content = 2131362198;

    public static final int contentPanel = 2131362199;

    public static final int customPanel = 2131362206;

    public static final int custom = 2131362205;

    public static final int btn_call_daypass = 2131361994;

    public static final int btn_call_to_buy = 2131361995;

    public static final int daypass_title = 2131362214;

    public static final int daypass_title2 = 2131362215;

    public static final int dialog_button = 2131362228;

    public static final int decor_content_parent = 2131362216;

    public static final int default_activity_button = 2131362218;

    public static final int expand_activities_button = 2131362273;

    public static final int expanded_menu = 2131362274;

    public static final int edit_query = 2131362255;

    /**
     * The three extension_no_panel names hold 2131362275 to 2131362277, apart from their
     * nas_callflow_ counterparts at 2131362649 to 2131362653.
     */
    public static final int extension_no_panel = 2131362275;

    public static final int extension_no_panel_info = 2131362276;

    public static final int extension_no_panel_txt = 2131362277;

    public static final int forever = 2131362367;

    public static final int footer = 2131362365;

    public static final int group_divider = 2131362437;

    public static final int header2 = 2131362442;

    public static final int home = 2131362455;

    public static final int icon = 2131362465;

    public static final int icon_group = 2131362466;

    public static final int image = 2131362469;

    public static final int italic = 2131362488;

    public static final int info = 2131362474;

    public static final int img_standard_call = 2131362471;

    public static final int img_vip_call = 2131362472;

    /**
     * line1 and line3 hold adjacent values, 2131362499 and 2131362500, so the digits in a name
     * tell nothing about the spacing of values.
     */
    public static final int line1 = 2131362499;

    public static final int normal = 2131362704;

    public static final int notification_background = 2131362705;

    public static final int notification_main_column = 2131362706;

    public static final int notification_main_column_container = 2131362707;

    public static final int line3 = 2131362500;

    public static final int listMode = 2131362501;

    public static final int list_item = 2131362502;

    public static final int multiply = 2131362629;

    public static final int message = 2131362582;

    public static final int middle_section = 2131362596;

    public static final int main_layout = 2131362536;

    public static final int middle_call_info_holder = 2131362595;

    public static final int middle_btn_holder = 2131362594;

    public static final int none = 2131362703;

    /**
     * Shares its suffix with extension_no_panel (2131362275) but is a different value, 2131362649.
     */
    public static final int nas_callflow_extension_no_panel = 2131362649;

    public static final int non_phone_img_standard_call = 2131362700;

    public static final int parentPanel = 2131362734;

    public static final int progress_circular = 2131362832;

    public static final int progress_horizontal = 2131362833;

    public static final int radio = 2131362852;

    public static final int off = 2131362709;

    public static final int on = 2131362711;

    public static final int right_side = 2131362881;

    public static final int right_icon = 2131362879;

    /**
     * Uppercase letters sort before lowercase letters and before the underscore, so
     * scrollIndicatorDown, scrollIndicatorUp and scrollView take 2131362899 to 2131362901 right
     * after scroll at 2131362898, and top_section (2131363086) lies just above topPanel
     * (2131363085).
     */
    public static final int scrollView = 2131362901;

    public static final int top_section = 2131363086;

    public static final int screen = 2131362897;

    public static final int scroll = 2131362898;

    public static final int scrollIndicatorDown = 2131362899;

    public static final int scrollIndicatorUp = 2131362900;

    /**
     * The search_ names run from 2131362907 to 2131362915, then jump to 2131362922 for
     * search_voice_btn, leaving values in between that no name here holds.
     */
    public static final int search_badge = 2131362907;

    public static final int search_button = 2131362909;

    public static final int search_bar = 2131362908;

    public static final int search_close_btn = 2131362910;

    public static final int search_edit_frame = 2131362911;

    public static final int search_go_btn = 2131362912;

    public static final int search_mag_icon = 2131362913;

    public static final int search_plate = 2131362914;

    public static final int search_src_text = 2131362915;

    public static final int search_voice_btn = 2131362922;

    public static final int select_dialog_listview = 2131362923;

    public static final int shortcut = 2131362933;

    public static final int btn_standard_call = 2131362014;

    public static final int btn_vip_call = 2131362018;

    public static final int split_action_bar = 2131362970;

    public static final int submit_area = 2131362995;

    public static final int tabMode = 2131363004;

    public static final int tabs_holder = 2131363012;

    public static final int submenuarrow = 2131362994;

    /**
     * Digits sort before uppercase letters, which sort before the underscore, so text
     * (2131363033), text2 (2131363034), textSpacerNoButtons (2131363036) and then the text_info_
     * names from 2131363041 follow in that order.
     */
    public static final int text2 = 2131363034;

    public static final int src_atop = 2131362973;

    public static final int src_in = 2131362974;

    public static final int src_over = 2131362975;

    public static final int textSpacerNoButtons = 2131363036;

    public static final int textSpacerNoTitle = 2131363037;

    public static final int text = 2131363033;

    public static final int title_template = 2131363074;

    public static final int topPanel = 2131363085;

    public static final int tracks = 2131363090;

    public static final int panel_non_phone_standard_call = 2131362730;

    public static final int panel_title = 2131362731;

    public static final int btn_right_tab = 2131362011;

    public static final int btn_left_tab = 2131362002;

    public static final int txt_right_tab = 2131363100;

    public static final int voip_tab_subtitle = 2131363254;

    public static final int text_info_standard_call = 2131363041;

    public static final int title = 2131363067;

    public static final int text_vip_call = 2131363053;

    public static final int spacer = 2131362966;

    public static final int text_vip_call_tariff = 2131363054;

    public static final int text_info_standard_call_number = 2131363042;

    public static final int tariff = 2131363025;

    public static final int text_info_vip_call_number = 2131363045;

    public static final int up = 2131363109;

    /**
     * The eight tag_ names fill 2131363013 to 2131363020 with no gaps, in name order.
     */
    public static final int tag_accessibility_actions = 2131363013;

    public static final int tag_accessibility_clickable_spans = 2131363014;

    public static final int tag_accessibility_heading = 2131363015;

    public static final int tag_accessibility_pane_title = 2131363016;

    public static final int tag_screen_reader_focusable = 2131363017;

    public static final int tag_transition_group = 2131363018;

    public static final int tag_unhandled_key_event_manager = 2131363019;

    public static final int tag_unhandled_key_listeners = 2131363020;

    /**
     * The text_info_ names form two runs of three, standard call at 2131363041 to 2131363043 and
     * vip call at 2131363044 to 2131363046, each ordered as base, _number, _tariff.
     */
    public static final int text_info_vip_call = 2131363044;

    public static final int title_info = 2131363072;

    public static final int text_info_standard_call_tariff = 2131363043;

    public static final int non_phone_text_standard_call_tariff = 2131362702;

    public static final int non_phone_text_standard_call = 2131362701;

    public static final int root_layout = 2131362884;

    public static final int root_daypass = 2131362883;

    public static final int root_call_flow = 2131362882;

    public static final int text_standard_call = 2131363050;

    public static final int text_info_vip_call_tariff = 2131363046;

    public static final int text_standard_call_tariff = 2131363051;

    public static final int time = 2131363064;

    public static final int text_standard_user_international_call = 2131363052;

    public static final int title_call = 2131363070;

    public static final int titleDividerNoCustom = 2131363068;

    public static final int title_call_info = 2131363071;

    public static final int uniform = 2131363102;

    public static final int unchecked = 2131363101;

    /**
     * The highest value here; voip_tab_subtitle at 2131363254 is the next below it.
     */
    public static final int wrap_content = 2131363311;

    /**
     * The eight call_phone_ names fill 2131362130 to 2131362137 in name order, separate from the
     * nas_callflow_call_phone_ names at 2131362643 to 2131362648.
     */
    public static final int call_phone_title_call_text_info = 2131362134;

    public static final int call_phone_why_use_points_text_info = 2131362137;

    public static final int call_phone_pin_text_info = 2131362133;

    public static final int call_phone_pin_text = 2131362132;

    public static final int call_phone_account_no_text = 2131362130;

    public static final int call_phone_vip_text_info = 2131362136;

    public static final int call_phone_title_text_info = 2131362135;

    public static final int call_phone_extension_no_text_info = 2131362131;

    public static final int btn_bottom_right = 2131361993;

    public static final int btn_bottom_left = 2131361992;

    public static final int btn_points_info = 2131362009;

    public static final int account_pin_panel_info = 2131361847;

    public static final int account_pin_panel_bg = 2131361846;

    /**
     * The 57 nas_callflow_ names fill 2131362630 to 2131362686 without gaps, in name order,
     * although they are declared in scattered order and mixed with other names such as
     * txt_left_tab.
     */
    public static final int nas_callflow_account_pin_panel = 2131362630;

    public static final int nas_callflow_or_voip_text = 2131362656;

    public static final int nas_callflow_account_pin_panel_info = 2131362633;

    public static final int nas_callflow_title_text = 2131362677;

    public static final int nas_callflow_extension_no_panel_txt = 2131362653;

    public static final int nas_callflow_call_phone_pin_text_info = 2131362648;

    public static final int nas_callflow_call_phone_extension_no_text_info = 2131362645;

    public static final int nas_callflow_account_pin_panel_once_connected_text = 2131362634;

    public static final int nas_callflow_call_phone_pin_head_text = 2131362646;

    public static final int nas_callflow_scrollview = 2131362662;

    public static final int nas_callflow_buy_points_subtitle2 = 2131362640;

    public static final int nas_callflow_pay_by_phone_title = 2131362661;

    public static final int nas_callflow_voip_btn = 2131362678;

    public static final int nas_callflow_standard_call_shortcode_btn = 2131362668;

    public static final int nas_callflow_standard_call_shortcode_tariff = 2131362671;

    public static final int nas_callflow_voip_tariff = 2131362686;

    public static final int nas_callflow_buy_points_layout = 2131362636;

    /**
     * Declared inside the nas_callflow_ run but valued far outside it, at 2131363099, next to
     * txt_right_tab at 2131363100.
     */
    public static final int txt_left_tab = 2131363099;

    public static final int nas_callflow_call_phone_account_no_text = 2131362644;

    public static final int nas_callflow_pay_by_phone_btn = 2131362658;

    public static final int nas_callflow_voip_connect_txt = 2131362681;

    public static final int nas_callflow_standard_call_layout = 2131362665;

    public static final int nas_callflow_voip_btn_txt = 2131362679;

    public static final int nas_callflow_standard_call_shortcode_layout = 2131362670;

    public static final int nas_callflow_standard_call_price = 2131362667;

    public static final int nas_callflow_voip_connect_subtxt = 2131362680;

    public static final int nas_callflow_standard_call_txt = 2131362676;

    public static final int nas_callflow_buy_points_title = 2131362641;

    public static final int nas_callflow_panel_title = 2131362657;

    public static final int nas_callflow_standard_call_shortcode_img = 2131362669;

    public static final int nas_callflow_voip_error_txt = 2131362683;

    public static final int nas_callflow_buy_points_subtitle1 = 2131362639;

    public static final int nas_callflow_extension_no_panel_info = 2131362652;

    public static final int nas_callflow_standard_call_img = 2131362664;

    public static final int nas_callflow_buy_points_btn = 2131362635;

    public static final int nas_callflow_account_pin_panel_bg = 2131362631;

    public static final int nas_callflow_account_pin_panel_icon = 2131362632;

    public static final int nas_callflow_pay_by_phone_head_txt = 2131362659;

    public static final int nas_callflow_extension_no_panel_connect_to_text = 2131362650;

    public static final int nas_callflow_standard_call_top_txt = 2131362675;

    public static final int nas_callflow_voip_layout = 2131362684;

    public static final int nas_callflow_call_phone_pin_text = 2131362647;

    public static final int nas_callflow_operator_image = 2131362655;

    public static final int nas_callflow_standard_call_shortcode_title = 2131362672;

    public static final int nas_callflow_standard_call_or_shortcode_text = 2131362666;

    public static final int nas_callflow_extension_no_panel_head_txt = 2131362651;

    public static final int nas_callflow_voip_error_layout = 2131362682;

    public static final int nas_callflow_how_connect_points_text_info = 2131362654;

    public static final int nas_callflow_call_phone_account_no_head_text = 2131362643;

    public static final int nas_callflow_pay_by_phone_layout = 2131362660;

    public static final int nas_callflow_standard_call_shortcode_txt = 2131362673;

    public static final int nas_callflow_standard_call_tariff = 2131362674;

    public static final int nas_callflow_voip_price = 2131362685;

    /**
     * buy_points_txt is 2131362642, the last of the buy_points names, after buy_points_title at
     * 2131362641.
     */
    public static final int nas_callflow_buy_points_txt = 2131362642;

    public static final int nas_callflow_standard_call_btn = 2131362663;

    /**
     * Declared last, yet subbody1 and subbody2 hold 2131362637 and 2131362638, in the middle of
     * the nas_callflow_ run, because "subbody" sorts before "subtitle".
     */
    public static final int nas_callflow_buy_points_subbody1 = 2131362637;

    public static final int nas_callflow_buy_points_subbody2 = 2131362638;
}
