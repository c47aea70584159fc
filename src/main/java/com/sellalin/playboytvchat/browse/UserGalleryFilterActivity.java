/*
 * A screen where the user edits a saved profile-search filter and saves it. onCreate loads the
 * stored UserFilterModel, fills the views from it and starts loading countries, either from the
 * cached location model or over the network. Network results come back through onMessage, which
 * sets up the country spinner or the city spinner depending on the URL. Picking a country either
 * fills the city spinner from cached cities or downloads them first. The search button reads the
 * whole form back into userFilter, checks that at least one member type is chosen, saves the
 * filter and finishes with RESULT_OK.
 */
package com.sellalin.playboytvchat.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.CitiesParser;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.CountriesParser;
import com.sellalin.playboytvchat.q.LocationListener2;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.FilterCityModel;
import com.sellalin.playboytvchat.model.FilterCountryModel;
import com.sellalin.playboytvchat.model.FilterLocationModel;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.seekbar.RangeSeekBar;
import com.sellalin.playboytvchat.service.AppLocationService;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.R;

/**
 * Uses BaseActivity for sessionState analytics, progress dialogs, toasts, animated show/hide and
 * filter persistence. The requests started here pass this activity, and their replies arrive
 * through the onMessage and onFailure overrides below.
 */
public class UserGalleryFilterActivity extends BaseActivity {

    /**
     * Set in onCreate from the saved filter. The option dialogs change it, applyFiltersFromForm
     * writes the form into it, and it is saved only on a successful search. Every helper
     * dereferences it, so none may run before onCreate has loaded it.
     */
    private UserFilterModel userFilter = null;
    /**
     * Assigned only in initCountrySpinner. The country and city listeners and populateCitySpinner
     * read and write the remembered spinner positions on it.
     */
    private FilterLocationModel filterLocation;
    /**
     * Null means the All entry at spinner position 0. Otherwise it is the model looked up by the
     * displayed country name.
     */
    private FilterCountryModel selectedCountry;
    /**
     * Null means all cities. applyFiltersFromForm then clears the city fields unless nearby is
     * checked.
     */
    private FilterCityModel selectedCity;

    /**
     * The selected state of these three buttons is the form's only record of the chosen member
     * types. applyFiltersFromForm reads them with isSelected.
     */
    private ImageView guysButton;
    private ImageView girlsButton;
    private ImageView flirtHostButton;
    private TextView guysText;
    private TextView girlsText;
    private TextView flirtHostText;

    /**
     * The three media checkboxes are restored and read only when isPremium is true. For other
     * users the saved flags are forced to 0.
     */
    private CheckBox photosCheckBox;
    private CheckBox videoCheckBox;
    private CheckBox audioCheckBox;
    private CheckBox nearbyCheckBox;
    private EditText usernameEdit;

    private TextView ageRangeText;
    private TextView ageLabel;
    private TextView statusLabel;
    private TextView lastOnlineText;

    private int selectedCountryIndex;
    /**
     * Read from the HIDE_NEARBY intent extra. It hides the location rows and stops
     * applyFiltersFromForm from clearing the saved country.
     */
    private boolean hideNearby = false;
    /**
     * True when the chosen country's name differs, ignoring case, from the country name saved in
     * userFilter. populateCitySpinner then starts at All instead of the remembered city position.
     */
    private boolean countryChanged = false;

    private Spinner citySpinner;
    private RangeSeekBar ageRangeSeekBar;
    private Spinner countrySpinner;
    /**
     * Comes from the logged-in user's model in onCreate and stays false when logged out. It
     * decides whether the media checkboxes, the last-online row and the upgrade curtain apply.
     */
    private boolean isPremium = false;

    /**
     * Created in onCreate and stopped in onDestroy. requestLocationUpdate registers its listener
     * through it.
     */
    private AppLocationService locationService;

