/*
 * Builds and runs the dialogs a user goes through to reach an operator by phone: a call-flow
 * dialog with two tabs and standard and VIP call buttons, a day-pass purchase dialog, a login
 * prompt, and a manual-dial notice for devices without telephony. buildCallFlowDialog reads flags
 * from the user and profile and resets the shared NasStateFlags singleton through
 * updateRedeemFlags. It then picks numbers with selectNumberForState into the standardNumber and
 * vipNumber fields, which tab clicks recompute through processTabSelection. A chosen number
 * travels through callNumberFor to dialNumber, which starts a CALL or DIAL intent, or falls back
 * to showManualDial with a clipboard copy when the device has no telephony. The view fields are
 * reassigned on every build, and every builder needs host to be non-null.
 */
package app.nas.callflow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.gsm.SmsManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;

import app.nas.parse.CallFlowTracker;
import app.util.CountryDetector;

import com.sellalin.nas.model.AnimationIds;
import com.sellalin.nas.model.ColorIds;
import com.sellalin.nas.model.DrawableIds;
import com.sellalin.nas.model.LayoutIds;
import com.sellalin.nas.model.NasCountryModel;
import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.nas.model.NasResourceIds;
import com.sellalin.nas.model.NasStateFlags;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.nas.model.StringIds;
import com.sellalin.nas.model.StyleIds;

public class CallFlowPresenter implements  LoginFlow {

    //region variables
    private LoginScreen host;
    /**
     * These view fields are looked up again each time buildCallFlowDialog runs, and
     * processTabSelection changes them later from tab clicks, so they always refer to the most
     * recently built call-flow dialog.
     */
    private TextView panelTitle;
    private RelativeLayout accountPinPanel;
    private LinearLayout extensionNoPanel;
    private ImageView standardCallImage, vipCallImage;
    private Button bottomLeftButton, bottomRightButton;
    /**
     * Number behind the standard call button. It is set on each build and recomputed on each tab
     * switch. It is null when the country has no networks or the named lookup yields nothing, and
     * in that case the standard button's click does nothing.
     */
    private NasNumberModel standardNumber;
    /**
     * Number behind the VIP call button, which only gets a listener for live TV users. It is
     * recomputed with the standard number on each tab switch.
     */
    private NasNumberModel vipNumber;
    /**
     * Starts as true and is changed only through setLoading. dialNumber reads it to choose between
     * a direct CALL intent (true) and the DIAL intent, which opens the dialer for the user to
     * confirm (false).
     */
    private boolean callPermissionGranted = true;
    private TextView standardCallTariff;
    private TextView vipCallTariff;
    private LinearLayout leftTab;
    private LinearLayout rightTab;
    private TextView leftTabText, rightTabText;
    private TextView voipTabSubtitle;
    private LinearLayout standardCallButton;
    private LinearLayout nonPhoneStandardPanel;
    private TextView tariff;
    private TextView nonPhoneStandardText , nonPhoneStandardTariff;
    private TextView callTitle;
    //endregion


    public CallFlowPresenter(LoginScreen host) {
        this.host = host;
    }

    /**
     * Guard used by listener callbacks, which can fire after start() has cleared the host.
     */
    private boolean hasHost() {
        return host != null;
    }

    /**
     * Detects telephony on the host's activity and opens the full call-flow dialog with info icons
     * shown. showCallFlowWithoutPoints re-enters here after lowering the profile's points flag.
     */
    public void showCallFlow(NasModel nasModel, NasUserModel user, NasUserProfileModel profile, CallFlowTracker tracker) {
        login(nasModel, user, profile, tracker, CountryDetector.hasTelephony(host.getActivity()).booleanValue());
    }

    @Override
    public void start() {
        //stop
        host = null;
    }

    @Override
    public void setLoading(boolean value) {
        callPermissionGranted = value;
    }

    @Override
    public void login(final NasModel nasModel, final NasUserModel user, final NasUserProfileModel profile, final CallFlowTracker tracker, boolean hasTelephony) {
        buildCallFlowDialog(nasModel, user, profile, tracker, hasTelephony, true);
    }

