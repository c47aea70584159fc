/*
 * Shows a call screen in one of two modes, host chat (callMode 1) or voice message exchange
 * (callMode 2). A call-now tap is routed to a VoIP call, a points-redeem number, a premium-rate
 * number, or a login or buy-points popup. onCreate loads the number table for the saved network
 * code, picks the mode, builds the views and starts a roulette VoIP service request. The dialing
 * paths look up numbers through networkModel.getNumberByName, mostly with a service id chosen from
 * callMode, login state, country and phone verification. A ViewFlipper slides between the main
 * page and an info page, driven by the more-info button and the back key.
 */
package com.sellalin.playboytvchat.livechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.browse.HostInfoActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.VoipServiceController;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.ui.PopupDialog;
import com.sellalin.playboytvchat.user_managment.calls.CallChargesView;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.video_chat.BaseVideoCall;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

/**
 * Mode-dependent text, images and service ids all read the static callMode, so setCallMode or the
 * intent extra must be applied before onCreate builds the views.
 */
public class LivePhoneChatActivity extends BaseVideoCall
{

    /**
     * Instance fields start empty: onCreate fills networkModel and countryCode, and startVoipCall
     * fills voipService.
     */
    public LivePhoneChatActivity()
    {
        viewFlipper = null;
        infoShowing = false;
        networkModel = null;
        countryCode = null;
        voipService = null;
    }

    /**
     * Tries the VoIP route and reports whether a call was launched; false lets onCallNowClicked
     * fall through to the redeem popup. It returns false on Google TV, when no network table is
     * loaded, when the table has no number named by the VoIP service's main category, or when the
     * service model is not valid once that number is set. The number is written into the shared
     * VoipServiceModel singleton before the validity check, so it stays stored there even when the
     * attempt fails.
     */
    private boolean startVoipCall()
    {
        if (BaseActivity.isGoogleTv(this))
            return false;
        voipService = VoipServiceModel.getInstance();
        NasNetworkModel nasnetworkmodel = networkModel;
        if (nasnetworkmodel != null)
        {
            NasNumberModel nasnumbermodel = nasnetworkmodel.getNumberByName(voipService.getCategoryMain());
            if (nasnumbermodel != null)
            {
                voipService.setPhoneNumber(nasnumbermodel.getDial());
                if (VoipServiceModel.getInstance().isValid())
                {
                    dialVoipNumber(voipService.getPhoneNumber());
                    return true;
                }
            }
        }
        return false;
    }

    private void setupEmpty()
    {
    }

    /**
     * setupInfoButton already wires the call buttons, and applyCallMode wires them again after
     * storing callMode; the second pass replaces the first listeners, because setOnClickListener
     * keeps only one listener per view.
     */
    private void setupViews()
    {
        setupInfoButton();
        setupHostButtons();
        applyCallMode(callMode);
    }

