/*
 * Login screen: it fills the username and password fields from saved settings, sends the trimmed
 * credentials to a LoginPresenter, and reacts to the LoginView callbacks it gets back. On success
 * it either starts the main navigation and finishes with RESULT_OK or, right after a registration
 * result arrives under request code 5, opens the picture-choosing step under request code 26 and
 * finishes when that returns. A login error reveals both inline error labels and marks later
 * attempts as retries for tracking. A password-request error shows a popup whose dismissal reopens
 * the forgot-password dialog. Callbacks that may arrive off the main thread post their UI work
 * through runOnUiThread.
 */
package com.sellalin.playboytvchat.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AesEncryptor;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;
import com.sellalin.playboytvchat.registration.RegistrationActivity;
import com.sellalin.playboytvchat.registration.RegistrationChoosePic;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DeviceNameHelper;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedChatApplication;

public class LoginActivity extends BaseActivity implements LoginView{

    /**
     * Created in onCreate with this activity as its view; every login and password request goes
     * through it.
     */
    private LoginPresenter loginPresenter;
    /**
     * Last credentials entered or loaded. initViews fills them from settings only while they are
     * still null, so values already set by a login click or a registration result take priority.
     */
    private String savedUsername = null;
    private String savedPassword = null;
    /**
     * Read from the EXTRA int of the launching intent; stays 0 when that read fails.
     */
    private int extraValue = 0;
    /**
     * Set by LoginActivityMembersInjector together with sessionState, and used to start navigation
     * after a successful login.
     */
    NavigationLauncher navigator;
    /**
     * Set only when a registration result arrives; it makes onLoginSuccess open the
     * picture-choosing step instead of navigating.
     */
    private boolean newUserRegistered = false;
    /**
     * Set after a login network error, so later button presses are tracked as login_attempt_again
     * instead of login_attempt.
     */
    private boolean hasFailedLogin = false;
    /**
     * Recolored by the focus listeners in initViews: theme color while the matching field has
     * focus, hint color otherwise.
     */
    private View usernameUnderline;
    private View passwordUnderline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNoTitleWindow();

        // When this returns true the method stops before the layout is set, injection runs or the
        // presenter is created.
        if (redirectToLauncherIfNotReady()) {
            return;
        }

        setContentView(LayoutIds.login);
        ((XpandedChatApplication) getApplication()).getComponent().injectLoginActivity(this);
        loginPresenter = new LoginPresenterImpl(this);
        // If there are no extras, getExtras returns null and the getInt call throws. The catch
        // swallows that, and extraValue stays 0.
        try {
            Bundle extras = getIntent().getExtras();
            extraValue = extras.getInt("EXTRA");
            extras.getInt("DESIRED_VIEW");

        }catch(Exception e){

        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On API 26 and later, devices flagged by the helper exclude the whole window and its
        // children from autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (DeviceNameHelper.INSTANCE.isXiaomiDevice()) {
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }

        getIntent().getBooleanExtra("BOOLEAN", false);

        EditText usernameField = (EditText) findViewById(IdIds.login_username);
        AppUtils.applyTypeface(this, usernameField, 0);

        EditText passwordField = (EditText) findViewById(IdIds.login_password);
        AppUtils.applyTypeface(this, passwordField, 0);

        TextView tvRegister = (TextView) findViewById(IdIds.title_register_button);
        // NOTE: this isn't a button, it's a TextView
        AppUtils.applyTypeface(this, tvRegister, 0);

        this.usernameUnderline = findViewById(IdIds.login_username_edittext_bg);
        this.passwordUnderline = findViewById(IdIds.login_password_edittext_bg);

        // Runs after the underline views are looked up, because the focus listeners attached in
        // initViews recolor them.
        initViews();

      // Both the link label and its target come from string resources.
      AppUtils.linkifyWithUrl(((TextView) findViewById(IdIds.privacy_link)),
          getString(StringIds.privacy_policy), getString(StringIds.privacy_policy_website));

