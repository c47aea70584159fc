/*
 * Shared behaviour for the app's activities. Static helpers store models as files in private
 * storage, read login state from the ApplicationModel singleton, pick video file urls and
 * subscribe the push token. Instance methods open screens, calls, dialogs, progress and header
 * actions. onCreate must run before the tracker aliases and openTokManager are usable, because
 * injection fills sessionState there. Dialog buttons, permission results, header taps, gestures
 * and request outcomes each end in an empty hook method that a subclass overrides to react.
 * buildCallFlowDialog registers this activity as the call flow's listener, which makes the
 * NasNumberListener methods the receivers of its choices.
 */
package com.sellalin.playboytvchat.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.nas.listener.NasCallback;
import app.nas.listener.NasNumberListener;
import app.nas.parse.CallFlowTracker;
import app.util.CountryDetector;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.nas.model.NasSession;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.SettingsActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.VoipServiceController;
import com.sellalin.playboytvchat.error.ErrorDialog;
import com.sellalin.playboytvchat.livechat.LivePhoneChatActivity;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.model.AddressLocationModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.RateVideoChatModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserCachePhotoModel;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VodStreamModel;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.model.VotesValueModel;
import com.sellalin.playboytvchat.model.WalletModel;
import com.sellalin.playboytvchat.opentok.OpenTokPresenter;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.push_notification.PushPreferences;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.splash.InitialiseModel;
import com.sellalin.playboytvchat.user_managment.chat.ChatVoicemailActivity;
import com.sellalin.playboytvchat.user_managment.profile.AccountNoView;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.PushRegistrationStore;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.R;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedAnimResources;
import com.sellalin.xpandedlibrary.XpandedChatApplication;

import app.lib.core.http.BaseRequest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the app's screens: stored models, session state, device checks, dialogs, progress,
 * header, permissions, navigation, video, push registration and the NAS call flow.
 */
public class BaseActivity extends AppCompatActivity implements CallbackListener, NasNumberListener, AbsListView.OnScrollListener {

    /**
     * Set by LauncherActivity. While false, screens started directly go back to the launcher.
     */
    public static boolean initialised = false;

    /**
     * Tabs of the voicemail screen, as string resource ids.
     */
    public static final int[] VOICEMAIL_TABS = new int[]{StringIds.messages, StringIds.voicemail};

    // Permission request codes
    private static final int PERMISSION_CAMERA = 501;
    private static final int PERMISSION_AUDIO = 502;
    private static final int PERMISSION_STORAGE = 503;
    private static final int PERMISSION_LOCATION = 504;
    private static final int PERMISSION_CALL_PHONE = 505;
    private static final int PERMISSION_AUDIO_CALL = 506;
    private static final int PERMISSION_CAMERA_AUDIO = 507;
    private static final int PERMISSION_CAMERA_STORAGE = 508;
    private static final int PERMISSION_AUDIO_STORAGE = 509;
    /**
     * Codes 501 to 510 are all distinct, and the switch in onRequestPermissionsResult depends on
     * that: a shared code would send a result to the wrong handler.
     */
    private static final int PERMISSION_MEDIA = 510;

    // The same tracker under the names the screens use. sessionState is injected; the others are
    // set from it in onCreate.
    public AnalyticsLogger sessionState;
    /**
     * These hold the same object as sessionState once onCreate has run. They are null before that,
     * so subclasses must not read them earlier.
     */
    public AnalyticsLogger tracker;
    public AnalyticsLogger screenTracker;
    public AnalyticsLogger ScreenTracker;
    public AnalyticsLogger analytics;

    /**
     * Holds the process-wide instance, set in onCreate. setOpenTokEnabled goes through this field,
     * so calling it before onCreate fails on a null reference.
     */
    public OpenTokPresenter openTokManager;

    /**
     * Subnav tabs of the account and live chat screens, as string resource ids.
     */
    protected int[] accountTabs = new int[]{StringIds.profile, StringIds.settings, StringIds.account_no};
    /**
     * addSubnavTabs counts its selected argument from 1 over arrays like this one: in chatTabs, 1
     * is host chat and 2 is member chat.
     */
    protected int[] chatTabs = new int[]{StringIds.host_chat, StringIds.member_chat};

    /**
     * The single progress dialog of this activity, or null when none is showing. showProgress
     * reuses it and dismissProgress clears it.
     */
    private ProgressDialog progressDialog;
    private GestureDetector gestureDetector;
    /**
     * Set through setCallback and read only by the response handlers in updateNumber. It is null
     * until setCallback runs, and those handlers check for that.
     */
    private NasCallback voipCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((XpandedChatApplication) getApplication()).getComponent().injectBaseActivity(this);
        // The injection on the line above fills sessionState, and this chain copies it into the
        // four alias fields. The injection therefore has to come first, or every alias stays null.
        tracker = screenTracker = ScreenTracker = analytics = sessionState;
        openTokManager = OpenTokPresenter.getInstance();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // gestureDetector is null until initGestureDetector runs. The detector sees every event
        // before the views do, but its result is ignored, so it never consumes a touch.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    // ////////////////////
    // stored models //
    // ////////////////////

