/*
 * Drives a live phone chat screen: setupViews fills in charges, day-pass and sign-in sections from
 * the network entry picked by the saved settings, and wires buttons that start a call flow through
 * a LoginFlow presenter, dial a number, send a purchase SMS or open login. The fragment is both
 * the presenter's LoginScreen and a CallbackListener for a VoIP configuration download.
 * startVoipCall stores the number and sets pendingVoipCall when the shared VoipServiceModel is not
 * yet valid, and onMessage resumes the call once the download arrives. Results from the login and
 * VoIP activities come back through onActivityResult by request code.
 */
package com.sellalin.playboytvchat.livechat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nas.callflow.CallFlowPresenter;
import app.nas.callflow.LoginFlow;
import app.nas.callflow.LoginScreen;

import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.VoipServiceController;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.points.BuyPointsFragmentActivity;
import com.sellalin.playboytvchat.ui.widget.ConfirmDialog;
import com.sellalin.playboytvchat.user_managment.calls.CallChargesView;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.Random;

/**
 * Implements both callback interfaces itself, so the presenter and the document download report
 * back into this same instance, whose fields hold the pending call state.
 */
public class LivePhoneChatFragment extends BaseFragment implements CallbackListener, LoginScreen {

    /**
     * Assigned in setupViews and written by updateConnectedCount, so the count can only be shown
     * after setupViews has found the view.
     */
    private TextView subtitleText;
    /**
     * Built in onCreate, which runs before onCreateView, so every click listener set up in
     * setupViews can use it.
     */
    private LoginFlow presenter;
    private VoipServiceModel voipServiceModel;
    /**
     * True only while a VoIP call waits for the configuration download. It is cleared on a
     * download failure, on a successful launch of the VoIP activity, and whenever setupViews runs.
     */
    private boolean pendingVoipCall=false;
    /**
     * Last number that got past the audio permission check in startVoipCall; onMessage reuses it
     * to resume a pending call.
     */
    private String phoneNumber;

