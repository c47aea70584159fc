/*
 * Holds a fixed table of named int identifiers, one public static final field per string key, with
 * no declared methods and no instance state. The values rise with the alphabetical order of the
 * names, and no two fields share a value. A field can therefore be found by name, and a new one
 * needs an unused number in its sorted slot.
 */
package com.sellalin.nas.model;

/**
 * Declared final so it cannot be subclassed. Every field is a compile-time constant, so Java
 * copies its number into each class that reads it at compile time. A changed value reaches those
 * classes only when they are recompiled.
 */
final public class StringIds
{
	/**
	 * The abc_ entries run without a break from 2131886081 to 2131886107, one number per field, so
	 * these 27 names use 27 consecutive values.
	 */
	public static final int abc_action_bar_home_description = 2131886081;
	public static final int abc_action_bar_up_description = 2131886082;
	public static final int abc_action_menu_overflow_description = 2131886083;
	public static final int abc_action_mode_done = 2131886084;
	public static final int abc_activity_chooser_view_see_all = 2131886085;
	public static final int abc_activitychooserview_choose_application = 2131886086;
	public static final int abc_capital_off = 2131886087;
	public static final int abc_capital_on = 2131886088;
	public static final int abc_menu_alt_shortcut_label = 2131886089;
	public static final int abc_menu_ctrl_shortcut_label = 2131886090;
	public static final int abc_menu_delete_shortcut_label = 2131886091;
	public static final int abc_menu_enter_shortcut_label = 2131886092;
	public static final int abc_menu_function_shortcut_label = 2131886093;
	public static final int abc_menu_meta_shortcut_label = 2131886094;
	public static final int abc_menu_shift_shortcut_label = 2131886095;
	public static final int abc_menu_space_shortcut_label = 2131886096;
	public static final int abc_menu_sym_shortcut_label = 2131886097;
	public static final int abc_prepend_shortcut_label = 2131886098;
	public static final int abc_search_hint = 2131886099;
	public static final int abc_searchview_description_clear = 2131886100;
	public static final int abc_searchview_description_query = 2131886101;
	public static final int abc_searchview_description_search = 2131886102;
	public static final int abc_searchview_description_submit = 2131886103;
	public static final int abc_searchview_description_voice = 2131886104;
	public static final int abc_shareactionprovider_share_with = 2131886105;
	public static final int abc_shareactionprovider_share_with_application = 2131886106;
	public static final int abc_toolbar_collapse_description = 2131886107;
	/**
	 * Numbering is not contiguous across groups: from 2131886107 above to 2131886118 here is a
	 * step of 11, so the ten numbers in between belong to no field in this class.
	 */
	public static final int account_number = 2131886118;
	public static final int account_pin = 2131886119;
	/**
	 * app_name sits at 2131886155, 36 above account_pin. Renumbering an existing field changes the
	 * id that every reader was compiled with, so gaps like this one are best left in place.
	 */
	public static final int app_name = 2131886155;
	
	/**
	 * The five apprator_ ids are consecutive, 2131886158 through 2131886162.
	 */
	public static final int apprator_message = 2131886158;
	public static final int apprator_no_thanks_button = 2131886159;
	public static final int apprator_rate_button = 2131886160;
	public static final int apprator_remind_later_button = 2131886161;
	public static final int apprator_title = 2131886162;
	/**
	 * Between apprator_title at 2131886162 and this field at 2131886224 lies a step of 62.
	 */
	public static final int call_dynamic_number_text  =  2131886224;
	public static final int call_now = 2131886238;
	
