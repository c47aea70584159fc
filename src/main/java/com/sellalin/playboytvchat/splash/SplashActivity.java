/*
 * Runs the start-up sequence as the view half of a SplashPresenter. onCreate injects the tracker
 * and navigator, creates and attaches the presenter, and starts loadStartupData. After that, the
 * presenter calls the SplashView methods here, and several of them only hop onto the UI thread and
 * start the next presenter step: retryInitialise starts loadConfig, continueStartup starts login,
 * skipUpgrade starts loadNasData, showServerStatus starts loadWallet and loadSettings starts
 * loadVotes. The sequence ends in navigateNext or navigateToHome, or in the error, maintenance,
 * blocked-page or upgrade screens. Request codes 10 and 41 tie the maintenance and auto-login
 * screens back into onActivityResult.
 */
package com.sellalin.playboytvchat.splash;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sellalin.playboytvchat.WelcomeActivity;
import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.error.ConnectionErrorView;
import com.sellalin.playboytvchat.error.MaintenanceView;
import com.sellalin.playboytvchat.login.AutoLoginActivity;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;
import com.sellalin.playboytvchat.ui.PopupDialog;
import com.sellalin.playboytvchat.utils.files.FileSystemPathStorage;
import com.sellalin.playboytvchat.utils.files.StoragePathWriter;
import com.sellalin.playboytvchat.utils.files.StorageType;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedChatApplication;

/**
 * <p>This Activity is responsible for orchestrating the initialisation of the Application's environment.</p>
 * <p>This is achieved by driving a Presenter through the start-up steps and routing to the next screen
 * once they are done.</p>
 */
public class SplashActivity extends BaseActivity implements SplashView {

    /**
     * Package-private so SplashActivityMembersInjector can assign this and screenTracker. Both
     * stay null until injectSplashActivity runs in onCreate.
     */
    NavigationLauncher navigator;
    AnalyticsLogger screenTracker;
    private SplashPresenter presenter;
    /**
     * Captured in onCreate and forwarded unchanged to whichever screen navigateNext opens.
     */
    private Bundle intentExtras = null;

    private void showConnectionError() {
        // Guards against opening a second error screen when several failures arrive after the
        // activity has already begun finishing.
        if (isFinishing()) {
            return;
        }
        openActivity(ConnectionErrorView.class, null);
        finish();
    }



    /**
     * Records the app-specific external Documents, DCIM and Downloads directories in the default
     * shared preferences, through StoragePathWriter, under the matching StorageType keys.
     */
    private void initStorageDirectories() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        FileSystemPathStorage pathStorage = new FileSystemPathStorage(prefs);
        StoragePathWriter pathWriter = new StoragePathWriter(pathStorage);
        pathWriter.setPath(StorageType.DOCUMENTS, getExternalFilesDir("Documents").getAbsolutePath());
        pathWriter.setPath(StorageType.IMAGES, getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath());
        pathWriter.setPath(StorageType.DOWNLOADS, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    /* SplashView implementation */

    @Override
    public void navigateToHome() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so presenter callbacks from any thread may start activities safely.
        runOnUiThread(() -> {
            openLauncher();
            finish();
        });
    }

    @Override
    public void retryInitialise() {
        runOnUiThread(() -> {
            presenter.loadConfig();
        });
    }

    @Override
    public void navigateToAutoLogin() {
        runOnUiThread(() -> {
            // Request code 41 is matched in onActivityResult, which then resumes start-up with
            // applyCountryAndNetwork.
            openActivityForResult(AutoLoginActivity.class, 41, null);
        });
    }

    @Override
    public void continueStartup() {
        runOnUiThread(() -> {
            presenter.login();
        });
    }



    @Override
    public void showError(Exception exception, String message) {
        runOnUiThread(() -> {
            showConnectionError();
        });
    }



    @Override
    public void onInitialised() {
        // Unlike the other callbacks, this one does not switch to the UI thread.
        logoutUser();
    }

    @Override
    public void skipUpgrade() {
        runOnUiThread(() -> {
            presenter.loadNasData();
        });
    }