        sessionState.trackView("login");
    }

    /**
     * Hides the error labels, fills the fields from memory or saved settings, and wires the login,
     * register and forgot-password buttons, a delayed logo animation and the underline focus
     * colors. It is called from onCreate and again after a registration result, so every listener
     * is attached again on each call.
     */
    private void initViews() {
        SettingsModel settingsModel = BaseActivity.loadSettingsModel(this);
        String savedUserPass = "saved username and passs: " +settingsModel.getUsername() + ", " + settingsModel.getPassword();
        setErrorVisibility(false, false);

        // Settings only fill in-memory values that are still empty. After a registration, the
        // credentials just stored in the fields are the ones shown.
        if(savedUsername == null && settingsModel.getUsername() != null)
        savedUsername = settingsModel.getUsername();

        if(savedPassword == null && settingsModel.getPassword() != null)
        savedPassword = settingsModel.getPassword();

        EditText usernameField = (EditText) findViewById(IdIds.login_username);

        if(savedUsername != null)
        usernameField.setText(this.savedUsername);

        EditText passwordField = (EditText) findViewById(IdIds.login_password);

        if(savedPassword != null)
        passwordField.setText(this.savedPassword);

        Button loginButton = (Button) findViewById(IdIds.login_button);
        AppUtils.applyTypeface(this, loginButton, 1);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed input is kept in the fields before the call, so a later initViews
                // shows what was last submitted.
                savedUsername = usernameField.getText().toString().trim();
                savedPassword = passwordField.getText().toString().trim();
                if (hasFailedLogin){
                    sessionState.trackEvent("Login", "login_attempt", "login_attempt_again");
                } else {
                    sessionState.trackEvent("Login", "login_attempt", "login_attempt");
                }

                // Keeps the soft keyboard hidden while the request runs.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The presenter answers through onLoginSuccess or onLoginNetworkError.
                loginPresenter.login(savedUsername, savedPassword);
            }
        });

        Button registerBtn = (Button) findViewById(IdIds.register_button);
        AppUtils.applyTypeface(this, registerBtn, 0);
        registerBtn.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivity(RegistrationActivity.class, null);
                        sessionState.trackEvent("Create_Account", "select_join", "from_login");
                }
            });

        Button forgotBtn = (Button) findViewById(IdIds.forgot_password_button);
        AppUtils.applyTypeface(this, forgotBtn, 0);
        forgotBtn.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Passing false opens the dialog with the username-incorrect notice
                       // collapsed.
                       showForgotPasswordDialog(false);

                        sessionState.trackEvent("Login", "forgot_password", "");
                }
            });

        // SDK_INT above 10 means API 11 or later. The logo animation is posted on a Handler of the
        // calling thread and runs 200 ms after setup.
        if (android.os.Build.VERSION.SDK_INT > 10 ){
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateLogo(findViewById(IdIds.login_main_logo));
                }
            }, 200);
        }

        // Both focus listeners follow the same rule: theme color on focus, hint color when focus
        // leaves.
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    usernameUnderline.setBackgroundColor(getResources().getColor(ColorResources.theme_color));
                }else{
                    usernameUnderline.setBackgroundColor(getResources().getColor(ColorResources.hint_text));
                }
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwordUnderline.setBackgroundColor(getResources().getColor(ColorResources.theme_color));
                }else{
                    passwordUnderline.setBackgroundColor(getResources().getColor(ColorResources.hint_text));
                }
            }
        });
    }

    /**
     * Wraps clearLoginState so it runs on the UI thread, because error callbacks may arrive on
     * another thread.
     */
    private void clearLoginStateOnUiThread() {
        runOnUiThread(new Runnable() {
            public void run() {
                clearLoginState();
            }
        });
    }

    /**
     * Package-private so ForgotPasswordDismissListener can reopen the dialog. runOnUiThread runs
     * the body at once when already on the UI thread; otherwise it posts it.
     */
    void showForgotPasswordDialogOnUiThread(final boolean showUserIncorrect) {
        runOnUiThread(new Runnable() {
            public void run() {
                showForgotPasswordDialog(showUserIncorrect);
            }
        });
    }

    /**
     * Registers for push notifications, then branches on newUserRegistered. That flag is true only
     * when this login followed a registration result.
     */
    @Override
    public void onLoginSuccess() {

        BaseActivity.registerPushNotifications(this);

        sessionState.trackEvent("Login", "login_attempt", "successful");

        if(newUserRegistered) {
            // The result comes back under code 26 in onActivityResult, which then finishes this
            // screen with RESULT_OK.
            openActivityForResult(RegistrationChoosePic.class, 26, null);
        }
        else {
            navigator.startNavigation(this, null);
            // RESULT_OK tells a caller that started this screen for a result that login succeeded.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Code 26: the picture step has returned, so this screen finishes with RESULT_OK whatever that
     * step's result was. Code 5 with RESULT_OK: the new credentials are taken from the result,
     * saved to settings, shown in the fields and used to log in with newUserRegistered set, so
     * success leads on to code 26. Any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        switch (requestCode) {
            case 26:
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA", extraValue);
                setResult(Activity.RESULT_OK);
                finish();
                break;

            case 5:
                if(resultCode == RESULT_OK){
                    ApplicationModel.getInstance().setNewUser(true);
                    // Expects a non-null result Intent that carries USERNAME and PASSWORD extras.
                    Bundle extras = data.getExtras();

                    savedUsername = extras.getString("USERNAME");
                    savedPassword = extras.getString("PASSWORD");

                    SettingsModel settingsModel = BaseActivity.loadSettingsModel(this);
                    settingsModel.setUsername(savedUsername);
                    settingsModel.setPassword(savedPassword);
                    // Persisting the credentials means later launches prefill the fields with them
                    // as well.
                    BaseActivity.saveSettingsModel(this, settingsModel);

                    initViews();
                    // Must be set before login is called, so that onLoginSuccess picks the picture
                    // step.
                    newUserRegistered = true;
                    loginPresenter.login(savedUsername, savedPassword);
                }
                break;
        }
    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void clearLoginState(){

    }

    /**
     * Lets the presenter get this screen as an Activity.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Shows both inline error labels and records failed and error events plus a forgot_password
     * view. Later attempts are then tracked as retries. The exception and message are not shown to
     * the user.
     */
    @Override
    public void onLoginNetworkError(Exception e, String message) {

        String logMessage = "onLoginNetworkError: Message: " + message;

        runOnUiThread(() -> {
            LoginActivity.this.setErrorVisibility(true, true);
            clearLoginStateOnUiThread();
            LoginActivity.this.hasFailedLogin = true;
            sessionState.trackEvent("Login", "login_attempt", "failed");
            sessionState.trackEvent("Login", "login_attempt", "error");
            sessionState.trackView("forgot_password");
        });
    }

    /**
     * The text passed in becomes the popup message. Closing this popup does nothing further,
     * unlike the error popup, which reopens the forgot-password dialog.
     */
    @Override
    public void onRequestPasswordSuccess(String email) {
        final String message = email;
        runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setMessage(message);
                alertDialog.setButton(getResources().getText(StringIds.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss( DialogInterface dialog ) {
                    }
                });
                alertDialog.show();

                sessionState.trackEvent("Login", "request_password", "successful");
            }
        });
    }

    /**
     * Builds a new dialog on every call from the forgotten-password layout. When userIncorrect is
     * true the notice is shown; otherwise it is emptied, given zero height and made invisible so
     * it takes no visible space.
     */
    private void showForgotPasswordDialog(boolean userIncorrect) {

        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.setContentView(LayoutIds.forgotten_password_dialog);
        dialog.setTitle(StringIds.enter_email_address);

        TextView userIncorrectErrorTextView = (TextView)dialog.findViewById(IdIds.login_username_incorrect);

        if(userIncorrect) {
            userIncorrectErrorTextView.setVisibility(View.VISIBLE);
        } else {
            userIncorrectErrorTextView.setHeight(0);
            userIncorrectErrorTextView.setText(null);
            userIncorrectErrorTextView.setVisibility(View.INVISIBLE);
        }

        // Looked up in the dialog's own layout, not in the activity's login form.
        final EditText usernameField = (EditText) dialog.findViewById(IdIds.login_username);

        Button requestPasswordButton = (Button) dialog.findViewById(IdIds.request_password_button);

        requestPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request is sent. This dialog has no dismiss listener, so
                // closing it does not reopen anything.
                dialog.dismiss();

                String encrypted = null;

                try {
                    encrypted = ((AesEncryptor) null).encrypt(
                            usernameField.getText().
                                    toString().
                                    trim(), true, getString(StringIds.aes_key),
                            getString(StringIds.aes_init_vector));
                }catch(Exception e){
                    // When the device reports no connection, the failure goes through
                    // onRequestPasswordError and nothing is sent. Closing that popup brings this
                    // dialog back with the username notice shown.
                    if (!NetworkState.Accessor.get(LoginActivity.this).getConnected()) {
                        onRequestPasswordError(e, null);
                        return;
                    }
                }

                // Recorded before the branch below, so it counts every request that gets past the
                // catch block.
                sessionState.trackEvent("Login", "request_password", "send_request");

                // Connected: the plain trimmed text is sent. Not connected: the value held in
                // encrypted is sent instead.
                if (NetworkState.Accessor.get(LoginActivity.this).getConnected()) {
                    loginPresenter.requestPassword(usernameField.getText().toString().trim());
                } else {
                    loginPresenter.requestPassword(encrypted);
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPasswordError(final Exception e, final String message) {
        // show pop up to say that request failed
        runOnUiThread(() -> {
            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();

            // A null message falls back to the generic error string.
            if (message != null) {
                alertDialog.setMessage(message);
            } else {
                alertDialog.setMessage(getString(StringIds.error));
            }
            alertDialog.setButton(getResources().getText(StringIds.close), new DismissClickListener(LoginActivity.this));
            // Closing the popup, by its button or otherwise, reopens the forgot-password dialog
            // with the username-incorrect notice visible.
            alertDialog.setOnDismissListener(new ForgotPasswordDismissListener(LoginActivity.this));
            alertDialog.show();

            sessionState.trackEvent("Login", "request_password", "failed");
        });
    }

    /**
     * Shows or collapses the two inline labels. A shown label is VISIBLE with WRAP_CONTENT height;
     * a hidden one is INVISIBLE with zero height, so it keeps no space. initViews passes false,
     * false and a network error passes true, true.
     */
    private void setErrorVisibility(boolean showUserIncorrectError, boolean showPassIncorrectError) {

        TextView userIncorrectErrorTextView = (TextView) findViewById(IdIds.login_username_incorrect);
        ViewGroup.LayoutParams userIncorrectParams = userIncorrectErrorTextView.getLayoutParams();

        if(showUserIncorrectError) {
            userIncorrectErrorTextView.setVisibility(View.VISIBLE);
            userIncorrectParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            userIncorrectErrorTextView.setVisibility(View.INVISIBLE);
            userIncorrectParams.height = 0;
        }
        // The changed height takes effect only once the params are set back on the view.
        userIncorrectErrorTextView.setLayoutParams(userIncorrectParams);

        TextView passIncorrectErrorTextView = (TextView) findViewById(IdIds.login_password_incorrect);
        ViewGroup.LayoutParams passIncorrectParams = passIncorrectErrorTextView.getLayoutParams();

        if(showPassIncorrectError) {
            passIncorrectErrorTextView.setVisibility(View.VISIBLE);
            passIncorrectParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            passIncorrectErrorTextView.setVisibility(View.INVISIBLE);
            passIncorrectParams.height = 0;
        }
        passIncorrectErrorTextView.setLayoutParams(passIncorrectParams);
    }
}