	/**
	 * call_now at 2131886238 and call_operator_call at 2131886240 leave 2131886239 unused, a
	 * one-number gap of the kind that recurs inside the call_operator_ block.
	 */
	public static final int call_operator_call = 2131886240;
	public static final int call_operator_call_now_voip = 2131886241;
	public static final int call_operator_call_now_voip_cost = 2131886242;
	public static final int call_operator_call_now_voip_title = 2131886243;
	public static final int call_operator_call_prem = 2131886244;
	public static final int call_operator_call_prem_title = 2131886245;
	public static final int call_operator_call_us = 2131886246;
	public static final int call_operator_cannot_call_now = 2131886247;
	public static final int call_operator_cheap_call   =  2131886248;
	public static final int call_operator_connect_now_dial =  2131886249;
	public static final int call_operator_dont_use_points =  2131886250;
	public static final int call_operator_international_buy_points_text =  2131886251;
	public static final int call_operator_international_call_enabled = 2131886252;
	public static final int call_operator_international_join_text =  2131886253;
	public static final int call_operator_issue_text = 2131886254;
	
	public static final int call_operator_join_login =  2131886255;
	public static final int call_operator_live_code = 2131886256;
	
	public static final int call_operator_logged_in_info =  2131886257;
	public static final int call_operator_more_info_button =  2131886258;
	public static final int call_operator_nas_call_now = 2131886259;
	public static final int call_operator_nas_phone_panel_text = 2131886260;
	public static final int call_operator_nas_phone_subtitle =  2131886261;
	public static final int call_operator_network_extras = 2131886262;
	/**
	 * 2131886263 is skipped between call_operator_network_extras and this field, as are 2131886268
	 * and 2131886278 further down, so neighbouring names do not always differ by one.
	 */
	public static final int call_operator_no_number_done = 2131886264;
	public static final int call_operator_no_number_message = 2131886265;
	public static final int call_operator_no_number_title = 2131886266;
	public static final int call_operator_non_phone_rate =  2131886267;
	public static final int call_operator_not_logged_in_info =  2131886269;
	
	public static final int call_operator_other_costs = 2131886270;
	public static final int call_operator_other_dialog_standard_call = 2131886271;
	public static final int call_operator_other_dialog_title = 2131886272;
	public static final int call_operator_phone_title =  2131886273;
	public static final int call_operator_points_info = 2131886274;
	public static final int call_operator_purchase_points =  2131886275;
	public static final int call_operator_q_jump_call = 2131886276;
	public static final int call_operator_report_issue = 2131886277;
	public static final int call_operator_topup_points =  2131886279;
	/**
	 * call_using_points at 2131886286 is the last call_ id; the next value,
	 * connect_instantly_voip, is 50 higher.
	 */
	public static final int call_using_points   =   2131886286;	
	public static final int connect_instantly_voip = 2131886336;
	public static final int connect_now = 2131886337;
	/**
	 * The nine daypass ids form an unbroken run from 2131886352 to 2131886360.
	 */
	public static final int daypass  =  2131886352;
	public static final int daypass_call_daypass = 2131886353;
	public static final int daypass_call_to_buy = 2131886354;
	public static final int daypass_phone_confirmation   =   2131886355;
	public static final int daypass_phone_or_sms = 2131886356;
	public static final int daypass_second_step = 2131886357;
	public static final int daypass_send_sms = 2131886358;
	public static final int daypass_sms_confirmation   =  2131886359;
	
	public static final int daypass_title = 2131886360;
	/**
	 * The dial_ ids take three consecutive numbers, 2131886378 to 2131886380.
	 */
	public static final int dial_from_any_phone  =   2131886378;
	public static final int dial_from_mobile_shortcode_title = 2131886379;
	
	public static final int dial_standard_rate_from_any_phone =   2131886380;
	public static final int dynamic_button_padding  =  2131886392;
	public static final int enter_personal_no = 2131886411;
	public static final int extension_no_panel   =  2131886449;
	/**
	 * The six info_ body ids are consecutive, 2131886566 to 2131886571, in the same order as their
	 * names.
	 */
	public static final int info_acc_pin_body = 2131886566;
	public static final int info_cheap_vs_qjump_body = 2131886567;
	public static final int info_extension_no_body = 2131886568;
	
	public static final int info_shortcode_vs_09_body   =  2131886569;
	public static final int info_voip_vs_call_body  =  2131886570;
	public static final int info_why_use_points_body = 2131886571;
	