    /**
     * Builds and shows the main call-flow dialog. The steps run in a fixed order: inflate and size
     * the layout, bind views into fields and locals, derive the user flags, select the left tab,
     * reset the state flags, pick numbers, set texts and visibilities per login state, wire
     * listeners and show. The tab must be selected before the number selection, because
     * selectNumberForState reads leftTab. The flags must be reset before the visibility checks
     * that read NasStateFlags. Operators without a default number get the login dialog instead,
     * and this dialog is never shown.
     */
    public void buildCallFlowDialog(	final NasModel nasModel,
                                       final NasUserModel user,
                                       final NasUserProfileModel profile,
                                       final CallFlowTracker tracker,
                                       final boolean hasTelephony,
                                        boolean showInfo) {
        // Each call creates a new Dialog. Nothing here dismisses an earlier one, so the fields
        // simply move on to the newest dialog's views.
        final Dialog dialog = new Dialog(host.getActivity(), StyleIds.Theme_CustomDialogTheme);

        dialog.setContentView(LayoutIds.nas_call_flow);
        // When the user cancels with back or by tapping outside, the host is asked to reopen its
        // own dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (hasHost())
                    host.openDialog();
            }
        });
        // Makes the dialog 20 pixels narrower than the screen while its height follows its
        // content. For example, a 1080-pixel-wide display gives a root width of 1060.
        DisplayMetrics metrics = new DisplayMetrics();
        host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int width = screenWidth - 20;

        // The root view must be a LinearLayout that already has layout params, or the cast or the
        // width assignment fails.
        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(NasResourceIds.root_call_flow);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootLayout.setLayoutParams(params);


        //region Initialize Views
        final TextView titleView = (TextView) dialog.findViewById(NasResourceIds.title);

        final TextView accountNoText = (TextView) dialog.findViewById(NasResourceIds.call_phone_account_no_text);

        final TextView pinText = (TextView) dialog.findViewById(NasResourceIds.call_phone_pin_text);
        final TextView extensionNoText = (TextView) dialog.findViewById(NasResourceIds.extension_no_panel_txt);
        final LinearLayout vipCallButton = (LinearLayout) dialog.findViewById(NasResourceIds.btn_vip_call);

        final TextView bottomTextTitle = (TextView) dialog.findViewById(NasResourceIds.bottom_text_title);

        final LinearLayout tabsHolder = (LinearLayout) dialog.findViewById(NasResourceIds.tabs_holder);

        final ImageView titleInfo = (ImageView) dialog.findViewById(NasResourceIds.title_info);
        final ImageView titleCallInfo = (ImageView) dialog.findViewById(NasResourceIds.title_call_info);
        final ImageView accountPinInfo = (ImageView) dialog.findViewById(NasResourceIds.account_pin_panel_info);
        final ImageView extensionNoInfo = (ImageView) dialog.findViewById(NasResourceIds.extension_no_panel_info);
        final TextView textStandardCall = (TextView) dialog.findViewById(NasResourceIds.text_standard_call);
        final LinearLayout bottomSection = (LinearLayout) dialog.findViewById(NasResourceIds.bottom_section);
        // These three fields are used later only by processTabSelection, for the panel shown to
        // devices without telephony and for the call title.
        nonPhoneStandardText = (TextView) dialog.findViewById(NasResourceIds.non_phone_text_standard_call);
        nonPhoneStandardTariff = (TextView) dialog.findViewById(NasResourceIds.non_phone_text_standard_call_tariff);
        callTitle = (TextView) dialog.findViewById(NasResourceIds.title_call);


        //Phone User Views
        leftTab = (LinearLayout) dialog.findViewById(NasResourceIds.btn_left_tab);
        rightTab = (LinearLayout) dialog.findViewById(NasResourceIds.btn_right_tab);

        leftTabText = (TextView) dialog.findViewById(NasResourceIds.txt_left_tab);
        rightTabText = (TextView) dialog.findViewById(NasResourceIds.txt_right_tab);
        voipTabSubtitle = (TextView) dialog.findViewById(NasResourceIds.voip_tab_subtitle);

        panelTitle = (TextView) dialog.findViewById(NasResourceIds.panel_title);

        accountPinPanel = (RelativeLayout) dialog.findViewById(NasResourceIds.account_pin_panel_bg);
        extensionNoPanel = (LinearLayout) dialog.findViewById(NasResourceIds.extension_no_panel);

        standardCallImage = (ImageView) dialog.findViewById(NasResourceIds.img_standard_call);
        vipCallImage = (ImageView) dialog.findViewById(NasResourceIds.img_vip_call);

        bottomLeftButton = (Button) dialog.findViewById(NasResourceIds.btn_bottom_left);
        bottomRightButton = (Button) dialog.findViewById(NasResourceIds.btn_bottom_right);

        standardCallTariff = (TextView) dialog.findViewById(NasResourceIds.text_standard_call_tariff);
        vipCallTariff = (TextView) dialog.findViewById(NasResourceIds.text_vip_call_tariff);

        tariff = (TextView) dialog.findViewById(NasResourceIds.tariff);

        // Panel for Non Phone Standard Number
        nonPhoneStandardPanel =  (LinearLayout) dialog.findViewById(NasResourceIds.panel_non_phone_standard_call);
        standardCallButton = (LinearLayout) dialog.findViewById(NasResourceIds.btn_standard_call);

        //#endregion

        //region Initialize Info Text
        final TextView pinTextInfo = (TextView) dialog.findViewById(NasResourceIds.call_phone_pin_text_info);

        final TextView titleCallTextInfo = (TextView) dialog.findViewById(NasResourceIds.call_phone_title_call_text_info);
        final TextView titleTextInfo = (TextView) dialog.findViewById(NasResourceIds.call_phone_title_text_info);

        final TextView extensionNoTextInfo = (TextView) dialog.findViewById(NasResourceIds.call_phone_extension_no_text_info);
        final TextView whyUsePointsInfo = (TextView) dialog.findViewById(NasResourceIds.call_phone_why_use_points_text_info);

        //#endregion

        final String countryCode = CountryDetector.getCountryCode(host.getActivity());

        // True only when the profile is both logged in and has enough points. For example, logged
        // in with too few points gives false, and the not-logged-in-with-points branches below
        // run.
        final boolean isLoggedInWithPoints;
        if(profile.isLoggedIn() && profile.hasEnoughPoints()){
            isLoggedInWithPoints = true;
        }else{
            isLoggedInWithPoints = false;
        }

        final boolean isLiveTv = user.isLiveTV();
        final boolean isLoggedIn = profile.isLoggedIn();
        // isUser holds isOperator(). Calls below pass !isUser into parameters named isUser, so
        // inside selectNumberForState, setPanelVisibility and processTabSelection that flag is
        // true for non-operators.
        final boolean isUser = user.isOperator();
        final boolean isLiveRoulette = user.isLiveRoulette();
        final boolean isPremiumUser = profile.isPremium();
        final boolean isVerifiedUser = profile.isVerified();

        // Can be null for an unknown country code. The number helpers then return null, and
        // updateRedeemFlags leaves the flags at their reset values.
        final NasCountryModel countryModel = nasModel.getCountryModel(countryCode);


        //initialize tab panels
        leftTab.setSelected(true);
        rightTab.setSelected(false);
        panelTitle.setVisibility(View.GONE);
        accountPinPanel.setVisibility(View.GONE);
        extensionNoPanel.setVisibility(View.VISIBLE);

        // Live roulette users never see the panel title or the extension panel. The same rule is
        // applied again after each tab switch.
        if(isLiveRoulette){
            panelTitle.setVisibility(View.GONE);
            extensionNoPanel.setVisibility(View.GONE);
        }

        if(!showInfo)
            titleInfo.setVisibility(View.GONE);

        // Resets and recomputes the shared pending and active flags for this country and network.
        // The getActive and getLocked checks further down depend on this having run first.
        updateRedeemFlags(countryModel, profile, isLiveRoulette);

        // Standard number for the left tab. For non-operators the isUser argument is true, so the
        // prefix number replaces whatever the state tree picked. The VIP lookup below always
        // passes false there and keeps the tree's result.
        standardNumber = selectNumberForState(countryModel, profile, isLoggedInWithPoints, isLoggedIn, isLiveTv, !isUser, false, isLiveRoulette, isPremiumUser, isVerifiedUser);
        vipNumber = selectNumberForState(countryModel, profile, isLoggedInWithPoints, isLoggedIn, isLiveTv, false, true, isLiveRoulette, isPremiumUser, isVerifiedUser);

        // The title resource may contain the --username-- placeholder. replaceFirst treats $ and
        // backslash in its replacement as special characters, so the profile name is escaped with
        // quoteReplacement. The TV path inserts a resource string without escaping.
        String phoneTitle = host.getActivity().getString(StringIds.call_operator_phone_title);
        if(isLiveTv){
            if(phoneTitle.contains("--username--"))
                phoneTitle = phoneTitle.replaceFirst("--username--", host.getActivity().getString(StringIds.tv_on_screen_babe));
            vipCallButton.setVisibility(View.VISIBLE);
            textStandardCall.setText(host.getActivity().getString(StringIds.call_operator_cheap_call));
            titleCallInfo.setVisibility(View.VISIBLE);
            final TextView titleCallText = titleCallTextInfo;
            // For live TV only, the call info icon toggles its explanation text and notifies the
            // host through showInfo.
            titleCallInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToggle(titleCallText);
                    if(hasHost())
                        host.showInfo();
                }
            });
        }else{
            if(phoneTitle.contains("--username--"))
                phoneTitle = phoneTitle.replaceFirst("--username--", Matcher.quoteReplacement("" + user.getProfileName()));
            titleCallInfo.setVisibility(View.INVISIBLE);
            titleCallInfo.setClickable(false);
        }

        titleView.setText(phoneTitle);


        // Hides or shows the tab strip and the title info icon from the points state, the locked
        // flag and the non-operator flag.
        setPanelVisibility(isLoggedInWithPoints, !isUser, tabsHolder, titleInfo);

        // set texts
        if (isLoggedInWithPoints) {
            accountNoText.setText(host.getActivity().getString(StringIds.account_number) + " " + profile.getAccountId());

            pinText			    .setText(host.getActivity().getString(StringIds.account_pin)			+ " " + profile.getAccountPin());
            leftTabText         .setText(host.getActivity().getString(StringIds.voip_call));
            rightTabText        .setText(host.getActivity().getString(StringIds.phone_call));

            // The left tab is always selected at this point, so the VoIP subtitle depends only on
            // whether the user is an operator.
            if(leftTab.isSelected() && isUser){
                voipTabSubtitle.setVisibility(View.VISIBLE);
            }else{
                voipTabSubtitle.setVisibility(View.GONE);
            }


            // Without a main number (the live TV main number for TV users) there is nothing to
            // fall back to, so the "don't use points" button is hidden.
            if(findDefaultNumber(countryModel, profile, isLiveTv) == null){
                bottomRightButton   .setVisibility(View.GONE);
            }

            // A VoIP direct number sets the active flag. When that flag is set, or the user is on
            // live TV, the account, PIN and extension panels are hidden, because the call needs no
            // manual entry.
            if((NasStateFlags.getInstance().getActive() || isLiveTv)){
                accountPinPanel .setVisibility(View.GONE);
                extensionNoPanel.setVisibility(View.GONE);
                panelTitle.setVisibility(View.GONE);
            }else {
                if(isLiveRoulette){
                    accountPinPanel .setVisibility(View.GONE);
                    extensionNoPanel.setVisibility(View.GONE);
                    panelTitle.setVisibility(View.GONE);
                }else{
                    accountPinPanel .setVisibility(View.VISIBLE);
                    extensionNoPanel.setVisibility(View.VISIBLE);
                    panelTitle.setVisibility(View.VISIBLE);
                }
            }

            bottomTextTitle     .setVisibility(View.GONE);

            titleTextInfo.setText(StringIds.info_voip_vs_call_body);

            // Operators get VoIP icons on the default left tab; other users get phone call icons.
            if(isUser){
                standardCallImage.setImageResource(DrawableIds.icon_voip);
                vipCallImage.setImageResource(DrawableIds.icon_voip_tv);
            }else{
                standardCallImage.setImageResource(DrawableIds.icon_phone_call);
                vipCallImage.setImageResource(DrawableIds.icon_phone_call_tv);
            }

            // The meaning of both bottom buttons follows the same isLoggedInWithPoints value
            // captured by their listeners below: top up, or reopen the dialog without points.
            bottomLeftButton    .setText(host.getActivity().getString(StringIds.call_operator_topup_points));
            bottomRightButton   .setText(host.getActivity().getString(StringIds.call_operator_dont_use_points));
        } else {

            // Logged in without enough points: the tabs switch between the shortcode and the 09
            // number, and the right button offers a points purchase.
            if (isLoggedIn) {
                accountNoText       .setText(host.getActivity().getString(StringIds.account_number) + " " + profile.getAccountId());
                pinText             .setText(host.getActivity().getString(StringIds.account_pin) + " " + profile.getAccountPin());

                leftTabText         .setText(host.getActivity().getString(StringIds.shortcode));
                rightTabText        .setText(host.getActivity().getString(StringIds.number_09));

                NasNumberModel defaultNumber = findDefaultNumber(countryModel, profile, isLiveTv);

                // An operator without a default number cannot be called this way. The login dialog
                // replaces this one, and the early return skips dialog.show(), although the fields
                // already point at this unshown dialog's views.
                if (defaultNumber == null && isUser) {
                    showLoginDialog(profile, user, isLiveTv);
                    return;
                }

                bottomTextTitle.setText(host.getActivity().getString(StringIds.call_operator_logged_in_info));
                titleTextInfo.setText(StringIds.info_shortcode_vs_09_body);

                bottomLeftButton.setText(host.getActivity().getString(StringIds.call_operator_more_info_button));
                bottomRightButton.setText(host.getActivity().getString(StringIds.call_operator_purchase_points));
                bottomRightButton.setBackgroundResource(DrawableIds.btn_footer_promo_selector);
                bottomRightButton.setTextColor(host.getActivity().getResources().getColor(ColorIds.white));
                // Padding falls back to 10 when the resource is not an integer. A value of "16"
                // gives 16 pixels on each side, while any text that fails to parse keeps 10.
                int padding = 10;
                try {
                    padding = Integer.parseInt(host.getActivity().getString(StringIds.dynamic_button_padding));
                } catch (Exception e) {
                }
                bottomRightButton.setPadding(padding, padding, padding, padding);

                // When the locked flag is set, both call icons switch to the mobile variants;
                // otherwise they use the phone variants.
                if (NasStateFlags.getInstance().getLocked()) {
                    standardCallImage.setImageResource(DrawableIds.icon_mobile_call);
                    vipCallImage.setImageResource(DrawableIds.icon_mobile_call_tv);
                } else {
                    standardCallImage.setImageResource(DrawableIds.icon_phone_call);
                    vipCallImage.setImageResource(DrawableIds.icon_phone_call_tv);
                }
            } else {
                leftTabText         .setText(host.getActivity().getString(StringIds.shortcode));
                rightTabText        .setText(host.getActivity().getString(StringIds.number_09));

                NasNumberModel defaultNumber = findDefaultNumber(countryModel, profile, isLiveTv);
                if (defaultNumber == null && isUser) {
                    showLoginDialog(profile, user, isLiveTv);
                    return;
                }

                bottomTextTitle.setText(host.getActivity().getString(StringIds.call_operator_not_logged_in_info));
                titleTextInfo.setText(StringIds.info_shortcode_vs_09_body);

                bottomLeftButton.setText(host.getActivity().getString(StringIds.call_operator_more_info_button));

                bottomRightButton.setText(host.getActivity().getString(StringIds.call_operator_join_login));
                bottomRightButton.setBackgroundResource(DrawableIds.btn_footer_promo_selector);
                bottomRightButton.setTextColor(host.getActivity().getResources().getColor(ColorIds.white));
                bottomRightButton.setPadding(10, 10, 10, 10);

                if(NasStateFlags.getInstance().getLocked()){
                    standardCallImage   .setImageResource(DrawableIds.icon_mobile_call);
                    vipCallImage        .setImageResource(DrawableIds.icon_mobile_call_tv);
                }else{
                    standardCallImage   .setImageResource(DrawableIds.icon_phone_call);
                    vipCallImage        .setImageResource(DrawableIds.icon_phone_call_tv);
                }
            }
        }

        // Shows the profile name, the extension label and the operator's live code, separated only
        // as the resource string itself separates them.
        extensionNoText.setText(user.getProfileName() + host.getActivity().getString(StringIds.extension_no_panel) + " " + user.getOperatorLiveCode());

        // A number with no tariff text clears the tariff view to an empty string instead of
        // passing null to setText.
        if(standardNumber != null){
            standardCallTariff.setText(standardNumber.getCostCurrencyRate());

            String tariffStr = standardNumber.getTariff();

            if(tariffStr == null)
                tariffStr = "";

            tariff.setText(tariffStr);
        }

        if(vipNumber != null){
            vipCallTariff.setText(vipNumber.getCostCurrencyRate());
        }

        // Non-operators see only the call buttons. The bottom section and every account panel are
        // hidden, and the international notice appears for any known country code other than GB. A
        // null code leaves the notice as the layout defines it.
        if(!isUser){
            final TextView internationalCall    = (TextView) dialog.findViewById(NasResourceIds.text_standard_user_international_call);

            if(countryCode != null && !countryCode.equalsIgnoreCase("GB")){
                internationalCall.setVisibility(View.VISIBLE);
            }
            bottomSection.setVisibility(View.GONE);
            accountNoText.setVisibility(View.GONE);
            pinText.setVisibility(View.GONE);
            accountPinPanel.setVisibility(View.GONE);
            extensionNoPanel.setVisibility(View.GONE);
            panelTitle.setVisibility(View.GONE);
        }

        // Users for whom isCruzrUser is true lose the bottom buttons outside GB. They also never
        // see the extension panel, in any country.
        if(profile.isCruzrUser() && !isUkUser(host.getActivity())){
            bottomSection.setVisibility(View.GONE);
        }

        if(profile.isCruzrUser()){
            extensionNoPanel.setVisibility(View.GONE);
        }

        //region Listeners
        final TextView titleTextLocal = titleTextInfo;
        // The title info icon toggles the comparison text set above and notifies the host through
        // showNextStep.
        titleInfo.   setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateToggle(titleTextLocal);
                if(hasHost())
                    host.showNextStep();
            }
        });

        // The PIN info icon toggles its help text, and the host's hideProgress is called.
        accountPinInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateToggle(pinTextInfo);
                if(hasHost())
                    host.hideProgress();
            }
        });

        // The extension info icon toggles its help text, and the host's showProgress is called.
        extensionNoInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateToggle(extensionNoTextInfo);
                if(hasHost())
                    host.showProgress();
            }
        });

        // Final aliases so the anonymous listeners below can capture these views and the dialog.
        final TextView pinTextInfoRef = pinTextInfo;
        final TextView extensionNoTextInfoRef = extensionNoTextInfo;
        final TextView titleCallInfoRef = titleCallTextInfo;
        final TextView titleTextInfoRef = titleTextInfo;
        final Dialog dialogRef = dialog;
        final boolean isLoggedInWithPointsCopy = isLoggedInWithPoints;

        // A click on the tab that is already selected is ignored. Otherwise all open info texts
        // are collapsed, and processTabSelection moves the selection to the other tab and
        // recomputes the numbers.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()){
                    pinTextInfoRef.setVisibility(View.GONE);
                    extensionNoTextInfoRef.setVisibility(View.GONE);
                    titleTextInfoRef.setVisibility(View.GONE);
                    whyUsePointsInfo.setVisibility(View.GONE);
                    titleCallInfoRef.setVisibility(View.GONE);
                    processTabSelection(countryModel, profile, isLoggedInWithPointsCopy, isLoggedIn, isLiveTv, isLiveRoulette, isPremiumUser, isVerifiedUser, hasTelephony, !isUser);
                }
            }
        });

        // Mirrors the left tab. Only the tab that is not selected responds, so each accepted click
        // flips the selection exactly once.
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()){
                    pinTextInfoRef.setVisibility(View.GONE);
                    extensionNoTextInfoRef.setVisibility(View.GONE);
                    titleTextInfoRef.setVisibility(View.GONE);
                    whyUsePointsInfo.setVisibility(View.GONE);
                    titleCallInfoRef.setVisibility(View.GONE);
                    processTabSelection(countryModel, profile, isLoggedInWithPointsCopy, isLoggedIn, isLiveTv, isLiveRoulette, isPremiumUser, isVerifiedUser, hasTelephony, !isUser);
                }
            }
        });

        // With points, the host refreshes and the dialog closes. Otherwise the dialog stays open
        // and toggles the "why use points" text, and the host's updateUi is called in both the
        // logged-in and the logged-out case.
        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedInWithPointsCopy) {
                    if(hasHost())
                        host.refresh();
                    dialogRef.dismiss();
                }else if(isLoggedIn){
                    whyUsePointsInfo.setText(StringIds.info_why_use_points_body);

                    animateToggle(whyUsePointsInfo);

                    if(hasHost())
                        host.updateUi();
                } else {
                    whyUsePointsInfo.setText(StringIds.info_why_use_points_body);

                    animateToggle(whyUsePointsInfo);

                    if(hasHost())
                        host.updateUi();
                }
            }
        });
        // With points, the call flow is rebuilt without points, and the new dialog is shown before
        // this one is dismissed. Logged in without points, the host refreshes; logged out, the
        // host's showError runs. The dialog closes in every case.
        bottomRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedInWithPointsCopy) {
                    showCallFlowWithoutPoints(nasModel, user, profile, tracker);
                } else if(isLoggedIn){
                    if(hasHost())
                        host.refresh();
                } else {
                    if(hasHost())
                        host.showError();

                }
                dialogRef.dismiss();
            }
        });

        // Reads the standardNumber field at click time, so it uses whatever the last tab switch
        // selected. A number code containing VOIP goes to the host's in-app call screen as
        // non-VIP; any other number is dialled. A null number leaves the dialog open.
        standardCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(standardNumber != null){
                  String numberDial = standardNumber.getNumberCode();

                  if(numberDial.contains("VOIP")){
                      if(hasHost())
                          host.showNumber(standardNumber, user.getProfileName(), user.getOperatorLiveCode(), user.getThumbnailPath(), isLiveTv, false);
                  }else{
                      callNumberFor(standardNumber, profile, user);
                  }

                  dialogRef.dismiss();

              }
            }
        });

        // Only live TV users get a working VIP button. It follows the same VOIP-or-dial split as
        // the standard button, with the VIP flag set to true.
        if(isLiveTv){
            vipCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vipNumber != null){
                        if(vipNumber.getNumberCode().contains("VOIP")){
                            if(hasHost())
                                host.showNumber(vipNumber, user.getProfileName(), user.getOperatorLiveCode(), user.getThumbnailPath(), isLiveTv, true);
                        }else{
                            callNumberFor(vipNumber, profile, user);
                        }

                        dialogRef.dismiss();

                    }
                }
            });
        }
        //#endregion

        if(!showInfo){
            pinTextInfoRef.setVisibility(View.GONE);
            extensionNoTextInfoRef.setVisibility(View.GONE);
            titleTextInfoRef.setVisibility(View.GONE);
            whyUsePointsInfo.setVisibility(View.GONE);
            titleCallInfoRef.setVisibility(View.GONE);
            leftTab.setVisibility(View.GONE);
            processTabSelection(countryModel, profile, isLoggedInWithPointsCopy, isLoggedIn, isLiveTv, isLiveRoulette, isPremiumUser, isVerifiedUser, hasTelephony, !isUser);
        }

        // Shown only after every listener is attached. The early returns for operators without a
        // default number skip this line.
        dialog.show();
    }

    @Override
    public void loginWithProfile(final NasModel nasModel, final NasUserProfileModel profile, final CallFlowTracker tracker) {
        final Dialog dialog = new Dialog(host.getActivity(), StyleIds.Theme_CustomDialogTheme);

        dialog.setContentView(LayoutIds.nas_daypass);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (hasHost())
                    host.openDialog();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int width = screenWidth - 20;

        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(NasResourceIds.root_daypass);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootLayout.setLayoutParams(params);

        final TextView titleView = (TextView) dialog.findViewById(NasResourceIds.title);
        final ImageView titleInfo = (ImageView) dialog.findViewById(NasResourceIds.title_info);
        final LinearLayout callToBuyButton = (LinearLayout) dialog.findViewById(NasResourceIds.btn_call_to_buy);
        final LinearLayout sendSmsButton = (LinearLayout) dialog.findViewById(NasResourceIds.btn_send_sms);
        final LinearLayout callDaypassButton = (LinearLayout) dialog.findViewById(NasResourceIds.btn_call_daypass);
        final TextView tariffView = (TextView) dialog.findViewById(NasResourceIds.tariff);

        final TextView titleCallInfo = (TextView) dialog.findViewById(NasResourceIds.call_phone_title_text_info);

        final Dialog dialogRef = dialog;

        // Puts the day-pass label into the shared title template in place of the username
        // placeholder.
        String title = host.getActivity().getString(StringIds.call_operator_phone_title);
        if(title.contains("--username--"))
            title = title.replaceFirst("--username--", host.getActivity().getString(StringIds.daypass));

        titleView.setText(title);
        // The info icon is hidden, so its toggle listener only takes effect if something makes the
        // icon visible.
        titleInfo.setVisibility(View.GONE);

        titleInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateToggle(titleCallInfo);
            }
        });

        final String countryCode = CountryDetector.getCountryCode(host.getActivity());
        final NasCountryModel countryModel = nasModel.getCountryModel(countryCode);

        if (countryModel != null && countryModel.hasNasNetworks()) {
            // All three day-pass numbers come from the profile's selected network. Each one may be
            // null, and each button checks its own number before use.
            NasNetworkModel networkModel = countryModel.getNasNetworkModel(profile.getSelectedNetwork());
            final NasNumberModel buy2callNumber = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_daypass_buy2call));

            final NasNumberModel smsNumber = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_daypass_sms));
            final NasNumberModel callNumber = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_daypass_call));

            // Asks for confirmation with type 2, which dials on yes, and only when the number has
            // a non-empty dial string. The day-pass dialog closes whether or not a confirmation
            // appears.
            callToBuyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (buy2callNumber != null) {
                        String dialString = buy2callNumber.getDial();
                        if (dialString != null && dialString.length() > 0) {
                            String message = host.getActivity().getString(StringIds.daypass_phone_confirmation);
                            showConfirmDialog(
                                    2,
                                    host.getActivity().getString(StringIds.daypass),
                                    message,
                                    host.getActivity().getString(StringIds.yes),
                                    host.getActivity().getString(StringIds.no),
                                    buy2callNumber);
                        }
                    }
                    dialogRef.dismiss();
                }
            });

            // Asks for confirmation with type 1, which sends the keyword SMS, and only when both a
            // shortcode and a keyword exist. Otherwise an "Error" toast appears. The day-pass
            // dialog closes in both cases.
            sendSmsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (smsNumber != null && smsNumber.hasShortcodeAndKeyword()) {
                        String message = host.getActivity().getString(StringIds.daypass_sms_confirmation);
                        showConfirmDialog(
                                1,
                                host.getActivity().getString(StringIds.daypass),
                                message,
                                host.getActivity().getString(StringIds.yes),
                                host.getActivity().getString(StringIds.no),
                                smsNumber);
                    } else {
                        Toast.makeText(host.getActivity(), "Error", 0).show();
                    }
                    dialogRef.dismiss();
                }
            });

            // Dials the day-pass number immediately with no confirmation step, but only when its
            // dial string is non-empty.
            callDaypassButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callNumber != null) {
                        String dial = callNumber.getDial();
                        if (dial != null && dial.length() > 0) {
                            dialNumber(dial, callNumber);
                        }
                    }
                    dialogRef.dismiss();
                }
            });

            // A missing number or tariff clears the tariff view so no stale text remains.
            if(callNumber != null && callNumber.getTariff() != null){
                tariffView.setText(callNumber.getTariff());
            }else{
                tariffView.setText("");
            }

            dialog.show();
        }
    }

    @SuppressLint("android.permission.CALL_PHONE")
    public void dialNumber(String number, NasNumberModel model) {
        if(!hasHost())
            return;

        final boolean hasTelephony = CountryDetector.hasTelephony(host.getActivity());
        if(hasTelephony){
            if(callPermissionGranted){
                try {
                    // The number is appended to tel: unchanged, so a number "12345" becomes the
                    // URI tel:12345.
                    Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
                    host.getActivity().startActivityForResult(callIntent, 30);
                } catch (Exception e) {
                    // If the CALL intent throws, for example a SecurityException when the call
                    // permission is missing, the pre-filled dialer opens instead so the user can
                    // still call.
                    e.printStackTrace();
                    host.getActivity().startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
                }
            }else{
                host.getActivity().startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
            }
        }else{
            // Devices without telephony get the number and its tariff in a dialog, with a
            // clipboard copy.
            showManualDial(number, model);
        }
    }


    /**
     * Dials a chosen number, appending the caller's mobile number for non-operators. A null
     * number, or one without a dial number, returns without any feedback.
     */
    public void callNumberFor(
                              final NasNumberModel number,
                              final NasUserProfileModel userProfile,
                              final NasUserModel user) {
        if (number == null || !number.hasDialNumber())
            return;

        String numberDial = number.getDial();

        String testTagalIAX = new String(numberDial);
        if (testTagalIAX.length() > 3) {
            testTagalIAX.substring(0, 3);
        }

        // non-operators get the profile's mobile number appended without its first digit
        if (!user.isOperator())
            if (userProfile != null && userProfile.hasMobileNumber()) {

                // With a dial string "ABC" and a mobile number "0123", the dialled string becomes
                // "ABC123". substring(1) needs a mobile number at least one character long.
                String mobileNumber = userProfile.getMobileNumber();
                numberDial = numberDial + mobileNumber.substring(1);
            }
        // The unchanged model goes along so manual dial can still show its tariff.
        dialNumber(numberDial, number);
    }

    /**
     * Chooses a number by name from the selected network. The branches test points, then the
     * selected tab, then live TV, VIP, roulette and the user's status. Example: logged in with
     * points, left tab, not TV, not roulette → voip_direct, or voip_general when that yields null.
     * When isUser is true, the prefix number replaces the tree's result. It returns null when the
     * country is null or has no networks.
     */
    private NasNumberModel selectNumberForState(NasCountryModel countryModel,
                                                NasUserProfileModel profile,
                                                boolean isLoggedInWithPoints,
                                                boolean isLoggedIn,
                                                boolean isLiveTv,
                                                boolean isUser,
                                                boolean isVip,
                                                boolean isLiveRoulette,
                                                boolean isPremiumUser,
                                                boolean isVerifiedUser){

        NasNumberModel nasNumberModel = null;

        // The current tab decides between the VoIP branch (left) and the redeem or default branch
        // (right). Callers must set the tab selection before calling.
        boolean leftTabState = leftTab.isSelected();

        if(countryModel != null && countryModel.hasNasNetworks()){

            // The profile's selected network picks which network's named numbers are searched.
            NasNetworkModel networkModel = countryModel.getNasNetworkModel(profile.getSelectedNetwork());

            //Points enough
            if(isLoggedInWithPoints){
                if(leftTabState){
                    if(isLiveTv){
                        if(isVip)
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_mobile_iaxvoip_tv_vip_call));
                        else
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_mobile_iaxvoip_tv_strand_call));
                    }else{

                        // Roulette users on the VoIP tab get the free number when premium and the
                        // paid one otherwise.
                        if(isLiveRoulette){
                            if(isPremiumUser){
                                nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_voipiax_free));
                            }else{
                                nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_voipiax_paid));
                            }
                        }else{
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_voip_direct));

                            if(nasNumberModel == null)
                                nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_voip_general));
                        }
                    }
                }else{
                    //default number
                    if(isLiveTv){
                        if(isVip)
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_ltv_vip_redeem));
                        else
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_ltv_redeem));
                    }else{
                        if(isLiveRoulette){
                            // For verified roulette users, the direct redeem number is tried first
                            // with the main redeem number as fallback. Unverified users go
                            // straight to the main redeem number.
                            if(isVerifiedUser){
                                nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_direct_redeem));

                                if(nasNumberModel == null)
                                    nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main_redeem));

                                if(isLoggedInWithPoints == false && profile.isCruzrUser())
                                    nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));
                            }else{
                                nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main_redeem));
                                if(isLoggedInWithPoints == false && profile.isCruzrUser())
                                    nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));
                            }

                        }else{
                            // Direct redeem is kept only when it exists and the profile has a
                            // mobile number. For example, with a direct redeem number but no
                            // mobile number on file, the main redeem number is used.
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_direct_redeem));
                            if(nasNumberModel == null || !profile.hasMobileNumber())
                                nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main_redeem));

                            if(isLiveRoulette){
                                if(isLoggedInWithPoints == false && profile.isCruzrUser())
                                    nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));
                            }
                        }

                    }
                }
            }else{
                //No Point Enough or Not logged in
                if(leftTabState){
                    if(isLiveTv){
                        if(isVip)
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_ltv_vip));
                        else
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_ltv_main));
                    }else{
                        nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));

                        if(nasNumberModel == null)
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));
                    }
                }else{
                    //default number
                    if(isLiveTv){
                        if(isVip)
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_ltv_vip));
                        else
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_ltv_main));
                    }else{
                        nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));

                        if(nasNumberModel == null)
                            nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));

                    }
                }
            }

            // Applied after the whole tree, so for this flag the prefix number wins even when it
            // is null.
            if(isUser){
                nasNumberModel = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_pn_prefix));
            }
        }

        return nasNumberModel;
    }

    /**
     * Main number of the selected network, or the live TV main number for TV users. It returns
     * null when the country is null, has no networks or lacks that name. A null result hides the
     * no-points button and turns operators to the login dialog.
     */
    private NasNumberModel findDefaultNumber(NasCountryModel countryModel, NasUserProfileModel profile, boolean isLiveTV){
        NasNumberModel defaultNumber = null;

        if(countryModel != null && countryModel.hasNasNetworks()){

            NasNetworkModel networkModel = countryModel.getNasNetworkModel(profile.getSelectedNetwork());

            if(isLiveTV)
                defaultNumber = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_ltv_main));
            else
                defaultNumber = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_main));
        }
        return defaultNumber;
    }

    /**
     * With points, the visibility set by the layout is left alone. Without points, the tab strip
     * and info icon appear only when the locked flag is set. When the non-operator flag is passed,
     * both are hidden at the end, whatever happened before.
     */
    private void setPanelVisibility(boolean isLoggedInWithPoints, boolean isUser, LinearLayout tabsHolder, ImageView titleInfo){
        if(!isLoggedInWithPoints){
            if(NasStateFlags.getInstance().getLocked()){
                tabsHolder.setVisibility(View.VISIBLE);
                titleInfo.setVisibility(View.VISIBLE);
            }else{
                tabsHolder.setVisibility(View.GONE);
                titleInfo.setVisibility(View.GONE);
            }
        }

        if(isUser){
            tabsHolder.setVisibility(View.GONE);
            titleInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the tab selection, restyles the underlines, updates icons and panels for the new tab,
     * and then recomputes both numbers and their tariff texts. Because it toggles whichever tab is
     * selected, one call from the left tab moves to the right tab, and a second call moves back.
     */
    private void processTabSelection(  NasCountryModel countryModel,
                                       NasUserProfileModel profile,
                                       boolean isLoggedInWithPoints,
                                       boolean isLoggedIn,
                                       boolean isLiveTv,
                                       boolean isLiveRoulette,
                                       boolean isPremiumUser,
                                       boolean isVerifiedUser,
                                       boolean isTelephony,
                                       boolean isUser
    ){
        if(leftTab.isSelected()){
            leftTab.setSelected(false);
            rightTab.setSelected(true);

            leftTabText.setBackgroundResource(DrawableIds.empty);
            rightTabText.setBackgroundResource(DrawableIds.subtab_underline);

            // On the phone tab without telephony, the call button is replaced by a panel that
            // shows the number as text to dial elsewhere.
            if(!isTelephony){
                callTitle.setText(host.getActivity().getString(StringIds.call_operator_connect_now_dial));
                standardCallButton.setVisibility(View.GONE);
                nonPhoneStandardPanel.setVisibility(View.VISIBLE);
            }

            // Mobile Callflow
            if(isLoggedInWithPoints){
                voipTabSubtitle.setVisibility(View.GONE);
                standardCallImage   .setImageResource(DrawableIds.icon_phone_call);
                vipCallImage        .setImageResource(DrawableIds.icon_phone_call_tv);

                // With points on the phone tab: when the pending flag is set, the extension panel
                // shows, and the account panel shows unless the device has telephony and
                // isCruzrUser is false. Without the flag, all panels show.
                if(NasStateFlags.getInstance().getPending()){
                    extensionNoPanel.setVisibility(View.VISIBLE);
                    if(isTelephony && !profile.isCruzrUser()){
                        accountPinPanel.setVisibility(View.GONE);
                        panelTitle.setVisibility(View.GONE);
                    }else{
                        accountPinPanel.setVisibility(View.VISIBLE);
                        panelTitle.setVisibility(View.VISIBLE);
                    }
                }else{
                    accountPinPanel.setVisibility(View.VISIBLE);
                    extensionNoPanel.setVisibility(View.VISIBLE);
                    panelTitle.setVisibility(View.VISIBLE);
                }
            }else{
                standardCallImage   .setImageResource(DrawableIds.icon_phone_call);
                vipCallImage        .setImageResource(DrawableIds.icon_phone_call_tv);
            }
        }else{
            rightTab.setSelected(false);
            leftTab.setSelected(true);

            leftTabText.setBackgroundResource(DrawableIds.subtab_underline);
            rightTabText.setBackgroundResource(DrawableIds.empty);

            callTitle.setText(host.getActivity().getString(StringIds.call_operator_nas_phone_subtitle));
            standardCallButton.setVisibility(View.VISIBLE);
            nonPhoneStandardPanel.setVisibility(View.GONE);

            // VoIP Callflow
            if(isLoggedInWithPoints){
                voipTabSubtitle.setVisibility(View.VISIBLE);

                standardCallImage   .setImageResource(DrawableIds.icon_voip);
                vipCallImage        .setImageResource(DrawableIds.icon_voip_tv);

                // Same rule as the initial build: a VoIP direct number or live TV hides the
                // account panels, and roulette hides them as well.
                if(NasStateFlags.getInstance().getActive() || isLiveTv){
                    accountPinPanel .setVisibility(View.GONE);
                    extensionNoPanel.setVisibility(View.GONE);
                    panelTitle.setVisibility(View.GONE);
                }else{
                    if(isLiveRoulette){
                        panelTitle.setVisibility(View.GONE);
                        accountPinPanel .setVisibility(View.GONE);
                        extensionNoPanel.setVisibility(View.GONE);
                    }else{
                        panelTitle.setVisibility(View.VISIBLE);
                        accountPinPanel .setVisibility(View.VISIBLE);
                        extensionNoPanel.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                standardCallImage   .setImageResource(DrawableIds.icon_mobile_call);
                vipCallImage        .setImageResource(DrawableIds.icon_mobile_call_tv);
            }
        }

        // Roulette hides the title and extension panel whichever tab was chosen, overriding the
        // branches above.
        if(isLiveRoulette){
            panelTitle.setVisibility(View.GONE);
            extensionNoPanel.setVisibility(View.GONE);
        }


        // The isUser flag is passed through as received. buildCallFlowDialog hands in the
        // non-operator value, so for non-operators the standard number stays the prefix number on
        // both tabs.
        standardNumber = selectNumberForState(countryModel, profile, isLoggedInWithPoints, isLoggedIn, isLiveTv, isUser, false, isLiveRoulette, isPremiumUser, isVerifiedUser);
        vipNumber = selectNumberForState(countryModel, profile, isLoggedInWithPoints, isLoggedIn, isLiveTv, false, true, isLiveRoulette, isPremiumUser, isVerifiedUser);

        if(standardNumber != null){
            standardCallTariff.setText(standardNumber.getCostCurrencyRate());

            String tariffStr = standardNumber.getTariff();

            if(tariffStr == null)
                tariffStr = "";

            tariff.setText(tariffStr);
        }

        // A null VIP number leaves the previous tariff text in place.
        if(vipNumber != null)
            vipCallTariff.setText(vipNumber.getCostCurrencyRate());

        // When isCruzrUser is true outside GB, without points and with the passed isUser flag
        // false, the standard call button is hidden and its tariff is cleared.
        if(profile.isCruzrUser() && !isUkUser(host.getActivity()) && !isLoggedInWithPoints && !isUser){
            standardCallButton.setVisibility(View.GONE);
            standardCallTariff.setText("");
        }

        // Without telephony, the number and its rate are written into the text panel. The fields
        // are set even on the VoIP tab, where that panel is hidden.
        if(!isTelephony){
            if(standardNumber != null && standardNumber.hasDialNumber())
                nonPhoneStandardText.setText(standardNumber.getDial());

            if(standardNumber != null && standardNumber.getCostCurrencyRate() != null)
                nonPhoneStandardTariff.setText(host.getActivity().getString(StringIds.call_operator_non_phone_rate) + " " + standardNumber.getCostCurrencyRate());
        }

        // When the passed isUser flag is set and isCruzrUser is true, every account panel is
        // hidden; when only isCruzrUser is true, the extension panel is hidden.
        if(isUser){
            if(profile.isCruzrUser()){
                accountPinPanel.setVisibility(View.GONE);
                extensionNoPanel.setVisibility(View.GONE);
                panelTitle.setVisibility(View.GONE);
            }
        }

        if(profile.isCruzrUser()) {
            extensionNoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the shared flags from scratch for the selected network. Pending means a direct
     * redeem number exists and the profile has a mobile number; for roulette, pending instead
     * follows verification. Active means a VoIP direct number exists. With no country or no
     * networks, the flags keep their reset values.
     */
    private void updateRedeemFlags(NasCountryModel countryModel, NasUserProfileModel profile, boolean isLiveRoulette){
        NasStateFlags flags = NasStateFlags.getInstance();
        flags.resetFlags();

        if(countryModel != null && countryModel.hasNasNetworks()){
            NasNetworkModel networkModel = countryModel.getNasNetworkModel(profile.getSelectedNetwork());

            NasNumberModel redeemDirect = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_direct_redeem));
            flags.setPending(redeemDirect != null && profile.hasMobileNumber());

            // Overwrites the value set just above, so for roulette the redeem number and mobile
            // number do not matter.
            if(isLiveRoulette)
                flags.setPending(profile.isVerified());

            NasNumberModel voipDirect = networkModel.getNumberByName(host.getActivity().getString(StringIds.nas_voip_direct));
            flags.setActive(voipDirect != null);
        }

    }

    /**
     * Shown in place of the call-flow dialog when an operator has no default number. It offers a
     * points purchase for logged-in users and join or login otherwise. It uses the same
     * 20-pixel-narrower sizing as the other dialogs.
     */
    private void showLoginDialog(final NasUserProfileModel profile, final NasUserModel user, boolean isLiveTv) {
        final Dialog dialog = new Dialog(host.getActivity(), StyleIds.Theme_CustomDialogTheme);
        dialog.setContentView(LayoutIds.nas_login_dialog);

        DisplayMetrics metrics = new DisplayMetrics();
        host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int width = screenWidth - 20;

        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(NasResourceIds.root_layout);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootLayout.setLayoutParams(params);

        final TextView titleView = (TextView) dialog.findViewById(NasResourceIds.title);
        final TextView bottomTextTitle = (TextView) dialog.findViewById(NasResourceIds.bottom_text_title);
        final Button loginButton = (Button) dialog.findViewById(NasResourceIds.btn_login);
        final Button pointsInfoButton = (Button) dialog.findViewById(NasResourceIds.btn_points_info);

        final TextView whyUsePointsText = (TextView) dialog.findViewById(NasResourceIds.call_phone_why_use_points_text_info);

        // Same placeholder substitution as the call-flow title: the TV label for live TV, and the
        // escaped profile name otherwise.
        String title = host.getActivity().getString(StringIds.call_operator_phone_title);
        if(isLiveTv) {
            if (title.contains("--username--"))
                title = title.replaceFirst("--username--", host.getActivity().getString(StringIds.tv_on_screen_babe));
        }else{
            if(title.contains("--username--"))
                title = title.replaceFirst("--username--", Matcher.quoteReplacement(user.getProfileName()));
        }

        titleView.setText(title);


        if(profile.isLoggedIn()){
            loginButton.setText(host.getActivity().getString(StringIds.call_operator_purchase_points));
            bottomTextTitle.setText(host.getActivity().getString(StringIds.call_operator_international_buy_points_text));
        }else{
            loginButton.setText(host.getActivity().getString(StringIds.call_operator_join_login));
            bottomTextTitle.setText(host.getActivity().getString(StringIds.call_operator_international_join_text));
        }

        final Dialog dialogRef = dialog;

        // Logged-in users trigger a host refresh and logged-out users trigger showError. The
        // dialog closes even when the host is gone.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasHost()){
                    if(profile.isLoggedIn()){
                        host.refresh();
                    } else {
                        host.showError();
                    }
                }
                dialogRef.dismiss();
            }
        });

        // Both branches set and toggle the same text, so the explanation behaves the same whether
        // or not the user is logged in.
        pointsInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(profile.isLoggedIn()){
                    whyUsePointsText.setText(StringIds.info_why_use_points_body);
                    animateToggle(whyUsePointsText);
                }else{
                    whyUsePointsText.setText(StringIds.info_why_use_points_body);
                    animateToggle(whyUsePointsText);
                }
            }
        });
        dialog.show();
    }

    /**
     * Changes the profile object itself, so any later dialog built from the same profile also
     * treats the user as having too few points.
     */
    public void showCallFlowWithoutPoints(NasModel nasModel, NasUserModel user, NasUserProfileModel profile, CallFlowTracker tracker){
        profile.setHasEnoughPoints(false);
        showCallFlow(nasModel, user, profile, tracker);
    }

    /**
     * Toggles a view with a slide animation. A visible view slides out and becomes GONE; a hidden
     * view becomes VISIBLE after sliding in. The new visibility is applied 400 ms later through a
     * Handler on the calling thread, so this must run on a thread with a Looper, such as the UI
     * thread.
     */
    private void animateToggle(final TextView view) {

        final Animation animation;
        final int visibility;

        // The direction is read when the call starts. A second tap within the 400 ms window still
        // sees the old visibility and repeats the same direction.
        if (view.getVisibility() == View.VISIBLE) {
            visibility = View.GONE;
            animation = AnimationUtils.loadAnimation(view.getContext(), AnimationIds.push_out_from_top);
        } else {
            visibility = View.VISIBLE;
            animation = AnimationUtils.loadAnimation(view.getContext(), AnimationIds.push_in_from_top);
        }
        view.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setVisibility(visibility);

            }
        }, 400);
    }

    @Override
    public void showMessage(String text, boolean isTelephony){
        if(isTelephony){
            dialNumber(text, null);
        }else{
            showManualDial(text, null);
        }
    }

    @Override
    public void finish() {

    }

    /**
     * Shows the number, plus its tariff when known, in an OK-only dialog, and copies the bare
     * number to the clipboard so it can be pasted into another dialer.
     */
    public void showManualDial(String number, NasNumberModel callNumber) {
        // For example, the number "12345" with tariff "T" produces the handling text, a blank
        // line, "12345", a blank line, and "T".
        String dialMsg = host.getActivity().getString(StringIds.tablet_call_handling_body) + "\n\n" + number;

        if(callNumber != null && callNumber.getTariff() != null){
            dialMsg = dialMsg + "\n\n" + callNumber.getTariff();
        }

        showConfirmDialog(
                -1,
                host.getActivity().getString(StringIds.phone_number),
                dialMsg,
                host.getActivity().getString(StringIds.ok),
                null,
                null);

        ClipboardManager clip =
                (ClipboardManager) host.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(number);
    }

    // type 1 sends the shortcode SMS, type 2 dials the number, anything else only closes the dialog
    private void showConfirmDialog(final int type,
                                   String title,
                                   String message,
                                   final String positiveText,
                                   final String negativeText,
                                   final NasNumberModel number) {

        // Builds a plain alert dialog on the host activity. The positive action depends on type; a
        // null number is allowed only with types other than 1 and 2.
        AlertDialog dialog = new AlertDialog.Builder(host.getActivity()).create();

        dialog.setTitle(title);

        // The tariff is appended below the message when the number has one, matching the
        // manual-dial layout.
        if(number != null && number.getTariff() != null){
            dialog.setMessage(message +"\n\n" + number.getTariff());
        }else{
            dialog.setMessage(message);
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    sendShortcodeSms(number);
                } else if (type == 2) {
                    // Type 2 dials the number's dial string through dialNumber, so the permission
                    // and telephony rules apply here too.
                    dialNumber(number.getDial(), number);
                }
                dialog.dismiss();
            }
        });

        // A null negative label leaves the dialog with a single button, as showManualDial uses it.
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Sends the keyword as the message body to the shortcode through the platform SMS manager and
     * confirms with a toast. On devices without telephony, nothing is sent and nothing is shown.
     */
    public void sendShortcodeSms(NasNumberModel number) {
        final String keyword = number.getKeyword();
        final String shortcode = number.getShortcode();

        final boolean hasTelephony = CountryDetector.hasTelephony(host.getActivity());
        if (hasTelephony) {
            SmsManager sm = SmsManager.getDefault();
            sm.sendTextMessage(shortcode, null, keyword, null, null);

            String msg = host.getActivity().getResources().getString(StringIds.message_sent);
            Toast.makeText(host.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only for a non-empty country code equal to GB in any letter case. For example, "gb"
     * gives true, while null or an empty string gives false.
     */
    public static boolean isUkUser(Context context){
        final String countryCode = CountryDetector.getCountryCode(context);
        return (countryCode != null && countryCode.length() > 0 && countryCode.equalsIgnoreCase("GB"));
    }
}
