/*
 * Shows and edits the signed-in user's own profile: main photo, video, audio, shout, personal
 * details, age, location, membership and personal number. A presenter created in onCreate does the
 * loading and reports back through presenterCallback, whose view-touching methods post to the UI
 * thread and redraw one section only while a view exists. Pickers, dialogs and child activities
 * write edits into the user model of the shared login model, then updateProfile sends the whole
 * profile to the server through one of two endpoints chosen by screen size. Child activities
 * report back through onActivityResult, keyed by the request codes used to start them. After a
 * photo, video or audio result the session is refreshed only when the login model is marked dirty.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.q.LocationListener2;
import com.sellalin.playboytvchat.login.LoginManager;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.media_viewer.AudioPlayerActivity;
import com.sellalin.playboytvchat.model.AddressLocationModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.ItemRegistry;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.ScoreRecord;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.service.AppLocationService;
import com.sellalin.playboytvchat.ui.NumberPickerView;
import com.sellalin.playboytvchat.user_managment.blocked.UserBlockedActivity;
import com.sellalin.playboytvchat.user_managment.calls.DirectConnectActivity;
import com.sellalin.playboytvchat.user_managment.media.PhotoManagementActivity;
import com.sellalin.playboytvchat.user_managment.media.VideoManagementActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadAudioView;
import com.sellalin.playboytvchat.user_managment.premium.PremiumAccountActivity;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import app.cache.ImageLoadListener;
import app.util.BitmapEffects;
import app.util.StringChecks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProfileFragment extends BaseFragment
{
    /**
     * Row type codes copied into rowTypes for RowAdapter. Codes 2 and 4 match no case in
     * RowAdapter.getView, so rows of those types end up with every section hidden.
     */
    private static final Integer[] ROW_TYPES = new Integer[] {0, 1, 2, 4, 5, 6};

    /**
     * Every section layout inside the shared row layout. RowAdapter.getView hides all of them
     * before binding, so a recycled row shows only the section for its current type and nothing
     * left over from its previous one.
     */
    private static final int[] BUTTON_LAYOUT_IDS = new int[] {
        IdIds.user_profile_av_buttons_layout,
        IdIds.add_shout_layout,
        IdIds.info_layout,
        IdIds.account_layout
    };

    /**
     * Created and attached in onCreate and detached in onDestroyView. All profile, gallery, config
     * and location loading goes through it, and results come back through presenterCallback.
     */
    private ProfilePresenter presenter;

    /**
     * Stays null until setupViews runs from onCreateView. Most methods below read it without a
     * null check, so they may run only once the view has been created. It is the same object
     * ApplicationModel hands out, so edits made here are visible to the rest of the app.
     */
    private LoginModel loginModel = null;
    /**
     * Created in setupViews. updateLocation asks it for a position and onDestroyView stops its
     * updates, so it must exist before either runs.
     */
    private AppLocationService locationService;
    /**
     * Backing list of row type codes for RowAdapter; setupViews appends ROW_TYPES to it, and
     * getCount reports its size.
     */
    private ArrayList<Integer> rowTypes = new ArrayList<>(ROW_TYPES.length);
    /**
     * When non-null, setupRow draws a blurred copy of it behind rows that have no icon. It is
     * reset to null when photo management returns with success.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Pattern used both to send birthdays to the server and to parse the date picker's string.
     * Numeric fields parse without padding, so a one-digit month such as "3" is accepted.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * The presenter reports through these methods. Each one that touches views posts its work with
     * runOnUiThread and then checks getView(), so if the view is destroyed before the work runs
     * the update is skipped instead of failing.
     */
    private ProfileEditView presenterCallback = new ProfileEditView() {
        @Override
        public void showError(Exception error, String message) {
        }

        // Redraws the personal details section from the current user model.
        @Override
        public void updateUserData() {
            getBaseActivity().runOnUiThread(() -> {
                if (getView() != null) {
                    updateAboutSection(getView());
                }
            });
        }

        // Refreshes the photo count first and then asks the presenter for the main photo, so the
        // count is current before the photo starts loading.
        @Override
        public void onGalleryLoaded() {
            getBaseActivity().runOnUiThread(() -> {
                if (getView() != null) {
                    updatePhotoCount(getView());
                    presenter.loadMainPhoto();
                }
            });
        }

        // Rebuilds the media section: photo, video and audio buttons, shout, age, location and
        // personal number. With a connection it also redraws the details section.
        @Override
        public void refreshViews() {
            getBaseActivity().runOnUiThread(() -> {
                if (getView() != null) {
                    updateMediaSection(getView());
                }
            });
        }

        // Redraws the membership row, which changes between basic and premium depending on
        // BaseActivity.isPremiumUser().
        @Override
        public void onGalleryLeft() {
            getBaseActivity().runOnUiThread(() -> {
                if (getView() != null) {
                    updateMembershipViews(getView());
                }
            });
        }

        // Clears the local session with logout3 before anything else. With a connection it starts
        // a new login and hands this fragment to the login flow handler; without one it opens the
        // launcher with the flag set and closes the host activity.
        @Override
        public void onAuthenticationRequired() {
            getBaseActivity().runOnUiThread(() -> {
                logout3();

                if (NetworkState.factory.getNetworkState(getBaseActivity()).getConnected()) {
                    LoginManager.instance.login(getContext(),
                        new LoginFlowListener(new LoginFlowHandler(ProfileFragment.this)));
                } else {
                    openLauncher(true);
                    getBaseActivity().finish();
                }
            });
        }

        // Returns the host BaseActivity, so the presenter works with the same activity the
        // fragment uses.
        @Override
        public Activity getActivity() {
            return getBaseActivity();
        }

        @Override
        public void hideLoading() {
            ProfileFragment.this.dismissProgressDialog();
        }

        // Shows the progress dialog with the downloading text; hideLoading above dismisses it.
        @Override
        public void showLoading() {
            showProgress(getString(StringIds.downloading), true);
        }

        // With a path that StringChecks.isNotEmpty accepts, Glide loads it center-cropped into the
        // main picture. Otherwise the placeholder drawable is shown. Nothing happens when there is
        // no view.
        @Override
        public void showMainPhoto(final String path,
            final ImageLoadListener imageLoadListener) {
            getBaseActivity().runOnUiThread(() -> {
                String message = "downloadMainProfilepic: " + path;
                if (getView() != null) {
                    final ImageView avatarImage =
                        (ImageView) getView().findViewById(IdIds.user_profile_main_pic);

                    if (StringChecks.isNotEmpty(path)) {
                        RequestBuilder<Drawable> builder =
                            Glide.with((Activity) getBaseActivity()).load(path);
                        builder.apply(new RequestOptions().centerCrop());
                        builder.into(avatarImage);
                    } else {
                        avatarImage.setImageResource(DrawableIds.photo_placeholder);
                    }
                }
            });
        }

        @Override
        public void displayMessage(String message) {
            getBaseActivity().runOnUiThread(() -> showToast(message, 1));
        }

        // Passes the URL to loadMainPhoto, which decides between the photo and the upload icon.
        @Override
        public void onMainPhotoUrl(String path) {
            getBaseActivity().runOnUiThread(() -> {
                loadMainPhoto(path);
            });
        }

        // A loaded profile leads to a location refresh through the presenter.
        @Override
        public void onProfileLoaded() {
            getBaseActivity().runOnUiThread(() -> {
                presenter.refreshLocation();
            });
        }

        // Config loading is the first step of a chain: once config is in, the presenter loads the
        // user data, which in turn comes back through updateUserData.
        @Override
        public void onConfigLoaded() {
            getBaseActivity().runOnUiThread(() -> {
                presenter.loadUserData();
            });
        }
    };

    /**
     * Builds the presenter around presenterCallback and attaches it. The cast is needed because
     * onAttach and onDetach belong to BasePresenter, not to the ProfilePresenter type of the
     * field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        presenter = new UserProfilePresenter(presenterCallback);
        ((BasePresenter) presenter).onAttach();
    }

    /**
     * The order matters: setupViews sets loginModel and locationService, updateLocation needs
     * locationService, and onSessionRefresh starts the loading whose callbacks read loginModel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.user_profile, container, false);
        LinearLayout headerLayout = (LinearLayout) view.findViewById(IdIds.header);
        // The shared layout's header is not used on this screen.
        headerLayout.setVisibility(View.GONE);

        setupViews(view);

        // Does nothing while location permission is still needed; otherwise it may call
        // presenter.checkLogin as soon as a position is known.
        updateLocation();

        // Starts the presenter's loading; the results arrive later through presenterCallback.
        presenter.onSessionRefresh();

        analytics.track("user_profile");

        return view;
    }

    /**
     * Passes the current user and the login model to showUserDetails, so the user sees their own
     * profile as a details screen.
     */
    @Override
    public void onPreviewProfileAction()
    {
        showUserDetails(loginModel.getUserModel(), loginModel);
    }

    /**
     * Shows the main photo, or an upload prompt when the user has no large photo. Tapping the
     * picture opens photo management in either case.
     */
    private void loadMainPhoto(final String smallPhotoUrl)
    {
        // Callbacks may arrive after the view is gone; there is nothing to draw into then.
        if (getView() == null)
        {
            return;
        }
        final ImageView avatarImage =
            (ImageView) getView().findViewById(IdIds.user_profile_main_pic);

        // The check is on hasLargePhoto, but the small photo URL is what gets loaded. The photo
        // branch clears the background and center-crops; the other branch shows the upload icon
        // centered on the theme color.
        if (loginModel.getUserModel().getPhotos().hasLargePhoto())
        {
            avatarImage.setBackgroundResource(ColorResources.transparent);
            avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestBuilder<Drawable> builder =
                Glide.with(getBaseActivity()).load(smallPhotoUrl);
            builder.apply(new RequestOptions().
                placeholder(DrawableIds.photo_placeholder));
            builder.into(avatarImage);
        }
        else
        {
            avatarImage.setImageResource(DrawableIds.icon_photo_upload);
            avatarImage.setScaleType(ImageView.ScaleType.CENTER);
            avatarImage.setBackgroundResource(ColorResources.theme_color);
        }

       // Attached in both branches, so the picture always leads to photo management.
       avatarImage.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View v)
           {
               openPhotoManagement();
           }
       });
    }

    /**
     * Fills rowTypes, takes the shared login model, creates the location service and sets fonts on
     * the static texts. It must run before anything that reads loginModel or locationService.
     */
    private void setupViews(View view)
    {
        // Appends rather than replaces, so each call adds another full set of row types to the
        // list.
        rowTypes.addAll(Arrays.asList(ROW_TYPES));

        // The same login model object is edited by every picker and later saved, so changes made
        // here are shared app-wide.
        loginModel = ApplicationModel.getInstance().getLoginModel();
        locationService = new AppLocationService(getBaseActivity());

        TextView shoutTitle = (TextView) view.findViewById(IdIds.user_profile_shout_title);
        TextView aboutTitle = (TextView) view.findViewById(IdIds.user_profile_about_title);
        TextView aboutLocationText = (TextView) view.findViewById(IdIds.user_profile_about_location_text);
        TextView aboutShoutEditText = (TextView) view.findViewById(IdIds.user_profile_shout_edit_text);
        TextView flirtNumberTitle = (TextView) view.findViewById(IdIds.user_profile_flirt_number_title);
        TextView flirtNumberText = (TextView) view.findViewById(IdIds.user_profile_flirt_number_text);

        // Each labelled text gets the app font in normal weight through AppUtils.applyTypeface.
        AppUtils.applyTypeface(getBaseActivity(), shoutTitle, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), aboutTitle, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), aboutLocationText, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), aboutShoutEditText, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), flirtNumberTitle, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), flirtNumberText, Typeface.NORMAL);

        RowAdapter adapter = new RowAdapter();
        // Draws the membership row right away, since that row does not wait for the presenter.
        updateMembershipViews(view);
    }

    /**
     * Gets a position from the network provider and stores it as strings in ApplicationModel, then
     * asks the presenter to check the login. It returns at once while location permission is still
     * needed.
     */
    private void updateLocation()
    {
        // Without permission there is no request, and no later checkLogin call from this method.
        if (PermissionUtil.INSTANCE.needsLocationPermission(getBaseActivity())) {
            return;
        }

        // Handles the first non-null fix: it stops further updates, stores the coordinates in
        // ApplicationModel and, when a user model exists, in the user model too, saves the login
        // model, calls checkLogin and tracks the event. A latitude of 51.5 is stored as the string
        // "51.5".
        LocationListener2 listener = new LocationListener2()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                if (location != null)
                {
                    locationService.stopLocationUpdates();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    ApplicationModel.getInstance().setLatitude(latitude+"");
                    ApplicationModel.getInstance().setLongitude(longitude+"");

                    if (loginModel!=null && loginModel.getUserModel()!=null)
                    {
                        loginModel.getUserModel().setLatitude(latitude+"");
                        loginModel.getUserModel().setLongitude(longitude+"");
                        BaseActivity.saveLoginModel(loginModel, getBaseActivity());
                    }

                    presenter.checkLogin();

                    analytics.track("UpdateProfileLocationEvent");
                }
            }
        };
        // A non-null return is used right away like a fix, except it is not copied into the user
        // model or saved, and no analytics event is sent. With a null return the listener above
        // waits for a fix.
        Location location = locationService.requestLocation(LocationManager.NETWORK_PROVIDER, listener);
        if (location != null)
        {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Updates are stopped before the values are stored, so the listener is not expected to
            // fire as well.
            locationService.stopLocationUpdates();
            ApplicationModel.getInstance().setLatitude(latitude+"");
            ApplicationModel.getInstance().setLongitude(longitude+"");

            presenter.checkLogin();
        }
    }

    /**
     * Premium users get no upgrade button, and the membership row opens the premium account
     * screen. Basic users see the button, and both the button and the row start the upgrade screen
     * with request code 13, which onActivityResult handles by showing a toast and refreshing the
     * session.
     */
    private void updateMembershipViews(View view)
    {
        Button upgradeBtn = (Button) view.findViewById(IdIds.user_profile_vip_btn);
        AppUtils.applyTypeface(getBaseActivity(), upgradeBtn, Typeface.BOLD);
        TextView memberStatus = (TextView) view.findViewById(IdIds.user_profile_about_membership_text);
        AppUtils.applyTypeface(getBaseActivity(), memberStatus, Typeface.NORMAL);
        LinearLayout memberLayout = (LinearLayout) view.findViewById(IdIds.user_profile_about_membership_layout);
        if (BaseActivity.isPremiumUser())
        {
            upgradeBtn.setVisibility(View.GONE);
            memberStatus.setText(getString(StringIds.vip_member));
            memberLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(PremiumAccountActivity.class, null);
                }
            });
        }
        else
        {
            upgradeBtn.setVisibility(View.VISIBLE);
            memberStatus.setText(getString(StringIds.basic_member));
            upgradeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivityForResult(PremiumUpgradeActivity.class, 13, null);
                }
            });
            memberLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivityForResult(PremiumUpgradeActivity.class, 13, null);
                }
            });
        }
    }

    /**
     * Sends the user's profile to the server. Large screens use updateProfileRemote, which also
     * sends the personal details; other screens build a mypage/edit/profile query. Every picker
     * ends by calling this, so each single change re-sends every field.
     */
    private void updateProfile()
    {
        if (BaseActivity.isLargeScreen(getBaseActivity()))
        {
            updateProfileRemote();
            return;
        }

        UserModel userModel = loginModel.getUserModel();

        // A null location becomes empty, so the length check below leaves the parameter out.
        String currentLocation = userModel.getCurrentLocation();
        if (currentLocation == null)
        {
            currentLocation = "";
        }

        // Country code from BaseActivity, sent as country_iso2.
        String countryISO = BaseActivity.getCountryCode(getBaseActivity());
        try
        {
            // With a birthday, the query starts "birthday=yyyy/MM/dd&" and latitude follows;
            // without one it starts at latitude. For example, latitude "51.5", longitude "-0.1",
            // country "GB" and status 3 give
            // "...?latitude=51.5&longitude=-0.1&country_iso2=GB&dc_status=3". The coordinate
            // strings are put in as stored, not encoded.
            String fullUrl = "mypage/edit/profile/?" +
                (userModel.getBirthday() != null
                    ? "birthday=" + dateFormat.format(userModel.getBirthday()) + "&" : "") +
                "latitude=" + userModel.getLatitude() +
                "&longitude=" + userModel.getLongitude() +
                "&country_iso2=" + countryISO +
                "&dc_status=" + userModel.getDcStatus()
            ;
            // The location is UTF-8 URL-encoded, so "New York" goes out as "New+York".
            if (currentLocation != null && currentLocation.length() > 0)
            {
                fullUrl += "&current_location=" + URLEncoder.encode(currentLocation, "UTF-8");
            }

            SettingsModel settingsModel = BaseActivity.loadSettingsModel(getBaseActivity());
            // The gender preference comes from the saved settings: "m" when looking for guys and
            // "f" otherwise.
            if (settingsModel.isLookingForGuys())
            {
                fullUrl += "&gender_preference=m";
            }
            else
            {
                fullUrl += "&gender_preference=f";
            }

            // A status of 1 is the success case: the media section is redrawn on the UI thread and
            // the login model is saved. For the save it reads the model again from
            // ApplicationModel instead of using the field.
            ServerRequest request = new ServerRequest(getBaseActivity())
            {
                @Override
                protected void notifyStatus(int resultCode)
                {
                    if (resultCode == 1)
                    {
                        getBaseActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (getView() != null)
                                {
                                    updateMediaSection(getView());
                                }
                            }
                        });

                        LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
                        BaseActivity.saveLoginModel(loginModel, getBaseActivity());
                    }
                }
            };
            // Only this endpoint adds the default handler; the progress, error and toast strings
            // are shown around the request.
            request.setFullUrl(fullUrl);
            request.addDefaultHandler();
            request.setProgressResource(StringIds.updating);
            request.setErrorResource(StringIds.error_updating);
            request.setToastResource(StringIds.updated);
            request.execute();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the photo button's label to the number of photos in the user's gallery model, for
     * example "3". Without a gallery model the label stays as it was.
     */
    private void updatePhotoCount(View view)
    {
        TextView aboutPhotoAddButton = (TextView) view.findViewById(IdIds.user_profile_media_photo_add);
        AppUtils.applyTypeface(getBaseActivity(), aboutPhotoAddButton, Typeface.BOLD);
        if (ApplicationModel.getInstance().getMyUserPhotosModel() != null)
        {
            aboutPhotoAddButton.setText("" + ApplicationModel.getInstance().getMyUserPhotosModel().getPhotos().size());
        }
    }


    /**
     * Large-screen version of updateProfile, sent to edit_profile/personal. It sends height,
     * weight, build, ethnicity, body hair, facial hair and into along with the fields of the other
     * endpoint. A null height or weight is sent as an empty value, for example
     * "height=&weight=72".
     */
    private void updateProfileRemote()
    {
        String countryISO = BaseActivity.getCountryCode(getBaseActivity());
        UserModel userModel = loginModel.getUserModel();

        String currentLocation = userModel.getCurrentLocation();
        String weightStr = "";
        if (userModel.getWeight() != null)
        {
            weightStr = userModel.getWeight().toString();

        }
        String heightStr = "";
        if (userModel.getHeight() != null)
        {
            heightStr = userModel.getHeight().toString();
        }

        try
        {
            // The four free-text details go through the one-argument URLEncoder.encode; into,
            // latitude, longitude, country and status are put in as they are.
            String fullUrl = "edit_profile/personal/?" +
                "height=" + heightStr
                + "&weight=" + weightStr
                + "&build=" + URLEncoder.encode(userModel.getBuild())
                + "&ethnic=" + URLEncoder.encode(userModel.getEthnic())
                + "&body_hair=" + URLEncoder.encode(userModel.getBodyHair())
                + "&facial_hair=" + URLEncoder.encode(userModel.getFacialHair())
                + "&into=" + userModel.getInto()
                + "&latitude=" + userModel.getLatitude()
                + "&longitude=" + userModel.getLongitude()
                + "&country_iso2=" + countryISO
                + "&dc_status=" + userModel.getDcStatus();

            // Here the birthday goes after the other fields instead of first, with the same
            // yyyy/MM/dd pattern.
            if (userModel.getBirthday() != null)
            {
                fullUrl += "&birthday=" + dateFormat.format(userModel.getBirthday());
            }

            // The location is added only when StringChecks.isNotEmpty accepts it, encoded as
            // UTF-8.
            if (StringChecks.isNotEmpty(currentLocation))
            {
                fullUrl += "&current_location=" + URLEncoder.encode(currentLocation, "UTF-8");
            }

            // On status 1 it redraws the media section on the UI thread and saves the login model
            // read from ApplicationModel, the same as the other endpoint. This request has no
            // default handler.
            SimpleRequest request = new SimpleRequest(getBaseActivity())
            {
                @Override
                protected void notifyStatus(int resultCode)
                {
                    String message = "updateMFProfile:handleTransactionCompleted: " + resultCode;
                    if (resultCode == 1)
                    {
                        getBaseActivity().runOnUiThread(() -> {
                            if (getView() != null)
                            {
                                updateMediaSection(getView());
                            }
                        });

                        LoginModel m = ApplicationModel.getInstance().getLoginModel();
                        BaseActivity.saveLoginModel(m, getBaseActivity());
                    }
                }
            };
            request.setFullUrl(fullUrl);
            request.setProgressResource(StringIds.updating);
            request.setErrorResource(StringIds.error_updating);
            request.setToastResource(StringIds.updated);
            request.execute();

        }
        catch (Exception e)
        {
            // Any exception while building the URL or starting the request is printed, and no
            // request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Shows the personal details and makes each row open its picker. It returns early when there
     * is no user model. Height shows only when above 0 and weight only when not 0; otherwise the
     * old text stays. The layouts are found through getView() and the texts through the view
     * argument, so callers pass the fragment's own view.
     */
    private void updateAboutSection(View view)
    {
        final UserModel userModel = loginModel.getUserModel();

        if (userModel == null)
        {
            return;
        }

        LinearLayout hereForLayout =
            (LinearLayout) getView().findViewById(IdIds.user_profile_about_here_for_layout);
        LinearLayout heightLayout =
            (LinearLayout) getView().findViewById(IdIds.user_profile_about_height_layout);
        LinearLayout weightLayout =
            (LinearLayout) getView().findViewById(IdIds.user_profile_about_weight_layout);

        LinearLayout buildLayout =
            (LinearLayout) getView().findViewById(IdIds.user_profile_about_build_layout);
        LinearLayout ethnicLayout =
            (LinearLayout) getView().findViewById(IdIds.user_profile_about_ethnicity_layout);
        LinearLayout bodyHairLayout =
            (LinearLayout) getView().findViewById(IdIds.user_profile_about_body_hair_layout);
        LinearLayout facialHairLayout =
            (LinearLayout) getView().findViewById(IdIds.user_profile_about_facial_hair_layout);

        // Height and weight rows go through showView and are then made visible again directly
        // below.
        showView(getView(), IdIds.user_profile_about_height_layout, false);
        showView(getView(), IdIds.user_profile_about_weight_layout, false);

        heightLayout.setVisibility(View.VISIBLE);
        heightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 10 is both the picker type and the request code, so the chosen height returns in
                // case 10 of onActivityResult; weight uses 20 the same way.
                openNumberPicker(10);
            }
        });

        weightLayout.setVisibility(View.VISIBLE);
        weightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openNumberPicker(20);
            }
        });


        hereForLayout.setVisibility(View.VISIBLE);
        hereForLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showIntoHerePicker();
            }
        });

        buildLayout.setVisibility(View.VISIBLE);
        buildLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBuildPicker();
            }
        });
        ethnicLayout.setVisibility(View.VISIBLE);
        ethnicLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showEthnicityPicker();
            }
        });
        bodyHairLayout.setVisibility(View.VISIBLE);
        bodyHairLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBodyHairPicker();
            }
        });
        facialHairLayout.setVisibility(View.VISIBLE);
        facialHairLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFacialHairPicker();
            }
        });

        ((TextView)view.findViewById(IdIds.user_profile_about_here_for_text))
            .setText(UserModel.getIntoResource(userModel.getInto()));

        // Settings turn stored height and weight into display strings in the user's units.
        SettingsModel settingsModel = BaseActivity.loadSettingsModel(getBaseActivity());

        String heightStr = null;
        Integer heightInt = userModel.getHeight();
        if (heightInt != null)
        {
            // A height of 0 or less counts as unset and leaves the text as it was.
            if (heightInt > 0)
            {
                heightStr = settingsModel.getConvertedHeight(heightInt);
                ((TextView)view.findViewById(IdIds.user_profile_about_height_text))
                    .setText(heightStr);
            }
        }

        String weightStr = null;
        Integer weightInt = userModel.getWeight();
        if (weightInt != null)
        {
            // Any non-zero weight is shown, including a negative one.
            if (weightInt != 0)
            {
                weightStr = settingsModel.getConvertedWeight(weightInt);
                ((TextView)view.findViewById(IdIds.user_profile_about_weight_text))
                    .setText(weightStr);
            }
        }

        ((TextView)view.findViewById(IdIds.user_profile_about_build_text))
            .setText(userModel.getBuild());
        ((TextView)view.findViewById(IdIds.user_profile_about_ethnicity_text))
            .setText(userModel.getEthnic());
        ((TextView)view.findViewById(IdIds.user_profile_about_body_hair_text))
            .setText(userModel.getBodyHair());
        ((TextView)view.findViewById(IdIds.user_profile_about_facial_hair_text))
            .setText(userModel.getFacialHair());

    }

    /**
     * Opens NumberPickerView with the type in "PICKER_EXTRA" and uses the same number as request
     * code, so the result lands in the matching case of onActivityResult.
     */
    private void openNumberPicker(int numberPickerType)
    {
        Intent i = new Intent(getBaseActivity(), NumberPickerView.class);
        i.putExtra("PICKER_EXTRA", numberPickerType);
        startActivityForResult(i, numberPickerType);
    }
    /**
     * Builds the list from UserModel.getIntoResource(0), (1), ... until it returns
     * StringIds.empty, so the list position equals the stored into value. With three labels before
     * empty, tapping the second sets into to 1. The loop ends only when some index maps to
     * StringIds.empty.
     */
    private void showIntoHerePicker()
    {
        ArrayList<CharSequence> options = new ArrayList<CharSequence>();
        int index = 0;
        while (true)
        {
            int resourceId = UserModel.getIntoResource(index);
            if (resourceId == StringIds.empty)
            {
                break;
            }
            options.add(getResources().getText(resourceId));
            index++;
        }

        final CharSequence[] items = options.toArray(new CharSequence[options.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle(getResources().getString(StringIds.into_here_for));
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // The list index itself is stored and sent as "into"; updateAboutSection later
                // turns it back into a label through getIntoResource.
                loginModel.getUserModel().setInto(item);
                updateProfile();
            }
        });

        builder.create().show();
    }
    /**
     * Options come from the registry record named "build". The chosen label string, not its index,
     * is stored in the user model and sent.
     */
    private void showBuildPicker()
    {
        ScoreRecord builds = ItemRegistry.getInstance().
            findItem("build");
        List<String> options = builds.getValues();
        final String[] user_options = options.toArray(new String[options.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle(getResources().getString(StringIds.build));
        builder.setItems(user_options, (dialog, which) -> {
            loginModel.getUserModel().setBuild(user_options[which]);
            updateProfile();
        });

        builder.create().show();
    }
    /**
     * Same pattern as the build picker, with values from the "ethnic" registry record; the chosen
     * string is stored and the whole profile is sent.
     */
    private void showEthnicityPicker()
    {
        final ArrayList<String> options = new ArrayList<>();

        ScoreRecord ethnic = ItemRegistry.getInstance().
            findItem("ethnic");
        List<String> options2 = ethnic.getValues();
        final String[] user_options = options2.toArray(new String[options2.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle(getResources().getString(StringIds.ethnicity));
        builder.setItems(user_options, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                loginModel.getUserModel().setEthnic(user_options[item]);
                updateProfile();
            }
        });

        builder.create().show();
    }
    /**
     * Values come from the "body_hair" registry record; the chosen string is stored and the
     * profile is sent.
     */
    private void showBodyHairPicker()
    {
        List<String> options = new ArrayList<>();
        ScoreRecord bodyHair = ItemRegistry.getInstance().
            findItem("body_hair");
        options = bodyHair.getValues();
        final String[] user_options = options.toArray(new String[options.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle(getResources().getString(StringIds.body_hair));
        builder.setItems(user_options, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                loginModel.getUserModel().setBodyHair(user_options[item]);
                updateProfile();
            }
        });

        builder.create().show();
    }
    /**
     * Values come from the "facial_hair" registry record. When the registry has no such record, no
     * dialog opens.
     */
    private void showFacialHairPicker()
    {
        List<String> options = new ArrayList<>();
        ScoreRecord facialHair = ItemRegistry.getInstance().
            findItem("facial_hair");

        if (facialHair == null)
        {
            return;
        }

        options = facialHair.getValues();
        final String[] user_options = options.toArray(new String[options.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle(getResources().getString(StringIds.facial_hair));
        builder.setItems(user_options, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                loginModel.getUserModel().setFacialHair(user_options[item]);
                updateProfile();
            }
        });

        builder.create().show();
    }

    /**
     * Rebuilds the media section: photo, video and audio rows, shout, age, location and personal
     * number. It also wires their taps. With a connection it then calls updateAboutSection, so
     * every media refresh redraws the details as well.
     */
    private void updateMediaSection(View view)
    {
        LinearLayout aboutPhotoLayout = (LinearLayout) view.findViewById(IdIds.user_profile_media_photo_layout);
        LinearLayout aboutVideoLayout = (LinearLayout) view.findViewById(IdIds.user_profile_media_video_layout);
        LinearLayout aboutAudioLayout = (LinearLayout) view.findViewById(IdIds.user_profile_media_audio_layout);

        // The whole photo row leads to photo management with request code 14.
        aboutPhotoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPhotoManagement();
            }
        });

        ImageView aboutVideoAddButton = (ImageView) view.findViewById(IdIds.user_profile_media_video_add);
        // With a video the add button becomes an edit icon that goes through
        // showModerationDialog(9) to video management. Without one it shows the add icon and gets
        // no listener of its own, so the row's listener below handles taps.
        if (loginModel.getUserModel() != null && loginModel.getUserModel().hasVideo())
        {
            aboutVideoAddButton.setImageResource(DrawableIds.icon_edit);
            aboutVideoAddButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showModerationDialog(9);
                    analytics.track("Update_Profile", "record_video", "from_user_profile");
                }
            });
        }
        else
        {
            aboutVideoAddButton.setImageResource(DrawableIds.icon_add);
        }
        // With a video, a row tap plays it using the URL chosen by chooseVideoUrl from the
        // operator flag and the video path. Without one, it opens video management the same way
        // the edit icon does.
        aboutVideoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (loginModel.getUserModel().hasVideo())
                {
                    String videoUrl = BaseActivity.chooseVideoUrl(getBaseActivity(), loginModel, loginModel.getUserModel().isOperator(), loginModel.getUserModel().getVideo().getPath());
                    String message = "videoLayout.OnClick -> Playing video: " + videoUrl;
                    BaseActivity.playVideo(getBaseActivity(), videoUrl, "VIDEO_URL");
                    analytics.track("Update_Profile", "play_personal_video", "from_user_profile");
                }
                else
                {
                    showModerationDialog(9);
                    analytics.track("Update_Profile", "record_video", "from_user_profile");
                }
            }
        });

        // Same as the video row, but code 8 opens the record-or-gallery choice for audio.
        ImageView aboutAudioAddButton = (ImageView) view.findViewById(IdIds.user_profile_media_audio_add);
        if (loginModel.getUserModel() != null && loginModel.getUserModel().hasAudio())
        {
            aboutAudioAddButton.setImageResource(DrawableIds.icon_edit);
            aboutAudioAddButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showModerationDialog(8);
                    analytics.track("Update_Profile", "record_audio", "from_user_profile");
                }
            });
        }
        else
        {
            aboutAudioAddButton.setImageResource(DrawableIds.icon_add);
        }
        // Existing audio plays in AudioPlayerActivity, which gets the user under "USER" and the
        // login model under "DATA". Without audio, the tap opens the record-or-gallery choice.
        aboutAudioLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (loginModel.getUserModel().hasAudio())
                {
                    Bundle b = new Bundle();
                    b.putSerializable("USER", loginModel.getUserModel());
                    b.putSerializable("DATA", loginModel);

                    startActivity(AudioPlayerActivity.class, b);
                    analytics.track("Update_Profile", "play_personal_audio", "from_user_profile");
                }
                else
                {
                    showModerationDialog(8);
                    analytics.track("Update_Profile", "record_audio", "from_user_profile");
                }
            }
        });

        Button shoutBtn = (Button) view.findViewById(IdIds.user_profile_shout_btn);
        AppUtils.applyTypeface(getBaseActivity(), shoutBtn, Typeface.BOLD);
        TextView shoutIntro = (TextView) view.findViewById(IdIds.user_profile_shout_intro);
        AppUtils.applyTypeface(getBaseActivity(), shoutIntro, Typeface.NORMAL);
        // A shout is shown only when there is a shout object and hasShout() is true. Tapping the
        // shout area then opens the editor. Otherwise the add button and intro are shown, and the
        // button opens the same editor.
        if (loginModel.getUserModel().getShout() != null && loginModel.getUserModel().getShout().hasShout())
        {
            shoutBtn.setVisibility(View.GONE);
            showView(view, IdIds.user_profile_shout_text_layout, false);
            TextView shoutText = (TextView) view.findViewById(IdIds.user_profile_shout_body);
            AppUtils.applyTypeface(getBaseActivity(), shoutText, Typeface.NORMAL);
            shoutText.setText(loginModel.getUserModel().getShout().getText());
            showView(view, IdIds.user_profile_shout_edit_text, false);
            showView(view, IdIds.user_profile_shout_edit_icon, false);
            shoutIntro.setVisibility(View.GONE);
            LinearLayout shoutLayout = (LinearLayout) view.findViewById(IdIds.user_profile_shout_layout);
            shoutLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openShoutEditor();
                    analytics.track("Update_Profile", "update_shout", "from_user_profile");
                }
            });
        }
        else
        {
            shoutBtn.setVisibility(View.VISIBLE);
            hideView(view, IdIds.user_profile_shout_text_layout, false);
            hideView(view, IdIds.user_profile_shout_edit_text, false);
            hideView(view, IdIds.user_profile_shout_edit_icon, false);
            shoutIntro.setVisibility(View.VISIBLE);
            shoutBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openShoutEditor();
                    analytics.track("Update_Profile", "update_shout", "from_user_profile");
                }
            });
        }

        // An explicit age comes first, then the whole years since the birthday, then "-". For
        // example, a birthday 30 years and one day ago shows "30".
        TextView aboutAgeText = (TextView) view.findViewById(IdIds.user_profile_about_age_text);
        AppUtils.applyTypeface(getBaseActivity(), aboutAgeText, Typeface.NORMAL);
        if (loginModel.getUserModel().getAge() != null)
        {
            aboutAgeText.setText(loginModel.getUserModel().getAge().toString());
        }
        else if (loginModel.getUserModel().getBirthday() != null)
        {
            int age = UserModel.calculateYearsSince(loginModel.getUserModel().getBirthday());
            aboutAgeText.setText(Integer.toString(age));
        }
        else
        {
            aboutAgeText.setText("-");
        }
        LinearLayout aboutAgeLayout = (LinearLayout) view.findViewById(IdIds.user_profile_about_age_layout);
        // Tapping the age row opens the birthday picker; the age itself cannot be typed in.
        aboutAgeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBirthdayPicker();
            }
        });

        TextView aboutLocationText = (TextView) view.findViewById(IdIds.user_profile_about_location_text);
        AppUtils.applyTypeface(getBaseActivity(), aboutLocationText, Typeface.NORMAL);
        // The location text comes from the saved address model and is blank when it has no address
        // line.
        AddressLocationModel addressModel = BaseActivity.loadAddressLocationModel(getBaseActivity());
        if (addressModel.hasAddressLine())
        {
            aboutLocationText.setText(addressModel.getAddressLine());
        }
        else
        {
            aboutLocationText.setText("");
        }

        UserModel user = loginModel.getUserModel();
        // a direct connect status of 3 means the user is taking calls
        boolean isTakingCalls = user.getDcStatus() != null && (user.getDcStatus() == UserModel.DC_STATUS_TAKING_CALLS);
        // A number counts only when it is non-null and not empty.
        boolean hasMobile = loginModel.getUserModel().getMobile() != null && loginModel.getUserModel().getMobile().length() > 0;

        LinearLayout flirtNumberLayout = (LinearLayout) view.findViewById(IdIds.user_profile_flirt_number_layout);
        TextView flirtNumberText = (TextView) view.findViewById(IdIds.user_profile_flirt_number_text);
        ImageView flirtNumberIcon = (ImageView) view.findViewById(IdIds.user_profile_flirt_number_icon);
        LinearLayout flirtNumberCallsLayout = (LinearLayout) view.findViewById(IdIds.user_profile_flirt_number_calls_layout);
        TextView flirtNumberTakingCallsText = (TextView) view.findViewById(IdIds.user_profile_flirt_number_taking_calls_text);
        TextView flirtNumberVoicemailText = (TextView) view.findViewById(IdIds.user_profile_flirt_number_voicemail_text);
        AppUtils.applyTypeface(getBaseActivity(), flirtNumberTakingCallsText, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), flirtNumberVoicemailText, Typeface.NORMAL);
        // With a number, exactly one of the two status texts is visible. The other is INVISIBLE,
        // so it keeps its space and the row does not shift. Tapping opens the calls dialog through
        // showModerationDialog(3).
        if (hasMobile)
        {
            flirtNumberCallsLayout.setVisibility(View.VISIBLE);
            flirtNumberIcon.setVisibility(View.GONE);
            if (isTakingCalls)
            {
                flirtNumberTakingCallsText.setVisibility(View.VISIBLE);
                flirtNumberVoicemailText.setVisibility(View.INVISIBLE);
            }
            else
            {
                flirtNumberTakingCallsText.setVisibility(View.INVISIBLE);
                flirtNumberVoicemailText.setVisibility(View.VISIBLE);
            }
            flirtNumberText.setText(loginModel.getUserModel().getMobile());
            flirtNumberCallsLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showModerationDialog(3);
                }
            });
        }
        else
        {
            // Without a number, the whole number section and its title are hidden.
            flirtNumberCallsLayout.setVisibility(View.GONE);
            flirtNumberIcon.setVisibility(View.VISIBLE);
            flirtNumberIcon.setVisibility(View.GONE);
            flirtNumberLayout.setVisibility(View.GONE);
            hideView(view, IdIds.user_profile_flirt_number_title, false);
            flirtNumberLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(DirectConnectActivity.class, null);
                    analytics.track("Personal_Number", "select_get_personal_number", "from_user_profile");
                }
            });
        }

        // Only with a connection are the details redrawn as well.
        if (NetworkState.factory.getNetworkState(getBaseActivity()).getConnected())
        {
            updateAboutSection(getView());
        }
    }

    /**
     * Public way to open the shout dialog, used by the row and media listeners.
     */
    public void openShoutEditor()
    {
        showAddShoutDialog();
    }

    /**
     * Request code 14 makes onActivityResult clear the blurred background, redraw media and
     * refresh the session when the model is dirty.
     */
    private void openPhotoManagement()
    {
        startActivityForResult(PhotoManagementActivity.class, 14, null);

        analytics.track("Update_Profile", "update_photo", "from_user_profile");
    }

    /**
     * Request code 40 makes onActivityResult refresh the session when the model is dirty. The
     * return value is always null, and showModerationDialog ignores it.
     */
    private Dialog openVideoManagement()
    {
        startActivityForResult(VideoManagementActivity.class,
            40, null);
        return null;
    }

    /**
     * Offers to record an audio greeting or pick one from the gallery. Choice 0 (record) sets
     * "LAUNCHRECORDER" to true and choice 1 sets it false; both start UploadAudioView with request
     * code 16.
     */
    private void showRecordAudioDialog()
    {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("LAUNCHRECORDER", (which == 0));
                bundle.putString("EXTRA_ANALYTICS_ACTION", "update_audio");
                bundle.putString("EXTRA_ANALYTICS_LABEL", "from_user_profile");
                startActivityForResult(UploadAudioView.class,
                    16, bundle);
            }
        };
        // The order of this array decides the indexes: 0 is record and 1 is gallery, which the
        // listener relies on.
        int[] spec = new int[] { StringIds.record_your_audio_greeting, StringIds.select_from_gallery };

        Dialog dialog = createChoiceDialog(StringIds.record_audio, spec, clickListener);
        dialog.show();
    }

    /**
     * Resolves each string id in the given order, so the index the click listener gets equals the
     * position in optionIds.
     */
    private Dialog createChoiceDialog(int titleId, int[] optionIds, DialogInterface.OnClickListener clickListener)
    {
        ArrayList<CharSequence> options = new ArrayList<CharSequence>();
        for (int optionsId : optionIds)
        {
            options.add(getText(optionsId));
        }
        final CharSequence[] items = options.toArray(new CharSequence[options.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setTitle(titleId);

        builder.setItems(items, clickListener);
        return builder.create();
    }

    /**
     * Opens a date picker on the saved birthday, or on today when there is none. A picked date
     * under 18 years ago shows a warning whose OK button opens the picker again. An older date is
     * stored, sent with updateProfile and tracked. A string the pattern cannot parse is ignored
     * without notice.
     */
    private void showBirthdayPicker()
    {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Date birthday;

                // The picker's month is zero-based, so it is increased by one. Month index 11
                // becomes "12", which dateFormat reads back as December.
                String dateStr = "" + (year) + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                try
                {
                    birthday = dateFormat.parse(dateStr);
                    int ageYears = UserModel.calculateYearsSince(birthday);
                    // Whole years from calculateYearsSince; a date 17 years and 364 days ago still
                    // counts as 17 and is refused.
                    if (ageYears < 18)
                    {
                        AlertDialog alertDialog = new AlertDialog.Builder(getBaseActivity()).create();
                        alertDialog.setMessage(getResources().getText(StringIds.age_warning));
                        alertDialog.setButton(getResources().getText(StringIds.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                showBirthdayPicker();
                            }
                        });
                        alertDialog.show();
                    }
                    else
                    {
                        loginModel.getUserModel().setBirthday(dateFormat.parse(dateStr));
                        updateProfile();
                        analytics.track("Update_Profile", "update_profile_info", "age");
                    }
                }
                catch (ParseException e)
                {
                }
            }
        };

        // The dialog starts on the stored birthday when there is one and on the current date
        // otherwise.
        GregorianCalendar birthdayCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        Date birthdayDate = loginModel.getUserModel().getBirthday();
        if (birthdayDate == null)
        {
            birthdayDate = new Date();
        }
        birthdayCalendar.setTime(birthdayDate);

        DatePickerDialog dialog = new DatePickerDialog(getBaseActivity(),
            listener,
            birthdayCalendar.get(Calendar.YEAR),
            birthdayCalendar.get(Calendar.MONTH),
            birthdayCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    /**
     * Binds rows of one shared layout that holds every section. Each row shows only the section
     * for its type code from rowTypes. Its binders read the fragment's loginModel directly, so the
     * user model and its photo, video and audio objects must exist.
     */
    class RowAdapter extends ArrayAdapter<Integer>
    {
        final static int ROW_TYPE_AVATAR_BUTTONS = 0;
        final static int ROW_TYPE_ADD_SHOUT      = 1;
        final static int ROW_TYPE_DIRECT_CONNECT = 3;
        final static int ROW_TYPE_INFO           = 5;
        final static int ROW_TYPE_ACCOUNT        = 6;

        /**
         * Backed directly by the fragment's rowTypes list, so changes to that list change the
         * rows.
         */
        RowAdapter()
        {
            super(getBaseActivity(), LayoutIds.user_profile_row, rowTypes);
        }

        /**
         * Sets up the photo, video and audio buttons. Each one switches between an add form and an
         * existing-media form, based on whether the small photo, video path or audio path is
         * non-empty.
         */
        void bindAvButtonsRow(View view)
        {
            LinearLayout layout = (LinearLayout)view.findViewById(IdIds.user_profile_av_buttons_layout);
            layout.setVisibility(View.VISIBLE);

            View.OnClickListener photoListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openPhotoManagement();
                }
            };
            RelativeLayout buttonLayout = (RelativeLayout)view.findViewById(IdIds.add_photo_button);
            // With a small photo, the icon and texts are passed as 0 or null, so setupRow hides
            // them and shows only the edit button over a blurred or grey background. Without one,
            // the photo icon and "add a photo" are shown.
            if (loginModel.getUserModel().getPhotos().getSmall() != null && loginModel.getUserModel().getPhotos().getSmall().length() > 0)
            {
                setupRow(buttonLayout, 0, 0, 0, null,
                    StringIds.edit_photo, photoListener, null);

            }
            else
            {
                setupRow(buttonLayout, DrawableIds.photo_btn, 0, 0, null,
                    StringIds.add_a_photo, photoListener, null);
            }

            View.OnClickListener recordListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showModerationDialog(9);
                    analytics.track("Update_Profile", "record_video", "from_user_profile");
                }
            };
            buttonLayout = (RelativeLayout)view.findViewById(IdIds.add_video_button);
            // With a video, the texts read play and uploaded plus the time since upload, the
            // button records again (code 9) and the icon plays. Without one, only the add-video
            // button is shown.
            if (loginModel.getUserModel().getVideo().getPath() != null && loginModel.getUserModel().getVideo().getPath().length() > 0)
            {
                String uploadDateStr = formatTimeAgo(loginModel.getUserModel().getVideo().getDate());
                View.OnClickListener playListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String videoUrl = BaseActivity.chooseVideoUrl(getBaseActivity(), loginModel, loginModel.getUserModel().isOperator(), loginModel.getUserModel().getVideo().getPath());
                        String message = "Playing video: " + videoUrl;
                        BaseActivity.playVideo(getBaseActivity(), videoUrl, "VIDEO_URL");
                        analytics.track("Update_Profile", "play_personal_video", "from_user_profile");
                    }
                };

                setupRow(buttonLayout, DrawableIds.video_btn,
                    StringIds.play,
                    StringIds.uploaded,
                    uploadDateStr,
                    StringIds.edit_video,
                    recordListener, playListener);
            }
            else
            {
                setupRow(buttonLayout, DrawableIds.video_btn, 0, 0, null,
                    StringIds.add_a_video, recordListener, null);
            }

            View.OnClickListener audioListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showModerationDialog(8);
                    analytics.track("Update_Profile", "record_audio", "from_user_profile");
                }
            };
            buttonLayout = (RelativeLayout)view.findViewById(IdIds.add_audio_button);
            // Audio follows the same pattern; the text says recorded instead of uploaded and code
            // 8 opens the audio choice.
            if (loginModel.getUserModel().getAudio().getPath() != null && loginModel.getUserModel().getAudio().getPath().length() > 0)
            {
                String uploadDateStr = formatTimeAgo(loginModel.getUserModel().getAudio().getDate());
                View.OnClickListener playListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The operator or regular audio stream base is joined straight to the
                        // audio path with no separator, and the result is played through
                        // playVideo.
                        String path = (loginModel.getUserModel().isOperator() ?
                            loginModel.getAudioStreamOperators() :
                            loginModel.getAudioStream()) + loginModel.getUserModel().getAudio().getPath();

                        BaseActivity.playVideo(getBaseActivity(), path, "VIDEO_URL");
                        analytics.track("Update_Profile", "play_personal_audio", "from_user_profile");
                    }
                };
                setupRow(buttonLayout, DrawableIds.audio_btn,
                    StringIds.play,
                    StringIds.recorded,
                    uploadDateStr,
                    StringIds.edit_audio,
                    audioListener, playListener);
            }
            else
            {
                setupRow(buttonLayout, DrawableIds.audio_btn, 0, 0, null,
                    StringIds.record_audio, audioListener, null);
            }
        }

        /**
         * Fills one button layout. A resource id of 0 or a null string hides that part and, for
         * the text fields, also shrinks it to zero size. The button appears only for a positive id
         * and then runs onClickListener. The icon runs onEditListener when one is given, and
         * otherwise the main listener. For example (0,0,0,null,edit_photo,listener,null) leaves
         * only the edit button, over a blurred or grey background.
         */
        private void setupRow(RelativeLayout layout, int iconResourceId, int buttonStringResourceId, int postfixStringResourceId, String postFixString, int confirmationResourceId, View.OnClickListener onClickListener, View.OnClickListener onEditListener)
        {
            ImageView icon = (ImageView) layout.findViewById(IdIds.button_icon);
            TextView buttonText = (TextView) layout.findViewById(IdIds.button_text);
            TextView postFixText = (TextView) layout.findViewById(IdIds.updated_text);
            TextView postFixText2 = (TextView) layout.findViewById(IdIds.since_text);

            Button button = (Button) layout.findViewById(IdIds.update_button);
            if (confirmationResourceId > 0)
            {
                button.setText(confirmationResourceId);
                button.setOnClickListener(onClickListener);
                button.setBackgroundResource(DrawableIds.btn_grey_transparent_selector);
                // Without an edit listener the icon also runs the main action; with one, the last
                // step below assigns the edit listener instead.
                if (onEditListener == null)
                {
                    icon.setOnClickListener(onClickListener);
                }
            }
            else
            {
                button.setVisibility(View.INVISIBLE);
            }

            // Text that is not wanted becomes INVISIBLE with zero width and height, so it takes no
            // room and the other views close the gap.
            if (postfixStringResourceId != 0)
            {
                postFixText.setText(postfixStringResourceId);
            }
            else
            {
                postFixText.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = postFixText.getLayoutParams();
                params.width = 0;
                params.height = 0;
                postFixText.setLayoutParams(params);
            }

            if (postFixString != null)
            {
                postFixText2.setText(postFixString);
            }
            else
            {
                postFixText2.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = postFixText2.getLayoutParams();
                params.width = 0;
                params.height = 0;
                postFixText2.setLayoutParams(params);
            }

            // With button text the layout gets the solid grey background; an icon-less row
            // replaces it again below. Without button text the text is removed, and the second
            // postfix text is also shrunk to zero size.
            if (buttonStringResourceId != 0)
            {
                buttonText.setText(buttonStringResourceId);
                layout.setBackgroundResource(DrawableIds.btn_grey_solid);
            }
            else
            {
                buttonText.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = postFixText2.getLayoutParams();
                params.width = 0;
                params.height = 0;
                postFixText2.setLayoutParams(params);
            }

            // Without an icon, the background is a blurred copy of backgroundBitmap (radius 5)
            // when there is one, or solid grey otherwise.
            if (iconResourceId != 0)
            {
                icon.setImageResource(iconResourceId);
            }
            else
            {
                icon.setVisibility(View.INVISIBLE);
                if (backgroundBitmap != null)
                {
                    Bitmap blurredBitmap = BitmapEffects.blur(backgroundBitmap, 5);
                    layout.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));
                }
                else
                {
                    layout.setBackgroundResource(DrawableIds.btn_grey_solid);
                }
            }
            // Runs last so the edit listener replaces any main listener set on the icon above.
            if (onEditListener != null)
            {
                icon.setOnClickListener(onEditListener);
            }
        }

        /**
         * Shows the current shout with "updated" and the time since it was updated. Without shout
         * text it shows prompts. In both cases a tap on the text opens the shout editor.
         */
        void bindShoutRow(View view)
        {
            RelativeLayout layout = (RelativeLayout)view.findViewById(IdIds.add_shout_layout);
            layout.setVisibility(View.VISIBLE);

            TextView shoutTitleText = (TextView)view.findViewById(IdIds.add_shout_title_text);
            TextView shoutText = (TextView)view.findViewById(IdIds.add_shout_text);
            if (loginModel.getUserModel().getShout() != null
                && loginModel.getUserModel().getShout().getText() != null
                && loginModel.getUserModel().getShout().getText().length() > 0)
            {
                shoutText.setText(loginModel.getUserModel().getShout().getText());
                shoutTitleText.setText(getResources().getString(StringIds.shout_updated)
                    + " " + formatTimeAgo(loginModel.getUserModel().getShout().getDate()));
            }
            else
            {
                shoutText.setText(StringIds.tap_to_enter_your_shout_message);
                shoutTitleText.setText(StringIds.get_noticed_add_a_shout);
            }
            shoutText.setVisibility(TextView.VISIBLE);
            shoutText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    openShoutEditor();
                    analytics.track("Update_Profile", "update_shout", "from_user_profile");
                }
            });
        }

        /**
         * Hides the number, status texts and white box, clears the icon and shows the premium
         * title and the more-info button.
         */
        void bindDirectConnectRow(View row)
        {
            RelativeLayout directConnectLayout = (RelativeLayout)row.findViewById(IdIds.direct_connect_layout);
            directConnectLayout.setVisibility(View.VISIBLE);

            row.findViewById(IdIds.direct_connect_number_text).setVisibility(View.GONE);
            row.findViewById(IdIds.taking_calls_text).setVisibility(View.GONE);
            row.findViewById(IdIds.voicemail_text).setVisibility(View.GONE);
            row.findViewById(IdIds.white_box).setVisibility(View.GONE);
            ImageView icon = (ImageView) row.findViewById(IdIds.icon);
            icon.setImageBitmap(null);

            TextView titleText = (TextView) row.findViewById(IdIds.direct_connect_text);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(StringIds.become_a_premium_member);

            Button moreInfoBtn = (Button) row.findViewById(IdIds.more_info_button);
            moreInfoBtn.setVisibility(View.VISIBLE);
            moreInfoBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }

        /**
         * Shows the age with the same order as the media section: explicit age, then years since
         * the birthday, then empty text instead of "-".
         */
        void bindInfoRow(View row)
        {
            RelativeLayout infoRow = (RelativeLayout)row.findViewById(IdIds.info_layout);
            infoRow.setVisibility(View.VISIBLE);
            TextView infoTextView = (TextView)row.findViewById(IdIds.profile_info_text);
            infoTextView.setVisibility(View.VISIBLE);

            RelativeLayout textLayout = ((RelativeLayout)row.findViewById(IdIds.info_layout_row));
            textLayout.setBackgroundResource(DrawableIds.row_profile_round_selector);

            TextView title = (TextView) row.findViewById(IdIds.info_title);
            title.setText(StringIds.age);

            TextView infoText = (TextView)row.findViewById(IdIds.info);
            if (loginModel.getUserModel().getAge() != null)
            {
                infoText.setText(loginModel.getUserModel().getAge().toString());
            }
            else if (loginModel.getUserModel().getBirthday() != null)
            {
                int age = UserModel.calculateYearsSince(loginModel.getUserModel().getBirthday());
                infoText.setText(Integer.toString(age));
            }
            else
            {
                infoText.setText(null);
            }
        }

        /**
         * The account button opens the blocked users screen.
         */
        void bindAccountRow(View row)
        {
            RelativeLayout accountLayout = (RelativeLayout)row.findViewById(IdIds.account_layout);
            accountLayout.setVisibility(View.VISIBLE);

            LinearLayout accountLayoutBtn = (LinearLayout)row.findViewById(IdIds.account_layout_btn);
            accountLayoutBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(UserBlockedActivity.class, null);
                }
            });
        }

        @Override
        public int getCount()
        {
            // One row per entry in rowTypes, duplicates included.
            return rowTypes.size();
        }

        /**
         * Reuses the given row when there is one. It hides every section in BUTTON_LAYOUT_IDS,
         * then binds the section for this row's type. A code with no case, such as 2 or 4 from
         * ROW_TYPES, leaves all sections hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = getBaseActivity().getLayoutInflater().inflate(LayoutIds.user_profile_row,
                    parent, false);
            }
            for (int buttonLayoutId : BUTTON_LAYOUT_IDS)
            {
                convertView.findViewById(buttonLayoutId).setVisibility(View.GONE);
            }

            switch (rowTypes.get(position))
            {
                case ROW_TYPE_AVATAR_BUTTONS:
                    bindAvButtonsRow(convertView);
                    break;

                case ROW_TYPE_DIRECT_CONNECT:
                    bindDirectConnectRow(convertView);
                    break;

                case ROW_TYPE_ADD_SHOUT:
                    bindShoutRow(convertView);
                    break;

                case ROW_TYPE_INFO:
                    bindInfoRow(convertView);
                    break;

                case ROW_TYPE_ACCOUNT:
                    bindAccountRow(convertView);
                    break;

                default:
                    break;
            }

            return convertView;
        }

        /**
         * Gives the time since the date in whole minutes under two hours, whole hours under two
         * days and whole days after that, always rounded down. For example, 90 minutes gives "90",
         * 300 gives "5" hours and 4500 gives "3" days. A null date gives the unknown string, and a
         * future date gives a negative minute count.
         */
        private String formatTimeAgo(Date dateNode)
        {
            if (dateNode == null)
            {
                return getResources().getString(StringIds.unknown);
            }

            long now = (new Date()).getTime();
            long before = dateNode.getTime();
            long diffMinutes = (now - before) / (60 * 1000);

            if (diffMinutes < (2 * 60))
            {
                return diffMinutes + " " + getResources().getString(StringIds.minutes_ago);
            }
            else if (diffMinutes < (2 * 24 * 60))
            {
                return (diffMinutes / 60) + " " + getResources().getString(StringIds.hours_ago);
            }
            else
            {
                return (diffMinutes / (24 * 60)) + " " + getResources().getString(StringIds.days_ago);
            }
        }
    }

    /**
     * Extra 1 logs out and tracks the confirmation; extra 10 reloads the profile. Other values do
     * nothing.
     */
    @Override
    protected void onPositiveAction(int extra)
    {
        if (extra == 1)
        {
            performLogout();
            analytics.track("Login", "logout", "confirm");
        }
        else if (extra == 10)
        {
            reloadProfile();
        }
    }

    /**
     * Reloading is the same session refresh that onCreateView starts.
     */
    protected void reloadProfile()
    {
        presenter.onSessionRefresh();
    }

    /**
     * Package-private hooks. setLoginFailed opens the launcher with the given flag, and
     * handleLoginSuccess reloads the profile.
     */
    Activity getHostActivity()
    {
        return getBaseActivity();
    }

    void setLoginFailed(boolean loginFailed)
    {
        openLauncher(loginFailed);
    }

    void handleLoginSuccess()
    {
        reloadProfile();
    }

    /**
     * Every result is first passed to LoginManager.handleResult, whatever the request code. Then
     * the request codes used when starting screens here pick the follow-up, and only RESULT_OK
     * results are acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        LoginManager.instance.handleResult(requestCode);

        switch (requestCode)
        {
            // 13 comes from the upgrade screen; on success a toast is shown and the session
            // refreshed, which also updates premium state.
            case 13:
                if (resultCode == Activity.RESULT_OK)
                {
                    showToast(getString(StringIds.premium_upgrade_success_message), 1);
                    presenter.onSessionRefresh();
                }
                break;

            // 14 comes from photo management. The blurred background is dropped and media redrawn
            // before the moderation notice.
            case 14:
                if (resultCode == Activity.RESULT_OK)
                {
                    backgroundBitmap = null;
                    if (getView() != null)
                    {
                        updateMediaSection(getView());
                    }
                    showModerationDialog(getString(StringIds.photo_content));
                    // The dirty flag is cleared right after the refresh starts, so a later result
                    // refreshes only if the login model is marked dirty again.
                    if (loginModel.isDirty())
                    {
                        presenter.onSessionRefresh();
                        loginModel.setDirty(false);
                    }
                }
                break;

            case 15:
                if (resultCode == Activity.RESULT_OK)
                {
                    showModerationDialog(getString(StringIds.video_content));
                    if (loginModel.isDirty())
                    {
                        presenter.onSessionRefresh();
                        loginModel.setDirty(false);
                    }
                }
                break;

            case 16:
                if (resultCode == Activity.RESULT_OK)
                {
                    showModerationDialog(getString(StringIds.audio_content));
                    if (loginModel.isDirty())
                    {
                        presenter.onSessionRefresh();
                        loginModel.setDirty(false);
                    }
                }
                break;

            // 10 is the height picker. A missing "RESULT_EXTRA" reads as -1 and is ignored;
            // otherwise the value is stored unconverted and sent.
            case 10:

                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        int value = data.getIntExtra("RESULT_EXTRA", -1);
                        if (value != -1)
                        {
                            loginModel.getUserModel().setHeight(value);
                            updateProfile();
                        }
                    }
                }
                break;

            // 20 is the weight picker. The value goes through the settings model's convertToPounds
            // before it is stored and sent.
            case 20:

                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        int value = data.getIntExtra("RESULT_EXTRA", -1);
                        if (value != -1)
                        {
                            value = BaseActivity.loadSettingsModel(getBaseActivity()).convertToPounds(value);
                            loginModel.getUserModel().setWeight(value);
                            updateProfile();
                        }
                    }
                }
                break;

            // 40 is video management; only the dirty-flag refresh runs, with no moderation notice.
            case 40:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (loginModel.isDirty())
                    {
                        presenter.onSessionRefresh();
                        loginModel.setDirty(false);
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Dispatch by media type. 8 opens the audio choice, 9 opens video management, 3 shows the
     * calls dialog and 4 opens the shout editor. Other values do nothing. The work is posted to
     * the UI thread, so callers on any thread may use this.
     */
    public void showModerationDialog(final int mediaType)
    {
        String message = "checkInModerationDialog: " + mediaType;
        getBaseActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mediaType == 8)
                {
                    showRecordAudioDialog();
                }
                else if (mediaType == 9)
                {
                    openVideoManagement();
                }
                else if (mediaType == 3)
                {
                    createCallsDialog().show();
                }
                else if (mediaType == 4)
                {
                    showAddShoutDialog();
                }
            }
        });
    }

    /**
     * Item 0 sets personal number status 3 (taking calls) and item 1 sets status 2 (voicemail).
     * Picking the status that is already set returns without a request; any change is tracked and
     * sent with updateProfile as dc_status.
     */
    private Dialog createCallsDialog()
    {
        ArrayList<CharSequence> options = new ArrayList<CharSequence>();
        options.add(getResources().getText(StringIds.taking_calls));
        options.add(getResources().getText(StringIds.voicemail));

        final CharSequence[] items = options.toArray(new CharSequence[options.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                {
                    // Integer.valueOf(3).equals also handles a null status: null does not equal 3,
                    // so the status is set.
                    if (!Integer.valueOf(3).equals(loginModel.getUserModel().getDcStatus()))
                    {
                        loginModel.getUserModel().setDcStatus(3);
                        analytics.track("Personal_Number", "set_personal_number_to_taking_calls", "from_user_profile");
                    }
                    else
                    {
                        return;
                    }
                }
                else if (which == 1)
                {
                    if (!Integer.valueOf(2).equals(loginModel.getUserModel().getDcStatus()))
                    {
                        loginModel.getUserModel().setDcStatus(2);
                        analytics.track("Personal_Number", "set_personal_number_to_voicemail", "from_user_profile");
                    }
                    else
                    {
                        return;
                    }
                }
                updateProfile();
            }
        };
        builder.setItems(items, listener);
        return builder.create();
    }
    /**
     * Opens the shout editor. After each edit the counter shows 126 minus the text length, for
     * example 20 characters gives "106 characters left". OK hands the text and the dialog to
     * submitShout, which closes it when the request finishes.
     */
    private void showAddShoutDialog()
    {
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.setContentView(LayoutIds.add_shout_dialog);
        dialog.setTitle(StringIds.add_a_shout);
        final TextView counterText = (TextView)dialog.findViewById(IdIds.characters_left_text);
        final EditText textEditor = (EditText)dialog.findViewById(IdIds.add_shout_editor);

        textEditor.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
                int left = 126 - textEditor.getText().length();
                String text = left + " characters left";
                counterText.setText(text);
            }
        });

        textEditor.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // When the editor gets focus, the keyboard is forced to stay visible in the
                    // dialog window.
                    dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        Button okButton = (Button) dialog.findViewById(IdIds.ok_button);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                submitShout(textEditor.getText().toString(), dialog);
            }
        });

        dialog.show();
    }

    /**
     * Sends the shout URL-encoded as UTF-8: large screens to edit_profile/shout and other screens
     * to mypage/edit/shout with the default handler. On status 1 it saves the shout in
     * preferences, sets the in-memory shout text to null and shows the shout moderation notice.
     * The dialog is closed whatever the status.
     */
    private void submitShout(final String shout, final Dialog dialog)
    {
        if (BaseActivity.isLargeScreen(getBaseActivity()))
        {
            try
            {
                String message = "editShout: " + shout;

                String fullUrl = "edit_profile/shout?" +
                    "shout=" + URLEncoder.encode(shout, "UTF-8");
                SimpleRequest request = new SimpleRequest(getBaseActivity())
                {
                    @Override
                    protected void notifyError(Exception error)
                    {
                        getBaseActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Large-screen failures are only tracked; the request's error
                                // string handles the message.
                                analytics.track("Update_Profile", "write_shout", "failed");
                            }
                        });
                    }
                    @Override
                    protected void notifyStatus(int resultCode)
                    {
                        if (resultCode == 1)
                        {
                            getBaseActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    AppPreferences.saveShoutKey(getBaseActivity(), shout);
                                    ApplicationModel.getInstance().getLoginModel().
                                        getUserModel().getShout().setText(null);
                                    showModerationDialog(getString(StringIds.shout_content));

                                    analytics.track("Update_Profile", "write_shout", "successful");
                                }
                            });
                        }
                        // Closes the dialog for any status, so a failed send also closes the
                        // editor.
                        dialog.dismiss();
                    }
                };
                request.setFullUrl(fullUrl);
                request.setProgressResource(StringIds.adding_shout);
                request.setErrorResource(StringIds.error_adding_shout);
                request.setToastResource(StringIds.shout_added);
                request.execute();
            }
            catch (Exception e)
            {
                // An exception while building or starting the large-screen request is tracked as a
                // failed shout, and the dialog stays open.
                getBaseActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        analytics.track("Update_Profile", "write_shout", "failed");
                    }
                });
            }
        }
        else
        {
            try
            {
                String message = "editShout: " + shout;

                String fullUrl = "mypage/edit/shout?" +
                    "shout=" + URLEncoder.encode(shout, "UTF-8");
                ServerRequest request = new ServerRequest(getBaseActivity())
                {
                    @Override
                    protected void notifyStatus(int resultCode)
                    {
                        if (resultCode == 1)
                        {
                            // Here the preference and model updates run on the request's callback
                            // thread; only the redraw and the notice go to the UI thread.
                            AppPreferences.saveShoutKey(getBaseActivity(), shout);
                            loginModel.getUserModel().getShout().setText(null);

                            getBaseActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (getView() != null)
                                    {
                                        updateMediaSection(getView());
                                    }
                                    showModerationDialog(getString(StringIds.shout_content));
                                }
                            });

                            analytics.track("UpdateShoutEvent");
                        }
                        dialog.dismiss();
                    }
                };
                request.addDefaultHandler();
                request.setFullUrl(fullUrl);
                request.setProgressResource(StringIds.adding_shout);
                request.setErrorResource(StringIds.error_adding_shout);
                request.execute();
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
    }

    /**
     * locationService was created in onCreateView, so it exists here. Stopping it first keeps a
     * late fix from reaching the presenter after detach.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        locationService.stopLocationUpdates();
        ((BasePresenter) presenter).onDetach();
    }
}
