/*
 * Shows one psychic operator's profile, decoded in onCreate from the byte array in the intent
 * extra "OPERATOR_MODEL_KEY" through DocumentObject.read. onCreate first decodes the icon bitmaps,
 * loads settings and the NAS network model, and asks ImageLoader for the thumbnail with this
 * activity as listener. It then calls refreshOnResume to bind the text, media icons and call
 * button. When the loader reports the file cached, onFileCached posts showThumbnail to the UI
 * thread, which reads the cached bitmap. The call button leads to startOperatorCall, which builds
 * NAS user and profile models from the operator and the logged-in user, then hands them to
 * startNasCall.
 */
package com.sellalin.playboytvchat.psychics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import app.util.CountryDetector;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.PsychicOperatorModel;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.ByteArrayInputStream;

/**
 * Psychic profile view
 */
public class PsychicProfileView extends BaseActivity implements ImageLoadListener {

    // settings
    private SettingsModel settingsModel = null;
    /**
     * Stays null unless the NAS model reports NAS countries; it is then chosen by the network code
     * from the settings.
     */
    private NasNetworkModel nasNetworkModel = null;

    // model
    private PsychicOperatorModel operatorModel = null;

    // views
    private ImageView photoImageView = null;
    /**
     * Both media views are looked up in refreshOnResume and only get a click handler when the
     * operator has that media.
     */
    private ImageView videoImageView = null;
    private ImageView audioImageView = null;

    // bitmap
    private Bitmap defaultPhotoBitmap = null;
    /**
     * Decoded once in onCreate so refreshOnResume can swap on and off icons without decoding
     * resources again.
     */
    private Bitmap videoOffBitmap = null;
    private Bitmap videoOnBitmap = null;
    private Bitmap audioOffBitmap = null;
    private Bitmap audioOnBitmap = null;

    // button listener

