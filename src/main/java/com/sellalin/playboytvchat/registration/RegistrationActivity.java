/*
 * Registration screen that gathers username, email, password, birthday, the user's gender, the
 * wanted gender and two consent flags, and passes them to RegistrationPresenter, which answers
 * through the RegistrationView callbacks. onCreate looks up the views, wires the gender selectors
 * and builds a LoginPresenterImpl, then calls refreshOnResume to set up the field listeners, the
 * create button and the policy links. When attemptLogin is called, the credentials go to the login
 * presenter, and its success callback opens RegistrationChoosePic and closes this screen.
 * Callbacks that can arrive off the main thread post their view work with runOnUiThread.
 */
package com.sellalin.playboytvchat.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.login.LoginPresenterImpl;
import com.sellalin.playboytvchat.login.LoginView;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.splash.InitialiseModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DeviceNameHelper;
import com.sellalin.playboytvchat.web.DynamicPageActivity;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Registration screen that collects the account fields and hands them to RegistrationPresenter.
 * Once the presenter calls attemptLogin, it signs in with LoginPresenterImpl and moves on to the
 * photo step.
 */
public class RegistrationActivity extends BaseActivity implements RegistrationView {
    /**
     * Created in onCreate; it stays null if onCreate returns early, which is why onDestroy checks
     * it.
     */
    private RegistrationPresenter registrationPresenter;
    /**
     * Must exist before attemptLogin runs, because attemptLogin forwards straight to it with no
     * null check.
     */
    private LoginPresenterImpl loginPresenter;
    /**
     * Parses the date picked in showDatePicker so the user's age can be computed; it is only used
     * inside that picker callback.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Underline strips beside each input; the focus listeners paint them the theme color while
     * their field has focus and the hint color otherwise.
     */
    private View usernameBackground, emailBackground, passwordBackground, birthdayBackground, genderBackground;
    /**
     * Two toggle pairs, one for the user's own gender and one for the wanted gender; their
     * selected state is read only when the create button is tapped.
     */
    private TextView maleGenderText, femaleGenderText, femaleLikeText, maleLikeText;