    private static DocumentObject loadModel(Context context, String fileName) {
        // Any failure, from a missing file on first run to unreadable data, yields null. The load
        // methods below either replace that null with a default model or pass it on.
        try {
            FileInputStream input = context.openFileInput(fileName);
            try {
                return DocumentObject.read(input);
            } finally {
                // Closing in finally keeps the file from staying open when the read throws.
                input.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static void saveModel(Context context, String fileName, DocumentObject model) {
        try {
            // MODE_PRIVATE replaces the whole file. Errors are only printed, so a caller never
            // learns that a save failed.
            FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                model.write(output);
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no login was stored.
     */
    public static LoginModel loadLoginModel(Context context) {
        // The cast runs outside loadModel's try block, so a file holding another model type throws
        // here instead of returning null.
        return (LoginModel) loadModel(context, "login.dat");
    }

    public static void saveLoginModel(LoginModel model, Context context) {
        saveModel(context, "login.dat", model);
    }

    /**
     * Never null: a new SettingsModel when none was stored.
     */
    public static SettingsModel loadSettingsModel(Context context) {
        SettingsModel model = (SettingsModel) loadModel(context, "settings.dat");
        // Each call reads the file again. The fallback model is not written back, so the file
        // stays missing until saveSettingsModel runs.
        return model != null ? model : new SettingsModel();
    }

    public static SettingsModel getSavedSettingsModel(Context context) {
        // getSavedSettingsModel and getSettings are aliases of loadSettingsModel; each call reads
        // the file afresh.
        return loadSettingsModel(context);
    }

    public static SettingsModel getSettings(Context context) {
        return loadSettingsModel(context);
    }

    public static void saveSettingsModel(Context context, SettingsModel model) {
        saveModel(context, "settings.dat", model);
    }

    public static void saveSettings(Context context, SettingsModel model) {
        saveSettingsModel(context, model);
    }

    public static UserFilterModel loadUserFilterModel(Context context) {
        UserFilterModel model = (UserFilterModel) loadModel(context, "user_filter.dat");
        return model != null ? model : new UserFilterModel();
    }

    public static void saveUserFilterModel(Context context, UserFilterModel model) {
        saveModel(context, "user_filter.dat", model);
    }

    public static AddressLocationModel loadAddressLocationModel(Context context) {
        AddressLocationModel model = (AddressLocationModel) loadModel(context, "address_location.dat");
        return model != null ? model : new AddressLocationModel();
    }

    public static void saveAddressLocationModel(Context context, AddressLocationModel model) {
        saveModel(context, "address_location.dat", model);
    }

    /**
     * Returns null when the start-up config was never stored.
     */
    public static InitialiseModel loadInitialiseModel(Context context) {
        return (InitialiseModel) loadModel(context, "initialise.dat");
    }

    public static InitialiseModel getSavedInitialiseModel(Context context) {
        InitialiseModel model = loadInitialiseModel(context);
        // Unlike loadInitialiseModel, this never returns null: an empty InitialiseModel stands in
        // when nothing was stored.
        return model != null ? model : new InitialiseModel();
    }

    public static void saveInitialiseModel(Context context, InitialiseModel model) {
        saveModel(context, "initialise.dat", model);
    }

    public static RateVideoChatModel loadRateVideoChatModel(Context context) {
        RateVideoChatModel model = (RateVideoChatModel) loadModel(context, "rate_video_chat.dat");
        return model != null ? model : new RateVideoChatModel();
    }

    public static void saveRateVideoChatModel(Context context, RateVideoChatModel model) {
        saveModel(context, "rate_video_chat.dat", model);
    }

    public static UserCachePhotoModel loadUserCachePhotoModel(Context context) {
        UserCachePhotoModel model = (UserCachePhotoModel) loadModel(context, "user_cache_photo.dat");
        return model != null ? model : new UserCachePhotoModel();
    }

    public static WalletModel loadWalletModel(Context context) {
        // Returns null when no wallet file exists, and the votes and NAS loaders below behave the
        // same way, so callers must check.
        return (WalletModel) loadModel(context, "wallet.dat");
    }

    public static void saveWalletModel(Context context, WalletModel model) {
        saveModel(context, "wallet.dat", model);
    }

    public static VotesValueModel loadVotesValueModel(Context context) {
        return (VotesValueModel) loadModel(context, "votes_value.dat");
    }

    public static void saveVotesValueModel(Context context, VotesValueModel model) {
        saveModel(context, "votes_value.dat", model);
    }

    public static NasModel loadNasModel(Context context) {
        return (NasModel) loadModel(context, "nas.dat");
    }

    public static void saveNasModel(Context context, NasModel model) {
        saveModel(context, "nas.dat", model);
    }

    // ////////////////////
    // session state //
    // ////////////////////

    public static boolean isLoggedIn() {
        // Reads the in-memory login held by the ApplicationModel singleton, not the stored file.
        // Returns false when no login model has been set.
        LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
        return loginModel != null && loginModel.isLoggedIn();
    }

    public static boolean isLoggedIn2() {
        // isLoggedIn2 and isUserLoggedIn give the same answer as isLoggedIn.
        return isLoggedIn();
    }

    public static boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    public static boolean isPremiumUser() {
        // The checks short-circuit: a logged-out user or a missing user model gives false before
        // isPremium is ever read.
        return isLoggedIn() && ApplicationModel.getInstance().getLoginModel().getUserModel() != null
                && ApplicationModel.getInstance().getLoginModel().getUserModel().isPremium();
    }

    public static boolean isVipUser() {
        // isVipUser and isPremiumMember both return the result of isPremiumUser.
        return isPremiumUser();
    }

    protected boolean isPremiumMember() {
        return isPremiumUser();
    }

    /**
     * Wallet points of the logged-in user, 0 when unknown.
     */
    protected int getWalletBalance2() {
        UserModel user = isLoggedIn() ? ApplicationModel.getInstance().getLoginModel().getUserModel() : null;
        // The balance can be null. The null check guards the unboxing, so an unknown balance reads
        // as 0, as does a logged-out user.
        if (user != null && user.getWalletBalance() != null) {
            return user.getWalletBalance();
        }
        return 0;
    }

    /**
     * Clears the login and the bckey in memory and stores the logged-out model.
     */
    protected void logoutUser() {
        // The order matters. The in-memory model is logged out first, then the bckey is cleared,
        // then that same model is written to login.dat, so the next launch also starts logged out.
        ApplicationModel.getInstance().getLoginModel().logout();
        DocumentController.getInstance().clearBckey();
        saveLoginModel(ApplicationModel.getInstance().getLoginModel(), this);
    }

    // ////////////////////
    // device checks //
    // ////////////////////

    /**
     * The API flavour: true when the app id selects the newer API (NetworkState.connected).
     */
    public static boolean isLargeScreen(Context context) {
        // Reads the connected flag of the NetworkState that the factory returns for this context.
        // isNewApiEnabled and usesProfileApi return this same value.
        return NetworkState.factory.get(context).getConnected();
    }

    public static boolean isNewApiEnabled(Context context) {
        return isLargeScreen(context);
    }

    public static boolean usesProfileApi(Context context) {
        return isLargeScreen(context);
    }

    public static boolean isTablet(Context context) {
        // Masking keeps only the size bits. The size constants rise from small to xlarge, so the
        // >= test is true for both large and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSmallScreen(Context context) {
        // Only an exactly small layout matches; normal and larger layouts give false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isGoogleTv(Context context) {
        // Returns false on devices that do not declare this feature string.
        return context.getPackageManager().hasSystemFeature("com.google.android.tv");
    }

    /**
     * True when the device is set up as a phone (it has a phone radio).
     */
    public static boolean isPhoneConfig(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no phone; any radio type other than none counts as
        // a phone.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean hasTelephony(Context context) {
        return CountryDetector.hasTelephony(context);
    }

    public static String getCountryCode(Context context) {
        return CountryDetector.getCountryCode(context);
    }

    public static boolean isUkCountry(Context context) {
        // equalsIgnoreCase returns false for a null code, so an unknown country is never treated
        // as the UK. Both gb and GB match.
        return "GB".equalsIgnoreCase(getCountryCode(context));
    }

    /**
     * Counts each call in the stored app launches; true from the fifth on, and only once.
     */
    public static boolean shouldShowRatingPrompt(Context context) {
        // The count is saved before the test. Calls 1 to 4 return false without calling
        // consumeRateAppShown, because && stops at the failed launch test. From call 5 on, the
        // result of consumeRateAppShown decides the answer.
        int launches = AppPreferences.getAppLaunches(context) + 1;
        AppPreferences.saveAppLaunches(context, launches);
        return launches >= 5 && !AppPreferences.consumeRateAppShown(context);
    }

    // ////////////////////
    // video //
    // ////////////////////

    public static void playVideo(Activity activity, String path, String extraKey) {
        Intent intent = new Intent(activity, VideoPlaybackActivity.class);
        intent.putExtra(extraKey, path);
        activity.startActivity(intent);
    }

    /**
     * Video folder of a user: the operators' or the members' progressive stream, else the video
     * path of the data, then the file chosen for this screen and connection.
     */
    public static String chooseVideoUrl(Activity activity, DataModel data, boolean isOperator, String path) {
        // A path that already contains a scheme separator is treated as a full url and only gets
        // the file suffix. Any other path is taken as relative to the user's video folder.
        if (path != null && path.contains("://")) {
            return chooseVideoUrlForPath(activity, path);
        }
        VodStreamModel vod = isOperator ? data.getVodStreamOperators() : data.getVodStream();
        // Operators and members have separate streams. If the chosen stream is missing or has no
        // progressive url, the data's video path becomes the base. For example, base B and path p
        // give B/p/240_1_33_aac.mp4 on a portrait phone that is not on fast Wi-Fi.
        String base = vod != null && vod.hasVideoProgressive() ? vod.getVideoProgressive() : data.getVideoPath();
        return chooseVideoUrlForPath(activity, base + "/" + path);
    }

    public static String chooseMemberVideoUrl(Activity activity, DataModel member, boolean isOperator, String path) {
        return chooseVideoUrl(activity, member, isOperator, path);
    }

    /**
     * Appends the file for the screen's aspect ratio (1.66, 1.5 or 1.33), 440 lines on fast
     * Wi-Fi and 240 otherwise.
     */
    public static String chooseVideoUrlForPath(Activity activity, String url) {
        // Fast Wi-Fi selects the 440-line files; any other connection selects 240.
        boolean isWifi = AppUtils.isFastWifi(activity);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Formatting to two decimals with an English locale always yields a dot separator, which
        // Float.valueOf needs; digits with a comma decimal would not parse. For example, a
        // 1280x800 screen gives 1.60.
        float aspectRatio = Float.valueOf(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ENGLISH))
                .format((float) displayMetrics.widthPixels / (float) displayMetrics.heightPixels));

        ArrayList<Float> aspectArray = new ArrayList<>();
        // Each entry is the distance from one supported ratio. For 1.60 the distances are 0.06,
        // 0.10 and 0.27, so 1.66 wins. A portrait 720x1280 screen gives 0.56, with distances 1.10,
        // 0.94 and 0.77, so 1.33 wins.
        Float aspect166 = Math.abs(1.66f - aspectRatio);
        aspectArray.add(aspect166);
        Float aspect15 = Math.abs(1.50f - aspectRatio);
        aspectArray.add(aspect15);
        Float aspect133 = Math.abs(1.33f - aspectRatio);
        aspectArray.add(aspect133);
        Float aspect = findMinimumFloat(aspectArray);

        String lines = isWifi ? "440" : "240";
        // The comparisons use ==, which compares references. findMinimumFloat returns one of the
        // three boxed objects itself, so identity shows which ratio won. On a tie the earlier
        // entry is kept, so 1.66 beats 1.5, which beats 1.33.
        if (aspect == aspect166) {
            return url + "/" + lines + "_1_66_aac.mp4";
        } else if (aspect == aspect15) {
            return url + "/" + lines + "_1_5_aac.mp4";
        }
        return url + "/" + lines + "_1_33_aac.mp4";
    }

    /**
     * Returns the smallest element itself (the same instance), or null for an empty list.
     */
    public static Float findMinimumFloat(ArrayList<Float> values) {
        Float minimum = null;
        for (Float value : values) {
            // Only a strictly smaller value replaces the minimum, so among equal values the first
            // one is returned.
            if (minimum == null || value < minimum) {
                minimum = value;
            }
        }
        return minimum;
    }

    /**
     * Urls of the user's gallery photos: large ones (medium when there is no large) or medium,
     * then "video" for the page of the user's video (MemberProfileActivity reports or saves the
     * video from it).
     */
    protected List<String> buildPhotoUrls(UserModel user, DataModel data, boolean large) {
        List<String> urls = new ArrayList<>();
        if (user.getUserGalleryModel() != null) {
            for (PhotosModel photo : user.getUserGalleryModel().getPhotos()) {
                // When large is set, a photo without a large image falls back to its medium one. A
                // photo with neither image is left out, so the list can be shorter than the
                // gallery.
                if (large && photo.hasLargePhoto()) {
                    urls.add(data.getPhotosPath() + "/" + photo.getLarge());
                } else if (photo.hasMediumPhoto()) {
                    urls.add(data.getPhotosPath() + "/" + photo.getMedium());
                }
            }
        }
        // The literal "video" is added last, after all photos, and only when the video has a
        // non-empty path. Code that reads the list tells it apart from a url by this value.
        if (user.getVideo() != null && user.getVideo().getPath() != null && user.getVideo().getPath().length() > 0) {
            urls.add("video");
        }
        return urls;
    }

    // ////////////////////
    // push notifications //
    // ////////////////////

    public static void registerPushNotifications(Context context) {
        // Subscribing means calling toggleAudioRoute with register set to true.
        toggleAudioRoute(context, true);
    }

    /**
     * Subscribes (true) or unsubscribes (false) this device's push token at the notification host:
     * FILTER is the login token (or the bckey) with -1 or -0, TOKEN the stored FCM token.
     */
    public static void toggleAudioRoute(final Context context, final boolean register) {
        String filter;
        // A logged-in device is filed under the login token and any other device under the config
        // bckey. The same value is also sent as EXTERNAL_REF.
        if (isLoggedIn()) {
            filter = ApplicationModel.getInstance().getLoginModel().getLoginToken();
        } else {
            filter = ConfigController.getInstance().getBckey();
        }
        final String token = PushPreferences.getFcmToken(context);

        StringBuilder params = new StringBuilder();
        // The address comes from the notification subscribe url resource, passed through
        // ConfigController's platform resolver.
        params.append(ConfigController.getInstance().resolvePlatform(context, context.getString(StringIds.base_notifications_sub_url)));
        params.append("?APPLICATION_ID=").append(context.getString(StringIds.pn_app_id));
        params.append("&FILTER=").append(filter).append(register ? "-1" : "-0");
        params.append("&LANGUAGE=").append(context.getString(StringIds.language).toUpperCase());
        params.append("&EXTERNAL_REF=").append(filter);
        // An empty stored token leaves TOKEN out, but the request is still sent.
        if (token.length() > 0) {
            params.append("&TOKEN=").append(URLEncoder.encode(token));
        }

        BaseRequest httpRequest = new BaseRequest(context, false) {
            @Override
            protected void onTransactionCompleted(int statusCode) {
                // Runs when the request completes, whatever its status. On register the token is
                // stored as the registration id. The success flag is true only for a register
                // answered with status 200, so an unregister always records false.
                if (register) {
                    PushRegistrationStore.saveRegistrationId(context, token);
                }
                PushRegistrationStore.saveRegistrationSuccess(context, register && statusCode == 200);
            }
        };
        httpRequest.setUrl(params.toString());
        httpRequest.send();
    }

    // ////////////////////
    // private album sharing //
    // ////////////////////

    /**
     * Grants or revokes access to the own private album for a member. A status of 1 reports the
     * change through onPrivateSharingUpdated.
     */
    protected void setPrivateSharing(Long userId, final boolean grant) {
        SimpleRequest request = new SimpleRequest(this) {
            @Override
            protected void notifyStatus(final int status) {
                // Posting here means onPrivateSharingUpdated always runs on the main thread,
                // whatever thread notifyStatus is called on. Any status other than 1 does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 1) {
                            onPrivateSharingUpdated(grant);
                        }
                    }
                });
            }
        };
        request.setProgressResource(StringIds.updating);
        request.setErrorResource(StringIds.error_updating);
        // For example, grant true for user 42 requests mypage/private_sharing/grant?target_id=42.
        request.setFullUrl("mypage/private_sharing/" + (grant ? "grant" : "revoke") + "?target_id=" + userId);
        request.execute();
    }

    /**
     * Empty hook. A subclass overrides it to update its screen; granted matches the request that
     * succeeded.
     */
    protected void onPrivateSharingUpdated(boolean granted) {
    }

    // ////////////////////
    // mail, urls, calls //
    // ////////////////////

    public static void sendFeedbackEmail(Activity activity, int addressResId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This mime type makes the chooser offer mail apps. The subject is the feedback title, a
        // space, then the version string.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(addressResId)});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(StringIds.feedback_email_title) + " " + activity.getString(StringIds.version));
        activity.startActivity(Intent.createChooser(intent, activity.getString(StringIds.send_mail)));
    }

    protected void openUrl(String url) {
        try {
            // A url that no app can open throws here; the error is only printed and the user is
            // not told.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the number on a phone, otherwise shows it.
     */
    public void callOrShowNumber(String dial, boolean isPhone) {
        // isPhone comes from the caller, so when it is false the number is only shown, even on a
        // device that could dial.
        if (isPhone) {
            placeCall(dial, null);
        } else {
            showTelephonyUnavailable(dial, null);
        }
    }

    protected void callNumber(String dial, boolean isPhone) {
        callOrShowNumber(dial, isPhone);
    }

    protected void dialNumber(String dial, boolean isPhone) {
        callOrShowNumber(dial, isPhone);
    }

    /**
     * Calls a member who takes calls on their mobile number.
     */
    protected void startPhoneCall(UserModel user) {
        // The phone decision uses isPhoneConfig, which checks the radio type. placeCall then
        // checks CountryDetector.hasTelephony again before dialling.
        callOrShowNumber(user.getMobile(), isPhoneConfig(this));
    }

    /**
     * ACTION_CALL with telephony (ACTION_DIAL if that fails); without telephony the number is
     * shown.
     */
    public void placeCall(String dialNumber, NasNumberModel nasNumber) {
        // Because this is checked again here, a caller that passed isPhone true on a device
        // without telephony still gets the number shown instead of a failed call.
        if (!CountryDetector.hasTelephony(this)) {
            showTelephonyUnavailable(dialNumber, nasNumber);
            return;
        }
        try {
            // ACTION_CALL dials straight away and needs the call permission, with 30 as its
            // request code. If starting it throws, ACTION_DIAL opens the dialer with the number
            // filled in, so the user can still place the call.
            startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialNumber)), 30);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber)));
        }
    }

    /**
     * Shows the number (with the tariff, if any) and copies it to the clipboard.
     */
    public void showTelephonyUnavailable(String number, NasNumberModel nasNumber) {
        // For example, number N with tariff T gives the handling text, a blank line, N, a blank
        // line, then T.
        String body = getString(StringIds.tablet_call_handling_body) + "\n\n" + number;
        if (nasNumber != null && nasNumber.getTariff() != null) {
            body += "\n\n" + nasNumber.getTariff();
        }
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(StringIds.phone_number));
        dialog.setMessage(body);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // The number is also put on the clipboard so the user can paste it into another app.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(number);
    }

    /**
     * Opens the NAS call flow (BaseCallFlowFullActivity) for the host, with result code 1.
     */
    protected void buildCallFlowDialog(NasModel nasModel, NasUserModel nasUser, NasUserProfileModel nasProfile,
                                       CallFlowTracker tracker, boolean isPhone, boolean showTabs) {
        // Clearing first means nothing from an earlier flow stays in the session. All setters run
        // before the flow activity is started.
        NasSession.clearInstance();
        NasSession.getInstance().setNasModel(nasModel);
        NasSession.getInstance().setNasUser(nasUser);
        NasSession.getInstance().setNasUserProfile(nasProfile);
        NasSession.getInstance().setNasLoaded(isPhone);
        // showTabs is stored inverted: passing false sets NasHidden to true.
        NasSession.getInstance().setNasHidden(!showTabs);
        // This activity, as a NasNumberListener, becomes the flow's listener; the listener methods
        // below are what it receives.
        NasSession.getInstance().setCallFlowListener(this);
        startActivityForResult(new Intent(this, BaseCallFlowFullActivity.class), 1);
    }

    protected void startNasCall(NasModel nasModel, NasUserModel nasUser, NasUserProfileModel nasProfile,
                                CallFlowTracker tracker, boolean isPhone, boolean showTabs) {
        buildCallFlowDialog(nasModel, nasUser, nasProfile, tracker, isPhone, showTabs);
    }

    // ////////////////////
    // call flow choices (NasNumberListener) //
    // ////////////////////

    @Override
    public void setCallback(NasCallback nasCallback) {
        // Kept for the response handlers of updateNumber. A later call replaces the earlier
        // callback.
        voipCallback = nasCallback;
    }

    /**
     * A VoIP number was chosen: requests the VoIP service ("services/voip", with target_id when
     * given) and stores the call details; the callback from setCallback gets the outcome.
     */
    @Override
    public void updateNumber(final NasNumberModel nasNumberModel, final String logMetaChannel, final String targetId,
                             final String photoURL, final boolean isOperatorIconClicked, final boolean isOperatorMenuClicked) {
        String uri = "services/voip";
        // A null or empty targetId sends the bare uri; for example, targetId 77 gives
        // services/voip?target_id=77.
        if (targetId != null && targetId.length() > 0) {
            uri += "?target_id=" + targetId;
        }
        ConfigController.getInstance().requestWithContext(this, new CallbackListener() {
            @Override
            public void onMessage(String response) {
                // On success the time and photo url are stored in the VoipServiceModel singleton
                // before the callback is told. Unless the operator icon was tapped, the target id
                // is also stored as the direct operator code.
                VoipServiceModel.getInstance().setLastUpdate(System.currentTimeMillis());
                VoipServiceModel.getInstance().setPhotoUrl(photoURL);
                if (!isOperatorIconClicked) {
                    VoipServiceModel.getInstance().setDirectOperatorLiveCode(targetId);
                }
                // Without a callback from setCallback, the outcome is stored but no one is
                // notified.
                if (voipCallback != null) {
                    voipCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(String response, Exception e) {
                if (voipCallback != null) {
                    voipCallback.onFailure(e);
                }
            }
        }, uri, new VoipServiceController());
    }

    /**
     * Dials the number through VoipPhoneActivity; without a dial number only a toast shows.
     */
    @Override
    public void addNumber(NasNumberModel nasNumberModel, String logMetaChannel, String targetId,
                          String photoURL, boolean isOperatorIconClicked, boolean isOperatorMenuClicked) {
        // The dial number is stored in VoipServiceModel before VoipPhoneActivity starts. A null
        // model, or one without a dial number, only shows the toast.
        if (nasNumberModel != null && nasNumberModel.hasDialNumber()) {
            VoipServiceModel.getInstance().setPhoneNumber(nasNumberModel.getDial());
            startActivity(new Intent(this, VoipPhoneActivity.class));
        } else {
            Toast.makeText(this, getString(StringIds.call_operator_cannot_call_now), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openBuyPoints() {
        onTopUpPointsClicked();
    }

    @Override
    public void openLogin() {
        onJoinLoginClicked();
    }

    /**
     * The call flow's "top up points" choice.
     */
    public void onTopUpPointsClicked() {
        // Starts the buy screen with no extras and no result expected.
        openActivity(BuyPointsActivity.class, null);
    }

    /**
     * The call flow's "join / log in" choice; the login result comes back as request 4.
     */
    public void onJoinLoginClicked() {
        openActivityForResult(LoginActivity.class, 4, null);
    }

    // ////////////////////
    // navigation //
    // ////////////////////

    /**
     * Sends the user to the launcher when the app was not started through it. Callers stop their
     * setup on true.
     */
    protected boolean redirectToLauncherIfNotReady() {
        // initialised is static, so it lasts for the process. After the process restarts it is
        // false again, and every screen then starts over at the launcher.
        if (!initialised) {
            openLauncher();
            // finish keeps this screen off the back stack, so pressing back from the launcher does
            // not return to it.
            finish();
            return true;
        }
        return false;
    }

    protected boolean isRedirecting() {
        // Same side effects as redirectToLauncherIfNotReady: calling it may finish the activity.
        return redirectToLauncherIfNotReady();
    }

    protected void requestNoTitleWindow() {
        // Window features must be requested before the content view is set, so this call has to
        // come before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void setupWindowAndRedirect() {
        // Only requests the no-title window; no redirect check runs here.
        requestNoTitleWindow();
    }

    public void openLauncher() {
        Intent intent = new Intent(this, LauncherActivity.class);
        // CLEAR_TOP removes any screens above an existing launcher in the task, and NEW_TASK
        // allows the launcher to start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // Null extras leave the intent without any extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the member's profile; the result comes back as request 11.
     */
    protected void openMemberProfile(UserModel user, DataModel data) {
        Bundle extras = new Bundle();
        extras.putSerializable("USER", user);
        // The profile receives a new DataModel built from data, not the data object itself.
        extras.putSerializable("DATA", new DataModel(data));
        openActivityForResult(MemberProfileActivity.class, 11, extras);
    }

    public void openAppSettings(String packageName) {
        // Tries the app's own details page first. If that cannot be opened it tries the list of
        // applications, and if that fails too nothing happens.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    public void setOpenTokEnabled(boolean enabled) {
        openTokManager.setPublisherEnabled(enabled);
    }

    // ////////////////////
    // toasts, progress, dialogs //
    // ////////////////////

    public void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    /**
     * One progress dialog at a time; a call while one shows only changes its message.
     */
    public void showProgress(CharSequence message, boolean cancelable) {
        // A finishing activity is going away, so the call is dropped and no dialog is attached to
        // its window.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // The dialog is indeterminate and has no title. cancelable only applies when the
            // dialog is created, so a later call cannot change it.
            progressDialog = ProgressDialog.show(this, null, message, true, cancelable);
        } else {
            progressDialog.setMessage(message);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Set to null even when no dialog was showing, so the next showProgress builds a fresh
        // dialog.
        progressDialog = null;
    }

    public static void showException(Activity activity, Exception e) {
        // Every exception is shown under the generic error title.
        ErrorDialog.showError(activity, StringIds.error, e, null);
    }

    public void showError(Exception e) {
        showException(this, e);
    }

    /**
     * An alert with the given message, or the generic request error when there is none.
     */
    public void showAlertDialog(int status, String message) {
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(StringIds.error));
        // Null and empty messages both fall back to the generic request error text. The status is
        // not shown.
        dialog.setMessage(message != null && message.length() > 0 ? message : getString(StringIds.error_requesting));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void showRequestError(int status, String message) {
        showAlertDialog(status, message);
    }

    /**
     * The buttons report to onPositiveClick / onNegativeClick with the id; a null negative text
     * leaves only the positive button. Back counts as negative.
     */
    public void showTwoButtonDialog(int id, String title, String message, String positive, String negative) {
        // Passing null as neutral means there is no middle button.
        showThreeButtonDialog(id, title, message, positive, null, negative);
    }

    /**
     * Like showTwoButtonDialog with a middle button that reports to onNeutralClick; null texts
     * leave a button out.
     */
    public void showThreeButtonDialog(final int id, String title, String message, String positive, String neutral, String negative) {
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each handler dismisses the dialog before calling its hook, so the hook can open
                // another dialog.
                dialog.dismiss();
                onPositiveClick(id);
            }
        });
        if (neutral != null) {
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onNeutralClick(id);
                }
            });
        }
        if (negative != null) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onNegativeClick(id);
                }
            });
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of back counts; the key-down passes through. Returning true
                // consumes the event, and back reports onNegativeClick even when no negative
                // button was added.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    onNegativeClick(id);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Empty hooks. The dialogs above pass the id they were shown with, so one override can tell
     * several dialogs apart.
     */
    protected void onPositiveClick(int id) {
    }

    protected void onNegativeClick(int id) {
    }

    protected void onNeutralClick(int id) {
    }

    // ////////////////////
    // header //
    // ////////////////////

    public void setHeaderTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.header_title);
        // Screens without a header_title view are skipped without error.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setHeaderProgressVisible(boolean visible) {
        setViewVisible(R.id.header_progress, visible);
    }

    protected void showHeaderLogo() {
        setViewVisible(R.id.header_title, false);
        setViewVisible(R.id.header_logo, true);
    }

    /**
     * Icons of the header actions 1 to 3; -1 hides one. Actions 1 and 2 report to onAction1Click
     * and onAction2Click.
     */
    protected void setActionButtons(int action1, int action2, int action3) {
        // Holders and icons line up by index: icons[0] belongs to action_1_holder. Every holder
        // found is cast to ImageView.
        int[] holders = new int[]{R.id.action_1_holder, R.id.action_2_holder, R.id.action_3_holder};
        int[] icons = new int[]{action1, action2, action3};
        for (int i = 0; i < holders.length; i++) {
            View holder = findViewById(holders[i]);
            if (holder == null) {
                continue;
            }
            // -1 hides the holder with GONE so the slot takes no space; any other value is used as
            // an image resource.
            if (icons[i] == -1) {
                holder.setVisibility(View.GONE);
            } else {
                holder.setVisibility(View.VISIBLE);
                ((ImageView) holder).setImageResource(icons[i]);
            }
        }
        // Listeners are set even on hidden holders, and only for actions 1 and 2; action 3 gets no
        // listener here.
        View action1Holder = findViewById(R.id.action_1_holder);
        if (action1Holder != null) {
            action1Holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction1Click();
                }
            });
        }
        View action2Holder = findViewById(R.id.action_2_holder);
        if (action2Holder != null) {
            action2Holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction2Click();
                }
            });
        }
    }

    protected void updateActionIcon(int action, int icon) {
        // Any action other than 1 or 2, for example 0 or 5, maps to holder 3.
        int holderId = action == 1 ? R.id.action_1_holder : action == 2 ? R.id.action_2_holder : R.id.action_3_holder;
        ImageView holder = (ImageView) findViewById(holderId);
        if (holder != null) {
            holder.setImageResource(icon);
        }
    }

    protected void onAction1Click() {
    }

    protected void onAction2Click() {
    }

    /**
     * Fills the screen's subnav with the tabs (string ids); the tab at position selected (from 1)
     * is shown selected. A tapped tab opens its screen; the tab of the screen that is showing does
     * nothing. Host and member chat are the call modes 1 and 2 of the live phone chat; messages
     * and profile are sections of the hub.
     */
    public static void addSubnavTabs(final Activity activity, int[] tabs, int selected) {
        ViewGroup subnav = (ViewGroup) activity.findViewById(R.id.scrolling_subnav);
        // Screens without a scrolling_subnav view get no tabs.
        if (subnav == null) {
            return;
        }
        // Clearing first means a second call replaces the tabs instead of adding more.
        subnav.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int text = tabs[i];
            TextView tab = new TextView(activity);
            tab.setText(text);
            // selected counts from 1, so 0 or a value past the end marks no tab.
            tab.setSelected(i + 1 == selected);
            subnav.addView(tab);
            // The tab text picks the screen. Both chat tabs open the live phone chat, settings and
            // account number open their own screens, voicemail opens the voicemail screen, and any
            // other text, such as messages or profile, opens the navigation hub.
            final Class<?> screen = text == StringIds.host_chat || text == StringIds.member_chat ? LivePhoneChatActivity.class
                    : text == StringIds.settings ? SettingsActivity.class : text == StringIds.account_no ? AccountNoView.class
                    : text == StringIds.voicemail ? ChatVoicemailActivity.class : NavigationDrawerActivity.class;
            // && binds before ||. A selected tab, or a tab for the screen already showing, gets no
            // listener. Live chat is exempt from the second test because its two tabs open the
            // same class in different modes. For example, on the live chat with selected 1, the
            // member chat tab stays tappable.
            if (tab.isSelected() || screen == activity.getClass() && screen != LivePhoneChatActivity.class) {
                continue;
            }
            tab.setOnClickListener(v -> {
                if (screen == LivePhoneChatActivity.class) {
                    // The mode is set before the new screen starts: member chat is 2 and host chat
                    // is 1.
                    LivePhoneChatActivity.setCallMode(text == StringIds.member_chat ? 2 : 1);
                    // the live chat of the other mode takes this one's place
                    activity.finish();
                }
                Intent intent = new Intent(activity, screen);
                if (screen == NavigationDrawerActivity.class) {
                    // the hub's destination codes: 3 the inbox, 10 the profile
                    intent.putExtra("DESTINATION", text == StringIds.messages ? 3 : 10);
                }
                activity.startActivity(intent);
            });
        }
    }

    // ////////////////////
    // views and animations //
    // ////////////////////

    public void setViewVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            // GONE, not INVISIBLE, so a hidden view takes no layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With animate, the view fades in and becomes VISIBLE after 400 ms.
     */
    public void showViewAnimated(int id, boolean animate) {
        final View view = findViewById(id);
        if (view == null) {
            return;
        }
        if (animate) {
            // The fade starts at once, and the visibility change follows after a fixed 400 ms that
            // is not read from the animation.
            fadeInView(view);
            // new Handler() binds to the calling thread's looper, so this method must be called on
            // a thread that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With animate, the view fades out and becomes GONE after 400 ms.
     */
    public void hideViewAnimated(int id, boolean animate) {
        final View view = findViewById(id);
        if (view == null) {
            return;
        }
        if (animate) {
            // The view stays in the layout during the fade and only leaves it after 400 ms.
            fadeOutView(view);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }, 400);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void fadeInView(View view) {
        if (view != null) {
            // Null views are ignored, and each call loads a new Animation from the resource.
            Animation animation = AnimationUtils.loadAnimation(this, XpandedAnimResources.fade_in);
            view.startAnimation(animation);
        }
    }

    public void fadeOutView(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, XpandedAnimResources.fade_out);
            view.startAnimation(animation);
        }
    }

    public void shakeView(View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, XpandedAnimResources.shake);
            view.startAnimation(animation);
        }
    }

    public void animateLogo(View view) {
        // Behaves exactly like fadeInView.
        fadeInView(view);
    }

    /**
     * Single taps anywhere on the screen reach onSingleTapUp.
     */
    protected void initGestureDetector() {
        // Until this runs, gestureDetector is null and dispatchTouchEvent skips it. A subclass
        // calls it to receive onSingleTapUp.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return BaseActivity.this.onSingleTapUp(event);
            }
        });
    }

    public boolean onSingleTapUp(MotionEvent event) {
        // Returns false by default. The value goes back to the detector, whose result
        // dispatchTouchEvent ignores.
        return false;
    }

    // ////////////////////
    // text //
    // ////////////////////

    protected String padTwoDigits(int value) {
        // For example, 7 gives "07" and 12 gives "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    protected String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        // Only the first character changes: aBC gives ABC and abc gives Abc. Upper-casing uses the
        // default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    // ////////////////////
    // permissions //
    // ////////////////////

    private void askPermissions(int requestCode, String... permissions) {
        // The request code tells onRequestPermissionsResult which handler to call.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    public void requestCameraPermission() {
        askPermissions(PERMISSION_CAMERA, Manifest.permission.CAMERA);
    }

    public void requestAudioPermission() {
        askPermissions(PERMISSION_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public void requestStoragePermission() {
        askPermissions(PERMISSION_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestLocationPermission() {
        askPermissions(PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestCallPhonePermission() {
        askPermissions(PERMISSION_CALL_PHONE, Manifest.permission.CALL_PHONE);
    }

    public void requestAudioCallPermission() {
        // Both permissions go in one request, so the result counts as granted only if the user
        // allows both.
        askPermissions(PERMISSION_AUDIO_CALL, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
    }

    public void requestCameraAudioPermission() {
        askPermissions(PERMISSION_CAMERA_AUDIO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public void requestCameraStoragePermission() {
        askPermissions(PERMISSION_CAMERA_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestAudioStoragePermission() {
        askPermissions(PERMISSION_AUDIO_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestMediaPermissions() {
        askPermissions(PERMISSION_MEDIA, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Camera (and camera with storage) results go to onCamera*, audio to onAudio*, storage to
     * onStorage*, audio with call to onFullPermissions*, the rest to onPermissions*. A request
     * counts as granted only when every permission in it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, starts as false, and any
        // single denial then sets false. For example, camera granted and audio denied for
        // PERMISSION_CAMERA_AUDIO count as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        switch (requestCode) {
            case PERMISSION_CAMERA:
            // A camera-with-storage request reports through the camera hooks.
            case PERMISSION_CAMERA_STORAGE:
                if (granted) onCameraGranted(); else onCameraDenied();
                break;
            case PERMISSION_AUDIO:
                if (granted) onAudioGranted(); else onAudioDenied();
                break;
            case PERMISSION_STORAGE:
                if (granted) onStorageGranted(); else onStorageDenied();
                break;
            case PERMISSION_AUDIO_CALL:
                if (granted) onFullPermissionsGranted(); else onFullPermissionsDenied();
                break;
            case PERMISSION_LOCATION:
            // Codes without a dedicated hook go straight to the generic hooks.
            case PERMISSION_CALL_PHONE:
            case PERMISSION_CAMERA_AUDIO:
            case PERMISSION_AUDIO_STORAGE:
            case PERMISSION_MEDIA:
                if (granted) onPermissionsGranted(); else onPermissionsDenied();
                break;
            default:
                break;
        }
    }

    public void onPermissionsGranted() {
    }

    public void onPermissionsDenied() {
    }

    /**
     * By default the specific hooks forward to the generic ones, so overriding only
     * onPermissionsGranted or onPermissionsDenied covers every request.
     */
    public void onCameraGranted() {
        onPermissionsGranted();
    }

    public void onCameraDenied() {
        onPermissionsDenied();
    }

    public void onAudioGranted() {
        onPermissionsGranted();
    }

    public void onAudioDenied() {
        onPermissionsDenied();
    }

    public void onStorageGranted() {
        onPermissionsGranted();
    }

    public void onStorageDenied() {
        onPermissionsDenied();
    }

    public void onFullPermissionsGranted() {
        onPermissionsGranted();
    }

    public void onFullPermissionsDenied() {
        onPermissionsDenied();
    }

    // ////////////////////
    // CallbackListener //
    // ////////////////////

    @Override
    public void onMessage(String message) {
    }

    /**
     * Empty implementations satisfy the interfaces, so a subclass overrides only the callbacks it
     * uses.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onFailure(String failureReason, Exception e) {
    }
}
