/*
 * Activity that lists psychic operators for UK users, fetched sixteen at a time from a dispatch
 * endpoint, with thumbnails that load in the background and per-row call buttons. onCreate calls
 * requestOperatorPage for UK users, which sends the request for the current page. When onMessage
 * fires, refreshOnResume decides whether a "more" row is needed and loadOperators copies the
 * operator list and thumbnail URLs from OperatorsModel, starts the image downloads and redraws the
 * list. Each finished image arrives in onFileCached, which stores it in thumbnailCache under its
 * list position so getView can draw it. Phone-number flows (call now, account/PIN redeem, login
 * first) are chosen by startCall and the dialog methods, and they look numbers up by name in
 * nasNetworkModel.
 */
package com.sellalin.playboytvchat.psychics;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.util.CountryDetector;

import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.OperatorListSection;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.OperatorsModel;
import com.sellalin.playboytvchat.model.PsychicOperatorModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.ui.PopupDialog;
import com.sellalin.playboytvchat.ui.PopupMessageDialog;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.video_chat.BaseVideoCall;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Also listens to ImageLoader, so the thumbnail callbacks below run against the operator and URL
 * lists held in the fields.
 */
public class PsychicsOnlineView extends BaseVideoCall implements ImageLoadListener {
    private ListView listView = null;
    private SettingsModel settingsModel = null;

    private OperatorListAdapter adapter;
    private OperatorsModel operatorsModel = null;
    private List<PsychicOperatorModel> operators = null;
    private List<String> operatorPictureUrls = null;
    /**
     * Maps a position in operatorPictureUrls to its decoded bitmap, and getView reads the same key
     * back as the row position, so the URL list and the operator list are taken to line up index
     * for index; onDestroy recycles every entry.
     */
    private HashMap<Integer, Bitmap> thumbnailCache = null;
    /**
     * Shown for any row whose thumbnail is not in the cache yet; it is never put into
     * thumbnailCache, so onDestroy does not recycle it.
     */
    private Bitmap defaultPicture = null;
    /**
     * Stays null unless the NAS model reports countries in onCreate, and every dialog and
     * callNasNumber dereference it.
     */
    private NasNetworkModel nasNetworkModel = null;
    private View.OnClickListener buyPointsListener = new View.OnClickListener() {
        public void onClick(View v) {

        }
    };
    private View.OnClickListener tellMeMoreListener = new View.OnClickListener() {
        public void onClick(View v) {

        }
    };

    /**
     * Zero-based page index; requestOperatorPage turns it into offset page*16, and the "more"
     * button increments it.
     */
    private int page = 0;
    /**
     * Read by the adapter's getCount to add one trailing "more" row.
     */
    private boolean hasMoreOperators = false;

    /**
     * Must run before loadOperators so getCount sees the new flag when the list is redrawn.
     * Example: page 1, 16 returned, 40 total gives 16+16=32<40, so more exist; page 2 with 8
     * returned gives 32+8=40, not below 40, so the row goes away. The 16 must match the limit used
     * in requestOperatorPage.
     */
    private void refreshOnResume() {
        hasMoreOperators = false;

        if((page * 16) + operatorsModel.getReturnedOperators() < operatorsModel.getTotalOperators()) {
            hasMoreOperators = true;
        }
    }

    private ListView getListView() {
        return listView;
    }

    private View.OnClickListener callNowListener = new View.OnClickListener() {
        public void onClick(View v) {
            callNasNumber("NAS_PSYCHIC_MAIN");
        }

    };

    private View.OnClickListener redeemAccPinListener = new View.OnClickListener() {
        public void onClick(View v) {
            callNasNumber("NAS_PSYCHIC_MAIN_REDEEM_ACCPIN");
        }
    };

    private View.OnClickListener loginListener = new View.OnClickListener() {
        public void onClick(View v) {
            openActivity(LoginActivity.class, null);
        }
    };

