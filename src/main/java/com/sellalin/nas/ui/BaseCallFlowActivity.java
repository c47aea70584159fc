/*
 * Builds and runs a call-flow dialog. It reads the user's country and selected network, then picks
 * a "standard" and a "VIP" number from the user's login state, points, live-TV and roulette flags
 * and the selected tab. It fills the dialog's labels and panels from those numbers. A button press
 * then either dials, hands a VOIP number to a subclass hook, or, when the device lacks telephony,
 * shows the number in a dialog and copies it to the clipboard. buildCallFlowDialog binds the view
 * fields that updateTabSelection and getCurrentStateNumber later read, so those two methods rely
 * on a dialog having been built first. The NasStateFlags singleton is reset and filled by
 * updateRedeemFlags before any number is chosen, and the later visibility decisions read it.
 */
package com.sellalin.nas.ui;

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

import androidx.fragment.app.FragmentActivity;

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

import java.util.Iterator;
import java.util.regex.Matcher;

/**
 * Base activity whose empty on... methods are hooks for subclasses; apart from those hooks, the
 * dialogs here only dismiss themselves, toggle info text, dial, or send an SMS.
 */
public class BaseCallFlowActivity extends FragmentActivity
{
    /**
     * These view fields are reassigned on every buildCallFlowDialog call, so they always refer to
     * the views of the most recently built call-flow dialog.
     */
    private TextView            nonPhoneStandardCallText;
    private TextView            nonPhoneStandardCallTariff;
    /**
     * Hidden on the right tab of a non-phone device and replaced by nonPhoneStandardCallPanel,
     * which shows the dial string as text instead of a tappable button.
     */
    private LinearLayout        standardCallButton;
    private LinearLayout        leftTab;
    private LinearLayout        rightTab;
    private LinearLayout        extensionNoPanel;
    private LinearLayout        nonPhoneStandardCallPanel;
    private RelativeLayout      accountPinPanel;
    private TextView            titleCall;
    private TextView            leftTabText;
    private TextView            rightTabText;
    private TextView            tariff;
    private TextView            voipTabSubtitle;
    private TextView            panelTitle;
    private TextView            standardCallTariff;
    private TextView            vipCallTariff;
    private ImageView           standardCallImage;
    private ImageView           vipCallImage;
    private Button              bottomLeftButton;
    private Button              bottomRightButton;
    /**
     * Recomputed when the dialog is built and again on each tab switch; the click listeners read
     * these fields at click time, so a tap dials whichever number matches the tab currently
     * selected.
     */
    private NasNumberModel      standardNumber;
    private NasNumberModel      vipNumber;
    /**
     * Private and never reassigned in this class, so placeCall takes the ACTION_CALL path whenever
     * the device reports telephony.
     */
    private boolean             directCallEnabled = true;
    
