/*
 * Entry screen that hands this activity to several shared singletons, restores the stored login,
 * and then routes on the launching intent. With no "ERROR" extra it forwards straight to the
 * splash screen. Code 0 logs the user out, saves that state and forwards. Code 1 shows an
 * access-blocked dialog that can open a URL, and codes above 1 show a server error dialog that
 * closes the screen when dismissed. A negative code matches no branch, so the screen stays open on
 * the splash layout.
 */
package com.sellalin.xpandedlibrary;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.NewMessagesChecker;
import com.sellalin.playboytvchat.error.ErrorDialog;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.ui.PopupDialog;

public class LauncherActivity extends BaseActivity
{
    /**
     * Must be assigned before refreshOnResume runs, because that method writes into it.
     */
    private ApplicationModel appModel;

    /**
     * May be null. It is passed unchanged to the splash screen, together with any "ERROR" key it
     * holds.
     */
    private Bundle intentExtras = null;

    private void refreshOnResume()
    {
        try
        {
            // A null result or any exception falls back to a fresh LoginModel, so a login model is
            // always set afterwards.
            LoginModel loginModel = BaseActivity.loadLoginModel(this);

            if(loginModel != null)
            {
                appModel.setLoginModel(loginModel);

                // Set lat long from the stored user
                if(loginModel.getUserModel().getLatitude() != null && loginModel.getUserModel().getLatitude().length() > 0 && loginModel.getUserModel().getLongitude() != null && loginModel.getUserModel().getLongitude().length() > 0)
                {
                    // Copied only when both values are non-empty; otherwise the coordinates
                    // already held by ApplicationModel stay as they are.
                    ApplicationModel.getInstance().setLatitude(loginModel.getUserModel().getLatitude());
                    ApplicationModel.getInstance().setLongitude(loginModel.getUserModel().getLongitude());
                }
            }
            else
            {
                appModel.setLoginModel(new LoginModel());
            }
        }
        catch(Exception e)
        {
            appModel.setLoginModel(new LoginModel());
        }
    }

    private void showAccessBlockedDialog(final String url)
    {
        // The dialog is built inside runOnUiThread. On the main thread that runs immediately.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final PopupDialog popup = PopupDialog.createDialog(LauncherActivity.this);
                popup.setTitleText(StringIds.error);
                popup.setMessage(StringIds.access_to_this_page_blocked);
                popup.setLeftButton(StringIds.close, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popup.dismiss();
                        // Finishes without setResult, so the caller gets the default result,
                        // RESULT_CANCELED.
                        LauncherActivity.this.finish();
                    }
                });
                popup.setRightButton(StringIds.unblock, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popup.dismiss();
                        // Both unblock and cancel report success to the caller.
                        setResult(RESULT_OK);
                        // finish() only schedules the close, so the view intent below is still
                        // started.
                        finish();

                        try
                        {
                            Uri uri = Uri.parse(url);
                            Intent activity = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(activity);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // When no app can handle the URL, the error is only printed and the
                            // screen has already finished.
                            e.printStackTrace();
                        }
                    }
                });
                popup.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set first, before any singleton setup or routing runs.
        BaseActivity.initialised = true;
        setContentView(LayoutIds.splash);

        // These singletons receive this activity before refreshOnResume and the routing below use
        // the models.
        app.cache.ImageLoader.getInstance().init(this);
        NewMessagesChecker.getInstance().setContext(this);
        ConfigController.getInstance().setActivity(this);
        DocumentController.getInstance().setActivity(this);

        appModel = ApplicationModel.getInstance();

        intentExtras = getIntent().getExtras();
        if(intentExtras != null)
        {
            String message = "Destination: " + intentExtras.getInt("DESTINATION");
        }

        // Runs after appModel is assigned, since it writes the login into it.
        refreshOnResume();

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("ERROR"))
        {
            int errorCode = extras.getInt("ERROR");
            if(errorCode == 0)
            {
                // The logged-out model is saved before forwarding, so the splash screen starts
                // from the stored, logged-out state.
                appModel.getLoginModel().logout();
                BaseActivity.saveLoginModel(appModel.getLoginModel(), this);
                openActivity(SplashActivity.class, intentExtras);
                finish();
            }
            else if(errorCode == 1)
            {
                // The URL comes from "ERROR_MESSAGE" and may be absent.
                showAccessBlockedDialog(extras.getString("ERROR_MESSAGE"));
            }
            else if(errorCode > 1)
            {
                String message = extras.getString("ERROR_MESSAGE");
                if(message == null)
                {
                    // A missing message becomes empty text. For example, code 5 with no message
                    // formats as (5, "").
                    message = "";
                }
                String mess = String.format(getString(StringIds.fatal_server_error), errorCode, message);
                ErrorDialog.showError(this, StringIds.server_error, new Exception(mess), new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        finish();
                    }
                });
            }
        }
        else
        {
            // Without an error code the screen only forwards and closes.
            openActivity(SplashActivity.class, intentExtras);
            finish();
        }


    }

}
