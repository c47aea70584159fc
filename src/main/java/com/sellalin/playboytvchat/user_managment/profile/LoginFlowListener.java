/*
 * Forwards the three login results to the handler's outer object. A failure flags the login as
 * failed and closes the host activity. An already-logged-in result opens AutoLoginActivity for a
 * result with request code 41, and success runs handleLoginSuccess.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import com.sellalin.playboytvchat.login.AutoLoginActivity;
import com.sellalin.playboytvchat.login.LoginManager;

class LoginFlowListener implements LoginManager.LoginCallback
{
    final LoginFlowHandler handler;

    LoginFlowListener(LoginFlowHandler loginflowhandler)
    {
        handler = loginflowhandler;
    }

    @Override
    public void onFailure()
    {
        handler.outer.setLoginFailed(true);
        handler.outer.getHostActivity().finish();
    }

    @Override
    public void onLoggedIn()
    {
        handler.outer.openActivityForResult(AutoLoginActivity.class, 41, null);
    }

    @Override
    public void onSuccess()
    {
        handler.outer.handleLoginSuccess();
    }
}