    @Override
    public void showServerStatus() {
        runOnUiThread(() -> {
            presenter.loadWallet();
        });

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the maintenance screen. Whatever result it returns, the splash reports a
        // cancel and closes.
        if (requestCode == 10) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if(requestCode == 41)
        {
            presenter.applyCountryAndNetwork();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the presenter exists, so onDestroy must null-check it.
        if (redirectToLauncherIfNotReady()) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.splash);

        XpandedChatApplication app = (XpandedChatApplication) getApplication();
        // Injection has to come before screenTracker.logEvent further down, or that field is still
        // null.
        app.getComponent().injectSplashActivity(this);

        setOpenTokEnabled(false);
        presenter = new SplashPresenter(this);
        // The presenter is attached before loadStartupData, so it can call back into this view.
        presenter.onAttach();

        intentExtras = getIntent().getExtras();

        View view = findViewById(IdIds.splash_image_logo);

        animateLogo(view);


        presenter.loadStartupData();
        screenTracker.logEvent("splash");

        initStorageDirectories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the fullscreen flag that onCreate set.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (presenter != null) {
            presenter.onDetach();
        }

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void navigateNext() {
        runOnUiThread(() -> {
            // Logged-in users go to the navigator and everyone else to the welcome screen, both
            // carrying the original extras. The splash then returns RESULT_OK and closes.
            if (isLoggedIn()) {
                Boolean isBundle = intentExtras != null;
                String msg = "hasBundle: " + isBundle;
                navigator.startNavigation(this, intentExtras);
            } else {
                openActivity(WelcomeActivity.class, intentExtras);
            }
            setResult(RESULT_OK);
            finish();
        });
    }



    @Override
    public void navigateToMaintenance() {
        runOnUiThread(() -> {
            // Code 10 makes onActivityResult close the splash when the maintenance screen returns.
            openActivityForResult(MaintenanceView.class, 10, null);
        });
    }

    @Override
    public void showBlockedPage(final String url) {

        runOnUiThread(() -> {
            final PopupDialog dialog = PopupDialog.createDialog(this);
            dialog.setTitleText(StringIds.error);
            dialog.setMessage(StringIds.access_to_this_page_blocked);
            // Try again dismisses the dialog and reruns loadConfig. Unblock closes the splash and
            // opens the given URL with ACTION_VIEW. Cancelling the dialog only closes the splash.
            dialog.setLeftButton(StringIds.try_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    presenter.loadConfig();
                }
            });

            dialog.setRightButton(StringIds.unblock, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        });

    }

    @Override
    public void loadSettings() {
        runOnUiThread(() -> {
            presenter.loadVotes();
        });
    }

    @Override
    public void showUpgradeDialog(final InitialiseModel model) {
        runOnUiThread(() -> {
            final PopupDialog dialog = PopupDialog.createDialog(this);
            dialog.setTitleText(StringIds.upgrade_available);
            // Only status 3 counts as optional. Every other value gets the mandatory message and
            // no Not now button, so the user can only upgrade or cancel, and cancelling closes the
            // splash.
            boolean optional = model.getUpgradeStatus() == InitialiseModel.UPGRADE_STATUS_OPTIONAL;
            // Non-blank release notes take precedence over both stock messages.
            if (model.getReleaseNotes() != null && model.getReleaseNotes().trim().length() > 0) {
                dialog.setMessage(model.getReleaseNotes());
            } else if (optional) {
                dialog.setMessage(StringIds.optional_upgrade_message);
            } else {
                dialog.setMessage(StringIds.manditory_upgrade_message);
            }
            dialog.setLeftButton(StringIds.upgrade, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // If startActivity throws, for example because no app can open the link, the
                    // trace is printed and the splash stays open with the dialog already
                    // dismissed.
                    try {
                        SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUpgradeUrl())));
                        SplashActivity.this.finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            if (optional) {
                dialog.setRightButton(StringIds.not_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Continues start-up the same way skipUpgrade does.
                        presenter.loadNasData();
                    }
                });
            }

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SplashActivity.this.finish();
                }
            });
            dialog.show();
        });
    }
}