    /**
     * Used when nobody is logged in: the call-now dialog layout is reused, with its tell-me-more
     * button hidden and its buy-points button relabelled to open login.
     */
    private void showLoginToCallDialog() {
        Dialog dialog = new PopupDialog(this, LayoutIds.popup_call_now_dialog);

        Button callNowButton = (Button)dialog.findViewById(IdIds.call_now_button);
        TextView buyPointsText = (TextView)dialog.findViewById(IdIds.buy_points_text);
        TextView callNowText =(TextView)dialog.findViewById(IdIds.call_now_text);
        Button ltmButton = (Button)dialog.findViewById(IdIds.tell_me_more_button);

        ltmButton.setVisibility(Button.GONE);

        buyPointsText.setText(StringIds.login_to_call_for_less);
        Button buyPointsButton = (Button)dialog.findViewById(IdIds.buy_points_button);
        buyPointsButton.setText(StringIds.login);
        buyPointsButton.setOnClickListener(loginListener);

        NasNumberModel numberModel = nasNetworkModel.getNumberByName("NAS_PSYCHIC_MAIN");
        // The call-now half, its label, button and divider, is only kept when the device can place
        // calls and the main number has a non-empty dial string; otherwise all three are hidden,
        // leaving just the login prompt.
        if (BaseActivity.hasTelephony(this) && numberModel != null && numberModel.getDial().length() > 0) {
            callNowText.setText(getString(StringIds.call_now_for) + " " + numberModel.getCostCurrencyRate());
            callNowButton.setOnClickListener(callNowListener);
        }
        else {
            callNowText.setVisibility(TextView.GONE);
            callNowButton.setVisibility(Button.GONE);
            dialog.findViewById(IdIds.divider).setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Shows the redeem number together with the user's account number and PIN; if the redeem
     * number is missing or has an empty dial string, only a toast is shown and no dialog opens.
     */
    private void showCallAccPinDialog() {

        UserModel userModel = ApplicationModel.getInstance().getLoginModel().getUserModel();
        NasNumberModel numberModel = nasNetworkModel.getNumberByName("NAS_PSYCHIC_MAIN_REDEEM_ACCPIN");
        if (numberModel == null || numberModel.getDial() == null || numberModel.getDial().length() == 0) {
            Toast.makeText(this, StringIds.service_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        Dialog dialog = new PopupDialog(this, LayoutIds.popup_call_acc_pin_dialog);
        TextView callNowText =(TextView)dialog.findViewById(IdIds.call_now_text);
        Button callNowButton = (Button)dialog.findViewById(IdIds.call_now_button);

        // Without telephony the button is made INVISIBLE, so it keeps its space in the layout, and
        // the number is printed for dialling from another phone instead.
        if (BaseActivity.hasTelephony(this)) {
            callNowText.setText(getString(StringIds.call_now_for) + " " + numberModel.getCostCurrencyRate());
            callNowButton.setOnClickListener(redeemAccPinListener);
        }
        else {
            callNowButton.setVisibility(Button.INVISIBLE);
            callNowText.setText(StringIds.to_connect_now_dial);
            TextView callNowNoText = (TextView)dialog.findViewById(IdIds.call_now_number_text);
            callNowNoText.setVisibility(TextView.VISIBLE);
            callNowNoText.setText(numberModel.getDial());
            TextView fromAnyNoText = (TextView)dialog.findViewById(IdIds.from_any_no_text);
            fromAnyNoText.setVisibility(TextView.VISIBLE);
            fromAnyNoText.setText(getText(StringIds.from_any_phone) + " " +
                    numberModel.getCostCurrencyRate() + "?");
        }

        TextView accountNoText =(TextView)dialog.findViewById(IdIds.account_no_text);
        TextView pinText =(TextView)dialog.findViewById(IdIds.pin_text);

        // The label always appears; the value is appended only when the user model has one.
        if (userModel.getAccountId() != null) {
            accountNoText.setText(getText(StringIds.account_no)+" "+userModel.getAccountId());
        }
        else {
            accountNoText.setText(getText(StringIds.account_no));
        }

        if (userModel.getAccountPin() != null) {
            pinText.setText(getText(StringIds.pin)+" "+userModel.getAccountPin());
        }
        else {
            pinText.setText(getText(StringIds.pin));
        }

        Button getFlirtNoButton = (Button)dialog.findViewById(IdIds.get_flirt_no_button);
        getFlirtNoButton.setOnClickListener(getFlirtNoListener);

        dialog.show();
    }

    /**
     * Offered to logged-in users with no wallet balance: call the main number at its rate, or use
     * the buy-points and tell-me-more buttons.
     */
    private void showOrCallNowDialog() {
        NasNumberModel numberModel = nasNetworkModel.getNumberByName("NAS_PSYCHIC_MAIN");
        if (numberModel == null || numberModel.getDial() == null || numberModel.getDial().length() == 0) {
            Toast.makeText(this, StringIds.service_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        Dialog dialog = new PopupDialog(this, LayoutIds.popup_call_now_dialog);

        TextView callNowText =(TextView)dialog.findViewById(IdIds.call_now_text);
        Button callNowButton = (Button)dialog.findViewById(IdIds.call_now_button);

        if (BaseActivity.hasTelephony(this)) {
            callNowText.setText(getString(StringIds.or_call_now) + " " + numberModel.getCostCurrencyRate() + "?");
            callNowButton.setOnClickListener(callNowListener);
        }
        else {
            callNowButton.setVisibility(Button.INVISIBLE);
            callNowText.setText(StringIds.or_to_connect_now_dial);
            TextView callNowNoText = (TextView)dialog.findViewById(IdIds.call_now_number_text);
            callNowNoText.setVisibility(TextView.VISIBLE);
            callNowNoText.setText(numberModel.getDial());
            TextView fromAnyNoText = (TextView)dialog.findViewById(IdIds.from_any_no_text);
            fromAnyNoText.setVisibility(TextView.VISIBLE);
            fromAnyNoText.setText(getText(StringIds.from_any_phone) + " " +
                    numberModel.getCostCurrencyRate() + "?");
        }
        Button buyPointsButton = (Button)dialog.findViewById(IdIds.buy_points_button);
        buyPointsButton.setOnClickListener(buyPointsListener);
        Button ltmButton = (Button)dialog.findViewById(IdIds.tell_me_more_button);
        ltmButton.setOnClickListener(tellMeMoreListener);
        dialog.show();
    }

    private View.OnClickListener getFlirtNoListener = new View.OnClickListener() {
        public void onClick(View v) {

        }
    };

    /**
     * Chooses a flow. Not logged in leads to the login dialog. A null or zero balance leads to the
     * call-now-or-buy dialog. A positive balance with a verified mobile on a device with telephony
     * dials the redeem number directly. Any other positive-balance case falls back to the
     * account/PIN dialog.
     */
    private void startCall() {
        sessionState.trackEvent("Make_Calls", "call_psychic_operator",
                "from_psychics_list");

        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
            UserModel userModel = ApplicationModel.getInstance().getLoginModel().getUserModel();

            if (userModel.getWalletBalance() != null &&
                    userModel.getWalletBalance() > 0) {
                if (userModel.getMobileVerified() != null &&
                        userModel.getMobileVerified() > 0) {
                    if (BaseActivity.hasTelephony(this))
                        callNasNumber("NAS_PSYCHIC_MAIN_REDEEM");
                    else
                        showCallAccPinDialog();

                } else {
                    showCallAccPinDialog();
                }
            }
            else {
                showOrCallNowDialog();
            }
        }
        else {
            showLoginToCallDialog();
        }
    }

    private View.OnClickListener callNowListener1 = new View.OnClickListener() {
        public void onClick(View v) {
            startCall();
        }
    };

    private View.OnClickListener soldOutListener = new View.OnClickListener() {
        public void onClick(View v) {
            Toast.makeText(PsychicsOnlineView.this, StringIds.sorry_not_available, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The key string passed to create is handed to PopupMessageDialog along with the title and
     * message set here.
     */
    private void showLovescopeWelcome() {
        PopupMessageDialog dialog = PopupMessageDialog.create(this, "LOVESCOPE_POPUP_PREF1");
        dialog.setTitleText(StringIds.welcome_to_lovescope);
        dialog.setMessage(StringIds.lovescope_here_you_can);
        dialog.show();
    }

    /**
     * The operator list is only requested for UK users; elsewhere operators stays null, so
     * getCount returns 0 and the list is empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestNoTitleWindow();
        setContentView(LayoutIds.online_view);
        AppUtils.applyTypeface(this, (TextView)findViewById(IdIds.header_title), Typeface.BOLD);
        settingsModel = BaseActivity.loadSettingsModel(this);
        listView = (ListView)findViewById(IdIds.listview);

        adapter = new OperatorListAdapter();
        listView.setAdapter(adapter);

        // The row click passes the adapter position straight to openProfile, which reads that
        // index from operators.
        getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> a, View v, int i, long id)
            {
                openProfile(i);
            }
        });

        // Decoded once here and reused by getThumbnail for every row still waiting for its image.
        defaultPicture = BitmapFactory.decodeResource(getResources(), DrawableIds.default_pic);

        NasModel nasModel = ApplicationModel.getInstance().getNasModel();
        if (nasModel.hasNasCountries()) {
            nasNetworkModel = nasModel.getNasNetworkModel(settingsModel.getNetworkCode());
        }
        operatorsModel = ApplicationModel.getInstance().getOperatorsModel();
        thumbnailCache = new HashMap<Integer, Bitmap>();

        ImageView bannerImage = (ImageView)findViewById(IdIds.online_view_banner_image);
        bannerImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0) {
                openUrl("market://details?id=com.sellalin.psychicslive.view");
            }
        });

        setActionButtons(-1,-1,-1);
        setHeaderTitle(getString(StringIds.psychics_reading));

        if(BaseActivity.isUkCountry(this)) {
            requestOperatorPage();
            showLovescopeWelcome();
            sessionState.trackScreen("love_reading");
        }
    }

    /**
     * Detaches this activity from ImageLoader for its URLs so no callbacks arrive after
     * destruction, then recycles each cached thumbnail bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(operatorPictureUrls != null) {
            ImageLoader.getInstance().setListener(operatorPictureUrls, null);
        }
        if (thumbnailCache != null) {
            for (Integer index : thumbnailCache.keySet()) {
                Bitmap bitmap = thumbnailCache.get(index);
                if (bitmap != null)
                    bitmap.recycle();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Ends the progress shown by requestOperatorPage, updates the "more" flag and then rebuilds
     * the list from the model.
     */
    @Override
    public void onMessage(String tag) {
        dismissProgress();
        refreshOnResume();
        loadOperators();
    }

    /**
     * The error is only shown if the activity is not already finishing.
     */
    @Override
    public void onFailure(String tag, Exception exception) {
        dismissProgress();

        if (!isFinishing()) {
            BaseActivity.showException(this, exception);
        }
    }

    /**
     * Example: page 2 requests offset=32&limit=16. Only page 0 resets the model, so later pages
     * are requested without clearing what it already holds.
     */
    private void requestOperatorPage() {
        showProgress((CharSequence) getString(StringIds.downloading), true);
        String url = "dispatch/lovescope?offset=" + page * 16 + "&limit=16";
        if (page == 0) operatorsModel.reset();
        ConfigController.getInstance().requestWithContext(this, this, url, new OperatorListSection());
    }

    /**
     * Looks the named number up in the current network; a missing entry or empty dial string shows
     * a short toast instead of calling, and isPhoneConfig is passed on to callOrShowNumber.
     */
    private void callNasNumber(String id) {
        NasNumberModel callNumberModel = nasNetworkModel.getNumberByName(id);
        if (callNumberModel == null || callNumberModel.getDial() == null || callNumberModel.getDial().length() == 0) {
            Toast.makeText(this, StringIds.call_operator_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        callOrShowNumber(callNumberModel.getDial(), BaseActivity.isPhoneConfig(this));
    }

    /**
     * finish() removes this list from the back stack once the buy-points screen opens.
     */
    @Override
    public void onTopUpPointsClicked() {
        openActivity(BuyPointsActivity.class, null);
        finish();
    }

    @Override
    public void onJoinLoginClicked() {
        // Opens login with request code 4.
        openActivityForResult(LoginActivity.class, 4, null);
    }

    /**
     * Serialises the chosen operator with its write method and hands the bytes to
     * PsychicProfileView under OPERATOR_MODEL_KEY; if writing throws, the profile is not opened
     * and nothing is shown.
     */
    private void openProfile(Integer index) {
        String msg = "Clicked on " + operators.get(index).getProfileName();
        Bundle bundle = new Bundle();
        PsychicOperatorModel operatorModel = (PsychicOperatorModel)operators.get(index);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            operatorModel.write(bao);
        } catch (Exception e) {
            return;
        }

        bundle.putByteArray("OPERATOR_MODEL_KEY", bao.toByteArray());

        Intent intent = new Intent(this, PsychicProfileView.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Replaces both lists with the model's current ones; downloads start only when there is at
     * least one thumbnail URL, and the adapter is refreshed either way so new rows show the
     * default picture at first.
     */
    private void loadOperators() {
        operators = operatorsModel.getOperators();
        operatorPictureUrls = operatorsModel.getOperatorPictureThumbnailUrls();

        if (operatorPictureUrls.size() > 0)
            ImageLoader.getInstance().loadFiles(operatorPictureUrls, this, false);
        refreshAdapter();
    }

    @Override
    public void onFileProgress(String url, int bytes) {

    }

    /**
     * indexOf finds the first matching position, so if the same URL appears twice only the first
     * row gets a cached entry and the later one keeps the default picture. A position already in
     * the cache is skipped, as is a URL the loader cannot turn into a bitmap.
     */
    @Override
    public void onFileCached(String url) {
        String msg = "onHandleFileObjectCached " + url;

        int position = operatorPictureUrls.indexOf(url);
        if (position > -1 && thumbnailCache.containsKey(position) == false) {
            Bitmap bitmap = ImageLoader.getInstance().getBitmap(operatorPictureUrls.get(position));
            if (bitmap == null) return;
            // Rows off screen are not redrawn now; getView picks up this bitmap from the cache
            // when they are next bound.
            thumbnailCache.put(position, bitmap);

            // only refresh when the loaded picture is on screen
            if (position >= getListView().getFirstVisiblePosition() &&
                    position <= getListView().getLastVisiblePosition()) {
                refreshAdapter();
            }
        }
    }

    @Override
    public void onFileCacheError(String url, Exception exception) {

    }

    /**
     * notifyDataSetChanged must run on the UI thread, so this posts it there and can be called
     * from the loader and network callbacks.
     */
    private void refreshAdapter() {
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private Bitmap getThumbnail(Integer index) {
        if(thumbnailCache.containsKey(index)) {
            return thumbnailCache.get(index);
        }
        else {
            return defaultPicture;
        }
    }

    /**
     * Builds the call-flow inputs from the operator row and the logged-in user. An account id or
     * PIN that is null or not a whole number (for example "12ab") makes parseInt throw and leaves
     * 0. Telephony counts only when the app is in phone configuration and the country detector
     * also reports it.
     */
    public void callOperator(PsychicOperatorModel mModel) {
        NasUserModel operator = new NasUserModel(mModel.getProfileName(),
                "" + mModel.getmOperatorLiveCode(),
                mModel.getOperatorThumbnailPath(), false, true);
        LoginModel model = ApplicationModel.getInstance().getLoginModel();
        UserModel userModel = model.getUserModel();

        NasUserProfileModel userProfileModel = new NasUserProfileModel();
        userProfileModel.setLoggedIn(model.isLoggedIn());

        // For a logged-out user the profile carries only the logged-in flag; account, PIN, mobile
        // and points stay unset.
        if (userModel != null && userProfileModel.isLoggedIn()) {
            int accountId = 0;
            try {
                accountId = Integer.parseInt(userModel.getAccountId());
            } catch (Exception e) {

            }
            int pin = 0;
            try {
                pin = Integer.parseInt(userModel.getAccountPin());
            } catch (Exception e) {

            }

            userProfileModel.setAccountId(accountId);
            userProfileModel.setAccountPin(pin);
            userProfileModel.setMobileNumber(userModel.getMobile());
            userProfileModel.setHasEnoughPoints(userModel.hasWalletPoints());
        }

        boolean hasTelephony = BaseActivity.isPhoneConfig(this) && CountryDetector.hasTelephony(this);

        buildCallFlowDialog(ApplicationModel.getInstance().getNasModel(), operator, userProfileModel, null, hasTelephony, false);
    }



    /**
     * getCount and getView read the activity's operators field directly, so the null list handed
     * to the superclass at construction is not what the rows show.
     */
    class OperatorListAdapter extends ArrayAdapter<PsychicOperatorModel> {
        public OperatorListAdapter() {
            super(PsychicsOnlineView.this, LayoutIds.online_row, operators);
        }

        /**
         * Returns 0 while no page has arrived yet. Example: 16 operators with more pending gives
         * 17 rows, and position 16 is the "more" row.
         */
        public int getCount() {
            // one extra row for the "more" button when further pages exist
            if(operators != null) {
                return operators.size() + (hasMoreOperators ? 1 : 0);
            }
            else {
                return 0;
            }
        }

        /**
         * Rows are recycled, so each branch sets the visibility of both sub-rows and rebinds its
         * click listeners every time instead of relying on the row's previous state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout row;

            if(convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = (RelativeLayout)inflater.inflate(LayoutIds.online_row, null);
            }
            else {
                row = (RelativeLayout)convertView;
            }

            if (position < operators.size()) {
                row.findViewById(IdIds.online_operator_row).setVisibility(View.VISIBLE);
                row.findViewById(IdIds.online_button_row).setVisibility(View.GONE);

                final PsychicOperatorModel mOperator = operators.get(position);
                if (mOperator != null) {
                    RelativeLayout button = (RelativeLayout) row.findViewById(IdIds.online_row_call_button);
                    // A positive phone online status gives a green button that starts the call
                    // flow; a null or zero status gives a grey button that only shows the
                    // not-available toast.
                    if(mOperator.getOnlineStatusPsychicPhone() != null && mOperator.getOnlineStatusPsychicPhone() > 0) {
                        button.setBackgroundResource(DrawableIds.btn_green_selector);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                callOperator(mOperator);
                                sessionState.trackEvent("Make_Calls", "call_psychic_operator",
                                        "from_psychics_list");
                            }
                        });
                    } else {
                        button.setBackgroundResource(DrawableIds.btn_light_grey_selector);
                        button.setOnClickListener(soldOutListener);
                    }
                    ImageView image = (ImageView) row.findViewById(IdIds.online_row_image);
                    // Uses the list position as the cache key, matching the key set in
                    // onFileCached.
                    image.setImageBitmap(getThumbnail(position));

                    TextView titleText = (TextView) row.findViewById(IdIds.online_row_info_title);
                    titleText.setText(mOperator.getProfileName());

                    TextView descriptionText = (TextView) row.findViewById(IdIds.online_row_info_description);
                    descriptionText.setText(mOperator.getAboutOperator());
                }
            }
            else {
                row.findViewById(IdIds.online_operator_row).setVisibility(View.GONE);
                row.findViewById(IdIds.online_button_row).setVisibility(View.VISIBLE);

                Button morebutton = (Button)row.findViewById(IdIds.more_button);
                // The page is incremented before the request so the new offset points past the
                // rows already loaded.
                morebutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        page++;
                        requestOperatorPage();

                        sessionState.trackEvent("Browse_Profiles", "load_more", "psychics");
                    }
                });
            }

            return row;
        }
    }
}