	 public static final int message_sent  =  2131886665;	
	/**
	 * The 24 nas_ entries fill 2131886745 to 2131886768 with no gap, so a new nas_ field in sorted
	 * position needs either a number outside this run or a shift of its neighbours.
	 */
	public static final int nas_daypass_buy2call   =  2131886745;
	public static final int nas_daypass_call   =  2131886746;
	public static final int nas_daypass_sms   =  2131886747;
	public static final int nas_direct_redeem   =  2131886748;
	public static final int nas_helpdesk = 2131886749;
	public static final int nas_ltv_main   =  2131886750;
	public static final int nas_ltv_redeem   =  2131886751;
	public static final int nas_ltv_vip   =  2131886752;
	public static final int nas_ltv_vip_redeem   =  2131886753;
	public static final int nas_main   =  2131886754;
	public static final int nas_main_redeem   =  2131886755;
	public static final int nas_mobile_iaxvoip_tv_strand_call   =  2131886756;
	public static final int nas_mobile_iaxvoip_tv_vip_call   =  2131886757;
	public static final int nas_pn_prefix   =  2131886758;
	public static final int nas_psychics_voip = 2131886759;
	public static final int nas_shortcode   =  2131886760;
	public static final int nas_sms1 = 2131886761;
	public static final int nas_sms2 = 2131886762;
	public static final int nas_textchat = 2131886763;
	public static final int nas_textpool = 2131886764;
	public static final int nas_voip_direct   =  2131886765;
	public static final int nas_voip_general   =  2131886766;
	public static final int nas_voipiax_free   =  2131886767;
	public static final int nas_voipiax_paid   =  2131886768;

	/**
	 * Short names such as no, ok and yes follow the same sorted numbering: no is 2131886779, ok is
	 * 2131886800, and yes, the last field, is 2131887258.
	 */
	public static final int no   =   2131886779;
	
	public static final int number_09   =  2131886798;
	public static final int ok   =   2131886800;
	public static final int once_connected_login_entering = 2131886803;
	public static final int operator_personal_no = 2131886809;
	public static final int or_pay_by_phone = 2131886814;
	public static final int or_uc = 2131886816;
	
	public static final int pay_by_phone_uc = 2131886826;
	public static final int pay_with_points_title   =  2131886828;
	public static final int phone_call   =  2131886829;
	public static final int phone_number   =  2131886830;
	/**
	 * The six points_info_ ids run from 2131886867 to 2131886872.
	 */
	public static final int points_info_buy_points_text = 2131886867;
	public static final int points_info_get_more_info = 2131886868;
	public static final int points_info_get_more_title = 2131886869;
	public static final int points_info_save_money_info = 2131886870;
	public static final int points_info_save_money_title = 2131886871;
	public static final int points_info_title = 2131886872;

	
	/**
	 * From phone_number at 2131886830 to search_menu_title at 2131886991 the step is 161, the
	 * widest gap in the table.
	 */
	public static final int search_menu_title = 2131886991;
	public static final int shortcode   =  2131887047;
	public static final int status_bar_notification_info_overflow = 2131887071;
	public static final int tablet_call_handling_body   =  2131887081;
	public static final int to_connect_to   =  2131887105;
	public static final int tv_on_screen_babe   =  2131887112;

	public static final int version = 2131887159;
	
	/**
	 * voip_call, voip_call_subtitle and voip_calls_not_available_print take 2131887198 to
	 * 2131887200 in a row, while the two voip error ids after them skip 2131887201 to 2131887208
	 * and 2131887210.
	 */
	public static final int voip_call   =  2131887198;
	public static final int voip_call_subtitle = 2131887199;

	public static final int voip_calls_not_available_print = 2131887200;
	public static final int voip_setup_error = 2131887209;

	public static final int voip_unavailable_error_body = 2131887211;
	public static final int yes   =  2131887258;

	
}
