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
 * Screen for calling live hosts (callMode 1) or the member voice-message exchange (any other
 * value). callMode is static, so it is shared by every instance and outlives the activity.
 */
public class LivePhoneChatActivity extends BaseVideoCall
{

    public LivePhoneChatActivity()
    {
        viewFlipper = null;
        infoShowing = false;
        networkModel = null;
        countryCode = null;
        voipService = null;
    }

    /**
     * Returns true only after handing off to VoipPhoneActivity. It returns false on Google TV,
     * with no network model, with no number for the category, or when the service is not valid.
     * voipService is assigned even when it returns false.
     */
    private boolean startVoipCall()
    {
        // No VoIP path on Google TV, so the caller falls back to the redeem popup.
        if (BaseActivity.isGoogleTv(this))
            return false;
        VoipServiceModel voipservicemodel = voipService = VoipServiceModel.getInstance();
        NasNetworkModel nasnetworkmodel = networkModel;
        if (nasnetworkmodel != null)
        {
            // The number is looked up by the VoIP service's main category name, not by one of the
            // NAS_FLX_* ids used elsewhere.
            NasNumberModel nasnumbermodel = nasnetworkmodel.getNumberByName(voipservicemodel.getCategoryMain());
            if (nasnumbermodel != null)
            {
                voipService.setPhoneNumber(nasnumbermodel.getDial());
                VoipServiceModel voipservicemodel1 = VoipServiceModel.getInstance();
                if (voipservicemodel1.isValid())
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

    private void setupViews()
    {
        setupInfoButton();
        setupHostButtons();
        applyCallMode(callMode);
    }

    private void setupCallButtons()
    {
        ((RelativeLayout)findViewById(IdIds.call_now_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
        TextView textview = (TextView)findViewById(IdIds.charges_text);
        // Charges text is shown only in host mode. Inside that branch callMode is 1, so s always
        // resolves to NAS_FLX_IPHONE_MAIN.
        int i = callMode;
        String s;
        if (i == 1)
        {
            if (callMode == 1)
                s = "NAS_FLX_IPHONE_MAIN";
            else
                s = "NAS_FLX_VOICE_MESSAGE";
            textview.setVisibility(0);
            // countryCode must already be set; onCreate assigns it before initViews reaches this
            // method.
            if (countryCode.equals("US"))
                textview.setText(StringIds.freephone);
            else
            if (countryCode.equals("GB"))
            {
                NasNetworkModel nasnetworkmodel = networkModel;
                if (nasnetworkmodel != null && nasnetworkmodel.getNumberByName(s) != null)
                    textview.setText(networkModel.getNumberByName(s).getCostCurrencyRate());
                else
                    textview.setText(null);
            } else
            {
                // Countries other than US and GB get no charges line (8 is View.GONE).
                textview.setVisibility(8);
            }
        } else
        {
            textview.setVisibility(8);
            return;
        }
    }

    private void setupInfoButton()
    {
        // setOnClickListener replaces any earlier listener. The second call from applyCallMode
        // re-binds the same handlers and recomputes the charges text.
        setupCallButtons();
        ((Button)findViewById(IdIds.more_info_button)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewFlipper.setInAnimation(createSlideInFromRight());
                viewFlipper.setOutAnimation(createSlideOutToLeft());
                viewFlipper.showNext();
                // Marks the info page as showing, so the back key in onKeyDown flips back instead
                // of leaving. That returns to the first page only when the flipper holds exactly
                // two children, because showNext wraps around.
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

    private void initViews()
    {
        viewFlipper = (ViewFlipper)findViewById(IdIds.live_phone_chat_view_flipper);
        setupEmpty();
        setupViews();
    }

    private Animation createSlideInFromLeft()
    {
        // Type 2 is Animation.RELATIVE_TO_PARENT. On a 1080 px wide parent, x runs from -1080 to 0
        // over 500 ms, so the view enters from the left edge.
        Animation animation = new TranslateAnimation(2, -1F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
        animation.setDuration(animationDuration.intValue());
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    private Animation createSlideOutToRight()
    {
        Animation animation = new TranslateAnimation(2, 0.0F, 2, 1.0F, 2, 0.0F, 2, 0.0F);
        animation.setDuration(animationDuration.intValue());
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    private Animation createSlideInFromRight()
    {
        Animation animation = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
        animation.setDuration(animationDuration.intValue());
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    private Animation createSlideOutToLeft()
    {
        Animation animation = new TranslateAnimation(2, 0.0F, 2, -1F, 2, 0.0F, 2, 0.0F);
        animation.setDuration(animationDuration.intValue());
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Decision order: not logged in shows the login popup. A null or zero balance shows the
     * buy-points/call popup. Otherwise, in member mode with a preferred voice connection, VoIP is
     * tried first. On any failure the redeem popup is shown, skipping the PIN only with a verified
     * mobile and telephony.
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
                // startVoipCall has side effects. The && chain runs it only when callMode is 2 and
                // the preference is set.
                if (callMode == 2 && settingsmodel.getPreferredVoiceConnection() && startVoipCall())
                    return;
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

    private void showLoginPopup()
    {
        // Reuses the call-now layout. Its buy-points button becomes the login button, and the
        // "tell me more" button is hidden.
        final String serviceId;
        final PopupDialog popup = new PopupDialog(this, LayoutIds.popup_call_now_dialog);
        Button button = (Button)popup.findViewById(IdIds.call_now_button);
        TextView textview = (TextView)popup.findViewById(IdIds.buy_points_text);
        TextView textview1 = (TextView)popup.findViewById(IdIds.call_now_text);
        TextView textview2 = (TextView)popup.findViewById(IdIds.from_any_no_text);
        ((Button)popup.findViewById(IdIds.tell_me_more_button)).setVisibility(8);
        textview.setText(StringIds.login_to_call_for_less);
        Button button1 = (Button)popup.findViewById(IdIds.buy_points_button);
        button1.setText(StringIds.login);
        button1.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popup.dismiss();
                // Request code 4 identifies the login result.
                openActivityForResult(LoginActivity.class, 4, null);
            }
        }
);
        if (callMode == 1)
            serviceId = "NAS_FLX_IPHONE_MAIN";
        else
            serviceId = "NAS_FLX_VOICE_MESSAGE";
        NasNumberModel nasnumbermodel = networkModel != null ? networkModel.getNumberByName(serviceId) : null;
        // The direct-call option needs both telephony and a non-empty dial string. Otherwise the
        // button, its text and the divider are removed.
        if (hasTelephony(this) && nasnumbermodel != null && nasnumbermodel.getDial() != null && nasnumbermodel.getDial().length() > 0)
        {
            textview1.setText((new StringBuilder()).append(getString(StringIds.call_now_for)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).toString());
            textview2.setText(nasnumbermodel.getTariff());
            textview2.setVisibility(0);
            button.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialPremiumNumber(serviceId, null);
                }
            }
);
        } else
        {
            textview1.setVisibility(8);
            button.setVisibility(8);
            popup.findViewById(IdIds.divider).setVisibility(8);
        }
        popup.show();
    }

    private void showCallPopup()
    {
        NasNumberModel nasnumbermodel;
        final String serviceId;
        if (callMode == 1)
            serviceId = "NAS_FLX_IPHONE_MAIN";
        else
            serviceId = "NAS_FLX_VOICE_MESSAGE";
        nasnumbermodel = networkModel != null ? networkModel.getNumberByName(serviceId) : null;
        // An empty dial string is folded into null, so one null check below covers all three
        // cases.
        if (nasnumbermodel == null || nasnumbermodel.getDial() == null || nasnumbermodel.getDial().length() == 0)
            nasnumbermodel = null;
        final PopupDialog popupdialog = new PopupDialog(this, LayoutIds.popup_call_now_dialog);
        final TextView textView = (TextView)popupdialog.findViewById(IdIds.call_now_text);
        Button button = (Button)popupdialog.findViewById(IdIds.call_now_button);
        final TextView textView1 = (TextView)popupdialog.findViewById(IdIds.from_any_no_text);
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
            if (hasTelephony(this))
            {
                // The prompt reads "<or_call_now> <rate>?".
                textView.setText((new StringBuilder()).append(getString(StringIds.or_call_now)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).append("?").toString());
                textView1.setText(nasnumbermodel.getTariff());
                textView1.setVisibility(0);
                button.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialPremiumNumber(serviceId, null);
                    }
                }
);
            } else
            {
                // 4 is View.INVISIBLE. The button keeps its space, unlike the GONE (8) calls
                // elsewhere.
                button.setVisibility(4);
                textView.setText(StringIds.or_to_connect_now_dial);
                TextView textview1 = (TextView)popupdialog.findViewById(IdIds.call_now_number_text);
                textview1.setVisibility(0);
                textview1.setText(nasnumbermodel.getDial());
                TextView textview2 = (TextView)popupdialog.findViewById(IdIds.from_any_no_text);
                textview2.setVisibility(0);
                textview2.setText((new StringBuilder()).append(getText(StringIds.from_any_phone)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).append("?").toString());
            }
        } else
        {
            textView.setVisibility(8);
            button.setVisibility(8);
            popupdialog.findViewById(IdIds.divider).setVisibility(8);
        }
        popupdialog.show();
    }

    /**
     * skipPin true picks a service that needs no account number and PIN, but only for UK users.
     * Elsewhere the _ACCPIN service is always chosen.
     */
    private void showRedeemPopup(final boolean skipPin)
    {
        String s;
        UserModel usermodel = ApplicationModel.getInstance().getLoginModel().getUserModel();
        boolean flag = isUkCountry(this);
        // s1 is the same id as the host-mode _ACCPIN branch.
        String s1 = "NAS_FLX_IPHONE_MAIN_REDEEM_ACCPIN";
        if (flag)
        {
            if (callMode == 1)
            {
                if (skipPin)
                    s = "NAS_FLX_IPHONE_MAIN_REDEEM";
                else
                    s = "NAS_FLX_IPHONE_MAIN_REDEEM_ACCPIN";
            } else
            if (skipPin)
                s = "NAS_FLX_VOICE_MESSAGE_REDEEM";
            else
                s = "NAS_FLX_VOICE_MESSAGE_REDEEM_ACCPIN";
        } else
        if (callMode == 1)
            s = s1;
        else
            s = "NAS_FLX_VOICE_MESSAGE_REDEEM_ACCPIN";
        NasNumberModel nasnumbermodel;
        if (networkModel != null)
            nasnumbermodel = networkModel.getNumberByName(s);
        else
            nasnumbermodel = null;
        // A missing or empty dial string shows a toast and no popup, so the listeners below can
        // rely on nasnumbermodel.
        if (nasnumbermodel == null || nasnumbermodel.getDial() == null || nasnumbermodel.getDial().length() == 0)
        {
            Toast.makeText(this, StringIds.service_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        final String serviceId = s;
        final PopupDialog popup = new PopupDialog(this, LayoutIds.popup_call_acc_pin_dialog);
        TextView textview = (TextView)popup.findViewById(IdIds.call_now_text);
        Button button = (Button)popup.findViewById(IdIds.call_now_button);
        TextView textview1 = (TextView)popup.findViewById(IdIds.from_any_no_text);
        if (hasTelephony(this))
        {
            textview.setText((new StringBuilder()).append(getString(StringIds.call_now_for)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).toString());
            textview1.setText(nasnumbermodel.getTariff());
            textview1.setVisibility(0);
            button.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserModel usermodel = ApplicationModel.getInstance().getLoginModel().getUserModel();
                    String s = null;
                    // With a PIN, the suffix is "accountId,accountPin". dialPremiumNumber joins it
                    // after ";". For example, dial D, account 123, PIN 4567 gives "D;123,4567". In
                    // standard dial strings ";" waits and "," pauses before sending the digits.
                    if (!skipPin && usermodel.getAccountId() != null && usermodel.getAccountPin() != null)
                        s = (new StringBuilder()).append(usermodel.getAccountId()).append(",").append(usermodel.getAccountPin()).toString();
                    dialPremiumNumber(serviceId, s);
                }
            }
);
        } else
        {
            button.setVisibility(8);
            textview.setText(StringIds.to_connect_now_dial);
            TextView textview5 = (TextView)popup.findViewById(IdIds.call_now_number_text);
            textview5.setVisibility(0);
            textview5.setText(nasnumbermodel.getDial());
            TextView textview6 = (TextView)popup.findViewById(IdIds.from_any_no_text);
            textview6.setVisibility(0);
            textview6.setText((new StringBuilder()).append(getText(StringIds.from_any_phone)).append(" ").append(nasnumbermodel.getCostCurrencyRate()).append("?").toString());
        }
        // The account/PIN block is hidden only in the one case where a non-PIN service id was
        // chosen (UK and skipPin).
        if (skipPin && flag)
        {
            popup.findViewById(IdIds.account_no_pin_layout).setVisibility(8);
        } else
        {
            TextView textview2 = (TextView)popup.findViewById(IdIds.account_no_text);
            TextView textview3 = (TextView)popup.findViewById(IdIds.pin_text);
            if (usermodel.getAccountId() != null)
            {
                textview2.setText((new StringBuilder()).append(getText(StringIds.account_no)).append(" ").append(usermodel.getAccountId()).toString());
            } else
            {
                textview2.setText(getText(StringIds.account_no));
            }
            if (usermodel.getAccountPin() != null)
            {
                textview3.setText((new StringBuilder()).append(getText(StringIds.pin)).append(" ").append(usermodel.getAccountPin()).toString());
            } else
            {
                textview3.setText(getText(StringIds.pin));
            }
            Button button1 = (Button)popup.findViewById(IdIds.get_flirt_no_button);
            button1.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            }
);
        }
        popup.show();
    }

    /**
     * Writes the static callMode, then restyles the screen. 1 means host chat; every other value
     * gets the member styling.
     */
    private void applyCallMode(int i)
    {
        callMode = i;
        setupCallButtons();
        ImageView imageview = (ImageView)findViewById(IdIds.chat_image);
        ImageView imageview1 = (ImageView)findViewById(IdIds.info_background);
        TextView textview = (TextView)findViewById(IdIds.title_text);
        TextView textview1 = (TextView)findViewById(IdIds.info_title_text);
        TextView textview2 = (TextView)findViewById(IdIds.chat_text);
        TextView textview3 = (TextView)findViewById(IdIds.points_info_text);
        if (i == 1)
        {
            imageview.setImageResource(DrawableIds.flirt_chat_image_transparent);
            imageview1.setImageResource(DrawableIds.flirt_hosts_info_image_transparent);
            textview.setText(StringIds.chat_with_out_flirt_hosts_uc);
            textview.setTextColor(getResources().getColor(ColorResources.flirt_host_maroon));
            textview1.setText(StringIds.chat_with_out_flirt_hosts_uc);
            textview2.setText(StringIds.our_flirt_hosts_are_always_ready);
            textview3.setText(StringIds.if_you_have_points);
            return;
        } else
        {
            imageview.setImageResource(DrawableIds.member_chat_image_large);
            imageview1.setImageResource(DrawableIds.member_chat_image_large);
            textview.setText(StringIds.member_chat_uc);
            textview.setTextColor(getResources().getColor(ColorResources.light_grey));
            textview1.setText(StringIds.voice_message_exchange_uc);
            textview2.setText(StringIds.listen_to_random);
            textview3.setText(StringIds.when_the_wheel_stops);
            return;
        }
    }

    /**
     * Affects the next onCreate and any open instance's later clicks, because the field is static.
     */
    public static void setCallMode(int i)
    {
        callMode = i;
    }

    private void updateHeader(int i)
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

    private void loadRouletteService()
    {
        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn())
        {
            showProgress(getString(StringIds.downloading), true);
            ConfigController.getInstance().requestWithContext(this, this, "services/voip?service_type=roulette", new VoipServiceController());
        }
    }

    private void dialVoipNumber(String s)
    {
        (new StringBuilder()).append("phone number ").append(s).toString();
        voipService.setPhoneNumber(s);
        // The same validity check as in startVoipCall, run again after the number is set.
        if (voipService.isValid())
        {
            // Request code 24 identifies the VoIP call result.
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
        openActivity(BuyPointsActivity.class, null);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Setup runs only when this returns false.
        if (!redirectToLauncherIfNotReady())
        {
            activeInstance = this;
            NasModel nasmodel = ApplicationModel.getInstance().getNasModel();
            // Without NAS countries, networkModel stays null. Every number lookup in this class
            // checks for that.
            if (nasmodel.hasNasCountries())
                networkModel = nasmodel.getNasNetworkModel(loadSettingsModel(this).getNetworkCode());
            // countryCode and networkModel must be set before initViews, because setupCallButtons
            // reads both.
            countryCode = getCountryCode(this);
            requestNoTitleWindow();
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
            // Only logged-in users fetch the roulette VoIP service. The progress shown here is
            // dismissed in onFailure or onMessage.
            loadRouletteService();
            tracker.trackScreen("live_phone_chat");
        }
    }

    private void dialPremiumNumber(String s, String s1)
    {
        tracker.trackEvent("Make_Calls", "dial_premium_rate", "from_live_phone_chat");
        if (networkModel != null)
        {
            NasNumberModel nasnumbermodel = networkModel.getNumberByName(s);
            if (nasnumbermodel != null && nasnumbermodel.getDial() != null && nasnumbermodel.getDial().length() != 0)
            {
                String s2 = nasnumbermodel.getDial();
                // The suffix is appended only when non-empty. Passing null dials the bare number.
                if (s1 != null && s1.length() > 0)
                    s2 = (new StringBuilder()).append(s2).append(";").append(s1).toString();
                dialNumber(s2, isPhoneConfig(this));
                return;
            } else
            {
                Toast.makeText(this, StringIds.service_not_available, Toast.LENGTH_SHORT).show();
                return;
            }
        } else
        {
            // With no network model, nothing is dialled and no message is shown.
            return;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Key code 4 is KEYCODE_BACK, and repeat count 0 ignores auto-repeats. The loop body
        // always returns, so it runs at most once.
        while (i == 4 && keyevent.getRepeatCount() == 0 && infoShowing) 
        {
            viewFlipper.setInAnimation(createSlideInFromLeft());
            viewFlipper.setOutAnimation(createSlideOutToRight());
            viewFlipper.showNext();
            infoShowing = false;
            return true;
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true with no items added shows no menu.
        return true;
    }

    @Override
    public void onFailure(String s, Exception exception)
    {
        dismissProgress();
    }

    @Override
    public void onMessage(String s)
    {
        dismissProgress();
    }

    @Override
    public void onDestroy()
    {
        if (activeInstance == this)
            activeInstance = null;
        super.onDestroy();
    }

    /**
     * Duration in milliseconds for all four slide animations.
     */
    private static final Integer animationDuration = Integer.valueOf(500);
    private static Activity activeInstance = null;
    private static int callMode;
    private String countryCode;
    private boolean infoShowing;
    private NasNetworkModel networkModel;
    private VoipServiceModel voipService;
    private ViewFlipper viewFlipper;

    /**
     * Host chat is the default mode until setCallMode or the intent extra changes it.
     */
    static 
    {
        callMode = 1;
    }

}