    private View.OnClickListener topUpButtonListener;
    private View.OnClickListener viewMoreButtonListener;
    /**
     * Attached only when the operator's phone online status is above zero; the call is tracked
     * right after it starts.
     */
    private View.OnClickListener callButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // call me
            startOperatorCall(operatorModel);
            // track
            sessionState.trackEvent("Make_Calls", "call_psychic_operator", "from_psychic_operator_profile");

        }
    };
    /**
     * Stands in for the call handler when the operator is offline or has no status, so a tap shows
     * a message instead of dialing.
     */
    private View.OnClickListener unavailableButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(PsychicProfileView.this, StringIds.sorry_not_available, Toast.LENGTH_LONG).show();
        }
    };
    private View.OnClickListener nasCallButtonListener;
    private View.OnClickListener textMeButtonListener;
    private View.OnClickListener loginButtonListener;
    private View.OnClickListener noOpButtonListener;
    private View.OnClickListener bottomBannerHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the user to a store listing through the base activity's openUrl helper.
            openUrl("market://details?id=com.example.profileapp");
        }
    };

    /**
     * Builds listeners that only forward to the base activity's navigation or to callNasNumber.
     * The two NAS listeners differ only in the number name they look up.
     */
    public PsychicProfileView() {
        // button listener
        topUpButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(BuyPointsActivity.class, null);
            }
        };
        viewMoreButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(BuyPointsActivity.class, null);
            }
        };
        nasCallButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNasNumber("NAS_PSYCHIC_MAIN");
            }
        };
        textMeButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNasNumber("NAS_PSYCHIC_MAIN_REDEEM_ACCPIN");
            }
        };
        loginButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginActivity.class, null);
            }
        };
        noOpButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

    }

    /**
     * Copies operator fields into the layout. Without a model it opens the launcher and skips the
     * binding, but the banner handler below is still set.
     */
    private void refreshOnResume() {
        if (operatorModel != null) {
            // set title
            TextView title = (TextView) findViewById(IdIds.psychic_profile_view_title);
            title.setText(operatorModel.getProfileName());

            // show shout
            TextView shout = (TextView) findViewById(IdIds.psychic_profile_view_shout);
            shout.setText(operatorModel.getOperatorShout());

            // photos
            photoImageView = (ImageView) findViewById(IdIds.psychic_profile_view_photo_profile_image);

            // videos
            videoImageView = (ImageView) findViewById(IdIds.psychic_profile_view_video_profile_image);
            // With no video, the off icon is shown and no click handler is set, so tapping does
            // nothing.
            if (operatorModel.getHasVideo()) {
                videoImageView.setImageBitmap(videoOnBitmap);
                videoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo();
                    }
                });
            } else {
                videoImageView.setImageBitmap(videoOffBitmap);
            }

            // audios
            audioImageView = (ImageView) findViewById(IdIds.psychic_profile_view_audio_profile_image);
            if (operatorModel.getHasAudio()) {
                audioImageView.setImageBitmap(audioOnBitmap);
                audioImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio();
                    }
                });
            } else {
                audioImageView.setImageBitmap(audioOffBitmap);
            }

            // show about
            TextView about = (TextView) findViewById(IdIds.psychic_profile_view_about);
            about.setText(operatorModel.getAboutOperator());

            // show call
            RelativeLayout callMeButton = (RelativeLayout) findViewById(IdIds.psychic_profile_view_call_me_button);
            // The null check comes first because the status is a boxed value; null or 0 both give
            // the grey button and the unavailable toast.
            if (operatorModel.getOnlineStatusPsychicPhone() != null && operatorModel.getOnlineStatusPsychicPhone() > 0) {
                callMeButton.setBackgroundResource(DrawableIds.btn_green_selector);
                callMeButton.setOnClickListener(callButtonListener);
            } else {
                callMeButton.setBackgroundResource(DrawableIds.btn_light_grey_selector);
                callMeButton.setOnClickListener(unavailableButtonListener);
            }

            // hide text me button
            String country = CountryDetector.getCountryCode(PsychicProfileView.this);
            // Keeps only the last two characters, so a code of length 5 gives the characters at
            // indexes 3 and 4.
            country = country.substring(country.length() - 2, country.length());
            RelativeLayout textMe = (RelativeLayout) findViewById(IdIds.psychic_profile_view_text_me_button);
            // The text-me button is hidden for every country, whatever the code above returns.
            if (true) {
                textMe.setVisibility(View.GONE);
            }

        } else {
            openLauncher();
        }
        // Runs whether or not a model was found, so the banner stays clickable even on the
        // launcher path.
        ImageView bannerImageView = (ImageView) findViewById(IdIds.psychic_profile_bottom_banner);
        bannerImageView.setOnClickListener(bottomBannerHandler);
    }

    // /////////////////
    // media handler //
    // ///////////////

    private void playAudio() {
        String message = "Play Audio: " + operatorModel.getOperatorAudioPath();
        // The audio path goes to any app that handles ACTION_VIEW for that URI, whereas video
        // plays inside the app.
        Uri audioUrl = Uri.parse(operatorModel.getOperatorAudioPath());
        Intent intent = new Intent(Intent.ACTION_VIEW, audioUrl);
        startActivity(intent);
        sessionState.trackEvent("Browse_Profiles", "play_audio", "psychic_operator");
    }

    private void playVideo() {
        String message = "Play Video: " + operatorModel.getOperatorVideoPath();
        // VideoPlaybackActivity reads the path from the "VIDEO_URL" extra set below.
        Intent intent = new Intent(this, VideoPlaybackActivity.class);
        Bundle source = new Bundle();
        source.putString("VIDEO_URL", operatorModel.getOperatorVideoPath());
        intent.putExtras(source);
        startActivity(intent);
        sessionState.trackEvent("Browse_Profiles", "play_video", "psychic_operator");
    }

    // //////////////
    // thumbnail //
    // //////////////

    private void showThumbnail() {
        // Reads the cache under the same thumbnail path that onCreate passed to loadImage. This
        // relies on photoImageView having been looked up in refreshOnResume.
        if (operatorModel.getHasPicture()) {
            photoImageView.setImageBitmap(ImageLoader.getInstance().getBitmap(operatorModel.getOperatorThumbnailPath()));
        } else {
            photoImageView.setImageBitmap(defaultPhotoBitmap);
        }
    }

    // ////////////////
    // nas calling //
    // //////////////

    /**
     * Call a NAS number
     * 
     * @param numberName
     */
    private void callNasNumber(String numberName) {
        // The number is chosen by name within the network model picked in onCreate.
        NasNumberModel nasNumberModel = nasNetworkModel.getNumberByName(numberName);
        // A missing model, a null dial string or an empty one all give the "not available" toast
        // instead of dialing.
        if (nasNumberModel == null || nasNumberModel.getDial() == null || nasNumberModel.getDial().length() == 0) {
            Toast.makeText(this, StringIds.call_operator_not_available, Toast.LENGTH_SHORT).show();
        } else {
            // The phone-config flag from the base activity is passed along with the dial string.
            callNumber(nasNumberModel.getDial(), isPhoneConfig(this));
        }
    }

    // ////////////////
    // event handle //
    // ///////////////

    @Override
    public void onTopUpPointsClicked() {
        // Finishing after opening the purchase screen means Back does not return to this profile.
        openActivity(BuyPointsActivity.class, null);
        finish();
    }

    @Override
    public void onJoinLoginClicked() {
        // Opened for a result with request code 4, so the returning result can be matched to this
        // request.
        openActivityForResult(LoginActivity.class, 4, null);
    }

    @Override
    public void onProgress(String key, int progress) {
    }

    @Override
    public void onFailure(String key, Exception e) {
    }

    /**
     * May be called off the UI thread, so the image update is posted with runOnUiThread.
     */
    @Override
    public void onFileCached(String key) {
        String message = "handleFileObjectCached() " + key;
        // show the thumnail
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThumbnail();
            }
        });
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        // super
        super.onCreate(saveInstanceState);
        // window settings
        requestNoTitleWindow();
        // view
        setContentView(LayoutIds.psychic_profile_view);
        // image
        defaultPhotoBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.default_pic);
        // videos and audios
        videoOffBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.video_off);
        audioOffBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.audio_off);
        videoOnBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.video_on);
        audioOnBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.audio_on);

        // The settings are loaded before the NAS lookup below, which needs their network code.
        settingsModel = loadSettingsModel(this);
        AppUtils.applyTypeface(PsychicProfileView.this, (TextView) findViewById(IdIds.header_title), Typeface.BOLD);

        NasModel nasModel = ApplicationModel.getInstance().getNasModel();
        if (nasModel.hasNasCountries()) {
            nasNetworkModel = nasModel.getNasNetworkModel(settingsModel.getNetworkCode());
        }

        // get the model
        Bundle source = this.getIntent().getExtras();
        // read operator
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(source.getByteArray("OPERATOR_MODEL_KEY"));
        try {
            // If decoding fails, finish() is only requested and onCreate keeps running.
            // operatorModel stays null, so the thumbnail load is skipped and refreshOnResume opens
            // the launcher.
            operatorModel = (PsychicOperatorModel) DocumentObject.read(byteInputStream);
        } catch (Exception e) {
            this.finish();
        }

        // handle thumbnail
        if (operatorModel != null && operatorModel.getHasPicture()) {
            // Passing this as the listener makes onFileCached call showThumbnail once the image is
            // cached.
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(operatorModel.getOperatorThumbnailPath(), this, false);
        }

        // refresh
        refreshOnResume();

        // //////////
        // tracking
        // //////////
        sessionState.trackScreen("psychic_operator_profile");
    }

    /**
     * Start operator call
     * 
     * @param psychicOperatorModel
     */
    public void startOperatorCall(PsychicOperatorModel psychicOperatorModel) {

        // The operator's live code is turned into a string by appending an empty string.
        NasUserModel nasUserModel = new NasUserModel(psychicOperatorModel.getProfileName(), psychicOperatorModel.getmOperatorLiveCode() + "", psychicOperatorModel
                .getOperatorThumbnailPath(), false, true);
        LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
        UserModel loggedInUser = loginModel.getUserModel();
        NasUserProfileModel nasUserProfileModel = new NasUserProfileModel();
        // Account fields are filled in only when the login model reports a login and a user
        // exists; otherwise only the logged-in flag is set.
        nasUserProfileModel.setLoggedIn(loginModel.isLoggedIn());

        // load accountInfo IDand PIN
        if (loggedInUser != null && nasUserProfileModel.isLoggedIn()) {
            int accountId;
            try {
                // A null or non-numeric id such as "12a" makes parseInt throw, and the id falls
                // back to 0; the PIN below is handled the same way.
                accountId = Integer.parseInt(loggedInUser.getAccountId());
            } catch (Exception e) {
                accountId = 0;
            }
            int accountPin;
            try {
                accountPin = Integer.parseInt(loggedInUser.getAccountPin());
            } catch (Exception e) {
                accountPin = 0;
            }

            nasUserProfileModel.setAccountId(accountId);
            nasUserProfileModel.setAccountPin(accountPin);
            nasUserProfileModel.setMobileNumber(loggedInUser.getMobile());
            nasUserProfileModel.setHasEnoughPoints(loggedInUser.hasWalletPoints());
        }

        // check to enable autodmin
        boolean enableAutoDmin = isPhoneConfig(this);
        // Automatic dialing is requested only when the phone configuration allows it and the
        // device has telephony, so a tablet without a SIM gets false.
        enableAutoDmin = enableAutoDmin && CountryDetector.hasTelephony(this);

        // The NAS model is read again from ApplicationModel here rather than using the network
        // model kept in the field.
        startNasCall(ApplicationModel.getInstance().getNasModel(), nasUserModel, nasUserProfileModel, null, enableAutoDmin, false);
    }

}