    /**
     * Wires the field listeners, the create-account button and the policy links; onCreate calls it
     * once, after the background and selector fields are assigned, because the listeners use those
     * fields.
     */
    private void refreshOnResume() {
        // On large screens the gender and wanted-gender pickers are hidden and the consent
        // checkboxes shown, choosing the same SDK-based checkbox pair the create button later
        // reads.
        if (BaseActivity.isLargeScreen(this)) {
            hideViewAnimated(IdIds.registration_gender_layout, false);
            hideViewAnimated(IdIds.registration_like_layout, false);
            hideViewAnimated(IdIds.login_gender_edittext_bg, false);

            if (Build.VERSION.SDK_INT >= 21){
                showViewAnimated(IdIds.email_consent_check, false);
                showViewAnimated(IdIds.promo_check, false);
            } else {
                showViewAnimated(IdIds.email_consent_check_api_16, false);
                showViewAnimated(IdIds.promo_check_api_16, false);
            }
        }

        // Declared final so the create button's click listener can read its text later.
        final EditText usernameEditText = (EditText) findViewById(IdIds.username);
        AppUtils.applyTypeface(this, usernameEditText, 0);
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    usernameBackground.setBackgroundColor(getResources().getColor(ColorResources.theme_color));
                } else {
                    usernameBackground.setBackgroundColor(getResources().getColor(ColorResources.hint_text));
                }
            }
        });
        final EditText emailEditText = (EditText) findViewById(IdIds.email_address);
        AppUtils.applyTypeface(this, emailEditText, 0);
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    emailBackground.setBackgroundColor(getResources().getColor(ColorResources.theme_color));
                } else {
                    emailBackground.setBackgroundColor(getResources().getColor(ColorResources.hint_text));
                }
            }
        });
        final EditText passwordEditText = (EditText) findViewById(IdIds.password);
        AppUtils.applyTypeface(this, passwordEditText, 0);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    passwordBackground.setBackgroundColor(getResources().getColor(ColorResources.theme_color));
                } else {
                    passwordBackground.setBackgroundColor(getResources().getColor(ColorResources.hint_text));
                }
            }
        });
        EditText birthdayEditText = (EditText) findViewById(IdIds.birthday);
        AppUtils.applyTypeface(this, birthdayEditText, 0);
        // With no key listener the field takes no typed input, so a birthday can only come from
        // the date picker.
        birthdayEditText.setKeyListener(null);
        birthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        // Gaining focus also opens the picker, so moving into the field from another field opens
        // it without a tap.
        birthdayEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    birthdayBackground.setBackgroundColor(getResources().getColor(ColorResources.theme_color));
                    showDatePicker();
                } else {
                    birthdayBackground.setBackgroundColor(getResources().getColor(ColorResources.hint_text));
                }
            }
        });
        Button createProfileButton = (Button) findViewById(IdIds.create_profile_button);
        createProfileButton.setText(getString(StringIds.create_account).toUpperCase());
        AppUtils.applyTypeface(this, createProfileButton, 1);
        createProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged on every tap, before the presenter has validated anything.
                ScreenTracker.trackEvent("Create_Account", "join_attempt", "join_attempt");
                // Every text value is trimmed, so input made only of spaces reaches the presenter
                // as an empty string.
                String username = usernameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                String emailAddress = emailEditText.getText().toString().trim();
                String birthday = ((EditText) findViewById(IdIds.birthday)).getText().toString().trim();
                CheckBox promoOptCheck = (CheckBox) findViewById(IdIds.promo_check);
                CheckBox consentCheck = (CheckBox) findViewById(IdIds.email_consent_check);
                CheckBox promoOptCheck16 = (CheckBox) findViewById(IdIds.promo_check_api_16);
                CheckBox consentCheck16 = (CheckBox) findViewById(IdIds.email_consent_check_api_16);

                // Reads whichever checkbox pair matches the SDK level, the same split
                // refreshOnResume uses when it shows them.
                boolean acceptsMarketing = Build.VERSION.SDK_INT >= 21
                        ? promoOptCheck.isChecked()
                        : promoOptCheck16.isChecked();

                boolean emailConsent = Build.VERSION.SDK_INT >= 21
                        ? consentCheck.isChecked()
                        : consentCheck16.isChecked();

                // The selection listener keeps at most one option of the pair selected, so the
                // result is "f", "m", or an empty string if neither option has been tapped yet.
                String gender = femaleGenderText.isSelected() || maleGenderText.isSelected()
                        ? femaleGenderText.isSelected() ? "f" : "m"
                        : "";

                // Unlike the user's own gender, a missing wanted-gender choice is sent as null
                // rather than an empty string.
                String likeGender = femaleLikeText.isSelected() || maleLikeText.isSelected()
                        ? femaleLikeText.isSelected() ? "f" : "m"
                        : null;

                // The presenter reports back through the show...Error callbacks, the
                // profile-creation failure callbacks or attemptLogin.
                registrationPresenter.register(username, password, emailAddress, birthday,
                        gender, likeGender,
                        emailConsent, acceptsMarketing);

            }
        });

        TextView termsConditionText = (TextView) findViewById(IdIds.terms_condition);

        TextView privacyLink = (TextView) findViewById(IdIds.registration_privacy_link);
        TextView termsLink = (TextView) findViewById(IdIds.registration_terms_link);
        privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Loaded once here; if it is null, both links stay underlined but tapping them does
        // nothing.
        final InitialiseModel model = loadInitialiseModel(this);
        privacyLink.setOnClickListener((v) ->{
            if (model != null) {
                Bundle b = new Bundle();
                // DynamicPageActivity receives the page URL under DATA and its heading under
                // TITLE.
                b.putString("DATA", model.getPrivacyUrl());
                b.putString("TITLE", getString(StringIds.settings_privacy_policy));
                openActivity(DynamicPageActivity.class, b);
            }
        });
        termsLink.setOnClickListener((v) ->{
            if (model != null) {
                Bundle b = new Bundle();
                b.putString("DATA", model.getTermsUrl());
                b.putString("TITLE", getString(StringIds.settings_terms_of_use));
                openActivity(DynamicPageActivity.class, b);
            }
        });
    }

    /**
     * Builds the login presenter around an inline LoginView; only login success and the network
     * error do any work, while the loading and password-reset callbacks are left empty.
     */
    private void initLoginPresenter() {
        loginPresenter = new LoginPresenterImpl(new LoginView() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onLoginSuccess() {
                // Posted to the main thread because the presenter may call back from another
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleAudioRoute(RegistrationActivity.this, true);

                        ScreenTracker.trackEvent("Login", "login_attempt", "successful");

                        // Finishing right after opening the photo step means Back cannot return to
                        // the filled-in form.
                        openActivity(RegistrationChoosePic.class, null);
                        finish();
                    }
                });
            }

            @Override
            public void onRequestPasswordSuccess(String emailAddress) {

            }

            @Override
            public void onRequestPasswordError(Exception exception, String message) {

            }

            @Override
            public void onLoginNetworkError(Exception exception, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the inherited two-argument showToast, not this class's one-argument
                        // showToast.
                        showToast(getString(StringIds.login_failed), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public Activity getActivity() {
                return RegistrationActivity.this;
            }
        });
        // Paired with the onDetach call in onDestroy.
        loginPresenter.onAttach();
    }

    /**
     * Clears both pairs so neither gender starts chosen, then routes all four options to one
     * shared listener.
     */
    private void initSelectionViews() {
        femaleLikeText.setSelected(false);
        maleLikeText.setSelected(false);
        femaleGenderText.setSelected(false);
        maleGenderText.setSelected(false);

        femaleGenderText.setOnClickListener(selectionClickListener);
        maleGenderText.setOnClickListener(selectionClickListener);
        femaleLikeText.setOnClickListener(selectionClickListener);
        maleLikeText.setOnClickListener(selectionClickListener);
    }

    /**
     * Makes each pair act as a two-way switch: the tapped option flips and its partner is set to
     * the opposite. With female selected, tapping female turns female off and male on, so after
     * the first tap exactly one option of the pair is always selected. The analytics event fires
     * only when the tapped option becomes selected.
     */
    private View.OnClickListener selectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView setTv = null;
            TextView resetTv = null;
            boolean isChecked = false;

            if (v.getId() == IdIds.gender_female_text) {
                setTv = femaleGenderText;
                resetTv = maleGenderText;
                isChecked = !femaleGenderText.isSelected();

                if (isChecked) {
                    ScreenTracker.trackEvent("Create_Account", "select_personal_gender_female", "from_join");
                }
            } else if (v.getId() == IdIds.gender_male_text) {
                setTv = maleGenderText;
                resetTv = femaleGenderText;
                isChecked = !maleGenderText.isSelected();

                if (isChecked) {
                    ScreenTracker.trackEvent("Create_Account", "select_personal_gender_male", "from_join");
                }
            } else if (v.getId() == IdIds.like_female_text) {
                setTv = femaleLikeText;
                resetTv = maleLikeText;
                isChecked = !femaleLikeText.isSelected();

                if (isChecked) {
                    ScreenTracker.trackEvent("Create_Account", "search_by_member_type", "girls");
                }
            } else if (v.getId() == IdIds.like_male_text) {
                setTv = maleLikeText;
                resetTv = femaleLikeText;
                isChecked = !maleLikeText.isSelected();

                if (isChecked) {
                    ScreenTracker.trackEvent("Create_Account", "search_by_member_type", "guys");
                }
            }

            // Both stay null for any view other than the four selectors, so such clicks change
            // nothing.
            if (setTv != null && resetTv != null) {
                setTv.setSelected(isChecked);
                resetTv.setSelected(!isChecked);
            }
        }
    };

    /**
     * Opens a date picker that starts on today's date; a date less than 18 years ago shows a
     * warning and leaves the field unchanged, and any other date is written into the birthday
     * field.
     */
    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener listener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DATE, day);
                        // The picker's month is zero-based, hence month + 1; picking year 2000,
                        // month 0, day 5 gives "2000-1-5", which the yyyy-MM-dd format still
                        // parses because numeric fields accept unpadded digits.
                        String result = year + "-" + (month + 1) + "-" + day;
                        Date date = null;
                        try {
                            date = dateFormat.parse(result);
                            // UserModel turns the date into whole years; a result below 18 shows
                            // the age warning.
                            int age = UserModel.calculateYearsSince(date);
                            if (age < 18) {
                                //show alert
                                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                                alertDialog.setMessage(getResources().getText(StringIds.age_warning));
                                alertDialog.setButton(getResources().getText(StringIds.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                ((EditText) findViewById(IdIds.birthday)).setText(year + "-" + (month + 1) + "-" + day);
                            }
                        } catch (ParseException e) {
                            //DO NOTHING
                        }
                    }
                };

        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
        // Starts on the current date rather than on any birthday already in the field.
        DatePickerDialog dialog = new DatePickerDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, BaseActivity has redirected and onCreate stops, leaving every
        // view field and both presenters null.
        if (redirectToLauncherIfNotReady()) {
            return;
        }
        requestNoTitleWindow();
        setContentView(LayoutIds.registration);

        // Keeps the soft keyboard hidden when the screen opens, even though a text field may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On Android O and later, the whole window is excluded from autofill on Xiaomi devices
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DeviceNameHelper.INSTANCE.isXiaomiDevice()) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        this.registrationPresenter = new RegistrationPresenter(this);
        this.registrationPresenter.onAttach();

        // These lookups must come before initSelectionViews and refreshOnResume, whose listeners
        // use the fields.
        usernameBackground = findViewById(IdIds.login_username_edittext_bg);
        emailBackground = findViewById(IdIds.login_email_edittext_bg);
        passwordBackground = findViewById(IdIds.login_password_edittext_bg);
        birthdayBackground = findViewById(IdIds.login_birthday_edittext_bg);
        genderBackground = findViewById(IdIds.login_gender_edittext_bg);

        maleGenderText = (TextView) findViewById(IdIds.gender_male_text);
        femaleGenderText = (TextView) findViewById(IdIds.gender_female_text);
        maleLikeText = (TextView) findViewById(IdIds.like_male_text);
        femaleLikeText = (TextView) findViewById(IdIds.like_female_text);

        // One variable is reused to style each label in turn.
        TextView titleText = (TextView) findViewById(IdIds.registration_title);
        AppUtils.applyTypeface(this, titleText, 1);
        titleText = (TextView) findViewById(IdIds.terms_condition);
        AppUtils.applyTypeface(this, titleText, 0);
        titleText = (TextView) findViewById(IdIds.gender_text);
        AppUtils.applyTypeface(this, titleText, 0);
        titleText = (TextView) findViewById(IdIds.like_text);
        AppUtils.applyTypeface(this, titleText, 0);

        // Only the API 21 and later promo checkbox is styled here; the api_16 variant and both
        // consent checkboxes keep their layout styling.
        titleText = (TextView) findViewById(IdIds.promo_check);
        AppUtils.applyTypeface(this, ((CheckBox)titleText), 0);

        AppUtils.applyTypeface(this, femaleGenderText, 0);
        AppUtils.applyTypeface(this, maleGenderText, 0);
        AppUtils.applyTypeface(this, maleLikeText, 0);
        AppUtils.applyTypeface(this, femaleLikeText, 0);

        // initSelectionViews needs the selector fields above, and the login presenter is built
        // before refreshOnResume enables the create button, which can lead to attemptLogin.
        initSelectionViews();
        initLoginPresenter();
        refreshOnResume();

        ScreenTracker.trackScreen("join");
    }

    /**
     * Results from activities started here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true lets the options menu show, though nothing is added to it.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the early return in onCreate, where neither presenter is created.
        if (registrationPresenter != null) {
            registrationPresenter.onDetach();
        }

        if (loginPresenter != null) {
            loginPresenter.onDetach();
        }
    }

    @Override
    public void showUsernameError(final boolean show, final String message) {
        setFieldError(IdIds.username_error, show, message);
    }

    @Override
    public void showPasswordError(final boolean show, final String message) {
        setFieldError(IdIds.password_error, show, message);
    }

    @Override
    public void showEmailError(final boolean show, final String message) {
        setFieldError(IdIds.email_address_error, show, message);
    }

    @Override
    public void showBirthdayError(final boolean show, final String message) {
        setFieldError(IdIds.birthday_error, show, message);
    }


    /**
     * Shared by the four show...Error methods: on the main thread it shows or hides the error view
     * with the given id and sets its text, even when hiding it. An id with no view is skipped, and
     * the view found must be a TextView.
     */
    private void setFieldError(final int resId, final boolean show, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(resId);
                if (v != null) {
                    v.setVisibility(show ? View.VISIBLE : View.GONE);
                    ((TextView) v).setText(message);
                } else {
                    String ss = "v is NULL: " + message;
                }
            }
        });
    }

    /**
     * A short toast posted to the main thread, so the presenter can call it from any thread.
     */
    @Override
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loading state is not shown on this screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Posts the login to the main thread; the join attempt is logged as successful when the login
     * starts, before its outcome is known.
     */
    @Override
    public void attemptLogin(final String email, final String password) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginPresenter.login(email, password);
                ScreenTracker.trackEvent("Create_Account", "join_attempt", "successful");
            }
        });
    }

    /**
     * The four empty-field errors follow one pattern: a short cant_be_empty toast and a shake of
     * that field.
     */
    @Override
    public void showUsernameEmptyError() {
        EditText editText = (EditText) findViewById(IdIds.username);
        showToast(getString(StringIds.cant_be_empty), Toast.LENGTH_SHORT);
        shakeView(editText);
    }

    @Override
    public void showPasswordEmptyError() {
        EditText editText = (EditText) findViewById(IdIds.password);
        showToast(getString(StringIds.cant_be_empty), Toast.LENGTH_SHORT);
        shakeView(editText);
    }

    @Override
    public void showEmailEmptyError() {
        EditText editText = (EditText) findViewById(IdIds.email_address);
        showToast(getString(StringIds.cant_be_empty), Toast.LENGTH_SHORT);
        shakeView(editText);
    }

    @Override
    public void showBirthdayEmptyError() {
        EditText editText = (EditText) findViewById(IdIds.birthday);
        showToast(getString(StringIds.cant_be_empty), Toast.LENGTH_SHORT);
        shakeView(editText);
    }

    /**
     * Shows the same toast as showProfileCreateError; only the analytics label differs, "failed"
     * here and "error" there.
     */
    @Override
    public void showProfileCreateFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(StringIds.error_creating_profile), Toast.LENGTH_LONG);
                ScreenTracker.trackEvent("Create_Account", "join_attempt", "failed");
            }
        });
    }

    /**
     * Both options of the user's gender pair shake, since the choice is missing from the pair as a
     * whole.
     */
    @Override
    public void showSelectionRequiredError() {
        showToast(getString(StringIds.please_select), Toast.LENGTH_SHORT);
        shakeView(femaleGenderText);
        shakeView(maleGenderText);
    }

    /**
     * A missing gender is handled exactly like a missing selection.
     */
    @Override
    public void showGenderRequiredError() {
        showSelectionRequiredError();
    }

    @Override
    public void showProfileCreateError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(StringIds.error_creating_profile), Toast.LENGTH_LONG);
                ScreenTracker.trackEvent("Create_Account", "join_attempt", "error");
            }
        });
    }
}