    /**
     * If the device has telephony capabilities this starts an ACTION_CALL when direct
     * calls are enabled (falling back to ACTION_DIAL if that fails), otherwise an ACTION_DIAL.
     * Without telephony the number is shown in a dialog and copied to the clipboard.
     */
    public void placeCall(String dialNumber, NasNumberModel nasNumber)
    {
        // The Boolean is unboxed by the negation below, so a null from hasTelephony would throw
        // there.
        Boolean hasPhoneCall = CountryDetector.hasTelephony(this);
        String str = "has Telephony capabilities: " + hasPhoneCall; 
        
        // Without telephony nothing is dialled; the user gets the number in a dialog, and the same
        // number is put on the clipboard.
        if (!hasPhoneCall) 
            showTelephonyUnavailable(dialNumber, nasNumber);
        else if (directCallEnabled)
        {
            try {
                // ACTION_CALL dials immediately without user confirmation and is started for a
                // result with request code 30.
                startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialNumber)), 30);
            } catch (Exception e) {
                // ACTION_CALL can throw, for example a SecurityException when CALL_PHONE is not
                // granted, so the dialer is opened instead with the number pre-filled for the user
                // to confirm.
                e.printStackTrace();
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber)));
            }
        }
        else
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber)));
    }
    
    
    /**
     * Generic alert whose positive button does one of three things, chosen by flag; nasNumber
     * supplies the optional tariff line and, for flags 1 and 2, the SMS or dial target, so it must
     * be non-null for those flags.
     */
    private void showNumberDialog(final int flag, String title, String body, String positiveLabel, String negativeLabel, final NasNumberModel nasNumber)
    {
        //modifiy body if there is a tariff
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setTitle(title);
        
        // The tariff is appended after a blank line; with a null nasNumber the body is shown
        // unchanged, which is how showTelephonyUnavailable avoids showing the tariff twice.
        String tariff = nasNumber != null ? nasNumber.getTariff() : null;
        if (tariff != null)
            ad.setMessage(body + "\n\n" + nasNumber.getTariff());
        else
            ad.setMessage(body);
        
        ad.setButton(AlertDialog.BUTTON_POSITIVE, positiveLabel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // flag 1 sends the shortcode SMS, flag 2 places the call, any other value only closes the dialog
            if (flag == 1)
            {
                sendShortcodeSms(nasNumber);
            }
            else if (flag == 2)
            {
                // Calls back into placeCall with the number's own dial string, so on a device
                // without telephony this path opens another number dialog.
                placeCall(nasNumber.getDial(), nasNumber);
            }
            dialog.dismiss();
          }});
        
        // A null negative label gives a single-button dialog, as showTelephonyUnavailable
        // requests.
        if (negativeLabel != null)
        {
            ad.setButton(AlertDialog.BUTTON_NEGATIVE, negativeLabel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }});
        }
        ad.show();
    }

    /**
     * Entry point used by the "don't use points" button to rebuild the dialog in its no-points
     * form.
     */
    public void showCallFlowWithoutPoints(NasModel nasModel, NasUserModel nasUser, NasUserProfileModel nasProfile, CallFlowTracker tracker)
    {
        // This changes the caller's profile object itself, not a copy made here, so later dialogs
        // built from the same profile also see no points until something sets the flag again.
        nasProfile.setHasEnoughPoints(false);
        showCallFlow(nasModel, nasUser, nasProfile, tracker);
    }
    
    
    /**
     * Builds the dialog with tabs shown; the telephony check here decides whether the right tab
     * swaps the call button for a text panel.
     */
    public void showCallFlow(NasModel nasModel, NasUserModel nasUser, NasUserProfileModel nasProfile, CallFlowTracker tracker)
    {
        Boolean isPhone = CountryDetector.hasTelephony(this);
        showCallFlowDialog(nasModel, nasUser, nasProfile, tracker, isPhone);
    }
    
    /**
     * Runs only when the dialog is cancelled (back key or touch outside); dismissals from the
     * buttons below do not reach it.
     */
    public void onCallFlowCancelled()
    {
        
    }
    
    /**
     * Runs after the extension-number info text has started toggling, as do the other info hooks
     * below after their own text views.
     */
    public void onExtensionNoInfoClicked()
    {
        
    }
    
    public void onAccountPinInfoClicked()
    {
        
    }
    
    public void onCallInfoClicked() 
    {
        
    }
    
    public void onTitleInfoClicked()
    {
        
    }
    
    /**
     * Called by the bottom-left button when the user has no usable points, after the "why use
     * points" text is toggled.
     */
    public void onWhyUsePointsClicked()
    {
        
    }
    
    /**
     * Called by the bottom-left button when points are available, by the bottom-right button when
     * logged in without enough points, and by the login dialog's button when logged in.
     */
    public void onTopUpPointsClicked()
    {
        
    }
    
    /**
     * Called when a user who is not logged in presses the bottom-right button or the login
     * dialog's main button.
     */
    public void onJoinLoginClicked()
    {
        
    }
    
    /**
     * Receives a number whose code contains "VOIP" together with the user's profile name, live
     * code and thumbnail path; redirectBypass is false from the standard button and true from the
     * VIP button.
     */
    public void onVoipNumberSelected(NasNumberModel nasNumber, String operatorName, String operatorCode, 
                                     String operatorImagePath, boolean isLiveTV, boolean redirectBypass)
    {
    }
    
    
    //switches the selected tab and updates the dependent panels and numbers
    private void updateTabSelection(NasCountryModel userCountryModel, NasUserProfileModel nasProfile, boolean hasPoints, 
                                    boolean phoneLoggedIn, boolean isLiveTV, boolean isLiveRoulette, boolean isPremiumUser, boolean isVerifiedUser,
                                    boolean isPhone, boolean isRecommendedUser)
    {
        String tab = "processTabSelection, is Phone " + isPhone;
        
        // Flips whichever tab is selected; the tab listeners only call this for an unselected tab,
        // so a flip always lands on the tapped tab.
        if (leftTab.isSelected())
        {
            leftTab.setSelected(false);
            rightTab.setSelected(true);
            
            leftTabText.setBackgroundResource(DrawableIds.empty);
            rightTabText.setBackgroundResource(DrawableIds.subtab_underline);
            
            // On a device without telephony the right tab cannot place a call, so the tappable
            // call button is swapped for a panel that shows the dial string and rate.
            if (!isPhone)
            {
                titleCall.setText(getString(StringIds.call_operator_connect_now_dial));
                standardCallButton.setVisibility(View.GONE);
                nonPhoneStandardCallPanel.setVisibility(View.VISIBLE);
            }
            
            if (hasPoints)
            {
                voipTabSubtitle.setVisibility(View.GONE);
                standardCallImage.setImageResource(DrawableIds.icon_phone_call);
                vipCallImage.setImageResource(DrawableIds.icon_phone_call_tv);
                
                // pending was set by updateRedeemFlags: a direct-redeem number exists and the
                // profile has a mobile number, or, when the third argument there was true, the
                // profile is verified.
                if (!NasStateFlags.getInstance().getPending())
                {
                    accountPinPanel.setVisibility(View.VISIBLE);
                    extensionNoPanel.setVisibility(View.VISIBLE);
                    panelTitle.setVisibility(View.VISIBLE);
                    
                }
                else
                {
                    extensionNoPanel.setVisibility(View.VISIBLE);
                    // When pending, phone users hide the PIN panel because the redeem number
                    // identifies them; cruzr users and non-phone devices keep it.
                    if (isPhone && !nasProfile.isCruzrUser()) //cruzr users keep the pin panel
                    {
                        accountPinPanel.setVisibility(View.GONE);
                        panelTitle.setVisibility(View.GONE);
                    }
                    else
                    {
                        accountPinPanel.setVisibility(View.VISIBLE);
                        panelTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                standardCallImage.setImageResource(DrawableIds.icon_phone_call);
                vipCallImage.setImageResource(DrawableIds.icon_phone_call_tv);
            }
        }
        else
        {
            rightTab.setSelected(false);
            leftTab.setSelected(true);
            
            leftTabText.setBackgroundResource(DrawableIds.subtab_underline);
            rightTabText.setBackgroundResource(DrawableIds.empty);
            
            // The left tab always restores the call button and hides the non-phone panel, undoing
            // what the right tab did on a device without telephony.
            titleCall.setText(getString(StringIds.call_operator_nas_phone_subtitle));
            standardCallButton.setVisibility(View.VISIBLE);
            nonPhoneStandardCallPanel.setVisibility(View.GONE);
            
            if (hasPoints)
            {
                voipTabSubtitle.setVisibility(View.VISIBLE);
                
                standardCallImage.setImageResource(DrawableIds.icon_voip);
                vipCallImage.setImageResource(DrawableIds.icon_voip_tv);
                
                // active means the network has a direct VOIP number; like live TV, it needs no
                // account PIN or extension, so all three panels are hidden.
                if (NasStateFlags.getInstance().getActive() || isLiveTV) 
                {
                    accountPinPanel.setVisibility(View.GONE);
                    extensionNoPanel.setVisibility(View.GONE);
                    panelTitle.setVisibility(View.GONE);
                }
                else if (isLiveRoulette)
                {
                	panelTitle.setVisibility(View.GONE);
                    accountPinPanel.setVisibility(View.GONE);
                    extensionNoPanel.setVisibility(View.GONE);
                	
                }
                else
                {
                    panelTitle.setVisibility(View.VISIBLE);
                    accountPinPanel.setVisibility(View.VISIBLE);
                    extensionNoPanel.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                standardCallImage.setImageResource(DrawableIds.icon_mobile_call);
                vipCallImage.setImageResource(DrawableIds.icon_mobile_call_tv);
            }
            
        }
        
        // Applied after both branches so a roulette call never shows the panel title or extension
        // panel, whatever the tab branch set.
        if (isLiveRoulette)
        {
             panelTitle.setVisibility(View.GONE);
             extensionNoPanel.setVisibility(View.GONE);
        }
        
        // Must run after the selection flip above, because getCurrentStateNumber reads
        // leftTab.isSelected() to choose the number; the VIP lookup always passes false for isUser
        // so the prefix override never applies to it.
        standardNumber = getCurrentStateNumber(userCountryModel, nasProfile, hasPoints, phoneLoggedIn, isLiveTV, isRecommendedUser, false, 
                                               isLiveRoulette, isPremiumUser, isVerifiedUser);
        vipNumber      = getCurrentStateNumber(userCountryModel, nasProfile, hasPoints, phoneLoggedIn, isLiveTV, false, true, 
                                               isLiveRoulette, isPremiumUser, isVerifiedUser);
        
        if (standardNumber != null)
        {
            standardCallTariff.setText(standardNumber.getCostCurrencyRate());
            String tariffStr = standardNumber.getTariff();
            // A missing tariff becomes an empty string so the label is cleared rather than keeping
            // the previous tab's text.
            tariffStr = tariffStr != null ? tariffStr : "";
            tariff.setText(tariffStr);
        }
        if (vipNumber != null)
            vipCallTariff.setText(vipNumber.getCostCurrencyRate());
        
        
        // Cruzr users outside GB with no points and who are operators (callers pass the negated
        // operator flag here) lose the standard call button and its rate.
        if (nasProfile.isCruzrUser() && !isInGreatBritain(this) && !hasPoints && !isRecommendedUser)
        {
            standardCallButton.setVisibility(View.GONE);
            standardCallTariff.setText("");
        }
        
        // Only on a non-phone device; the rate line is prefixed with the localised "rate" label,
        // for example label plus a space plus the cost string.
        if (!isPhone && standardNumber != null) {
            if (standardNumber.hasDialNumber())
                nonPhoneStandardCallText.setText(standardNumber.getDial());
            if (standardNumber != null && standardNumber.getCostCurrencyRate() != null)
                nonPhoneStandardCallTariff.setText(getString(StringIds.call_operator_non_phone_rate) + " " + standardNumber.getCostCurrencyRate());
        }
        
        
        // For cruzr non-operators the account panels are hidden at the end so no earlier branch
        // can re-show them.
        if (isRecommendedUser && nasProfile.isCruzrUser())
        {
            accountPinPanel.setVisibility(View.GONE);
            extensionNoPanel.setVisibility(View.GONE);
            panelTitle.setVisibility(View.GONE);
        }
        if (nasProfile.isCruzrUser())
        {
            extensionNoPanel.setVisibility(View.GONE);
        }
    }
    
    
    
    
    /**
     * Same split as placeCall but driven by the caller's isPhone flag; no number model is passed,
     * so no tariff is shown.
     */
    public void callOrShowNumber(String dial, boolean isPhone)
    {
        if (isPhone)
            placeCall(dial, null);
        else
            showTelephonyUnavailable(dial, null);
    }
    
    
    /**
     * Fallback for devices that cannot call: shows the number in a one-button dialog and copies it
     * to the clipboard so it can be pasted elsewhere.
     */
    public void showTelephonyUnavailable(String number, NasNumberModel nasNumber)
    {
        String body = getString(StringIds.tablet_call_handling_body)  + "\n\n" + number;
        if (nasNumber != null && nasNumber.getTariff() != null)
            body += "\n\n" + nasNumber.getTariff();
        
        // Flag -1 makes the OK button only dismiss, and the null model stops showNumberDialog from
        // appending the tariff a second time.
        showNumberDialog(-1, 
                getString(StringIds.phone_number), body, getString(StringIds.ok), null, null);
        
        // Uses the older text-only ClipboardManager; setText replaces whatever was on the
        // clipboard with the bare number.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
        clipboard.setText(number);
    }
    
    /**
     * Sends the number's keyword as the message body to its shortcode; the empty-string
     * concatenation turns a non-string shortcode into text.
     */
    public void sendShortcodeSms(NasNumberModel nasNumber)
    {
        String body = nasNumber.getKeyword();
        String shortcode = "" + nasNumber.getShortcode();
        boolean hasPhone = CountryDetector.hasTelephony(this);
        String str = "has Telephony capabilities: " + hasPhone;
        // Without telephony the method returns silently: no SMS, no toast.
        if (hasPhone)
        {
            SmsManager smsManager = SmsManager.getDefault();
            // Null sent and delivery intents mean no result is reported back, so the toast below
            // appears whether or not the message actually goes out.
            smsManager.sendTextMessage(shortcode, null, body, null, null);
            
            Toast.makeText(this, getResources().getString(StringIds.message_sent), Toast.LENGTH_SHORT).show(); 
        }
    }
    
    /**
     * Always builds with tabs visible; buildCallFlowDialog with showTabs false is the variant that
     * opens directly on the right-tab content.
     */
    public void showCallFlowDialog(final NasModel nas, final NasUserModel nasUser, final NasUserProfileModel nasProfile, 
                                   final CallFlowTracker tracker, final boolean isPhone)
    {
        buildCallFlowDialog(nas, nasUser, nasProfile, tracker, isPhone, true);
    }
    
    /**
     * Builds, fills and shows the call-flow dialog, or, when a logged-in or anonymous operator has
     * no main number, shows the login dialog instead and returns before this dialog is ever shown.
     */
    public void buildCallFlowDialog(final NasModel nas, final NasUserModel nasUser, final NasUserProfileModel nasProfile, 
                                    final CallFlowTracker tracker, final boolean isPhone, boolean showTabs)
    {
        final Dialog dialog = new Dialog(this, StyleIds.Theme_CustomDialogTheme);
        dialog.setContentView(LayoutIds.nas_call_flow);
        
        // Only a cancel reaches onCallFlowCancelled; the button handlers call dismiss, which does
        // not fire this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCallFlowCancelled();
            }
        });
        
        //resize
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The dialog is sized to the screen width minus 20 pixels, for example 1080 wide becomes
        // 1060, with height wrapping its content.
        int screenWidth = displaymetrics.widthPixels-20;
        LinearLayout root = (LinearLayout) dialog.findViewById(NasResourceIds.root_call_flow);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = screenWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        root.setLayoutParams(params);
        
        TextView title                      = (TextView) dialog.findViewById(NasResourceIds.title);
        TextView accountNoText              = (TextView) dialog.findViewById(NasResourceIds.call_phone_account_no_text);
        TextView accountPinText             = (TextView) dialog.findViewById(NasResourceIds.call_phone_pin_text);
        TextView extensionNoText            = (TextView) dialog.findViewById(NasResourceIds.extension_no_panel_txt);
        LinearLayout vipBtn                 = (LinearLayout) dialog.findViewById(NasResourceIds.btn_vip_call);
        TextView bottomText                 = (TextView) dialog.findViewById(NasResourceIds.bottom_text_title);
        LinearLayout tabsHolder             = (LinearLayout) dialog.findViewById(NasResourceIds.tabs_holder);
        final ImageView info                = (ImageView) dialog.findViewById(NasResourceIds.title_info);
        final ImageView callInfo            = (ImageView) dialog.findViewById(NasResourceIds.title_call_info);
        
        final ImageView accountPinInfo      = (ImageView) dialog.findViewById(NasResourceIds.account_pin_panel_info);
        final ImageView extensionNoPanelInfo= (ImageView) dialog.findViewById(NasResourceIds.extension_no_panel_info);
        
        TextView standardCallLbl            = (TextView) dialog.findViewById(NasResourceIds.text_standard_call);
        LinearLayout bottomSection          = (LinearLayout) dialog.findViewById(NasResourceIds.bottom_section);
        
        // These assignments replace the fields bound by any earlier dialog, and updateTabSelection
        // works on whatever they hold at the time it runs.
        nonPhoneStandardCallText            = (TextView) dialog.findViewById(NasResourceIds.non_phone_text_standard_call);
        nonPhoneStandardCallTariff          = (TextView) dialog.findViewById(NasResourceIds.non_phone_text_standard_call_tariff);
        final TextView titleCallInfo        = (TextView) dialog.findViewById(NasResourceIds.call_phone_title_call_text_info);
        
        titleCall                           = (TextView) dialog.findViewById(NasResourceIds.title_call);
        leftTab                             = (LinearLayout) dialog.findViewById(NasResourceIds.btn_left_tab);
        rightTab                            = (LinearLayout) dialog.findViewById(NasResourceIds.btn_right_tab);
        leftTabText                         = (TextView) dialog.findViewById(NasResourceIds.txt_left_tab);
        rightTabText                        = (TextView) dialog.findViewById(NasResourceIds.txt_right_tab);
        voipTabSubtitle                     = (TextView) dialog.findViewById(NasResourceIds.voip_tab_subtitle);
        panelTitle                          = (TextView) dialog.findViewById(NasResourceIds.panel_title);
        accountPinPanel                     = (RelativeLayout) dialog.findViewById(NasResourceIds.account_pin_panel_bg);
        extensionNoPanel                    = (LinearLayout) dialog.findViewById(NasResourceIds.extension_no_panel);
        standardCallImage                   = (ImageView) dialog.findViewById(NasResourceIds.img_standard_call);
        vipCallImage                        = (ImageView) dialog.findViewById(NasResourceIds.img_vip_call);
        bottomLeftButton                   = (Button) dialog.findViewById(NasResourceIds.btn_bottom_left);
        bottomRightButton                  = (Button) dialog.findViewById(NasResourceIds.btn_bottom_right);
        standardCallTariff                  = (TextView) dialog.findViewById(NasResourceIds.text_standard_call_tariff);
        vipCallTariff                       = (TextView) dialog.findViewById(NasResourceIds.text_vip_call_tariff);
        tariff                              = (TextView) dialog.findViewById(NasResourceIds.tariff);
        
        nonPhoneStandardCallPanel           = (LinearLayout) dialog.findViewById(NasResourceIds.panel_non_phone_standard_call);
        standardCallButton                  = (LinearLayout) dialog.findViewById(NasResourceIds.btn_standard_call);
        
        TextView accountPinInfoText         = (TextView) dialog.findViewById(NasResourceIds.call_phone_pin_text_info);
        final TextView titleInfoText        = (TextView) dialog.findViewById(NasResourceIds.call_phone_title_text_info);
        final TextView extensionNoInfoText  = (TextView) dialog.findViewById(NasResourceIds.call_phone_extension_no_text_info);
        final TextView whyUsePointsInfoText = (TextView) dialog.findViewById(NasResourceIds.call_phone_why_use_points_text_info);
        
        String countryCode                  = CountryDetector.getCountryCode(this);
        // True only when the user is logged in and has enough points; showCallFlowWithoutPoints
        // forces this false by clearing the points flag first.
        final boolean pointsAvailable       = nasProfile.isLoggedIn() && nasProfile.hasEnoughPoints() ? true : false;  
        final boolean showLiveTV            = nasUser.isLiveTV();
        final boolean phoneLoggedIn         = nasProfile.isLoggedIn();
        // Operators are the "recommended" case; the negated value is what the number lookups and
        // panel logic receive as isUser or isRecommendedUser.
        final boolean isRecommendedEntity   = nasUser.isOperator(); //if nas user not a recommended entity, i.e. a member, then modify display
        final boolean isLiveRoulette        = nasUser.isLiveRoulette();
        final boolean isPremiumUser         = nasProfile.isPremium();
        final boolean isVerifiedUser        = nasProfile.isVerified();
        
        // A null country model yields null numbers everywhere below and leaves the redeem flags in
        // their reset state.
        final NasCountryModel userCountryModel = nas.getCountryModel(countryCode);
        
        if (userCountryModel != null)
        {
            String str = "userCountryModel: " + userCountryModel.getCountryCode();
        }
        
        // The left tab starts selected; this must happen before getCurrentStateNumber runs, since
        // it picks numbers by the selected tab.
        leftTab.setSelected(true);
        rightTab.setSelected(false);
        panelTitle.setVisibility(View.GONE);
        accountPinPanel.setVisibility(View.GONE);
        extensionNoPanel.setVisibility(View.VISIBLE);
        
        if (isLiveRoulette)
        {
            panelTitle.setVisibility(View.GONE);
            extensionNoPanel.setVisibility(View.GONE);
        }
        
        if (!showTabs)
        {
            info.setVisibility(View.GONE);
        }
        
        // Must run before the number lookups and the branches below, which read the pending and
        // active flags; roulette status is what fills its third parameter here.
        updateRedeemFlags(userCountryModel, nasProfile, isLiveRoulette);
        
        //######################### SETUP UI ##########################################################################
        standardNumber = getCurrentStateNumber(userCountryModel, nasProfile, pointsAvailable, phoneLoggedIn, showLiveTV, !isRecommendedEntity, false, 
                                               isLiveRoulette, isPremiumUser, isVerifiedUser);
        vipNumber      = getCurrentStateNumber(userCountryModel, nasProfile, pointsAvailable, phoneLoggedIn, showLiveTV, false, true, 
                                               isLiveRoulette, isPremiumUser, isVerifiedUser);
        
        
        // The title's "--username--" placeholder is replaced with either the live-TV label or the
        // profile name; quoteReplacement keeps any "$" or "\" in a name from being read as regex
        // group syntax by replaceFirst.
        String titleString = getString(StringIds.call_operator_phone_title);
        if (showLiveTV) {
            if (titleString.contains("--username--"))
                titleString = titleString.replaceFirst("--username--", getString(StringIds.tv_on_screen_babe));
            // Only live-TV users get the VIP button and the call-info icon; the VIP click listener
            // is also attached only in that case.
            vipBtn.setVisibility(View.VISIBLE);
            standardCallLbl.setText(getString(StringIds.call_operator_cheap_call));
            
            callInfo.setVisibility(View.VISIBLE);
            callInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleInfoView(titleCallInfo);
                    onCallInfoClicked();
                }
            });
        }
        else 
        {
            if (titleString.contains("--username--"))
                titleString = titleString.replaceFirst("--username--", Matcher.quoteReplacement("" + nasUser.getProfileName()));
            // INVISIBLE rather than GONE keeps the icon's space in the title row so the layout
            // does not shift.
            callInfo.setVisibility(View.INVISIBLE);
            callInfo.setClickable(false);
        }
        
        
        title.setText(titleString);
        
        // Decides whether the tab row and title info icon are shown, before the branch-specific
        // labels are set.
        setPanelVisibility(pointsAvailable, !isRecommendedEntity, tabsHolder, info);
        
        // Three layouts follow: user with points (VOIP / phone tabs), logged in without points
        // (shortcode / 09 tabs and a purchase button), and not logged in (same tabs and a
        // join/login button).
        if (pointsAvailable)
        {
            accountNoText.setText(getString(StringIds.account_number) + " " + nasProfile.getAccountId());
            accountPinText.setText(getString(StringIds.account_pin) + " " + nasProfile.getAccountPin());
            
            leftTabText.setText(getString(StringIds.voip_call));
            rightTabText.setText(getString(StringIds.phone_call));
            
            // leftTab was just selected above, so in practice the VOIP subtitle shows exactly when
            // the user is an operator.
            if (leftTab.isSelected() && isRecommendedEntity)
                voipTabSubtitle.setVisibility(View.VISIBLE);
            else
                voipTabSubtitle.setVisibility(View.GONE);
            
            // Without a main number the "don't use points" option has nothing to fall back to, so
            // that button is hidden.
            if (findMainNumber(userCountryModel, nasProfile, showLiveTV) == null)
                bottomRightButton.setVisibility(View.GONE);
            
            // Panels show only when the network has no direct VOIP number and it is not live TV;
            // roulette still hides them because no PIN or extension is needed there.
            if (!NasStateFlags.getInstance().getActive() && !showLiveTV)
            {
            	if (isLiveRoulette)
            	{
 	                panelTitle.setVisibility(View.GONE);
	                accountPinPanel.setVisibility(View.GONE);
	                extensionNoPanel.setVisibility(View.GONE);
            	}
            	else
            	{
	                panelTitle.setVisibility(View.VISIBLE);
	                accountPinPanel.setVisibility(View.VISIBLE);
	                extensionNoPanel.setVisibility(View.VISIBLE);
            	}
            }
            else
            {
                accountPinPanel.setVisibility(View.GONE);
                extensionNoPanel.setVisibility(View.GONE);
                panelTitle.setVisibility(View.GONE);
            }
            bottomText.setVisibility(View.GONE);
            // The int overload of setText loads the string resource by id.
            titleInfoText.setText(StringIds.info_voip_vs_call_body);
            
            if (isRecommendedEntity)
            {
                standardCallImage.setImageResource(DrawableIds.icon_voip);
                vipCallImage.setImageResource(DrawableIds.icon_voip_tv);
            }
            else
            {
                standardCallImage.setImageResource(DrawableIds.icon_phone_call);
                vipCallImage.setImageResource(DrawableIds.icon_phone_call_tv);
            }
            
            bottomLeftButton.setText(getString(StringIds.call_operator_topup_points));
            bottomRightButton.setText(getString(StringIds.call_operator_dont_use_points));
            
        }
        else if (phoneLoggedIn)
        {
            accountNoText.setText(getString(StringIds.account_number) + " " + nasProfile.getAccountId());
            accountPinText.setText(getString(StringIds.account_pin) + " " + nasProfile.getAccountPin());
            
            leftTabText.setText(getString(StringIds.shortcode));
            rightTabText.setText(getString(StringIds.number_09));
            
            // An operator with no main number cannot place a non-points call, so the login dialog
            // replaces this one; the early return skips every listener and dialog.show().
            NasNumberModel mainNumber = findMainNumber(userCountryModel, nasProfile, showLiveTV);
            if (mainNumber == null && isRecommendedEntity)
            {
                showLoginDialog(nasProfile, nasUser, showLiveTV);
                return;
            }
            
            bottomText.setText(getString(StringIds.call_operator_logged_in_info));
            titleInfoText.setText(StringIds.info_shortcode_vs_09_body);
            // The locked flag is never set in this method (resetFlags and updateRedeemFlags only
            // touch pending and active here), so its state comes from elsewhere and picks mobile
            // icons over phone icons.
            if (!NasStateFlags.getInstance().getLocked())
            {
                standardCallImage.setImageResource(DrawableIds.icon_phone_call);
                vipCallImage.setImageResource(DrawableIds.icon_phone_call_tv);
                
            }
            else
            {
                standardCallImage.setImageResource(DrawableIds.icon_mobile_call);
                vipCallImage.setImageResource(DrawableIds.icon_mobile_call_tv);
            }
            
            bottomLeftButton.setText(getString(StringIds.call_operator_more_info_button));
            bottomRightButton.setText(getString(StringIds.call_operator_purchase_points));
            bottomRightButton.setBackgroundResource(DrawableIds.btn_footer_promo_selector);
            bottomRightButton.setTextColor(getResources().getColor(ColorIds.white));
            // Padding falls back to 10 when the resource string is not a valid integer, for
            // example an empty or non-numeric value.
            int padding = 10;
            try
            {
                padding = Integer.parseInt(getString(StringIds.dynamic_button_padding));
            }
            catch (Exception e) {}
            bottomRightButton.setPadding(padding, padding, padding, padding);
        }
        else //user not logged in
        {
            leftTabText.setText(getString(StringIds.shortcode));
            rightTabText.setText(getString(StringIds.number_09));
            
            NasNumberModel mainNumber = findMainNumber(userCountryModel, nasProfile, showLiveTV);
            if (mainNumber == null && isRecommendedEntity)
            {
                showLoginDialog(nasProfile, nasUser, showLiveTV);
                return;
            }
            
            bottomText.setText(getString(StringIds.call_operator_not_logged_in_info));
            titleInfoText.setText(StringIds.info_shortcode_vs_09_body);
            
            if (!NasStateFlags.getInstance().getLocked())
            {
                standardCallImage.setImageResource(DrawableIds.icon_phone_call);
                vipCallImage.setImageResource(DrawableIds.icon_phone_call_tv);
                
            }
            else
            {
                standardCallImage.setImageResource(DrawableIds.icon_mobile_call);
                vipCallImage.setImageResource(DrawableIds.icon_mobile_call_tv);
            }
            
            bottomLeftButton.setText(getString(StringIds.call_operator_more_info_button));
            bottomRightButton.setText(getString(StringIds.call_operator_join_login));
            bottomRightButton.setBackgroundResource(DrawableIds.btn_footer_promo_selector);
            bottomRightButton.setTextColor(getResources().getColor(ColorIds.white));
            bottomRightButton.setPadding(10, 10, 10, 10);
        }
        
        
        // The extension line is the profile name, the localised label, a space and the operator's
        // live code.
        extensionNoText.setText(nasUser.getProfileName() + getString(StringIds.extension_no_panel) + " " +
                                                           nasUser.getOperatorLiveCode());
        
        
        if (standardNumber != null)
        {
            standardCallTariff.setText(standardNumber.getCostCurrencyRate());
            String tariffStr = standardNumber.getTariff();
            tariffStr = tariffStr != null ? tariffStr : "";
            tariff.setText(tariffStr);
        }
        if (vipNumber != null)
            vipCallTariff.setText(vipNumber.getCostCurrencyRate());
        
        
        // Non-operators dial the prefix number with their own mobile number appended (see
        // dialNumber), so all account, PIN and extension UI is hidden.
        if (!isRecommendedEntity)
        {
            TextView userIntenationNumberText = (TextView) dialog.findViewById(NasResourceIds.text_standard_user_international_call);
            
            // The international-call note appears only for a known country other than GB; a null
            // country code leaves it at its layout default.
            if (countryCode != null && !countryCode.equalsIgnoreCase("GB"))
                userIntenationNumberText.setVisibility(View.VISIBLE);
            
            bottomSection.setVisibility(View.GONE);
            accountNoText.setVisibility(View.GONE);
            accountPinText.setVisibility(View.GONE);
            accountPinPanel.setVisibility(View.GONE);
            
            extensionNoPanel.setVisibility(View.GONE);
            panelTitle.setVisibility(View.GONE);
        }
        
        // Cruzr users outside GB lose the bottom section, including the top-up and join buttons.
        if (nasProfile.isCruzrUser() && !isInGreatBritain(this))
        {
            bottomSection.setVisibility(View.GONE);
        }
        
        if (nasProfile.isCruzrUser())
        {
            extensionNoPanel.setVisibility(View.GONE);
        }
        
        //########################## setup listeners for ui #############################################################
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInfoView(titleInfoText);
                onTitleInfoClicked();
            }
        });
        
        accountPinInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInfoView(accountPinInfoText);
                onAccountPinInfoClicked();
            }
        });
        
        extensionNoPanelInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInfoView(extensionNoInfoText);
                onExtensionNoInfoClicked();
            }
        });
        // A tap on the already selected tab does nothing; otherwise every info text is collapsed
        // first so stale explanations from the old tab are not left open.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view.isSelected())
                {
                    accountPinInfoText.setVisibility(View.GONE);
                    extensionNoInfoText.setVisibility(View.GONE);
                    titleInfoText.setVisibility(View.GONE);
                    whyUsePointsInfoText.setVisibility(View.GONE);
                    titleCallInfo.setVisibility(View.GONE);
                    
                    updateTabSelection(userCountryModel, nasProfile, pointsAvailable, phoneLoggedIn, showLiveTV, isLiveRoulette,
                                       isPremiumUser, isVerifiedUser, isPhone, !isRecommendedEntity);
                }
            }
        });
        
        // Same handler as the left tab, since updateTabSelection flips whichever tab is selected.
        rightTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!view.isSelected())
                {
                    accountPinInfoText.setVisibility(View.GONE);
                    extensionNoInfoText.setVisibility(View.GONE);
                    titleInfoText.setVisibility(View.GONE);
                    whyUsePointsInfoText.setVisibility(View.GONE);
                    titleCallInfo.setVisibility(View.GONE);
                    
                    updateTabSelection(userCountryModel, nasProfile, pointsAvailable, phoneLoggedIn, showLiveTV, isLiveRoulette,
                                       isPremiumUser, isVerifiedUser, isPhone, !isRecommendedEntity);
                }
            }
        });
        
        // With points this opens top-up and closes the dialog; in both no-points states it only
        // toggles the explanation and keeps the dialog open.
        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointsAvailable) {
                    onTopUpPointsClicked();
                    dialog.dismiss();
                }
                else if (phoneLoggedIn) {
                    whyUsePointsInfoText.setText(StringIds.info_why_use_points_body);
                    toggleInfoView(whyUsePointsInfoText);
                    onWhyUsePointsClicked();
                }
                else {
                    whyUsePointsInfoText.setText(StringIds.info_why_use_points_body);
                    toggleInfoView(whyUsePointsInfoText);
                    onWhyUsePointsClicked();
                }
            }
        });
        
        // With points, a second dialog is built without points before this one is dismissed, and
        // the shared profile keeps its points flag cleared afterwards.
        bottomRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointsAvailable) {
                    showCallFlowWithoutPoints(nas, nasUser, nasProfile, tracker);
                }
                else if (phoneLoggedIn) {
                    onTopUpPointsClicked();
                }
                else {
                    onJoinLoginClicked();
                }
                
                dialog.dismiss();
            }
        });
        
        standardCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no standard number the tap does nothing and the dialog stays open.
                if (standardNumber != null)
                {
                    String trackAction = standardNumber.getNumberCode();
                    // Number codes containing "VOIP" go to the subclass hook instead of the phone
                    // dialer; getNumberCode must be non-null here.
                    if (trackAction.contains("VOIP"))
                    {
                        String str = "Voip number: " + trackAction;
                        
                        onVoipNumberSelected(standardNumber,
                                             nasUser.getProfileName(),
                                             nasUser.getOperatorLiveCode(),
                                             nasUser.getThumbnailPath(),
                                             showLiveTV,
                                             false);
                    }
                    else
                    {
                        dialNumber(standardNumber, nasProfile, nasUser);
                    }
                    
                    dialog.dismiss();
                }
            }
        });
        
        if (showLiveTV)
        {
            // Mirrors the standard button but passes redirectBypass true and uses the VIP number
            // chosen for the current tab.
            vipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vipNumber != null)
                    {
                        if (vipNumber.getNumberCode().contains("VOIP"))
                        {
                            onVoipNumberSelected(vipNumber,
                                    nasUser.getProfileName(),
                                    nasUser.getOperatorLiveCode(),
                                    nasUser.getThumbnailPath(),
                                    showLiveTV,
                                    true);
                        }
                        else
                        {
                            dialNumber(vipNumber, nasProfile, nasUser);
                        }
                        
                        dialog.dismiss();
                    }
                }
            });
        }

        // Without tabs the left tab is hidden and updateTabSelection flips the initial left
        // selection to the right tab, so the dialog opens showing right-tab numbers and panels.
        if (!showTabs)
        {
            accountPinInfoText.setVisibility(View.GONE);
            extensionNoInfoText.setVisibility(View.GONE);
            titleInfoText.setVisibility(View.GONE);
            whyUsePointsInfoText.setVisibility(View.GONE);
            titleCallInfo.setVisibility(View.GONE);
            leftTab.setVisibility(View.GONE);
            
            updateTabSelection(userCountryModel, nasProfile, pointsAvailable, phoneLoggedIn, showLiveTV, isLiveRoulette,
                               isPremiumUser, isVerifiedUser, isPhone, !isRecommendedEntity);
        }
        
        // Shown only after all views and listeners are set; the login-dialog paths above return
        // before reaching this.
        dialog.show();
    }
    
    /**
     * Returns the main number (or the live TV main number) of the selected nas network
     * @return NasNumberModel currentNumber, or null if the country has no nas networks
     */
    private NasNumberModel findMainNumber(NasCountryModel currentCountryModel, NasUserProfileModel nasProfile, boolean isLiveTV)
    {
        NasNumberModel currentNumber = null;
        
        // With no country model or no networks the result stays null, which callers treat as "no
        // main number".
        if ((currentCountryModel != null) && currentCountryModel.hasNasNetworks())
        {
            // The profile's selected network picks the network model, and its result is
            // dereferenced without a null check.
            NasNetworkModel currentNasNetwork = currentCountryModel.getNasNetworkModel(nasProfile.getSelectedNetwork());
            
            currentNumber = isLiveTV ? currentNasNetwork.getNumberByName(getString(StringIds.nas_ltv_main)) :
                                        currentNasNetwork.getNumberByName(getString(StringIds.nas_main));               
            
        }
        
        return currentNumber;
    }
    
    /**
     * Chooses a number by name from the selected network. The choice is made by points versus no
     * points, then left versus right tab, then live TV, roulette, premium and verified status.
     * Example: with points, right tab, not live TV and not roulette, it takes the direct-redeem
     * number, but falls back to main-redeem when that is missing or the profile has no mobile
     * number. Returns null when the country or network has nothing matching.
     */
    private NasNumberModel getCurrentStateNumber(NasCountryModel currentCountryModel, NasUserProfileModel nasProfile, boolean isLoggedInWithPoints, boolean isLoggedIn, 
                                                 boolean isLiveTV, boolean isUser, boolean isVip, boolean isLiveRoulette, boolean isPremiumUser, boolean isVerifiedUser)
    {
        NasNumberModel currentNumber = null;
        
        String str  = "************************** getCurrentStateNumber: \n" +
                      "isLoggedInWithPoints: " + isLoggedInWithPoints + "\n" +
                      "isLoggedIn: " + isLoggedIn +  "\n" +
                      "isLiveTV: " + isLiveTV + "\n" +
                      "isLiveRoulette: " + isLiveRoulette + "\n" +
                      "isUser: " + isUser + "\n" +
                      "isVip: " + isVip + "\n" +
                      "isVerifiedUser: " + isVerifiedUser + "\n" +
                      "isPremiumUser: " + isPremiumUser + "\n";
        
        // The tab state is read from the view, so callers must have set the selection before
        // calling.
        boolean isTabSelectedLeft = leftTab.isSelected();
        if ((currentCountryModel != null) && currentCountryModel.hasNasNetworks())
        {
            NasNetworkModel currentNasNetwork = currentCountryModel.getNasNetworkModel(nasProfile.getSelectedNetwork());
            String s = "NasNetwork: " + currentNasNetwork.getNetworkName();
            
            if ((isLoggedInWithPoints)) 
            {
                if (isTabSelectedLeft)
                {
                    // On the left tab with points, live TV picks the IAX VOIP TV number (VIP or
                    // standard), and roulette picks the free number for premium users or the paid
                    // one otherwise.
                    if (isLiveTV)
                    {
                        if (isVip)
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_mobile_iaxvoip_tv_vip_call));
                        else
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_mobile_iaxvoip_tv_strand_call));
                    }
                    else if (isLiveRoulette && isPremiumUser) 
                    {
                        currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_voipiax_free));
                    }
                    else if (isLiveRoulette && !isPremiumUser) 
                    {
                        currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_voipiax_paid));
                    }
                    else
                    {
                        // Non-roulette, non-TV VOIP prefers the direct number and falls back to
                        // the general VOIP number.
                        currentNumber =  currentNasNetwork.getNumberByName(getString(StringIds.nas_voip_direct));
                        if (currentNumber == null)
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_voip_general));
                    }
                }
                else 
                {
                    if (isLiveTV)
                    {
                        if (isVip)
                        {
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_ltv_vip_redeem));
                        }
                        else
                        {
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_ltv_redeem));
                        }
                    }
                    else if (isLiveRoulette && isVerifiedUser)
                    {
                        // Verified roulette users prefer direct redeem and fall back to main
                        // redeem; unverified ones go straight to main redeem.
                        currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_direct_redeem));
                        if (currentNumber == null)
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main_redeem));
                        
                        if (!isLoggedInWithPoints && nasProfile.isCruzrUser())
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main));
                    }
                    else if (isLiveRoulette && !isVerifiedUser)
                    {
                    	currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main_redeem));
                        if (!isLoggedInWithPoints && nasProfile.isCruzrUser())
                	           currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main));
                    }
                    else
                    {
                        currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_direct_redeem));
                        // Direct redeem is kept only when it exists and the profile has a mobile
                        // number, matching the pending flag's condition in updateRedeemFlags.
                        if (currentNumber == null || !nasProfile.hasMobileNumber()) 
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main_redeem));
                        
                        if (isLiveRoulette && !isLoggedInWithPoints && nasProfile.isCruzrUser()) 
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main));
                    }
                }
            }
            //default state
            else
            {
                // Without points, both tabs resolve the same way: the live-TV VIP or main number
                // for live TV, otherwise the main number.
                if (isTabSelectedLeft) 
                {
                    if (isLiveTV)
                    {
                        if (isVip)
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_ltv_vip));
                        else
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_ltv_main));
                    }
                    else
                    {
                        //use one number for both
                        currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main));
                        if (currentNumber == null) 
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main));
                    }
                }
                else
                {
                    if (isLiveTV) 
                    {
                        if (isVip)
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_ltv_vip));
                        else
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_ltv_main));
                    }
                    else
                    {
                        //use one number for both
                        currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main));
                        if (currentNumber == null)
                            currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_main));
                    }
                }
            }
            
            //not an operator: use the standard number
            if (isUser)
            {
                // Overrides whatever was chosen above, so for non-operators the tab, points and
                // flags do not affect the result; a failed lookup leaves the result null.
                currentNumber = currentNasNetwork.getNumberByName(getString(StringIds.nas_pn_prefix));
                if (currentNumber != null)
                {
                    s = "NasStandardNumber, " + currentNumber.getDial();
                }
                else
                {
                    Iterator iterator = currentNasNetwork.getNasNumbers().iterator();
                    while (iterator.hasNext())
                    {
                        s = "NAS NUMBER: " + ((NasNumberModel) iterator.next()).getNumberCode();
                    }
                }
            }
        }
        
        return currentNumber;
    }
    
    /**
     * Without points, the tabs and info icon appear only when the locked flag is set.
     * Non-operators always lose them. A user with points who is an operator keeps the layout
     * defaults.
     */
    private void setPanelVisibility(boolean showProfile, boolean isUser, LinearLayout tabsHolder, ImageView info)
    {
        if (!showProfile)
        {
            if (NasStateFlags.getInstance().getLocked())
            {
                tabsHolder.setVisibility(View.VISIBLE);
                info.setVisibility(View.VISIBLE);
            }
            else
            {
                tabsHolder.setVisibility(View.GONE);
                info.setVisibility(View.GONE);
            }
        }
        
        if (isUser)
        {
            tabsHolder.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
        }
    }

    /**
     * Updates stateful flags for different types of redeem or direct calls. 
     */
    private void updateRedeemFlags(NasCountryModel currentCountryModel, NasUserProfileModel nasProfile, boolean isVerifiedUser)
    {
        NasStateFlags flags = NasStateFlags.getInstance();
        // Flags are reset first so values from a previous dialog or network do not carry over;
        // when the country has no networks they stay reset.
        flags.resetFlags();
        
        if ((currentCountryModel != null) && currentCountryModel.hasNasNetworks())
        {
            NasNetworkModel currentNasNetwork = currentCountryModel.getNasNetworkModel(nasProfile.getSelectedNetwork());
            // Pending needs both a direct-redeem number on the network and a mobile number on the
            // profile.
            flags.setPending(currentNasNetwork.getNumberByName(getString(StringIds.nas_direct_redeem)) != null && nasProfile.hasMobileNumber());
            
            // When the third argument is true, pending is replaced by the profile's verified
            // state, regardless of the redeem-number check just made.
            if (isVerifiedUser)
                flags.setPending(nasProfile.isVerified());
            // Active only records whether a direct VOIP number exists; buildCallFlowDialog and
            // updateTabSelection use it to hide the PIN and extension panels.
            flags.setActive(currentNasNetwork.getNumberByName(getString(StringIds.nas_voip_direct)) != null);
            String str = "Has Redeem Direct: " + flags.getPending() + "\n" +
                         "Has Voip Direct: " + flags.getActive();
            
        }
    }
    
    /**
     * Dials the number's dial string. For non-operators with a mobile number it first appends that
     * mobile number minus its first character, for example dial "111" and mobile "0222" become
     * "111222". A null model or one without a dial number is ignored.
     */
    public void dialNumber(NasNumberModel nasNumber, NasUserProfileModel nasProfile, NasUserModel currentUser)
    {
        
        if (nasNumber != null && nasNumber.hasDialNumber())
        {
            String code = "Code: " + nasNumber.getNumberCode();
            String dial = nasNumber.getDial();
            String dial2 = "Number Dial: " + nasNumber.getDial();
            String dialStr  = new String(dial);
            String strDialStr = dialStr.length() > 3 ? dialStr.substring(0, 3) : "";

            // currentUser must be non-null; the profile may be null, in which case nothing is
            // appended.
            if (!currentUser.isOperator()) {
                if (nasProfile != null && nasProfile.hasMobileNumber())
                    dial = dial + nasProfile.getMobileNumber().substring(1);
            }
            String s2 = "Tel " + dial;
            
            // The model is passed along so that, without telephony, the fallback dialog can show
            // the number's tariff.
            placeCall(dial, nasNumber);
        }
    }
    


    /**
     * Shown instead of the call-flow dialog when an operator has no main number; it offers
     * purchase (logged in) or join/login (not logged in) plus a points explanation.
     */
    private void showLoginDialog(final NasUserProfileModel nasProfile, final NasUserModel currentUser, boolean isLiveTV)
    {
        final Dialog dialog = new Dialog(this, StyleIds.Theme_CustomDialogTheme);
        dialog.setContentView(LayoutIds.nas_login_dialog);
        
        //resize
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Uses the same width rule as the call-flow dialog, screen width minus 20 pixels.
        int screenWidth = displaymetrics.widthPixels-20;
        LinearLayout root = (LinearLayout) dialog.findViewById(NasResourceIds.root_layout);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width=screenWidth;
        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        root.setLayoutParams(params);
        
        TextView titleText = (TextView) dialog.findViewById(NasResourceIds.title);
        TextView bottomText = (TextView) dialog.findViewById(NasResourceIds.bottom_text_title);
        Button loginBtn = (Button) dialog.findViewById(NasResourceIds.btn_login);
        Button pointsBtn = (Button) dialog.findViewById(NasResourceIds.btn_points_info);
        final TextView whyUsePointsText = (TextView) dialog.findViewById(NasResourceIds.call_phone_why_use_points_text_info);
        
        
        // Same placeholder replacement as the call-flow title, with quoteReplacement guarding
        // special characters in the profile name.
        String titleString = getString(StringIds.call_operator_phone_title);
        if (isLiveTV) {
            if (titleString.contains("--username--"))
                titleString = titleString.replaceFirst("--username--", getString(StringIds.tv_on_screen_babe));
        }
        else
        {
            if (titleString.contains("--username--"))
                titleString = titleString.replaceFirst("--username--", Matcher.quoteReplacement("" + currentUser.getProfileName()));
        }
        
        titleText.setText(titleString);
        if (nasProfile.isLoggedIn())
        {
            loginBtn.setText(getString(StringIds.call_operator_purchase_points));
            bottomText.setText(getString(StringIds.call_operator_international_buy_points_text));
        }
        else
        {
            loginBtn.setText(getString(StringIds.call_operator_join_login));
            bottomText.setText(getString(StringIds.call_operator_international_join_text));
        }
        
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read again at click time rather than when the dialog was built.
                if (nasProfile.isLoggedIn())
                    onTopUpPointsClicked();
                else
                    onJoinLoginClicked();
                
                dialog.dismiss();
            }
        });
        
        pointsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches set the same text and toggle the same view, so login state does
                // not change what the points button shows.
                if (nasProfile.isLoggedIn())
                {    
                    whyUsePointsText.setText(StringIds.info_why_use_points_body);
                    toggleInfoView(whyUsePointsText);
                }
                else
                {
                    whyUsePointsText.setText(StringIds.info_why_use_points_body);
                    toggleInfoView(whyUsePointsText);
                }
            }
        });
        
        dialog.show();
    
    }
    
    
    /**
     * Starts a slide animation at once, then applies the new visibility 400 ms later, so a view
     * being hidden stays visible while its out-animation plays.
     */
    private void toggleInfoView(final TextView infoText)
    {
        int visibility;
        Animation anim;
        // The direction is chosen from the visibility at tap time; two taps within 400 ms both see
        // the old value and so both choose the same direction.
        if (infoText.getVisibility() == View.VISIBLE)
        {
            visibility = View.GONE;
            anim = AnimationUtils.loadAnimation(this, AnimationIds.push_out_from_top);
        }
        else
        {
            visibility = View.VISIBLE;
            anim = AnimationUtils.loadAnimation(this, AnimationIds.push_in_from_top);
        }
        infoText.startAnimation(anim);
        
        final int v = visibility;
        
        // The Handler binds to the calling thread's Looper, here the UI thread, so the delayed
        // setVisibility runs there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                infoText.setVisibility(v);
            }
        }, 400);
    }
    
    /**
     * True only for a non-empty country code equal to "GB" in any letter case; null or empty codes
     * give false.
     */
    public static boolean isInGreatBritain(Context ctx) {
        String currentCode = CountryDetector.getCountryCode(ctx);
        return currentCode != null && currentCode.length() > 0 ? currentCode.equalsIgnoreCase("GB") : false;
    }
    
}
