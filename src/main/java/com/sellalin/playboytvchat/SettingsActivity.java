/*
 * Builds the app's settings screen in code as a tree of preference categories. Each row does one
 * of three things: it toggles a flag on a SettingsModel that is loaded from storage and saved
 * back, it passes a consent, location or password change to a ProfileSettingsPresenter, or it
 * opens another activity. The presenter answers through the ProfileConsentView callback object.
 * That object reverts the last consent checkbox on failure, refreshes the cached LoginModel, shows
 * toasts and alerts, or asks for the whole screen to be rebuilt. Every rebuild goes through
 * buildPreferenceScreen, which reads settingsModel, loginModel, screen-size flags and the
 * presenter, so these must be ready before the first build in onCreate. Sign-out and account
 * deletion each send a request, then clear the stored login in its status callback and restart
 * into a fresh launcher task.
 */
package com.sellalin.playboytvchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringChecks;

import com.sellalin.nas.model.NasCountryModel;
import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager2;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.splash.InitialiseModel;
import com.sellalin.playboytvchat.ui.PopupDialog;
import com.sellalin.playboytvchat.user_managment.albums.AlbumManageAccessActivity;
import com.sellalin.playboytvchat.user_managment.blocked.UserBlockedActivity;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.user_managment.profile.ProfileConsentView;
import com.sellalin.playboytvchat.user_managment.profile.ProfileSettingsPresenter;
import com.sellalin.playboytvchat.user_managment.profile.ProfileSettingsView;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DateTimeFormatter;
import com.sellalin.playboytvchat.utils.SharedValueHolder;
import com.sellalin.playboytvchat.web.DynamicPageActivity;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedArrayResources;
import com.sellalin.xpandedlibrary.XpandedChatApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Preference screen hosted by the framework PreferenceActivity. Its whole tree is created in code
 * rather than inflated from XML, and it is replaced wholesale, never patched, whenever the
 * settings need to show new state.
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * In-memory settings loaded in onCreate. Most checkbox and list listeners only change this
     * object, which onPause writes back. A change therefore reaches storage when the activity
     * pauses, except the distance unit, which its listener also saves at once.
     */
    private SettingsModel settingsModel;
    /**
     * Cached login state read for checkbox start values and the email summary. It may be null, so
     * the builder checks it before use. The presenter callbacks reload it from ApplicationModel so
     * that a later rebuild shows the updated user.
     */
    private LoginModel loginModel;

    /**
     * Views of the location accuracy dialog that is currently open. They are reassigned each time
     * showLocationAccuracyDialog runs and read by that dialog's seek bar listener.
     */
    private TextView accuracyStatus;
    private SeekBar accuracySeekBar;
    /**
     * The consent checkbox (email, SMS or featured profile) whose change was last sent to the
     * presenter. onUpdateError inverts it to undo the toggle the user already sees. It stays null
     * until one of those checkboxes is changed.
     */
    private CheckBoxPreference pendingCheckBox;
    /**
     * Created in onCreate with the callback object below. It is typed as the view interface but
     * also cast to BasePresenter in onDestroy, so the object passed here must be both.
     */
    private ProfileSettingsView profilePresenter;

    /**
     * Filled by the injector call in onCreate, so it is null before that call. It is
     * package-private rather than private so the generated component can set it.
     */
    AnalyticsLogger analyticsTracker;

    /**
     * Callback target handed to the presenter. The methods that touch views post their work with
     * runOnUiThread, so those updates run on the main thread whichever thread the presenter calls
     * from.
     */
    private ProfileConsentView profileSettingsListener = new ProfileConsentView() {

        @Override
        public void onUpdateError() {
            // By the time an error arrives the checkbox already shows the requested value, because
            // its change listener returned true. Inverting it restores the state the server still
            // holds. The null check covers an error that arrives before any consent checkbox was
            // changed.
            runOnUiThread(() -> {
                Toast.makeText(SettingsActivity.this, getString(StringIds.error), Toast.LENGTH_SHORT).show();
                if (pendingCheckBox != null) {
                    pendingCheckBox.setChecked(!pendingCheckBox.isChecked());
                }
            });
        }

        @Override
        public Activity getActivity() { return SettingsActivity.this; }

        @Override
        public void onUserModelUpdated() { loginModel = ApplicationModel.getInstance().getLoginModel(); }

        @Override
        public void hideLoading() {}

        @Override
        public void showLoading() {}

        @Override
        public void onSmsConsentUpdated() {
            // Reloads the login model so a later rebuild reads the new SMS consent flag.
            loginModel = ApplicationModel.getInstance().getLoginModel();
            String smsStatus = "SMS consent: " + loginModel.getUserModel().isHasSmsConsent();
        }

        @Override
        public void onUpdateDone() {
            // LENGTH_LONG confirms a finished update; the error path above uses LENGTH_SHORT.
            runOnUiThread(() -> Toast.makeText(SettingsActivity.this, getString(StringIds.done), Toast.LENGTH_LONG).show());
        }

        @Override
        public void refreshSettings() {
            // Clearing the old screen and building a new one makes every row read fresh values
            // from loginModel and settingsModel. It runs on the UI thread because it replaces the
            // list's content.
            runOnUiThread(() -> {
                getPreferenceScreen().removeAll();
                setPreferenceScreen(buildPreferenceScreen());
            });
        }

        @Override
        public void onConsentUpdated() { loginModel = ApplicationModel.getInstance().getLoginModel(); }

        @Override
        public void onProfileUpdated() { loginModel = ApplicationModel.getInstance().getLoginModel(); }

        @Override public void onPasswordMismatch() {
            // Request code -1 matches no case in onAlertPositive and there is no negative button,
            // so OK or Back only closes the alert.
            runOnUiThread(() -> showAlertDialog(-1, getString(StringIds.error), getString(StringIds.passwords_missmatch_error),getString(StringIds.ok), null));
        }

        @Override
        public void onPasswordChangeError(String s) {
            String logMessage = "onPasswordChangeError: " + s;
            String msg = getString(StringIds.password_error_body);
            // A message supplied by the caller takes precedence. Null falls back to the generic
            // password error body.
            if (s != null) msg = s;
            // Copied into an effectively final local so the lambda below can capture it, since msg
            // is reassigned above.
            String finalMsg = msg;
            runOnUiThread(() -> showAlertDialog(-1, getString(StringIds.error), finalMsg, getString(StringIds.ok), null));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((XpandedChatApplication) getApplication()).getComponent().injectSettingsActivity(this);
        // Loaded before buildPreferenceScreen, which reads the model's notification flags,
        // distance unit, gender choice and voice connection on its first call.
        settingsModel = BaseActivity.loadSettingsModel(this);
        loginModel = ApplicationModel.getInstance().getLoginModel();

        setTitle(getString(StringIds.app_name) + " " + getString(StringIds.settings));
        // The presenter is created before the first build because, on large screens,
        // buildPreferenceScreen calls profilePresenter.getDisplayName for the accuracy row's
        // summary.
        profilePresenter = new ProfileSettingsPresenter(profileSettingsListener);
        setPreferenceScreen(buildPreferenceScreen());

        // The footer goes under the preference list. It is skipped if the activity has no list
        // view.
        ListView listView = getListView();
        if (listView != null) {
            // Inflating with the list as parent gives the footer the list's layout params.
            // attachToRoot is false because addFooterView does the attaching.
            ViewGroup buttonContainer = (ViewGroup) getLayoutInflater().inflate(LayoutIds.settings_footer, listView, false);
            ((TextView) buttonContainer.findViewById(IdIds.settings_footer_sign_out)).setOnClickListener(v ->
                   showAlertDialog(1, getString(StringIds.app_name), getString(StringIds.sign_out_confirmation),getString(StringIds.logout), getString(StringIds.cancel)));
            // The footer is not selectable as a list item; only its sign-out text view reacts.
            // That view opens the request-code-1 dialog, which onAlertPositive maps to logout.
            listView.addFooterView(buttonContainer, null, false);
        }

        // One screen-view event per creation, including recreation after a configuration change.
        analyticsTracker.logEvent("settings");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((BasePresenter) profilePresenter).onDetach();
        // Logs the final state of three notification flags once, as the activity is destroyed,
        // instead of on each toggle. Each flag yields one enable or disable event with its own
        // label. The flirt flag is logged even on large screens, where its checkbox is not built.
        if (settingsModel.getNotificationsEnabled()) {
            analyticsTracker.logEventWithParams("Settings", "enable_app_alert", "new_messages");
        } else {
            analyticsTracker.logEventWithParams("Settings", "disable_app_alert", "new_messages");
        }

        if (settingsModel.isNotificationHotlistEnabled()) {
            analyticsTracker.logEventWithParams("Settings", "enable_app_alert", "added_to_favourites");
        } else {
            analyticsTracker.logEventWithParams("Settings", "disable_app_alert", "added_to_favourites");
        }

        if (settingsModel.isNotificationFlirtEnabled()) {
            analyticsTracker.logEventWithParams("Settings", "enable_app_alert", "new_operators");
        } else {
            analyticsTracker.logEventWithParams("Settings", "disable_app_alert", "new_operators");
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Saves settingsModel on every pause. The notification, voice and gender listeners only
        // change the in-memory model, so this call is what persists their changes.
        BaseActivity.saveSettingsModel(this, settingsModel);
    }


    private PreferenceScreen buildPreferenceScreen() {
        // The name is set before any preference is created, so keyed preferences like the
        // notification checkboxes store their values in the PREFS_SETTINGS file.
        getPreferenceManager().setSharedPreferencesName("PREFS_SETTINGS");
        // Called from onCreate, refreshSettings and the distance-unit listener. Each call builds a
        // complete new tree from current state, so the callers remove the old one first.
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);

        PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(getString(StringIds.notifications).toUpperCase());
        preferenceScreen.addPreference(category);

        // Keyed checkbox, so the framework also keeps its value under PREFS_SETTINGS. setChecked
        // then sets the shown state from settingsModel.
        CheckBoxPreference notificationsEnabled = new CheckBoxPreference(this);
        notificationsEnabled.setTitle(getString(StringIds.message_alert));
        notificationsEnabled.setKey("PREFS_NOTIFICATIONS");
        notificationsEnabled.setChecked(settingsModel.getNotificationsEnabled());
        notificationsEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange (Preference preference,Object newValue){
                // CheckBoxPreference passes the new state as a Boolean, unboxed here. Returning
                // true lets the checkbox take the new value.
                boolean value = (boolean) newValue;
                settingsModel.setNotificationsEnabled(value);
                return true;
            }
        });
        category.addPreference(notificationsEnabled);

        // Same pattern as the message alert above: the visible state comes from the hotlist flag,
        // and toggles go only to settingsModel.
        CheckBoxPreference notificationHotlist = new CheckBoxPreference(this);
        notificationHotlist.setTitle(getString(StringIds.settings_new_admires));
        notificationHotlist.setKey("PREFS_NOTIFICATIONS_HOTLIST");
        notificationHotlist.setChecked(settingsModel.isNotificationHotlistEnabled());
        notificationHotlist.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange (Preference preference,Object newValue){
                boolean value = (boolean) newValue;
                settingsModel.setNotificationHotlistEnabled(value);
                return true;
            }
        });
        category.addPreference(notificationHotlist);

        // The flirt-host alert checkbox exists only when the screen is not large.
        if (!BaseActivity.isLargeScreen(this)) {
            CheckBoxPreference notificationFlirt = new CheckBoxPreference(this);
            notificationFlirt.setTitle(getString(StringIds.settings_new_flirt_hosts));
            notificationFlirt.setKey("PREFS_NOTIFICATIONS_FLIRT");
            notificationFlirt.setChecked(settingsModel.isNotificationFlirtEnabled());
            notificationFlirt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange (Preference preference,Object newValue){
                    boolean value = (boolean) newValue;
                    settingsModel.setNotificationFlirtEnabled(value);
                    return true;
                }
            });
            category.addPreference(notificationFlirt);
        }

        // The email and SMS consent rows are built only when NetworkState reports a connection.
        // Offline, they are absent until a rebuild runs with the network back.
        if (NetworkState.Accessor.get(this).isAvailable()) {
            CheckBoxPreference emailPrefs = new CheckBoxPreference(this);
            emailPrefs.setTitle(getString(StringIds.settings_email_notifications));
            // With no logged-in user or no user model, the checkbox keeps its default unchecked
            // state. It has no key, so no stored value overrides that.
            if (loginModel != null && loginModel.isLoggedIn() && loginModel.getUserModel() != null) {
                emailPrefs.setChecked(loginModel.getUserModel().isHasEmailConsent());
            }
            emailPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Remember this checkbox so onUpdateError can revert it if the presenter
                    // reports failure.
                    pendingCheckBox = emailPrefs;
                    // The change listener runs before the checkbox updates, so isChecked still
                    // returns the old value and its negation is the requested one. Example: an
                    // unchecked box being ticked reads false, and setEmailEnabled(true) is sent.
                    boolean hasConsent = emailPrefs.isChecked();
                    profilePresenter.setEmailEnabled(!hasConsent);
                    return true;
                }
            });
            category.addPreference(emailPrefs);

            CheckBoxPreference smsPrefs = new CheckBoxPreference(this);
            smsPrefs.setTitle(getString(StringIds.settings_sms_notifications));
            if (loginModel != null && loginModel.isLoggedIn() && loginModel.getUserModel() != null) {
                smsPrefs.setChecked(loginModel.getUserModel().isHasSmsConsent());
            }
            smsPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same order as the email row: store the box for reverting, then send the
                    // negation of the current state, which is the requested consent.
                    pendingCheckBox = smsPrefs;
                    boolean hasConsent = smsPrefs.isChecked();
                    profilePresenter.setSmsEnabled(!hasConsent);
                    return true;
                }
            });
            category.addPreference(smsPrefs);
        }

        // The location section, the private album access row and the featured profile checkbox are
        // built only on large screens.
        if (BaseActivity.isLargeScreen(this)) {
            PreferenceCategory categoryLocation = new PreferenceCategory(this);
            categoryLocation.setTitle(getString(StringIds.settings_location_title).toUpperCase());
            preferenceScreen.addPreference(categoryLocation);

            CheckBoxPreference showLocationOnMap = new CheckBoxPreference(this);
            showLocationOnMap.setTitle(getString(StringIds.show_location_map));
            if (loginModel != null && loginModel.isLoggedIn() && loginModel.getUserModel() != null) {
                showLocationOnMap.setChecked(loginModel.getUserModel().isShareLocationOnMap());
            }
            showLocationOnMap.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String status = newValue.toString();
                    Boolean value = (Boolean) newValue;
                    // When logged in, the new value goes to the presenter and the checkbox flips.
                    // Otherwise the login screen opens, and returning false keeps the checkbox as
                    // it was.
                    if (BaseActivity.isLoggedIn2()) {
                        profilePresenter.setShareLocationOnMap(value);
                    } else {
                        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return false;
                    }
                    return true;
                }
            });
            categoryLocation.addPreference(showLocationOnMap);

            // A nested PreferenceScreen used only as a clickable row. It has no child preferences,
            // and its click listener opens the accuracy dialog instead.
            PreferenceScreen locationAccuracy = getPreferenceManager().createPreferenceScreen(this);
            locationAccuracy.setTitle(getString(StringIds.setting_accuracy));
            // The summary is whatever the presenter's getDisplayName returns at build time, so it
            // only changes when the screen is rebuilt.
            locationAccuracy.setSummary(profilePresenter.getDisplayName());
            locationAccuracy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (BaseActivity.isLoggedIn2()) {
                        showLocationAccuracyDialog();
                    } else {
                        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            categoryLocation.addPreference(locationAccuracy);
        }

        PreferenceCategory categoryProfile = new PreferenceCategory(this);
        categoryProfile.setTitle(getString(StringIds.settings_profile_app).toUpperCase());
        preferenceScreen.addPreference(categoryProfile);

        final ListPreference imperialMetricPreference = new ListPreference(this);
        imperialMetricPreference.setTitle(getString(StringIds.settings_measurement_distance));
        imperialMetricPreference.setDialogTitle(getString(StringIds.settings_measurement_distance));
        imperialMetricPreference.setEntries(XpandedArrayResources.imperial_metric_array);
        imperialMetricPreference.setEntryValues(XpandedArrayResources.imperial_metric_array);

        // Only the IMPERIAL constant shows the imperial label; any other stored value shows
        // metric.
        if (settingsModel.getImperialOrMetric() == SettingsModel.IMPERIAL) {
            imperialMetricPreference.setSummary(getString(StringIds.imperial));
        } else {
            imperialMetricPreference.setSummary(getString(StringIds.metric));
        }

        imperialMetricPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange (Preference preference,Object newValue){
                // Entries and entry values are the same array, so newValue is the label the user
                // picked and doubles as the summary. The label is matched against the metric
                // string ignoring case; a match selects METRIC and any other label selects
                // IMPERIAL.
                String value = newValue.toString();
                String stringValue = newValue.toString();
                imperialMetricPreference.setSummary(stringValue);
                if (stringValue.equalsIgnoreCase(getString(StringIds.metric))) {
                    settingsModel.setImperialOrMetric(SettingsModel.METRIC);
                    analyticsTracker.logEventWithParams("Settings", "change_distance_measurements", "metric");
                } else {
                    settingsModel.setImperialOrMetric(SettingsModel.IMPERIAL);
                    analyticsTracker.logEventWithParams("Settings", "change_distance_measurements", "imperial");
                }
                // Saved at once rather than waiting for onPause. The screen is then rebuilt so
                // every row is redrawn from the updated settingsModel.
                BaseActivity.saveSettingsModel(getApplicationContext(), settingsModel);
                getPreferenceScreen().removeAll();
                setPreferenceScreen(buildPreferenceScreen());
                return true;
            }
        });
        categoryProfile.addPreference(imperialMetricPreference);

        final ListPreference lookingForPreference = new ListPreference(this);
        lookingForPreference.setTitle(getString(StringIds.interested_in));
        lookingForPreference.setDialogTitle(getString(StringIds.interested_in));
        lookingForPreference.setEntries(XpandedArrayResources.women_men_array);
        lookingForPreference.setEntryValues(XpandedArrayResources.women_men_array);
        // Only a stored "male", compared ignoring case, shows the guys label. Null or any other
        // value shows girls.
        if (settingsModel.getLookingFor() != null && settingsModel.getLookingFor().equalsIgnoreCase("male")) {
            lookingForPreference.setSummary(getString(StringIds.guys));
        } else {
            lookingForPreference.setSummary(getString(StringIds.girls));
        }

        lookingForPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();
                String stringValue = newValue.toString();
                lookingForPreference.setSummary(stringValue);
                // The picked label is compared with the guys string. Guys stores "male" in the
                // settings and "m" in the user filter; any other label stores "female" and "f".
                // The filter model is loaded, changed and saved each time, so its other fields are
                // kept.
                if (stringValue.equalsIgnoreCase(getString(StringIds.guys))) {
                    settingsModel.setLookingFor("male");
                    UserFilterModel userFilterModel = BaseActivity.loadUserFilterModel(SettingsActivity.this);
                    userFilterModel.setGender("m");
                    BaseActivity.saveUserFilterModel(SettingsActivity.this, userFilterModel);
                    SessionCache.getInstance().setDebugMode(true);
                    analyticsTracker.logEventWithParams("Settings", "search_by_member_type", "guys");
                } else {
                    settingsModel.setLookingFor("female");
                    UserFilterModel userFilterModel = BaseActivity.loadUserFilterModel(SettingsActivity.this);
                    userFilterModel.setGender("f");
                    BaseActivity.saveUserFilterModel(SettingsActivity.this, userFilterModel);
                    SessionCache.getInstance().setDebugMode(true);
                    analyticsTracker.logEventWithParams("Settings", "search_by_member_type", "girls");
                }
                return true;
            }
        });

        // Built on every screen size, but added to the screen only when the screen is not large.
        if (!BaseActivity.isLargeScreen(this)) {
            categoryProfile.addPreference(lookingForPreference);
        }

        if (BaseActivity.isLargeScreen(this)) {
            PreferenceScreen accessControlPreference = getPreferenceManager().createPreferenceScreen(this);
            accessControlPreference.setTitle(getString(StringIds.private_album_access));
            accessControlPreference.setSummary("");
            // When logged in, album access management opens; otherwise the login screen opens.
            accessControlPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (BaseActivity.isLoggedIn2()) {
                        Intent intent = new Intent(SettingsActivity.this, AlbumManageAccessActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            categoryProfile.addPreference(accessControlPreference);
        }

        PreferenceScreen blockedPreference = getPreferenceManager().createPreferenceScreen(this);
        blockedPreference.setTitle(getString(StringIds.blocked_members));
        blockedPreference.setSummary("");
        // Same login gate: blocked members open only for a logged-in user, otherwise the login
        // screen.
        blockedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (BaseActivity.isLoggedIn2()) {
                    Intent intent = new Intent(SettingsActivity.this, UserBlockedActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        categoryProfile.addPreference(blockedPreference);

        PreferenceCategory categoryAccount = new PreferenceCategory(this);
        categoryAccount.setTitle(getString(StringIds.account).toUpperCase());
        preferenceScreen.addPreference(categoryAccount);

        PreferenceScreen emailPreference = getPreferenceManager().createPreferenceScreen(this);
        emailPreference.setTitle(getString(StringIds.email));
        // Display-only row with no click listener. The summary is the user's email when a user
        // model exists, and stays empty otherwise.
        if (loginModel != null && loginModel.isLoggedIn() && loginModel.getUserModel() != null) {
            emailPreference.setSummary(loginModel.getUserModel().getEmail());
        }
        categoryAccount.addPreference(emailPreference);

        // The change-password row exists only while NetworkState reports a connection.
        if (NetworkState.Accessor.get(this).isAvailable()) {
            PreferenceScreen changePasswordPreference = getPreferenceManager().createPreferenceScreen(this);
            changePasswordPreference.setTitle(getString(StringIds.change_pass));
            changePasswordPreference.setSummary("");
            changePasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showChangePasswordDialog();
                    return true;
                }
            });
            categoryAccount.addPreference(changePasswordPreference);
        }

        // The voice connection choice is offered only when BaseActivity.isPhoneConfig is true.
        if (BaseActivity.isPhoneConfig(this)) {
            final ListPreference preferredVoiceConnectionPreference = new ListPreference(this);
            preferredVoiceConnectionPreference.setTitle(getString(StringIds.preferred_voice_connection));
            preferredVoiceConnectionPreference.setDialogTitle(getString(StringIds.preferred_voice_connection));
            preferredVoiceConnectionPreference.setEntries(XpandedArrayResources.preferred_connection_array);
            preferredVoiceConnectionPreference.setEntryValues(XpandedArrayResources.preferred_connection_array);

            // A true flag means internet calls and shows that label; false shows the phone call
            // label.
            if (settingsModel.getPreferredVoiceConnection()) {
                preferredVoiceConnectionPreference.setSummary(getString(StringIds.internet_call));
            } else {
                preferredVoiceConnectionPreference.setSummary(getString(StringIds.phone_call));
            }

            preferredVoiceConnectionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();
                    preferredVoiceConnectionPreference.setSummary(stringValue);
                    // Defaults to internet calling. Only a label equal to the phone call string,
                    // ignoring case, selects false.
                    boolean internetCall = true;
                    if (stringValue.equalsIgnoreCase(getString(StringIds.phone_call))) {
                        internetCall = false;
                    }
                    settingsModel.setPreferredVoiceConnection(internetCall);
                    return true;
                }
            });

            categoryAccount.addPreference(preferredVoiceConnectionPreference);

            NasModel nasModel = ApplicationModel.getInstance().getNasModel();
            List<CharSequence> nasNetworks = new ArrayList<>();
            if (nasModel != null && nasModel.hasNasCountries()) {
                NasCountryModel countryModel = nasModel.getCountryModel(nasModel.getUserCountryCode());
                if (countryModel != null && countryModel.hasNasNetworks()) {
                    for (NasNetworkModel networkModel : countryModel.getNasNetworks()) {
                        nasNetworks.add(networkModel.getNetworkName());
                    }
                }
            }
        }

        PreferenceScreen premiumPreference = getPreferenceManager().createPreferenceScreen(this);
        // This branch reads the expiry date through the login and user model, so both must exist
        // whenever isPremiumUser returns true. The summary reads "expires" followed by the date
        // formatted by DateTimeFormatter with style 3.
        if (BaseActivity.isPremiumUser()) {
            premiumPreference.setTitle(getString(StringIds.premium_membership));
            Date expireDate = ApplicationModel.getInstance().getLoginModel().getUserModel().getAccountExpireDate();
            premiumPreference.setSummary(getString(StringIds.expires) + " " + DateTimeFormatter.INSTANCE.formatDate(this, expireDate, 3));
        } else {
            premiumPreference.setTitle(getString(StringIds.upgrade_now));
            premiumPreference.setSummary("");
        }

        premiumPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A tap opens PremiumUpgradeActivity whether or not the user is premium.
                if (BaseActivity.isPremiumUser()) {
                    Intent intent = new Intent(SettingsActivity.this, PremiumUpgradeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingsActivity.this, PremiumUpgradeActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        categoryAccount.addPreference(premiumPreference);

        PreferenceScreen deletePreference = getPreferenceManager().createPreferenceScreen(this);
        deletePreference.setTitle(getString(StringIds.delete_account));
        deletePreference.setSummary("");
        deletePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The confirmation popup opens first, and the delete event is logged on every tap,
                // whether or not the user goes on to confirm.
                confirmDeleteAccount();
                analyticsTracker.logEventWithParams("Delete_Account", "delete_account", "from_user_profile");

                return true;
            }
        });
        categoryAccount.addPreference(deletePreference);

        if (BaseActivity.isLargeScreen(this)) {
            CheckBoxPreference featureProfilePreference = new CheckBoxPreference(this);
            featureProfilePreference.setTitle(getString(StringIds.settings_feature_profile));
            featureProfilePreference.setSummary(getString(StringIds.settings_feature_profile_body));
            if (loginModel != null && loginModel.isLoggedIn() && loginModel.getUserModel() != null) {
                featureProfilePreference.setChecked(loginModel.getUserModel().isFeatureMe());
            }
            featureProfilePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same revert-on-error pattern as the consent rows. The negated current state
                    // is the requested featured-profile setting and goes to setPushEnabled.
                    pendingCheckBox = featureProfilePreference;
                    boolean hasConsent = featureProfilePreference.isChecked();
                    profilePresenter.setPushEnabled(!hasConsent);
                    return true;
                }
            });
            categoryAccount.addPreference(featureProfilePreference);
        }

        PreferenceCategory categoryAbout = new PreferenceCategory(this);
        categoryAbout.setTitle(getString(StringIds.about).toUpperCase());
        preferenceScreen.addPreference(categoryAbout);

        PreferenceScreen versionPreference = getPreferenceManager().createPreferenceScreen(this);
        versionPreference.setTitle(getString(StringIds.settings_version));
        // The version summary uses the shared value when it is non-empty, and the version string
        // resource otherwise.
        if (StringChecks.isNotEmpty(SharedValueHolder.INSTANCE.getValue())) {
            versionPreference.setSummary(SharedValueHolder.INSTANCE.getValue());
        }
        else{
            versionPreference.setSummary(getString(StringIds.version));
        }
        categoryAbout.addPreference(versionPreference);

        PreferenceScreen termsPreference = getPreferenceManager().createPreferenceScreen(this);
        termsPreference.setTitle(getString(StringIds.settings_terms_of_use));
        termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // If loadInitialiseModel returns null the tap does nothing. Otherwise the terms
                // URL and a title go as "DATA" and "TITLE" extras to DynamicPageActivity.
                InitialiseModel initialiseModel = BaseActivity.loadInitialiseModel(SettingsActivity.this);
                if (initialiseModel != null) {
                    String message = "Show Terms: " + initialiseModel.getTermsUrl();
                    String termsUrl = initialiseModel.getTermsUrl();

                    Bundle bundle = new Bundle();
                    bundle.putString("DATA", termsUrl);
                    bundle.putString("TITLE", getString(StringIds.settings_terms_of_use));

                    openPageWithData(DynamicPageActivity.class, bundle);
                }
                return true;
            }
        });

        categoryAbout.addPreference(termsPreference);

        PreferenceScreen privacyPreference = getPreferenceManager().createPreferenceScreen(this);
        privacyPreference.setTitle(getString(StringIds.settings_privacy_policy));
        privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same flow as the terms row, with the privacy URL and title.
                InitialiseModel initialiseModel = BaseActivity.loadInitialiseModel(SettingsActivity.this);
                if (initialiseModel != null) {
                    String message = "Show Privacy: " + initialiseModel.getPrivacyUrl();
                    String privacyUrl = initialiseModel.getPrivacyUrl();

                    Bundle bundle = new Bundle();
                    bundle.putString("DATA", privacyUrl);
                    bundle.putString("TITLE", getString(StringIds.settings_privacy_policy));

                    openPageWithData(DynamicPageActivity.class, bundle);
                }
                return true;
            }
        });
        categoryAbout.addPreference(privacyPreference);

        PreferenceScreen contactPreference = getPreferenceManager().createPreferenceScreen(this);
        contactPreference.setTitle(getString(StringIds.contact_us));
        contactPreference.setSummary("");
        contactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The resource id of the support address is passed, not the resolved string.
                BaseActivity.sendFeedbackEmail(SettingsActivity.this, StringIds.support_email_address);
                return true;
            }
        });
        categoryAbout.addPreference(contactPreference);

        // A row with an empty title closing the About section. It has no listener; signing out
        // goes through the list footer added in onCreate.
        PreferenceScreen logoutPreference = getPreferenceManager().createPreferenceScreen(this);
        logoutPreference.setTitle("");
        categoryAbout.addPreference(logoutPreference);

        return preferenceScreen;
    }

    public void logout() {
        // On large screens, auto-login is switched off and the OpenTok session disconnected before
        // the request, and the OpenTok holder is reset in the callback. Other screens send a
        // different endpoint and skip those steps.
        if (BaseActivity.isLargeScreen(this)) {
            AppPreferences.saveAutoLogin(this, false);
            OpenTokSessionManager2.getInstance().disconnect();

            SimpleRequest logoutRequest = new SimpleRequest(this) {

                @Override
                protected void notifyStatus(int requestStatus) {
                    ApplicationModel.getInstance().getOpenTokHolderModel().reset();
                    ApplicationModel.getInstance().getLoginModel().logout();
                    BaseActivity.saveLoginModel(ApplicationModel.getInstance().getLoginModel(), SettingsActivity.this);
                    BaseActivity.toggleAudioRoute(SettingsActivity.this, false);
                    SettingsActivity.this.restartToLauncher();
                    analyticsTracker.logEvent("LogoutEvent");

                }
            };

            // Progress text shown while the request runs.
            logoutRequest.setProgressResource(StringIds.logging_out);
            logoutRequest.setFullUrl("logout/");
            logoutRequest.execute();
        } else {
            ServerRequest logoutRequest = new ServerRequest(this) {

                @Override
                protected void notifyStatus(int requestStatus) {
                    ApplicationModel.getInstance().getLoginModel().logout();
                    BaseActivity.saveLoginModel(ApplicationModel.getInstance().getLoginModel(), SettingsActivity.this);
                    BaseActivity.toggleAudioRoute(SettingsActivity.this, false);
                    SettingsActivity.this.restartToLauncher();
                    analyticsTracker.logEvent("LogoutEvent");
                }
            };

            logoutRequest.setProgressResource(StringIds.logging_out);
            logoutRequest.setFullUrl("user/logout");
            logoutRequest.execute();
        }
    }

    protected void restartToLauncher() {
        // Starts the launcher in a new task and clears the existing one, so it becomes the only
        // activity and Back cannot return to settings.
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void confirmDeleteAccount() {
        // The right button only closes the popup; the left one closes it and sends the delete
        // request.
        final PopupDialog popup = PopupDialog.createDialog(this);
        popup.setTitleText(StringIds.delete_profile);
        popup.setMessage(StringIds.are_your_sure_you_want_to_delete_profile);
        popup.setRightButton(StringIds.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setLeftButton(StringIds.delete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                ServerRequest deleteAccount = new ServerRequest(SettingsActivity.this) {

                    @Override
                    protected void notifyStatus(int requestStatus) {
                        // Regardless of requestStatus, the token is cleared, the login status set
                        // to 0 and the model saved. The app then restarts to the launcher and this
                        // activity is finished.
                        ApplicationModel.getInstance().getLoginModel().setLoginToken(null);
                        ApplicationModel.getInstance().getLoginModel().setLoginStatus(0);
                        BaseActivity.saveLoginModel(ApplicationModel.getInstance().getLoginModel(), SettingsActivity.this);
                        SettingsActivity.this.restartToLauncher();
                        SettingsActivity.this.finish();
                    }
                };

                deleteAccount.setProgressResource(StringIds.logging_out);
                deleteAccount.setFullUrl("user/remove_account");
                deleteAccount.execute();
            }
        });
        popup.show();
    }

    private void showLocationAccuracyDialog() {
        // Repeats the click listener's login check, since the code below reads the login model's
        // user model without null checks.
        if (!BaseActivity.isLoggedIn2()) {
            return;
        }

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(LayoutIds.location_accuracy);
        dialog.setTitle(getString(StringIds.settings_location_title));
        accuracySeekBar = dialog.findViewById(IdIds.location_accuracy_seeker);
        accuracyStatus = dialog.findViewById(IdIds.location_accuracy_status);
        // 100 steps of 10 meters give a maximum of 1000 meters, which the metric end label shows
        // as 1 km.
        accuracySeekBar.setMax(100);
        int currentLevel = ApplicationModel.getInstance().getLoginModel().getUserModel().getLocationAccuracy();

        // Stored accuracy is in meters, and values under 10 show the exact label. Example: 250
        // shows 250 with the meters label, or metersToFeet(250) with the feet label in imperial
        // mode.
        if (currentLevel != 0 && currentLevel >= 10) {
            if (settingsModel.isImperial()) {
                int feet = AppUtils.metersToFeet(currentLevel);
                accuracyStatus.setText(feet + getString(StringIds.feet_meassurement));
            } else {
                accuracyStatus.setText(currentLevel + getString(StringIds.meters_meassurement));
            }
        } else {
            accuracyStatus.setText(getString(StringIds.exact));
        }

        // the seek bar works in steps of 10 meters
        if (currentLevel >= 10) {
            // Integer division turns meters into slider steps: 250 becomes 25 and 255 also becomes
            // 25. Any value under 10 becomes 0.
            currentLevel = currentLevel / 10;
        } else {
            currentLevel = 0;
        }

        accuracySeekBar.setProgress(currentLevel);
        accuracySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns the slider step back into meters. Example: 37 becomes 370 meters, shown as
                // metres, or as metersToFeet(370) in imperial. At the top step, 1000, metric mode
                // shows "1 km" instead.
                progress *= 10;
                if (progress == 0) {
                    accuracyStatus.setText(getString(StringIds.exact));
                } else {
                    if (settingsModel.isImperial()) {
                        int feet = AppUtils.metersToFeet(progress);
                        accuracyStatus.setText(feet + getString(StringIds.feet_meassurement));
                    } else {
                        if (progress == 1000) {
                            accuracyStatus.setText("1 km");
                        } else {
                            accuracyStatus.setText(progress + getString(StringIds.meters_meassurement));
                        }
                    }
                }
            }
        });
        TextView preText = dialog.findViewById(IdIds.location_accuracy_pre_text);
        TextView postText = dialog.findViewById(IdIds.location_accuracy_post_text);

        // End label for the 1000 meter maximum, in the unit the model currently uses.
        if (settingsModel.isImperial()) {
            postText.setText("3280 feet");
        } else {
            postText.setText("1 km");
        }

        Button okButton = dialog.findViewById(IdIds.btn_ok);
        Button cancelButton = dialog.findViewById(IdIds.btn_cancel);

        okButton.setOnClickListener(v -> {
            // The raw step from 0 to 100 goes to setStatus, not meters: 37 is sent for 370 meters.
            int progress = accuracySeekBar.getProgress();
            profilePresenter.setStatus(progress);
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showChangePasswordDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View changePasswordView = LayoutInflater.from(this).inflate(LayoutIds.change_password, null);
        final EditText oldPassEdit = changePasswordView.findViewById(IdIds.change_pass_old_pass_edittext);
        final EditText newPassEdit = changePasswordView.findViewById(IdIds.change_pass_new_pass_edittext);
        final EditText repeatPassEdit = changePasswordView.findViewById(IdIds.change_pass_repeat_pass_edittext);
        alert.setView(changePasswordView);
        alert.setPositiveButton(getString(StringIds.done), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // All three fields are trimmed, so leading and trailing spaces never count as part
                // of a password. The presenter gets all three values; this activity only shows the
                // results through onPasswordMismatch and onPasswordChangeError.
                String oldPass = oldPassEdit.getText().toString().trim();
                String newPass = newPassEdit.getText().toString().trim();
                String repeatPass = repeatPassEdit.getText().toString().trim();

                profilePresenter.showDialog(oldPass, newPass, repeatPass);

                // The dialog closes right away; no field is checked here before handing off.
                dialog.cancel();
            }
        });
        alert.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * requestCode is passed back to onAlertPositive or onAlertDismissed to tell which action
     * confirmed. A null negative label gives a single-button alert.
     */
    protected void showAlertDialog(final int requestCode, String title, String message, final String buttonPositive, final String buttonNegative) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Touching outside cannot close it; only the buttons or the Back key do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonPositive, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onAlertPositive(requestCode);
            }
        });

        if (buttonNegative != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, buttonNegative, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onAlertDismissed(requestCode);
                }
            });
        }

        // Back is handled like the negative button: it closes the alert and calls
        // onAlertDismissed. Other keys return false and get default handling.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        onAlertDismissed(requestCode);
                        return true;
                }
                return false;
            }
        });

        alertDialog.show();
    }

    /**
     * Only request code 1, the sign-out confirmation from the footer, has an action. Error alerts
     * use -1 and fall through.
     */
    protected void onAlertPositive(int requestCode) {
        switch (requestCode) {
            case 1:
                logout();
                analyticsTracker.logEventWithParams("Login", "logout", "confirm");
                break;
        }
    }

    /**
     * Empty hook, called on the negative button or Back; subclasses may override it.
     */
    protected void onAlertDismissed(int requestCode) {
    }

    /**
     * Opens the given activity. A null bundle starts it with no extras instead of failing.
     */
    public void openPageWithData(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