    /**
     * Can run more than once on the same view (from onCreateView and after login results), so it
     * resets the pending flag and rebinds every listener and section for the current login state.
     */
    private void setupViews (View view) {
        NasModel nasModel =    ApplicationModel.getInstance().getNasModel();


        pendingVoipCall = false;

        subtitleText = (TextView) view.findViewById(IdIds.subtitle_text);
        TextView headerText = (TextView) view.findViewById(IdIds.header_title);
        AppUtils.applyTypeface(getBaseActivity(), headerText, 1);


        RelativeLayout callNowbtn = (RelativeLayout) view.findViewById(IdIds.call_now_button);
        callNowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call flow is started before permissions are requested, so the presenter is
                // already running while any permission prompt is shown.
                callLiveRoulette();
                requestCallPermissions();
            }
        });
        final TextView chargesText = (TextView) view.findViewById(IdIds.charges_text);

        SettingsModel settingsModel = BaseActivity.loadSettingsModel(getBaseActivity());
        // The network entry comes from the network code in the saved settings. When no entry
        // matches, the whole block below is skipped: no charges, listeners, download, connected
        // count or analytics event.
        final NasNetworkModel networkModel = nasModel.getNasNetworkModel(settingsModel.getNetworkCode());


        if (networkModel != null) {
            NasNumberModel numberModel = networkModel.getNumberByName(getString(StringIds.nas_main));
            if (numberModel != null ) {
                chargesText.setText(numberModel.getCostCurrencyRate());
            }

            // The day-pass info section is kept only when the network defines a day-pass call
            // number; otherwise the section is hidden.
            if (networkModel != null && networkModel.getNumberByName(getString(StringIds.nas_daypass_call)) != null) {

                //daypass
                TextView buyDaypassText =  (TextView) view.findViewById(IdIds.buy_daypass_text);
                // The buy text gets the SMS day-pass cost appended, or is hidden when the network
                // has no SMS day-pass entry.
                if (networkModel.getNumberByName(this.getResources().getString(StringIds.nas_daypass_sms)) != null) {
                    NasNumberModel dayNumberForSMS = networkModel.getNumberByName(this.getResources().getString(StringIds.nas_daypass_sms));
                    buyDaypassText.setText(buyDaypassText.getText() + " " + dayNumberForSMS.getCostCurrency());
                } else {
                    buyDaypassText.setVisibility(View.GONE);
                }
                Button daypassButton1 =  (Button) view.findViewById(IdIds.step1_button);
                daypassButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDaypassDialog();
                    }
                });

                Button daypassButton2 =  (Button) view.findViewById(IdIds.step2_button);
                daypassButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dial number is looked up again at click time, not captured here; the
                        // outer check ensures the entry existed when the listener was bound.
                        String dialNumber = networkModel.getNumberByName(getResources().getString(StringIds.nas_daypass_call)).getDial();
                        callNumber(dialNumber, "day_pass");
                    }
                });

            } else {
                View v = view.findViewById(IdIds.info_layout);
                v.setVisibility(View.GONE);
            }

            Button chargeInfoButton = (Button) view.findViewById(IdIds.call_charge_info_button);
            chargeInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(CallChargesView.class, null);
                }
            });

            startVoipDownload();



            updateConnectedCount();

            // The bottom section stays visible only for a UK country that is not in phone
            // configuration; every other combination hides it.
            if (! BaseActivity.isUkCountry(getBaseActivity())) {
                hideView(view, IdIds.live_phone_chat_bottom_section, false);
            } else {
                if (BaseActivity.isPhoneConfig(getBaseActivity())) {
                    hideView(view, IdIds.live_phone_chat_bottom_section, false);
                }
            }
            // A logged-in user sees the second bottom variant, with text chosen by premium status.
            // Others see the first variant with a sign-in button.
            if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
                hideView(view,IdIds.live_phone_chat_bottom_v1,false);
                showView(view,IdIds.live_phone_chat_bottom_v2,false);
                hideView(view,IdIds.bottom_section_text,false);

                TextView useDaypassText =  (TextView) view.findViewById(IdIds.use_daypass_text);
                if (!ApplicationModel.getInstance().getLoginModel().getUserModel().isPremium()) {
                    useDaypassText.setText(getString(StringIds.mf_use_daypass_logged_in));
                } else {
                    useDaypassText.setText(getString(StringIds.mf_use_daypass_vip));
                }

                Button bottomTabBtn =  (Button) view.findViewById(IdIds.use_daypass_btn);
                bottomTabBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseDaypassOnline();
                    }
                });

            } else {
                hideView(view,IdIds.live_phone_chat_bottom_v2,false);
                showView(view,IdIds.live_phone_chat_bottom_v1,false);
                showView(view,IdIds.bottom_section_text,false);

                RelativeLayout signInBtn =  (RelativeLayout) view.findViewById(IdIds.btn_login);
                signInBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 4 is matched in onActivityResult to refresh the screen
                        // after a successful login.
                        startActivityForResult(LoginActivity.class,4,null);
                    }
                });
                RelativeLayout guessBtn =  (RelativeLayout) view.findViewById(IdIds.btn_guess_daypass);
                guessBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseDaypassOnline();
                    }
                });
            }
            analytics.track( "live_phone_chat");
        }
    }


    /**
     * Builds the user profile and hands it to the presenter's loginWithProfile. A logged-out user
     * gets only the logged-in flag set to false.
     */
    private void purchaseDaypassOnline() {
        NasUserProfileModel userProfileModel = new NasUserProfileModel();
        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
            LoginModel lm = ApplicationModel.getInstance().getLoginModel();
            userProfileModel.setLoggedIn(true);

            // Both values default to 0. Because one try block wraps both parses, a bad account id
            // skips the pin parse, leaving the pin at 0, while a bad pin keeps an id that parsed.
            Long accountId= 0L;
            Integer accountPin = 0;
            try {
                if (lm.getUserModel().getAccountId()!=null)
                    accountId = Long.parseLong(lm.getUserModel().getAccountId());
                if (lm.getUserModel().getAccountPin()!=null) {
                    accountPin = Integer.parseInt(lm.getUserModel().getAccountPin());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            userProfileModel.setAccountId(accountId);
            userProfileModel.setAccountPin(accountPin);

            // The points flag is true only when the wallet balance check passes for 25.
            userProfileModel.setHasEnoughPoints(lm.getUserModel().hasWalletBalance(25));
            userProfileModel.setPremium(lm.getUserModel().isPremium());
            userProfileModel.setVerified(lm.getUserModel().hasMobileNumber());

        } else {
            userProfileModel.setLoggedIn(false);
        }

        presenter.loginWithProfile(ApplicationModel.getInstance().getNasModel(),userProfileModel,null);
    }

    /**
     * Starts the live call flow with a user model built from the live chat string and marked as
     * live roulette, plus the same profile fields as purchaseDaypassOnline.
     */
    private void callLiveRoulette() {
        String mainNumber = getString(StringIds.live_chat);

        NasUserModel ptvUserModel = new NasUserModel(mainNumber,"","", false,true);
        ptvUserModel.setLiveRoulette(true);

        NasUserProfileModel userProfileModel = new NasUserProfileModel();
        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
            LoginModel lm = ApplicationModel.getInstance().getLoginModel();
            userProfileModel.setLoggedIn(true);

            Long accountId= 0L;
            Integer accountPin = 0;
            try {
                if (lm.getUserModel().getAccountId()!=null)
                    accountId = Long.parseLong(lm.getUserModel().getAccountId());
                if (lm.getUserModel().getAccountPin()!=null) {
                    accountPin = Integer.parseInt(lm.getUserModel().getAccountPin());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            userProfileModel.setAccountId(accountId);
            userProfileModel.setAccountPin(accountPin);

            userProfileModel.setHasEnoughPoints(lm.getUserModel().hasWalletBalance(25));
            userProfileModel.setPremium(lm.getUserModel().isPremium());
            userProfileModel.setVerified(lm.getUserModel().hasMobileNumber());

            // Unlike purchaseDaypassOnline, premium users are always treated as having enough
            // points, whatever their wallet balance.
            if (userProfileModel.isPremium()) {
                userProfileModel.setHasEnoughPoints(true);
            }

        } else {
            userProfileModel.setLoggedIn(false);
        }

        SettingsModel settingsModel = BaseActivity.loadSettingsModel(getBaseActivity());
        // The selected network is fixed to "Other" here, rather than taken from the settings
        // loaded just above.
        userProfileModel.setSelectedNetwork("Other");


        NasModel nasModel =    ApplicationModel.getInstance().getNasModel();
        String nasInfo = "Nas Codes: " + nasModel.hasNasCountries();
        boolean forcePhoneConfig = BaseActivity.isPhoneConfig(getBaseActivity());

        // Phone configuration is passed through as forcePhoneConfig, so the presenter receives the
        // same flag the screen uses to hide its bottom section.
        presenter.login(nasModel,ptvUserModel,userProfileModel,null,forcePhoneConfig);
    }

    /**
     * The presenter-facing progress, info, step, dialog and UI hooks are left empty. Loading is
     * shown instead through presenter.setLoading and the two-argument showProgress used by
     * startVoipDownload.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showInfo() {

    }

    @Override
    public void showNextStep() {

    }

    /**
     * A presenter error sends the user to the login screen without a request code, so
     * onActivityResult is not involved.
     */
    @Override
    public void showError() {
        //show loginActivity
        startActivity(LoginActivity.class,null);
    }

    @Override
    public void openDialog() {

    }

    @Override
    public void onVoipPermissionsGranted() {
        presenter.setLoading(true);
    }

    /**
     * refresh opens the points purchase screen.
     */
    @Override
    public void refresh() {
        startActivity(BuyPointsFragmentActivity.class,null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateUi() {

    }

    /**
     * Code 4 (login) restarts the VoIP download and rebuilds the views. Code 19 only rebuilds them
     * on success. Code 24, the VoIP call activity, leads to no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==4) {
            if (resultCode == Activity.RESULT_OK) {
                startVoipDownload();
                setupViews(getView());
            }
        } else if (requestCode==19) {

            if (resultCode == Activity.RESULT_OK) {
                setupViews(getView());
            }

        } else if (requestCode==24) {

            String info = "from voip view - " + resultCode;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment passes itself as the LoginScreen that receives the presenter's callbacks.
        presenter = new CallFlowPresenter(this);
        presenter.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.mf_live_phone_chat,container,false);
        setupViews(view);
        return view;
    }

    /**
     * Computes the span in long so that end - start + 1 cannot overflow int. For 170 and 260 the
     * range is 91. nextDouble lies in [0, 1), so the fraction runs from 0 to 90 and the result
     * from 170 to 260, both ends included.
     */
    private int randomBetween (int start, int end, Random random) {
        long range = (long)end - (long)start + 1;
        long fraction = (long)(range * random.nextDouble());
        int randomNumber =  (int)(fraction + start);
        String m = "Generated : " + randomNumber;
        return randomNumber;
    }


    /**
     * Clearing the pending flag means a later successful download will not start a call on its
     * own.
     */
    @Override
    public void onFailure(String url, Exception e) {
        String info  = "handleDocumentParseError " + url;
        dismissProgressDialog();

        pendingVoipCall =false;
    }

    /**
     * Called when the document requested in startVoipDownload arrives. If a call was waiting on a
     * non-empty number, it is retried on the UI thread; otherwise the stored number in the shared
     * model is cleared.
     */
    @Override
    public void onMessage(String results) {
        String info  = "handleDocumentParsed " + results;
        dismissProgressDialog();

        voipServiceModel  = VoipServiceModel.getInstance();

        if (pendingVoipCall && phoneNumber!=null && phoneNumber.length()>0) {
            //start voip service
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startVoipCall(phoneNumber);
                }
            });
        } else {

            voipServiceModel.setPhoneNumber("");
        }
    }


    /**
     * Does nothing for a logged-out user. Otherwise it shows a progress dialog and fetches the
     * "voip" document with this fragment as listener, so onMessage or onFailure follows and
     * dismisses the dialog.
     */
    private void startVoipDownload() {
        if (BaseActivity.isLoggedIn()) {
            showProgress(getString(StringIds.downloading), true);

            DocumentController.getInstance().fetchDocument(getBaseActivity(),this,"voip",
                    new VoipServiceController("response"));
        }
    }


    /**
     * Only the dial number is used. The currency, rate, category and international flags are
     * ignored, and a model without a dial number leads to no call.
     */
    @Override
    public void showNumber(NasNumberModel model, String currency, String rate, String category,boolean hasInternationalCodes,boolean interPremium) {
        if (model!=null) {
            String info = "voipModel hasDialNumber? " + model.hasDialNumber();
        }
        if (model!=null && model.hasDialNumber()) {
            startVoipCall(model.getDial());
        }

    }

    /**
     * The audio check comes first and returns early, so neither the number nor the pending flag is
     * stored while permission is missing.
     */
    private void startVoipCall(String number) {

        //here call voip service

        if (PermissionUtil.INSTANCE.needsAudioPermission(getBaseActivity())) {
            requestAudioPermission2();
            return;
        }

        String info = "phone number " + number;

        this.phoneNumber = number;

        voipServiceModel = VoipServiceModel.getInstance();
        voipServiceModel.setPhoneNumber(number);
        // When the shared model is valid, the VoIP activity is launched with request code 24.
        // Otherwise the call is deferred: the pending flag plus the stored number let onMessage
        // call this method again after the download.
        if (voipServiceModel.isValid()) {
            //send to voip activity
            Intent intent = new Intent(getBaseActivity(),VoipPhoneActivity.class);
            startActivityForResult(intent,24);

            pendingVoipCall = false;
        } else {
            //start download
            pendingVoipCall = true;
            startVoipDownload();
        }
    }


    /**
     * Picks one request path. Both permissions missing uses the combined request, audio alone uses
     * requestAudioPermission2, and call alone uses the listener below. When neither is missing,
     * nothing happens.
     */
    private void requestCallPermissions() {

        final boolean needsAudioPermission = PermissionUtil.INSTANCE.needsAudioPermission(getBaseActivity());
        boolean needsCallPermission = PermissionUtil.INSTANCE.needsCallPhonePermission(getBaseActivity());

        if (needsAudioPermission && needsCallPermission){
            requestAudioAndCallPermissions();
        } else if (needsAudioPermission) {
            requestAudioPermission2();
        } else if (needsCallPermission) {
            //request call permission
            PermissionUtil.INSTANCE.requestCallPhonePermission(getBaseActivity(),new LifecycleListener() {
                // In onStart and onPause the loading state is turned off before the call
                // permission is requested. onStop turns it on, and onResume turns it off.
                @Override
                public void onStart() {
                    presenter.setLoading(false);
                    requestCallPermission();
                }

                @Override
                public void onStop() {
                    presenter.setLoading(true);
                }

                @Override
                public void onPause() {
                    presenter.setLoading(false);
                    requestCallPermission();
                }

                @Override
                public void onResume() {
                    //hide loading screen
                    presenter.setLoading(false);
                }
            });
        }

    }

    /**
     * onStart shows an explanation dialog (request code 41) whose positive button records a saved
     * flag under the RECORD_AUDIO permission name before requesting. onPause requests at once, and
     * onResume shows a dialog (code 40) that opens the app settings.
     */
    private void requestAudioPermission2() {
        PermissionUtil.INSTANCE.requestAudioPermission(getBaseActivity(),new LifecycleListener() {

            @Override
            public void onStart() {
                //we need to show the explained dialog
                ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(41);
                builder.setTitle(getString(StringIds.camera));
                builder.setMessage(getString(StringIds.record_audio_permission_explained));
                builder.setPositiveText(getString(StringIds.grant));
                builder.setNegativeText(getString(StringIds.close));
                new ConfirmDialog(builder,
                        new ConfirmDialog.ButtonListener() {
                            @Override
                            public void onPositiveClick2(int requestCode) {

                                AppPreferences.saveDefaultBoolean(getBaseActivity(),Manifest.permission.RECORD_AUDIO,true);
                                //request audio permission
                                requestAudioPermission();
                            }

                            @Override
                            public void onNegativeClick2(int requestCode) {

                            }
                        }
                ).show(getBaseActivity());
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {
                requestAudioPermission();
            }

            @Override
            public void onResume() {
                ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(40);
                builder.setTitle(getString(StringIds.camera));
                builder.setMessage(getString(StringIds.record_audio_permission_go_to_settings));
                builder.setPositiveText(getString(StringIds.settings));
                builder.setNegativeText(getString(StringIds.close));
                new ConfirmDialog(builder,
                        new ConfirmDialog.ButtonListener() {
                            @Override
                            public void onPositiveClick2(int requestCode) {
                                //take us to setting
                                openAppSettings(getBaseActivity().getPackageName());
                            }

                            @Override
                            public void onNegativeClick2(int requestCode) {

                            }
                        }
                ).show(getBaseActivity());

            }
        });

    }

    /**
     * Offers two ways to buy a day pass, a call and an SMS, each hidden when the network lacks its
     * number entry.
     */
    private void showDaypassDialog() {

        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.setContentView(LayoutIds.mf_call_to_buy_dialog);
        dialog.setTitle(StringIds.mf_buy_a_daypass);

        final NasModel nasModel = ApplicationModel.getInstance().getNasModel();

        SettingsModel settingsModel = BaseActivity.loadSettingsModel(getBaseActivity());
        final NasNetworkModel networkModel = ApplicationModel.getInstance().getNasModel().getNasNetworkModel(settingsModel.getNetworkCode());
        final String buyingNumber = getResources().getString(StringIds.nas_daypass_buy2call);

        Button callBtn = (Button) dialog.findViewById(IdIds.call_button);
        // The "or" separator is hidden whenever either option is missing, so it never stands
        // beside a single button.
        if (networkModel.getNumberByName(buyingNumber) != null) {
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dialNumber = networkModel.getNumberByName(getResources().getString(StringIds.nas_daypass_buy2call)).getDial();

                    callNumber(dialNumber,"daypass_buy2call");
                    dialog.dismiss();
                }
            });
        } else {
            callBtn.setVisibility(View.GONE);
            View v = dialog.findViewById(IdIds.or_text);
            v.setVisibility(View.GONE);
        }

        final String buydaypassTxt = getResources().getString(StringIds.nas_daypass_sms);
        Button buyButton = (Button) dialog.findViewById(IdIds.text_button);
        if (networkModel.getNumberByName(buydaypassTxt) != null) {
            final NasNumberModel buyModel = networkModel.getNumberByName(buydaypassTxt);

            // The button's text template has its WORD, NUMBER and RATE placeholders filled with
            // the entry's keyword, shortcode and cost. A template such as "Text WORD to NUMBER"
            // becomes "Text DAY to 12345" for keyword DAY and shortcode 12345.
            buyButton.setText(buyButton.getText().toString().replace("WORD",buyModel.getKeyword()).replace("NUMBER",buyModel.getShortcode()).replace("RATE",buyModel.getCostCurrency()));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The variable named shortcode holds the keyword, which becomes the SMS body,
                    // while smsNumber holds the shortcode used as destination. No sent or delivery
                    // intents are passed, so the toast follows the send call regardless of its
                    // outcome.
                    String shortcode = networkModel.getNumberByName(buydaypassTxt).getKeyword();
                    String smsNumber = networkModel.getNumberByName(buydaypassTxt).getShortcode();

                    SmsManager sm = SmsManager.getDefault();
                    sm.sendTextMessage(smsNumber, null, shortcode, null, null);

                    String sentMessage = getResources().getString(StringIds.message_sent);
                    Toast.makeText(getBaseActivity(),sentMessage, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
        } else {
            buyButton.setVisibility(View.GONE);
            View v = dialog.findViewById(IdIds.or_text);
            v.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * The second argument is not used. The presenter adds the "tel:" scheme when it dials.
     */
    private void callNumber(String dialNumber, String daypassBuy2call) {
        String callinfo = "call() " + dialNumber;

        // Both callers pass the number's dial string.
        if (dialNumber !=null) {
            presenter.showMessage(dialNumber, BaseActivity.isPhoneConfig(getBaseActivity()));
        } else {
            Toast.makeText(getBaseActivity(), "Chat number not available for your operator", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The count is drawn at random between 170 and 260 each time it runs, not read from any data.
     * Only the text after it varies, UK or non-UK.
     */
    private void updateConnectedCount() {
        Random random1 = new Random();
        int count = randomBetween(170,260,random1);

        if (BaseActivity.isUkCountry(getBaseActivity())) {
            subtitleText.setText(count + " " +  getString(StringIds.mf_live_chat_connected_guys));
        } else {
            subtitleText.setText(count + " " +  getString(StringIds.mf_live_chat_connected_guys_non_uk));
        }
    }
}