    /**
     * Toggles the tapped member-type button and recolors its label. The three types toggle
     * independently, so any combination, including none, can be chosen; applyFiltersFromForm
     * rejects the empty case. An unknown view id leaves selectedButton null and nothing changes.
     */
    private View.OnClickListener memberTypeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            ImageView selectedButton = null;
            TextView labelRef = null;
            boolean nextState = false;
            if (v.getId() == R.id.filter_guys_btn) {
                selectedButton = guysButton;
                labelRef = guysText;
                nextState = !guysButton.isSelected();
            } else if (v.getId() == R.id.filter_girls_btn) {
                selectedButton = girlsButton;
                labelRef = girlsText;
                nextState = !girlsButton.isSelected();
            } else if (v.getId() == R.id.filter_flirt_host_btn) {
                selectedButton = flirtHostButton;
                labelRef = flirtHostText;
                nextState = !flirtHostButton.isSelected();
            }
            if (selectedButton != null) {
                selectedButton.setSelected(nextState);
                // labelRef is always set together with selectedButton, so it is non-null here.
                labelRef.setTextColor(getSelectionColor(nextState));
            }
        }
    };

    /**
     * Opens an option dialog for the tapped filter row and logs the event. The number passed as
     * the first argument comes back unchanged to onFilterItemSelected, where 4 is status, 5 is
     * last online and 6 is age. The country row only logs, because countries are chosen through
     * the spinner.
     */
    private View.OnClickListener filterRowClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (v.getId() == R.id.filter_row_age) {
                // Must match the type == 6 branch in onFilterItemSelected.
                int timeRangeSwipeType = 6;
                showOptionsDialog(timeRangeSwipeType, R.string.filter_age_range,
                        getStringArray2(R.array.filter_time_range_options));
                sessionState.trackEvent("Search_Profiles", "search_by_age_range", "show_options");
            } else if (v.getId() == R.id.filter_row_location_country) {
                sessionState.trackEvent("Search_Profiles", "search_by_location", "show_options");
            } else if (v.getId() == R.id.filter_row_status) {
                int statusSwipeType = 4;
                // These four labels are matched by text in onFilterItemSelected. Any item that
                // doesn't match the first three is treated as online and taking calls, so the
                // order and strings must stay in step.
                showOptionsDialog(statusSwipeType, R.string.online_status, new String[]{
                        getString(R.string.filter_all),
                        getString(R.string.filter_are_online),
                        getString(R.string.filter_are_taking_calls),
                        getString(R.string.filter_online_and_taking_calls)});
                sessionState.trackEvent("Search_Profiles", "search_by_status", "show_options");
            } else if (v.getId() == R.id.filter_row_last_online) {
                int lastOnlineSwipeType = 5;
                // The options come from a string-array resource. onFilterItemSelected maps four of
                // them to stored values and stores 0 for any other.
                showOptionsDialog(lastOnlineSwipeType, R.string.online_status,
                        getStringArray2(R.array.filter_last_online_options));
                sessionState.trackEvent("Search_Profiles", "search_by_last_online", "show_options");
            }
        }
    };

    /**
     * Hands PermissionUtil a LifecycleListener. Start and pause ask for location permission again,
     * and stop asks for a location update. onResume does nothing.
     */
    private void refreshOnResume() {
        PermissionUtil.INSTANCE.requestLocationPermission(this, new LifecycleListener() {
            @Override public void onStart() { requestLocationPermission(); }
            @Override public void onResume() { }
            // requestLocationUpdate returns at once while permission is still needed, so this
            // callback does nothing until permission is granted.
            @Override public void onStop() { requestLocationUpdate(); }
            @Override public void onPause() { requestLocationPermission(); }
        });
    }

    /**
     * Uses the cached country list unless the location model says it is time to update. Otherwise
     * it shows progress and requests the list. CountriesParser is built from userFilter, and
     * handleCountriesParsed later reads the countries from userFilter's location model when
     * onMessage sees this URL.
     */
    private void loadCountries() {
        if (userFilter.getFilterLocationModel().isTimeToUpdate()) {
            showProgress(getString(R.string.downloading), true);
            ConfigController.getInstance().requestWithContext(this, this,
                    "utilities/countries?type=search",
                    new CountriesParser(userFilter));
        } else {
            initCountrySpinner(userFilter.getFilterLocationModel());
        }
    }

    /**
     * Maps the saved starting age to one of three preset labels: 18, 31 or 51. Any other start, or
     * no age range set, gives an empty label.
     */
    private String getAgeRangeLabel() {
        if (userFilter.hasSetAgeRange()) {
            if (userFilter.getAgeFrom() == 18) {
                String label = getString(R.string.filter_18_to_30);
                userFilter.setAgeTo(30);
                return label;
            }
            if (userFilter.getAgeFrom() == 31) return getString(R.string.filter_31_to_50);
            if (userFilter.getAgeFrom() == 51) return getString(R.string.filter_over_51);
        }
        return "";
    }

    /**
     * Starts from the anytime label and replaces it only when the stored value exactly equals one
     * of the four constants that onFilterItemSelected writes. Any other value, including 0, stays
     * anytime. The same constants appear in onFilterItemSelected and applyFiltersFromForm and must
     * stay identical.
     */
    private String getLastOnlineLabel() {
        String label = getString(R.string.filter_anytime);
        if (userFilter.hasSetLastOnline()) {
            long val = userFilter.getLastOnline();
            if (val == 86400000) label = getString(R.string.filter_today);
            else if (val == 604799985) label = getString(R.string.filter_within_week);
            else if (val == 2628000000L) label = getString(R.string.filter_within_month);
            else if (val == 31557600000L) label = getString(R.string.filter_within_year);
        }
        return label;
    }

    /**
     * The combined case is tested first. Otherwise a filter with both flags set would match the
     * online-only branch.
     */
    private String getOnlineStatusLabel() {
        if (userFilter.hasSetOnline() && userFilter.hasSetDcStatus())
            return getString(R.string.filter_online_and_taking_calls);
        if (userFilter.hasSetOnline())
            return getString(R.string.filter_are_online);
        if (userFilter.hasSetDcStatus())
            return getString(R.string.filter_are_taking_calls);
        return getString(R.string.filter_all);
    }

    /**
     * Sets up the nearby checkbox, the country, city and status rows, and the labels. It must run
     * after onCreate has found nearbyCheckBox, because it sets that checkbox and adds a listener
     * to it.
     */
    private void setupLocationViews() {
        LinearLayout row = findViewById(R.id.filter_row_location_country);
        LinearLayout statusRow = findViewById(R.id.filter_row_status);
        ageLabel = findViewById(R.id.filter_age_text);
        statusLabel = findViewById(R.id.filter_status_text);

        if (userFilter.getFilterLocationModel().hasCountries())
            nearbyCheckBox.setChecked(userFilter.isUsingNearbyLocation());
        else
            nearbyCheckBox.setChecked(false);

        nearbyCheckBox.setChecked(false);

        // Nearby and country/city are alternatives: when nearby is checked the country and city
        // rows are hidden, and when it is unchecked they are shown. The listener below repeats
        // this each time the checkbox is toggled.
        if (nearbyCheckBox.isChecked()) {
            hideViewAnimated(R.id.filter_row_location_country, false);
            hideViewAnimated(R.id.filter_row_location_city, false);
        } else {
            showViewAnimated(R.id.filter_row_location_country, false);
            showViewAnimated(R.id.filter_row_location_city, false);
        }

        nearbyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String onNearbyCheckedChanged = "onNearbyChecked: " + isChecked;
                if (isChecked) {
                    hideViewAnimated(R.id.filter_row_location_country, false);
                    hideViewAnimated(R.id.filter_row_location_city, false);
                } else {
                    showViewAnimated(R.id.filter_row_location_country, false);
                    showViewAnimated(R.id.filter_row_location_city, false);
                }
            }
        });

        // The first divider and the nearby row are hidden here on every path.
        hideViewAnimated(R.id.user_gallery_filder_loc_divider1, false);
        hideViewAnimated(R.id.filter_row_location_nearby, false);

        // When the caller asked to hide nearby, the country and city rows are hidden too, whatever
        // the checkbox state.
        if (hideNearby) {
            hideViewAnimated(R.id.user_gallery_filder_loc_divider2, false);
            hideViewAnimated(R.id.filter_row_location_country, false);
            hideViewAnimated(R.id.filter_row_location_city, false);
        }

        // Needs ageLabel and statusLabel, which are assigned at the top of this method.
        refreshLabels();

        row.setOnClickListener(filterRowClickListener);
        statusRow.setOnClickListener(filterRowClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Rebuilds the city adapter on each call: All at position 0, then the selected country's city
     * names in model order, so position p is city p - 1. Called from the country listener when
     * cities are cached, and from onMessage after a city download.
     */
    private void populateCitySpinner() {
        String resetCity = "Reset City: " + countryChanged;
        int position = 0;
        citySpinner.setVisibility(View.VISIBLE);
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        cityAdapter.add(getString(R.string.filter_all));
        if (selectedCountry != null && selectedCountry.hasCities()) {
            for (FilterCityModel city : selectedCountry.getCites()) {
                cityAdapter.add(city.getName());
            }
        }
        // Restores the remembered city position only when the country hasn't changed. Example: a
        // saved position of 5 with 3 cities gives a count of 4, so the position falls back to 0
        // and 0 is saved. When countryChanged is true the position stays 0.
        int category = filterLocation.getLastCityPosition();
        if (!countryChanged) {
            if (cityAdapter.getCount() > category) {
                position = category;
            } else {
                position = 0;
                filterLocation.setLastCityPosition(position);
            }
        }
        citySpinner.setSelection(position);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // All clears selectedCity and saves position 0, so applyFiltersFromForm clears the
                // city fields.
                if (pos == 0) {
                    UserGalleryFilterActivity.this.selectedCity = null;
                    filterLocation.setLastCityPosition(0);
                    return;
                }
                // The position is saved before the lookup. The city is then found by its displayed
                // name within selectedCountry.
                filterLocation.setLastCityPosition(pos);
                String cityName = parent.getItemAtPosition(pos).toString();
                String citySelected = "city selected " + cityName;
                if (selectedCountry != null) {
                    selectedCity = selectedCountry.getCity(cityName);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Called from onCreate only for premium users. It binds the last-online label and routes taps
     * on the row to filterRowClickListener.
     */
    private void setupLastOnlineRow() {
        LinearLayout lastOnlineRow = findViewById(R.id.filter_row_last_online);
        TextView lastOnlineText = findViewById(R.id.filter_last_online_text);
        this.lastOnlineText = lastOnlineText;
        updateLastOnlineLabel();
        lastOnlineRow.setOnClickListener(this.filterRowClickListener);
    }

    /**
     * Saves and closes only when applyFiltersFromForm succeeds. On failure it has already shown a
     * toast and shaken the view, and the screen stays open. The caller gets RESULT_OK with no
     * data; the new filter exists only in the saved model.
     */
    private void submitSearch() {
        if (applyFiltersFromForm()) {
            sessionState.trackEvent("Search_Profiles", "search_attempt", "search_attempt");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Dismisses the progress dialog and then picks the follow-up by URL substring: countries go to
     * handleCountriesParsed and cities to populateCitySpinner. Any other URL only dismisses
     * progress. The work runs through runOnUiThread because it touches the spinners.
     */
    @Override
    public void onMessage(final String url) {
        dismissProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url.contains("utilities/countries")) {
                    handleCountriesParsed();
                } else if (url.contains("utilities/cities")) {
                    populateCitySpinner();
                }
            }
        });
    }

    /**
     * Does nothing while location permission is still needed. Otherwise it registers a listener
     * for the network provider and also uses the location returned straight away. Both paths store
     * the coordinates as strings in ApplicationModel and stamp userFilter with the current time.
     * These coordinates reach the filter only if nearby is checked when the search is submitted.
     */
    private void requestLocationUpdate() {
        if (PermissionUtil.INSTANCE.needsLocationPermission(this)) return;
        LocationListener2 locationListener = new LocationListener2() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    ApplicationModel.getInstance().setLatitude("" + latitude);
                    ApplicationModel.getInstance().setLongitude("" + longitude);
                    userFilter.setLocationTimeStamp(System.currentTimeMillis());
                }
            }
        };
        Location location = locationService.requestLocation("network", locationListener);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            ApplicationModel.getInstance().setLatitude("" + latitude);
            ApplicationModel.getInstance().setLongitude("" + longitude);
            userFilter.setLocationTimeStamp(System.currentTimeMillis());
        }
    }

    /**
     * Copies the saved member-type and media choices into the buttons and checkboxes, shows the
     * upgrade curtain to non-premium users, and attaches the toggle listener to the three buttons.
     */
    private void setupFilterButtons() {
        boolean showGirlsEnabled;
        boolean showGuysEnabled;
        boolean showFlirtHostsEnabled;

        String premiumStatus = "setupFilterBtns: isPremium " + isPremium;
        showGirlsEnabled = userFilter.hasShowGirls();
        showGuysEnabled = userFilter.hasShowGuys();
        userFilter.hasSetTv();
        showFlirtHostsEnabled = userFilter.hasShowFlirtHosts();
        boolean showPhotoEnabled = userFilter.hasShowPhoto();
        boolean showVideoEnabled = userFilter.hasShowVideo();
        boolean showAudioEnabled = userFilter.hasShowAudio();

        // The combined girls-and-guys flag selects both buttons, whatever the separate flags say.
        if (userFilter.hasShowGirlsAndGuys()) {
            showGuysEnabled = true;
            showGirlsEnabled = true;
        }

        guysButton.setSelected(showGuysEnabled);
        guysText.setTextColor(showGuysEnabled ?
                getResources().getColor(R.color.theme_color) :
                getResources().getColor(R.color.black));

        girlsButton.setSelected(showGirlsEnabled);
        girlsText.setTextColor(showGirlsEnabled ?
                getResources().getColor(R.color.theme_color) :
                getResources().getColor(R.color.black));

        flirtHostButton.setSelected(showFlirtHostsEnabled);
        flirtHostText.setTextColor(showFlirtHostsEnabled ?
                getResources().getColor(R.color.theme_color) :
                getResources().getColor(R.color.black));

        // Non-premium users keep the layout's checkbox state. applyFiltersFromForm ignores these
        // checkboxes for them anyway.
        if (isPremium) {
            photosCheckBox.setChecked(showPhotoEnabled);
            videoCheckBox.setChecked(showVideoEnabled);
            audioCheckBox.setChecked(showAudioEnabled);
        }

        // The curtain covers the premium-only options for non-premium users, and tapping it opens
        // the upgrade screen.
        setCurtainVisible(!isPremium);

        guysButton.setOnClickListener(memberTypeClickListener);
        girlsButton.setOnClickListener(memberTypeClickListener);
        flirtHostButton.setOnClickListener(memberTypeClickListener);
    }

    /**
     * Shows the saved ages in the label and positions the thumbs as offsets from 18. Example:
     * saved ages 25 to 40 place the thumbs at 7 and 22. While the user drags, the label shows the
     * real ages.
     */
    private void setupAgeRangeSeekBar() {
        ageRangeText = findViewById(R.id.filter_row_age_txt);
        String ageTxt = getString(R.string.age)
                + "\n(" + userFilter.getAgeFrom() + " - " + userFilter.getAgeTo() + ")";
        ageRangeText.setText(ageTxt);

        // The seek bar holds ages as offsets from 18
        ageRangeSeekBar.setSelectedMinValue(userFilter.getAgeFrom() - 18);
        ageRangeSeekBar.setSelectedMaxValue(userFilter.getAgeTo() - 18);

        ageRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar, Integer minValue, Integer maxValue) {
                String seekBarChanged = "onRangeSeekBarValuesChanged: " + minValue + " Max: " + maxValue;
                // The clamp applies only to the label: a minimum below 0 shows as 18 and a maximum
                // above 82 shows as 100, since 82 + 18 = 100. The bar's own values are not changed
                // here; applyFiltersFromForm clamps again when saving.
                Integer newMinValue = minValue < 0 ? 0 : minValue;
                if (maxValue > 82) maxValue = 82;
                Integer minAge = newMinValue + 18;
                Integer maxAge = maxValue + 18;
                ageRangeText.setText(getString(R.string.age) + "\n(" + minAge + " - " + maxAge + ")");
            }
        });
        // Without this the label would update only when a drag ends.
        ageRangeSeekBar.setNotifyWhileDragging(true);
    }

    /**
     * Reuses the header's action button as the search button, uppercases its text, makes it
     * visible and wires it to submitSearch.
     */
    private void setupSearchButton() {
        Button searchBtn = findViewById(R.id.action_header_btn);
        searchBtn.setText(getString(R.string.search).toUpperCase());
        AppUtils.applyTypeface(this, searchBtn, 1);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitSearch();
            }
        });
    }

    /**
     * Puts the filter's saved coordinates back into ApplicationModel only when all three checks
     * pass, including that ApplicationModel has no coordinates yet. This keeps a fresher fix from
     * requestLocationUpdate from being overwritten.
     */
    private void restoreSavedCoordinates() {
        if (userFilter.hasUserCoordinates()
                && userFilter.getLocationTimeStamp() > 86400000L
                && !ApplicationModel.getInstance().hasUserCoordinates()) {
            ApplicationModel.getInstance().setLatitude(userFilter.getLatitude());
            ApplicationModel.getInstance().setLongitude(userFilter.getLongitude());
        }
    }

    /**
     * Refreshes the status and age labels from userFilter. It is called after setup and after each
     * status or age choice in the dialogs.
     */
    private void refreshLabels() {
        String onlineStatus = getOnlineStatusLabel();
        statusLabel.setText(onlineStatus);
        String ageTxt = getAgeRangeLabel();
        ageLabel.setText(ageTxt);
    }

    /**
     * Writes every form field into userFilter and saves it, returning false only when no member
     * type is chosen. Example: flirt host with girls gives show b and gender f. Guys alone gives u
     * and m. Nothing selected gives an empty show and a null gender, which fails the check below
     * unless hasSetTv is true. On failure the filter has been partly changed in memory but not
     * saved.
     */
    private boolean applyFiltersFromForm() {
        String usernameTyped = usernameEdit.getText().toString().trim();
        userFilter.setUsername(usernameTyped);
        // Only a non-empty trimmed username is logged. The empty string is still stored, which
        // clears a previous username.
        if (usernameTyped.length() > 0) {
            sessionState.trackEvent("Search_Profiles", "search_by_username", usernameTyped);
        }
        boolean guysSelectedForMeet = guysButton.isSelected();
        boolean girlsSelectedForMeet = girlsButton.isSelected();
        boolean selectedFlirthost = flirtHostButton.isSelected();
        String lookedFor = "";
        // Builds the analytics label in a fixed order. Example: all three selected gives
        // operators_girls_guys, and guys alone gives guys.
        if (selectedFlirthost) lookedFor = "operators";
        if (girlsSelectedForMeet) lookedFor = lookedFor.length() > 0 ? lookedFor + "_girls" : "girls";
        if (guysSelectedForMeet) lookedFor = lookedFor.length() > 0 ? lookedFor + "_guys" : "guys";
        if (lookedFor.length() > 0) {
            sessionState.trackEvent("Search_Profiles", "search_by_member_type", lookedFor);
        }
        // The bar holds offsets, so 18 is added back. Example: thumbs at 0 and 82 give ages 18 to
        // 100.
        int minAgeSelected = (Integer) ageRangeSeekBar.getSelectedMinValue() + 18;
        int maxAgeSelected = (Integer) ageRangeSeekBar.getSelectedMaxValue() + 18;
        String ageRangeSelected = "*************** FROM Age: " + minAgeSelected + ", TO Age: " + maxAgeSelected;
        // Keeps the saved ages within 18 to 100 even if the bar reports values outside its range.
        if (minAgeSelected < 18) minAgeSelected = 18;
        if (maxAgeSelected > 100) maxAgeSelected = 100;
        userFilter.setAgeFrom(minAgeSelected);
        userFilter.setAgeTo(maxAgeSelected);
        // Flirt host plus any user type gives b, flirt host alone gives o, and user types alone
        // give u.
        if (selectedFlirthost && girlsSelectedForMeet) {
            userFilter.setShow("b");
        } else if (selectedFlirthost && guysSelectedForMeet) {
            userFilter.setShow("b");
        } else if (selectedFlirthost) {
            userFilter.setShow("o");
        } else {
            boolean userSelected = guysSelectedForMeet || girlsSelectedForMeet;
            if (userSelected) {
                userFilter.setShow("u");
            } else {
                userFilter.setShow("");
            }
        }
        // Both genders are stored as an empty string, not null. This lets the guys-and-girls
        // choice pass the empty-selection check below.
        if (guysSelectedForMeet && girlsSelectedForMeet) {
            userFilter.setGender("");
        } else if (guysSelectedForMeet) {
            userFilter.setGender("m");
        } else if (girlsSelectedForMeet) {
            userFilter.setGender("f");
        } else {
            userFilter.setGender(null);
        }
        // A null gender and an empty show mean no member type was chosen. In that case nothing is
        // saved, and the top selection area shakes.
        if (userFilter.getGender() == null
                && userFilter.getShow().equals("")
                && !userFilter.hasSetTv()) {
            showToast(getString(R.string.filter_selection_empty_error), 0);
            shakeView(findViewById(R.id.filter_top_selection));
            return false;
        }

        sessionState.trackEvent("Search_Profiles", "search_by_age", userFilter.getAgeFrom() + " to " + userFilter.getAgeTo());

        // With no country chosen the saved country is cleared, unless hideNearby is set; then the
        // previous country is kept.
        if (selectedCountry != null) {
            userFilter.setCountryCode(selectedCountry.getCode());
            userFilter.setCountryName(selectedCountry.getName());
            sessionState.trackEvent("Search_Profiles", "search_by_country", "" + selectedCountry.getName());
        } else if (!hideNearby) {
            userFilter.setCountryCode(null);
            userFilter.setCountryName(null);
            sessionState.trackEvent("Search_Profiles", "search_by_country", "All");
        }

        // Stores the location model so that the cached countries and remembered spinner positions
        // are saved with the filter.
        userFilter.setFilterLocationModel(filterLocation);

        // With no city chosen the saved city is cleared, unless nearby is checked; then the
        // previous city fields are kept.
        if (selectedCity != null) {
            userFilter.setCityCode(selectedCity.getCityId() + "");
            userFilter.setCityName(selectedCity.getName());
            sessionState.trackEvent("Search_Profiles", "search_by_city", "" + selectedCity.getName());
        } else if (!nearbyCheckBox.isChecked()) {
            userFilter.setCityCode(null);
            userFilter.setCityName(null);
            sessionState.trackEvent("Search_Profiles", "search_by_city", "All");
        }

        // Nearby search needs both the checkbox and known coordinates. Without coordinates it
        // quietly falls back to nearby 0. When it applies, the limit is set to 100.
        if (nearbyCheckBox.isChecked() && ApplicationModel.getInstance().hasUserCoordinates()) {
            userFilter.setLatitude(ApplicationModel.getInstance().getLatitude());
            userFilter.setLongitude(ApplicationModel.getInstance().getLongitude());
            userFilter.setNearby(1);
            userFilter.setNearbyLimit(100);
            sessionState.trackEvent("Search_Profiles", "search_by_gps_location", "");
        } else {
            userFilter.setNearby(0);
        }

        // Media flags are stored as 1 or 0 from the checkboxes for premium users and forced to 0
        // for everyone else.
        if (isPremium) {
            boolean photosChecked = photosCheckBox.isChecked();
            boolean videoChecked = videoCheckBox.isChecked();
            boolean audioChecked = audioCheckBox.isChecked();
            int showPhotos = photosChecked ? 1 : 0;
            int showVideo = videoChecked ? 1 : 0;
            int showAudio = audioChecked ? 1 : 0;
            userFilter.setShowPhoto(showPhotos);
            userFilter.setShowVideo(showVideo);
            userFilter.setShowAudio(showAudio);

            if (videoChecked) {
                sessionState.trackEvent("Search_Profiles", "search_by_profiles_with_video", "");
            }
            if (audioChecked) {
                sessionState.trackEvent("Search_Profiles", "search_by_profiles_with_audio", "");
            }

            // The label is built only for analytics, using the same constants as
            // getLastOnlineLabel. An unmatched value is logged with an empty label.
            if (userFilter.hasSetLastOnline()) {
                long lastOnlineVal = userFilter.getLastOnline();
                String lastOnlineLabel = "";
                if (lastOnlineVal == 86400000L) {
                    lastOnlineLabel = getString(R.string.filter_today);
                } else if (lastOnlineVal == 604799985L) {
                    lastOnlineLabel = getString(R.string.filter_within_week);
                } else if (lastOnlineVal == 2628000000L) {
                    lastOnlineLabel = getString(R.string.filter_within_month);
                } else if (lastOnlineVal == 31557600000L) {
                    lastOnlineLabel = getString(R.string.filter_within_year);
                }
                sessionState.trackEvent("Search_Profiles", "search_by_last_online", lastOnlineLabel);
            }
        } else {
            userFilter.setShowPhoto(0);
            userFilter.setShowVideo(0);
            userFilter.setShowAudio(0);
        }

        // Persisting happens only on this success path; submitSearch then finishes the activity.
        BaseActivity.saveUserFilterModel(this, userFilter);
        return true;
    }

    /**
     * Any failed request ends the progress dialog and shows the error. The spinners are left as
     * they were.
     */
    @Override
    public void onFailure(String message, Exception e) {
        dismissProgress();
        showError(e);
    }

    private void updateLastOnlineLabel() {
        lastOnlineText.setText(getLastOnlineLabel());
    }

    /**
     * Returns the string array for a resource id; used for the age and last-online dialogs.
     */
    private String[] getStringArray2(int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * Order matters here. userFilter is loaded before any setup method runs. ageRangeSeekBar is
     * found before setupAgeRangeSeekBar. isPremium is set before setupFilterButtons. loadCountries
     * runs last because it fills countrySpinner and may fill citySpinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when BaseActivity redirects to the launcher, so no views or filter are set
        // up.
        if (redirectToLauncherIfNotReady()) return;

        requestNoTitleWindow();
        setContentView(R.layout.user_gallery_filter);
        hideViewAnimated(R.id.header_ic_drawer, false);
        TextView headerTitle = findViewById(R.id.header_title);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this, headerTitle, 1);
        setHeaderTitle(getString(R.string.filter).toUpperCase());

        ageRangeSeekBar = findViewById(R.id.range_seekbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The launching intent must carry extras. A missing HIDE_NEARBY key reads as false.
        Bundle saved = getIntent().getExtras();
        hideNearby = saved.getBoolean("HIDE_NEARBY");

        userFilter = BaseActivity.loadUserFilterModel(this);

        locationService = new AppLocationService(this);

        // Registers the permission lifecycle callbacks. These use locationService, which is
        // created just above.
        refreshOnResume();
        usernameEdit = findViewById(R.id.filter_username_edittext);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this, usernameEdit, 0);
        countrySpinner = findViewById(R.id.filter_row_location_country_spinner);
        citySpinner = findViewById(R.id.filter_row_location_city_spinner);
        guysButton = findViewById(R.id.filter_guys_btn);
        girlsButton = findViewById(R.id.filter_girls_btn);
        flirtHostButton = findViewById(R.id.filter_flirt_host_btn);
        guysText = findViewById(R.id.filter_guys_txt);
        girlsText = findViewById(R.id.filter_girls_txt);
        flirtHostText = findViewById(R.id.filter_flirt_host_txt);
        lastOnlineText = findViewById(R.id.filter_last_online_text);
        photosCheckBox = findViewById(R.id.filter_row_profile_photos_checkbox);
        videoCheckBox = findViewById(R.id.filter_row_profile_video_checkbox);
        audioCheckBox = findViewById(R.id.filter_row_profile_audio_checkbox);
        nearbyCheckBox = findViewById(R.id.filter_location_nearby_checkbox);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_top_divider_title), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_im_looking_for_text), 1);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_advanced_search_text), 1);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_age_txt), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_age_text), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_location_nearby_txt), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_location_country_txt), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_location_city_txt), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_last_online_txt), 0);

        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_profile_photos_txt), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_profile_audio_txt), 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this,
                (TextView) findViewById(R.id.filter_row_profile_video_txt), 0);

        TextView curtainText = findViewById(R.id.curtain_text);
        String upperCaseVip = curtainText.getText().toString().toUpperCase();
        curtainText.setText(upperCaseVip);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this, curtainText, 1);

        AppUtils.applyTypeface(UserGalleryFilterActivity.this, guysText, 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this, girlsText, 0);
        AppUtils.applyTypeface(UserGalleryFilterActivity.this, flirtHostText, 0);

        setupAgeRangeSeekBar();

        // Logged-out users keep isPremium false. The last-online row is bound only for premium
        // users.
        if (BaseActivity.isLoggedIn2()) {
            isPremium = ApplicationModel.getInstance().getLoginModel().getUserModel().isPremium();
            if (isPremium) setupLastOnlineRow();
        }

        // Runs before setupLocationViews and loadCountries, so the saved coordinates are in
        // ApplicationModel before the form is shown.
        restoreSavedCoordinates();

        setupSearchButton();
        setupFilterButtons();
        setupLocationViews();
        loadCountries();

        // The upgrade button is hidden for premium users. The click handler checks premium status
        // again, so a visible button does nothing once the user is premium.
        ImageView premiumBtn = findViewById(R.id.filter_premium_img_btn);
        if (BaseActivity.isPremiumUser()) {
            premiumBtn.setVisibility(View.GONE);
        } else {
            premiumBtn.setVisibility(View.VISIBLE);
        }
        premiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!BaseActivity.isPremiumUser()) {
                    openActivityForResult(PremiumUpgradeActivity.class, 13, null);
                }
            }
        });
        sessionState.trackScreen("search");
    }

    /**
     * Theme color marks an active member type and black an inactive one. setupFilterButtons picks
     * the same two colors inline.
     */
    private int getSelectionColor(boolean active) {
        if (active) return getResources().getColor(R.color.theme_color);
        return getResources().getColor(R.color.black);
    }

    /**
     * When shown, the curtain also becomes a tap target that opens the upgrade screen. When
     * hidden, its old listener is left in place but can't be tapped.
     */
    private void setCurtainVisible(boolean show) {
        LinearLayout curtain = findViewById(R.id.curtain_layout);
        if (show) {
            curtain.setVisibility(View.VISIBLE);
            curtain.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openActivityForResult(PremiumUpgradeActivity.class, 13, null);
                }
            });
        } else {
            curtain.setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress and requests the country's cities using its lowercased code. CitiesParser is
     * built from this country, and on success onMessage calls populateCitySpinner, which reads
     * selectedCountry.
     */
    private void loadCities(FilterCountryModel country) {
        showProgress(getString(R.string.downloading), true);
        String url = "utilities/cities?type=search&country_code="
                + country.getCode().toLowerCase();
        ConfigController.getInstance().requestWithContext(this, this, url, new CitiesParser(country));
    }

    /**
     * The listener keeps swipeId and items, so the tapped index is turned back into its label text
     * before it reaches onFilterItemSelected.
     */
    private void showOptionsDialog(final int swipeId, int title, final String[] items) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                UserGalleryFilterActivity.this.onFilterItemSelected(swipeId, items[i]);
            }
        });
        builder.create().show();
    }

    /**
     * A model with no countries is replaced by a new empty FilterLocationModel, so the spinner
     * shows only All. The adapter lists All and then the country names, so position p is country p
     * - 1. The listener handles each later choice, and the last remembered position is restored at
     * the end.
     */
    private void initCountrySpinner(FilterLocationModel locationModel) {
        String initCountrySpinner = "initialiseCountrySpinner: "
                + locationModel.hasCountries() + " , "
                + locationModel.getLastSelectedPosition();

        if (locationModel == null || !locationModel.hasCountries()) {
            filterLocation = new FilterLocationModel();
        } else {
            filterLocation = locationModel;
        }

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countryAdapter.add(getString(R.string.filter_all));

        // The cached model is written back into userFilter only when it has countries.
        if (filterLocation.hasCountries()) {
            userFilter.setFilterLocationModel(filterLocation);
            for (FilterCountryModel countryObj : filterLocation.getCountries()) {
                countryAdapter.add(countryObj.getName());
            }
        }

        String lastSelected = "LastSelectedPos: " + filterLocation.getLastSelectedPosition();
        String countryCode = "Country Code Saved: " + userFilter.getCountryCode();

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UserGalleryFilterActivity.this.selectedCountryIndex = position;
                String onCountrySelected = "onCountryItemSelected: " + position;
                // All hides the city spinner, clears the country and saves position 0.
                if (position == 0) {
                    citySpinner.setVisibility(View.GONE);
                    UserGalleryFilterActivity.this.selectedCountry = null;
                    filterLocation.setLastSelectedPosition(0);
                    return;
                }
                filterLocation.setLastSelectedPosition(position);
                String countryName = parent.getItemAtPosition(position).toString();
                UserGalleryFilterActivity.this.countryChanged = false;

                String resetCountry = "New Country: " + countryName + "\n"
                        + "Selected: " + userFilter.getCountryName();

                // A saved country name of null never counts as a change. Example: saved France
                // with France chosen again keeps the remembered city position. Choosing Spain
                // resets the city to All.
                if (userFilter.getCountryName() != null && !userFilter.getCountryName().equalsIgnoreCase(countryName)) {
                    UserGalleryFilterActivity.this.countryChanged = true;
                }

                String countrySelected = "country selected " + countryName;

                // The country is looked up by its displayed name. Cached cities fill the spinner
                // at once; otherwise loadCities fetches them, and the spinner is filled when
                // onMessage reports the cities URL.
                UserGalleryFilterActivity.this.selectedCountry = filterLocation.getCountry(countryName);
                if (UserGalleryFilterActivity.this.selectedCountry != null) {
                    if (UserGalleryFilterActivity.this.selectedCountry.hasCities()) {
                        populateCitySpinner();
                    } else {
                        UserGalleryFilterActivity.this.loadCities(UserGalleryFilterActivity.this.selectedCountry);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Guards against a remembered index beyond the list. Example: saved position 40 with 30
        // countries gives a count of 31, so All is selected.
        if (countrySpinner.getAdapter().getCount() > filterLocation.getLastSelectedPosition()) {
            countrySpinner.setSelection(filterLocation.getLastSelectedPosition());
        } else {
            countrySpinner.setSelection(0);
        }
    }

    /**
     * Records the update time only when countries actually arrived, so an empty result doesn't
     * record a fresh update.
     */
    private void handleCountriesParsed() {
        String countriesParsed = "handleCountriesParsed: "
                + userFilter.getFilterLocationModel().hasCountries();
        if (userFilter.getFilterLocationModel().hasCountries()) {
            userFilter.getFilterLocationModel().setLastUpdate(System.currentTimeMillis());
        }
        UserGalleryFilterActivity.this.initCountrySpinner(userFilter.getFilterLocationModel());
    }

    /**
     * Matches the chosen label text, ignoring case, against the same resources the dialogs were
     * built from, then updates userFilter and its label. Status 4 sets online to 0 or 1 and
     * dcStatus to 0 or 3.
     */
    private void onFilterItemSelected(int type, String item) {

        String selectedItem = "item selected " + item;
        if (type == 4) {
            if (item.equalsIgnoreCase(getString(R.string.filter_all))) {
                userFilter.setOnline(0);
                userFilter.setDcStatus(0);
                sessionState.trackEvent("Search_Profiles", "search_by_status", "all_statuses");
            } else if (item.equalsIgnoreCase(getString(R.string.filter_are_online))) {
                userFilter.setOnline(1);
                userFilter.setDcStatus(0);
                sessionState.trackEvent("Search_Profiles", "search_by_status", "online");
            } else if (item.equalsIgnoreCase(getString(R.string.filter_are_taking_calls))) {
                userFilter.setOnline(0);
                userFilter.setDcStatus(3);
                sessionState.trackEvent("Search_Profiles", "search_by_status", "taking_calls");
            } else {
                userFilter.setOnline(1);
                userFilter.setDcStatus(3);
                sessionState.trackEvent("Search_Profiles", "search_by_status", "online_and_taking_calls");
            }
            refreshLabels();
        } else if (type == 5) {
            long paramsType = 0;
            if (item.equalsIgnoreCase(getString(R.string.filter_today))) {
                paramsType = 86400000L;
                sessionState.trackEvent("Search_Profiles", "search_by_last_online", "online_today");
            } else if (item.equalsIgnoreCase(getString(R.string.filter_within_week))) {
                paramsType = 604799985L;
                sessionState.trackEvent("Search_Profiles", "search_by_last_online", "online_this_week");
            } else if (item.equalsIgnoreCase(getString(R.string.filter_within_month))) {
                paramsType = 2628000000L;
                sessionState.trackEvent("Search_Profiles", "search_by_last_online", "online_this_month");
            } else if (item.equalsIgnoreCase(getString(R.string.filter_within_year))) {
                paramsType = 31557600000L;
                sessionState.trackEvent("Search_Profiles", "search_by_last_online", "online_anytime");
            }
            userFilter.setLastOnline(paramsType);
            updateLastOnlineLabel();

        } else if (type == 6) {
            if (item.equalsIgnoreCase(getString(R.string.filter_18_to_30))) {
                sessionState.trackEvent("Search_Profiles", "search_by_age_range", "18_30");
            } else if (item.equalsIgnoreCase(getString(R.string.filter_31_to_50))) {
                sessionState.trackEvent("Search_Profiles", "search_by_age_range", "31_50");
            } else if (item.equalsIgnoreCase(getString(R.string.filter_over_51))) {
                sessionState.trackEvent("Search_Profiles", "search_by_age_range", "51_above");
            }
            refreshLabels();
        }
    }

    /**
     * Stops the location updates that requestLocationUpdate may have registered through
     * locationService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationService != null) {
            locationService.stopLocationUpdates();
        }
    }

}