    /**
     * Wires the call-now and call-charges buttons and fills the charges line. It reads
     * countryCode, so it must run after onCreate has set it.
     */
    private void setupCallButtons()
    {
        ((RelativeLayout)findViewById(IdIds.call_now_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // onCallNowClicked runs first, so the mode's analytics event is still sent when
                // the tap ends in a popup or a toast.
                onCallNowClicked();
                if (LivePhoneChatActivity.callMode == 1)
                {
                    tracker.trackEvent("Make_Calls", "call_live_phone_chat", "from_live_phone_chat");
                } else
                {
                    tracker.trackEvent("Make_Calls", "call_member_virtual_chat", "from_member_virtual_chat");
                }
            }
        }
);
        ((Button)findViewById(IdIds.call_charges_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openActivity(CallChargesView.class, null);
                tracker.trackEvent("Help_and_Info", "info_call_charges", "from_live_phone_chat_info");
            }
        }
);
        TextView chargesText = (TextView)findViewById(IdIds.charges_text);
        // Charges text is shown only in host mode. Inside that branch callMode is 1, so serviceId
        // always resolves to NAS_FLX_IPHONE_MAIN.
        String serviceId;
        if (callMode == 1)
        {
            if (callMode == 1)
                serviceId = "NAS_FLX_IPHONE_MAIN";
            else
                serviceId = "NAS_FLX_VOICE_MESSAGE";
            chargesText.setVisibility(View.VISIBLE);
            // US always gets the freephone text. GB shows the cost rate of the host number, or
            // empty text when the table or the number is missing.
            if (countryCode.equals("US"))
                chargesText.setText(StringIds.freephone);
            else
            if (countryCode.equals("GB"))
            {
                NasNetworkModel nasnetworkmodel = networkModel;
                if (nasnetworkmodel != null && nasnetworkmodel.getNumberByName(serviceId) != null)
                    chargesText.setText(networkModel.getNumberByName(serviceId).getCostCurrencyRate());
                else
                    chargesText.setText(null);
            } else
            {
                // Countries other than US and GB get no charges line.
                chargesText.setVisibility(View.GONE);
            }
        } else
        {
            chargesText.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Wires the call buttons first, then the more-info button that flips to the info page.
     */
    private void setupInfoButton()
    {
        setupCallButtons();
        ((Button)findViewById(IdIds.more_info_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Slides the info page in from the right while the main page leaves to the left;
                // onKeyDown uses the opposite directions to go back.
                viewFlipper.setInAnimation(createSlideInFromRight());
                viewFlipper.setOutAnimation(createSlideOutToLeft());
                viewFlipper.showNext();
                // infoShowing tells onKeyDown that the next back press should flip back instead of
                // leaving the activity.
                infoShowing = true;
                tracker.trackEvent("Make_Calls", "info_premium_rate", "from_live_phone_chat");
                if (callMode == 1)
                    tracker.trackEvent("Make_Calls", "info_live_phone_chat", "from_live_phone_chat");
                else
                    tracker.trackEvent("Make_Calls", "info_member_virtual_chat", "from_member_virtual_chat");
            }
        }
);
    }

    private void setupHostButtons()
    {
        ((Button)findViewById(IdIds.who_are_flirt_hosts_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens HostInfoActivity without extras.
                openActivity(HostInfoActivity.class, null);
                tracker.trackEvent("Help_and_Info", "info_operators", "from_member_virtual_chat_info");
            }
        }
);
        ((Button)findViewById(IdIds.what_is_this_service_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        }
);
        ((Button)findViewById(IdIds.using_points_for_this_service_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        }
);
    }

    /**
     * viewFlipper is assigned before setupViews, so the more-info listener and onKeyDown find it
     * set. All lookups here need the content view that onCreate has already set.
     */
    private void initViews()
    {
        viewFlipper = (ViewFlipper)findViewById(IdIds.live_phone_chat_view_flipper);
        setupEmpty();
        setupViews();
    }

    private Animation createSlideInFromLeft()
    {
        // On a 1080 px wide parent, x runs from -1080 to 0 over 500 ms, so the view enters from the
        // left edge.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(animationDuration.intValue());
        // AccelerateInterpolator starts slow and speeds up, so most of the 500 ms movement happens
        // near the end.
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Moves the current view from 0 to one parent width to the right, e.g. 0 to 1080 px on a 1080
     * px parent. It pairs with createSlideInFromLeft for the back transition.
     */
    private Animation createSlideOutToRight()
    {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(animationDuration.intValue());
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Enters from one parent width to the right (x from 1.0 to 0.0 of the parent). Used with
     * createSlideOutToLeft when the info page opens.
     */
    private Animation createSlideInFromRight()
    {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(animationDuration.intValue());
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Leaves toward the left, x from 0 to minus one parent width.
     */
    private Animation createSlideOutToLeft()
    {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(animationDuration.intValue());
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Picks one route per tap. A logged-out user gets the login popup, and a logged-in user with a
     * null or zero balance gets the call popup. With a positive balance, mode 2 tries VoIP when
     * the settings prefer a voice connection, then falls back to the redeem popup. Example: a
     * balance of 10 in mode 1, with a verified mobile on a device with telephony, gives
     * showRedeemPopup(true); the same user without telephony gives showRedeemPopup(false).
     */
    private void onCallNowClicked()
    {
        tracker.trackScreen("live_chat_premium_rate_call_option");
        tracker.trackEvent("Make_Calls", "dial_redemption", "from_live_phone_chat");
        SettingsModel settingsmodel = loadSettingsModel(this);
        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn())
        {
            UserModel usermodel = ApplicationModel.getInstance().getLoginModel().getUserModel();
            if (usermodel.getWalletBalance() != null && usermodel.getWalletBalance().intValue() > 0)
            {
                // startVoipCall is evaluated last, so a call is attempted only in mode 2 with the
                // preference on; a false result falls through to the redeem popup.
                if (callMode == 2 && settingsmodel.getPreferredVoiceConnection() && startVoipCall())
                    return;
                // A null or zero verification flag gives showRedeemPopup(false), which selects the
                // account-and-PIN route.
                if (usermodel.getMobileVerified() != null && usermodel.getMobileVerified().intValue() > 0)
                {
                    if (hasTelephony(this))
                        showRedeemPopup(true);
                    else
                        showRedeemPopup(false);
                } else
                {
                    showRedeemPopup(false);
                }
            } else
            {
                showCallPopup();
            }
        } else
        {
            showLoginPopup();
        }
    }

    /**
     * Reuses the call-now dialog layout for a logged-out user: the buy-points button becomes a
     * login button and tell-me-more is hidden. The premium call option appears only with telephony
     * and a non-empty dial number for the mode's service id. Otherwise its text, button and
     * divider are hidden and only login remains.
     */
    private void showLoginPopup()
    {
        // serviceId is final because the call-now listener below captures it.
        final String serviceId;
        final PopupDialog popup = new PopupDialog(this, LayoutIds.popup_call_now_dialog);
        Button callNowButton = (Button)popup.findViewById(IdIds.call_now_button);
        TextView buyPointsText = (TextView)popup.findViewById(IdIds.buy_points_text);
        TextView callNowText = (TextView)popup.findViewById(IdIds.call_now_text);
        TextView fromAnyNoText = (TextView)popup.findViewById(IdIds.from_any_no_text);
        ((Button)popup.findViewById(IdIds.tell_me_more_button)).setVisibility(View.GONE);
        buyPointsText.setText(StringIds.login_to_call_for_less);
        Button buyPointsButton = (Button)popup.findViewById(IdIds.buy_points_button);
        buyPointsButton.setText(StringIds.login);
        buyPointsButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popup.dismiss();
                // The dialog is dismissed before LoginActivity is opened for a result with request
                // code 4.
                openActivityForResult(LoginActivity.class, 4, null);
            }
        }
);
        if (callMode == 1)
            serviceId = "NAS_FLX_IPHONE_MAIN";
        else
            serviceId = "NAS_FLX_VOICE_MESSAGE";
        NasNumberModel nasnumbermodel = networkModel != null ? networkModel.getNumberByName(serviceId) : null;
        if (hasTelephony(this) && nasnumbermodel != null && nasnumbermodel.getDial() != null && nasnumbermodel.getDial().length() > 0)
        {
            callNowText.setText((new StringBuilder()).append(getString(StringIds.call_now_for)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).toString());
            fromAnyNoText.setText(nasnumbermodel.getTariff());
            fromAnyNoText.setVisibility(View.VISIBLE);
            callNowButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialPremiumNumber(serviceId, null);
                }
            }
);
        } else
        {
            callNowText.setVisibility(View.GONE);
            callNowButton.setVisibility(View.GONE);
            popup.findViewById(IdIds.divider).setVisibility(View.GONE);
        }
        popup.show();
    }

    /**
     * Offers a logged-in user with no points a way to buy points, plus a premium-rate call when
     * the mode's number exists. An empty dial string is treated like a missing number, so the
     * later branches need only one null check.
     */
    private void showCallPopup()
    {
        NasNumberModel nasnumbermodel;
        final String serviceId;
        if (callMode == 1)
            serviceId = "NAS_FLX_IPHONE_MAIN";
        else
            serviceId = "NAS_FLX_VOICE_MESSAGE";
        nasnumbermodel = networkModel != null ? networkModel.getNumberByName(serviceId) : null;
        if (nasnumbermodel == null || nasnumbermodel.getDial() == null || nasnumbermodel.getDial().length() == 0)
            nasnumbermodel = null;
        final PopupDialog popupdialog = new PopupDialog(this, LayoutIds.popup_call_now_dialog);
        final TextView callNowText = (TextView)popupdialog.findViewById(IdIds.call_now_text);
        Button callNowButton = (Button)popupdialog.findViewById(IdIds.call_now_button);
        final TextView fromAnyNoText = (TextView)popupdialog.findViewById(IdIds.from_any_no_text);
        ((Button)popupdialog.findViewById(IdIds.buy_points_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupdialog.dismiss();
                onTopUpPointsClicked();
            }
        }
);
        ((Button)popupdialog.findViewById(IdIds.tell_me_more_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupdialog.dismiss();
                onTopUpPointsClicked();
            }
        }
);
        if (nasnumbermodel != null)
        {
            // With telephony the number is dialed through dialPremiumNumber. Without it the number
            // and cost are shown as text, to be dialed from another phone.
            if (hasTelephony(this))
            {
                callNowText.setText((new StringBuilder()).append(getString(StringIds.or_call_now)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).append("?").toString());
                fromAnyNoText.setText(nasnumbermodel.getTariff());
                fromAnyNoText.setVisibility(View.VISIBLE);
                callNowButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialPremiumNumber(serviceId, null);
                    }
                }
);
            } else
            {
                // The button keeps its space with View.INVISIBLE, unlike the View.GONE calls
                // elsewhere.
                callNowButton.setVisibility(View.INVISIBLE);
                callNowText.setText(StringIds.or_to_connect_now_dial);
                TextView callNowNumberText = (TextView)popupdialog.findViewById(IdIds.call_now_number_text);
                callNowNumberText.setVisibility(View.VISIBLE);
                callNowNumberText.setText(nasnumbermodel.getDial());
                TextView fromAnyPhoneText = (TextView)popupdialog.findViewById(IdIds.from_any_no_text);
                fromAnyPhoneText.setVisibility(View.VISIBLE);
                fromAnyPhoneText.setText((new StringBuilder()).append(getText(StringIds.from_any_phone)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).append("?").toString());
            }
        } else
        {
            callNowText.setVisibility(View.GONE);
            callNowButton.setVisibility(View.GONE);
            popupdialog.findViewById(IdIds.divider).setVisibility(View.GONE);
        }
        popupdialog.show();
    }

    /**
     * Chooses one of four redeem service ids. Only a UK user with skipPin true gets a number
     * without an account PIN; every other case uses the mode's _ACCPIN variant. A missing or empty
     * number ends in a toast with no dialog. For example, a non-UK user in mode 2 gets
     * NAS_FLX_VOICE_MESSAGE_REDEEM_ACCPIN whatever skipPin is.
     */
    private void showRedeemPopup(final boolean skipPin)
    {
        final String serviceId;
        UserModel usermodel = ApplicationModel.getInstance().getLoginModel().getUserModel();
        boolean isUk = isUkCountry(this);
        if (isUk)
        {
            if (callMode == 1)
            {
                if (skipPin)
                    serviceId = "NAS_FLX_IPHONE_MAIN_REDEEM";
                else
                    serviceId = "NAS_FLX_IPHONE_MAIN_REDEEM_ACCPIN";
            } else
            if (skipPin)
                serviceId = "NAS_FLX_VOICE_MESSAGE_REDEEM";
            else
                serviceId = "NAS_FLX_VOICE_MESSAGE_REDEEM_ACCPIN";
        } else
        if (callMode == 1)
            serviceId = "NAS_FLX_IPHONE_MAIN_REDEEM_ACCPIN";
        else
            serviceId = "NAS_FLX_VOICE_MESSAGE_REDEEM_ACCPIN";
        NasNumberModel nasnumbermodel;
        if (networkModel != null)
            nasnumbermodel = networkModel.getNumberByName(serviceId);
        else
            nasnumbermodel = null;
        if (nasnumbermodel == null || nasnumbermodel.getDial() == null || nasnumbermodel.getDial().length() == 0)
        {
            Toast.makeText(this, StringIds.service_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        final PopupDialog popup = new PopupDialog(this, LayoutIds.popup_call_acc_pin_dialog);
        TextView callNowText = (TextView)popup.findViewById(IdIds.call_now_text);
        Button callNowButton = (Button)popup.findViewById(IdIds.call_now_button);
        TextView fromAnyNoText = (TextView)popup.findViewById(IdIds.from_any_no_text);
        // The telephony split matches showCallPopup, except that here the call button is GONE
        // rather than INVISIBLE.
        if (hasTelephony(this))
        {
            callNowText.setText((new StringBuilder()).append(getString(StringIds.call_now_for)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).toString());
            fromAnyNoText.setText(nasnumbermodel.getTariff());
            fromAnyNoText.setVisibility(View.VISIBLE);
            callNowButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The user model is read again at tap time. The account id and PIN are added
                    // only when skipPin is false and both are known. With dial 0900123, id 555 and
                    // PIN 12, dialPremiumNumber dials 0900123;555,12.
                    UserModel usermodel = ApplicationModel.getInstance().getLoginModel().getUserModel();
                    String dialSuffix = null;
                    if (!skipPin && usermodel.getAccountId() != null && usermodel.getAccountPin() != null)
                        dialSuffix = (new StringBuilder()).append(usermodel.getAccountId()).append(",").append(usermodel.getAccountPin()).toString();
                    dialPremiumNumber(serviceId, dialSuffix);
                }
            }
);
        } else
        {
            callNowButton.setVisibility(View.GONE);
            callNowText.setText(StringIds.to_connect_now_dial);
            TextView callNowNumberText = (TextView)popup.findViewById(IdIds.call_now_number_text);
            callNowNumberText.setVisibility(View.VISIBLE);
            callNowNumberText.setText(nasnumbermodel.getDial());
            TextView fromAnyPhoneText = (TextView)popup.findViewById(IdIds.from_any_no_text);
            fromAnyPhoneText.setVisibility(View.VISIBLE);
            fromAnyPhoneText.setText((new StringBuilder()).append(getText(StringIds.from_any_phone)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).append("?").toString());
        }
        // The account and PIN block is hidden exactly when the PIN-free UK number was chosen.
        // Otherwise it shows the account id and PIN, or only their labels for whichever is null.
        if (skipPin && isUk)
        {
            popup.findViewById(IdIds.account_no_pin_layout).setVisibility(View.GONE);
        } else
        {
            TextView accountNoText = (TextView)popup.findViewById(IdIds.account_no_text);
            TextView pinText = (TextView)popup.findViewById(IdIds.pin_text);
            if (usermodel.getAccountId() != null)
            {
                accountNoText.setText((new StringBuilder()).append(getText(StringIds.account_no)).append(" ").append(usermodel.getAccountId()).toString());
            } else
            {
                accountNoText.setText(getText(StringIds.account_no));
            }
            if (usermodel.getAccountPin() != null)
            {
                pinText.setText((new StringBuilder()).append(getText(StringIds.pin)).append(" ").append(usermodel.getAccountPin()).toString());
            } else
            {
                pinText.setText(getText(StringIds.pin));
            }
            Button getFlirtNoButton = (Button)popup.findViewById(IdIds.get_flirt_no_button);
            getFlirtNoButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // This button only closes the dialog.
                    popup.dismiss();
                }
            }
);
        }
        popup.show();
    }

    /**
     * Stores the mode in the static callMode before setupCallButtons, because the charges line and
     * the call listeners read callMode, not this argument. The rest swaps image, title, colour and
     * texts: mode 1 gets the host set, any other value the member set.
     */
    private void applyCallMode(int mode)
    {
        callMode = mode;
        setupCallButtons();
        ImageView chatImage = (ImageView)findViewById(IdIds.chat_image);
        ImageView infoBackground = (ImageView)findViewById(IdIds.info_background);
        TextView titleText = (TextView)findViewById(IdIds.title_text);
        TextView infoTitleText = (TextView)findViewById(IdIds.info_title_text);
        TextView chatText = (TextView)findViewById(IdIds.chat_text);
        TextView pointsInfoText = (TextView)findViewById(IdIds.points_info_text);
        if (mode == 1)
        {
            chatImage.setImageResource(DrawableIds.flirt_chat_image_transparent);
            infoBackground.setImageResource(DrawableIds.flirt_hosts_info_image_transparent);
            titleText.setText(StringIds.chat_with_out_flirt_hosts_uc);
            titleText.setTextColor(getResources().getColor(ColorResources.flirt_host_maroon));
            infoTitleText.setText(StringIds.chat_with_out_flirt_hosts_uc);
            chatText.setText(StringIds.our_flirt_hosts_are_always_ready);
            pointsInfoText.setText(StringIds.if_you_have_points);
            return;
        } else
        {
            chatImage.setImageResource(DrawableIds.member_chat_image_large);
            infoBackground.setImageResource(DrawableIds.member_chat_image_large);
            titleText.setText(StringIds.member_chat_uc);
            titleText.setTextColor(getResources().getColor(ColorResources.light_grey));
            infoTitleText.setText(StringIds.voice_message_exchange_uc);
            chatText.setText(StringIds.listen_to_random);
            pointsInfoText.setText(StringIds.when_the_wheel_stops);
            return;
        }
    }

    /**
     * Only stores the value, so a running instance keeps its current views until applyCallMode
     * runs again.
     */
    public static void setCallMode(int mode)
    {
        callMode = mode;
    }

    /**
     * Reads the static callMode, not its argument; onCreate passes callMode, so the two agree
     * there.
     */
    private void updateHeader(int mode)
    {
        if (callMode == 1)
        {
            setHeaderTitle(getString(StringIds.host_chat));
            return;
        } else
        {
            setHeaderTitle(getString(StringIds.member_chat));
            return;
        }
    }

    /**
     * Only for logged-in users. It shows a progress indicator and requests
     * services/voip?service_type=roulette with a VoipServiceController; onFailure and onMessage
     * are where this activity dismisses the progress.
     */
    private void loadRouletteService()
    {
        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn())
        {
            showProgress(getString(StringIds.downloading), true);
            ConfigController.getInstance().requestWithContext(this, this, "services/voip?service_type=roulette", new VoipServiceController());
        }
    }

    /**
     * Stores the number in voipService and, if the model is valid, opens VoipPhoneActivity for a
     * result with request code 24; otherwise it shows an error toast. voipService must already be
     * set, which startVoipCall does before calling this.
     */
    private void dialVoipNumber(String phoneNumber)
    {
        (new StringBuilder()).append("phone number ").append(phoneNumber).toString();
        voipService.setPhoneNumber(phoneNumber);
        if (voipService.isValid())
        {
            startActivityForResult(new Intent(this, VoipPhoneActivity.class), 24);
            return;
        } else
        {
            Toast.makeText(this, getString(StringIds.error), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onTopUpPointsClicked()
    {
        // Opens the buy-points screen without extras.
        openActivity(BuyPointsActivity.class, null);
    }

    /**
     * Does nothing further when redirectToLauncherIfNotReady returns true. Without NAS countries
     * networkModel stays null, and every number lookup then comes back empty. The call popups hide
     * the call option, the redeem popup shows a toast, dialPremiumNumber returns silently and
     * startVoipCall returns false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!redirectToLauncherIfNotReady())
        {
            // activeInstance is set only after the redirect check, so it never refers to an
            // instance that redirected.
            activeInstance = this;
            NasModel nasmodel = ApplicationModel.getInstance().getNasModel();
            if (nasmodel.hasNasCountries())
                networkModel = nasmodel.getNasNetworkModel(loadSettingsModel(this).getNetworkCode());
            countryCode = getCountryCode(this);
            requestNoTitleWindow();
            // setContentView must precede the header typeface and initViews, which find their
            // views in this layout.
            setContentView(LayoutIds.live_phone_chat);
            // The VOICE_MESSAGE_EXCHANGE extra is applied first, so the tabs, views, header and
            // later clicks all use the same callMode.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("VOICE_MESSAGE_EXCHANGE"))
                callMode = 2;
            addSubnavTabs(this, chatTabs, callMode);
            AppUtils.applyTypeface(this, (TextView)findViewById(IdIds.header_title), 1);
            initViews();
            setActionButtons(-1, -1, -1);
            updateHeader(callMode);
            loadRouletteService();
            tracker.trackScreen("live_phone_chat");
        }
    }

    /**
     * Dials the number for serviceId, adding ';' and dialSuffix when the suffix is non-empty. A
     * missing or empty number gives a service-not-available toast; a null networkModel returns
     * without any message.
     */
    private void dialPremiumNumber(String serviceId, String dialSuffix)
    {
        tracker.trackEvent("Make_Calls", "dial_premium_rate", "from_live_phone_chat");
        if (networkModel != null)
        {
            NasNumberModel nasnumbermodel = networkModel.getNumberByName(serviceId);
            if (nasnumbermodel != null && nasnumbermodel.getDial() != null && nasnumbermodel.getDial().length() != 0)
            {
                String dialString = nasnumbermodel.getDial();
                if (dialSuffix != null && dialSuffix.length() > 0)
                    dialString = (new StringBuilder()).append(dialString).append(";").append(dialSuffix).toString();
                dialNumber(dialString, isPhoneConfig(this));
                return;
            } else
            {
                Toast.makeText(this, StringIds.service_not_available, Toast.LENGTH_SHORT).show();
                return;
            }
        } else
        {
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Repeat count 0 ignores auto-repeats. The loop body always returns, so it runs at most
        // once.
        while (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && infoShowing) 
        {
            viewFlipper.setInAnimation(createSlideInFromLeft());
            viewFlipper.setOutAnimation(createSlideOutToRight());
            // showNext wraps from the last child to the first, so on a two-page flipper this
            // returns to the main page.
            viewFlipper.showNext();
            infoShowing = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding items and without calling super.
        return true;
    }

    @Override
    public void onFailure(String failureReason, Exception exception)
    {
        // Both network callbacks only dismiss the progress shown by loadRouletteService; this
        // activity does not read the response itself.
        dismissProgress();
    }

    @Override
    public void onMessage(String message)
    {
        dismissProgress();
    }

    @Override
    public void onDestroy()
    {
        // Cleared only if it still refers to this instance, so destroying an older instance does
        // not wipe the reference set by a newer one.
        if (activeInstance == this)
            activeInstance = null;
        super.onDestroy();
    }

    /**
     * Duration in milliseconds for all four slide animations.
     */
    private static final Integer animationDuration = Integer.valueOf(500);
    private static Activity activeInstance = null;
    /**
     * Shared by all instances: 1 selects the host chat numbers and texts, any other value the
     * member or voice message ones. onCreate sets 2 when the VOICE_MESSAGE_EXCHANGE extra is
     * present and never sets it back to 1 itself.
     */
    private static int callMode;
    /**
     * Set by onCreate and compared with "US" and "GB" in setupCallButtons.
     */
    private String countryCode;
    /**
     * True while the info page is showing; set by the more-info button and cleared by the back
     * key.
     */
    private boolean infoShowing;
    private NasNetworkModel networkModel;
    private VoipServiceModel voipService;
    private ViewFlipper viewFlipper;

    /**
     * The default mode is host chat until setCallMode or the intent extra changes it.
     */
    static 
    {
        callMode = 1;
    }

}
