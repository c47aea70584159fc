/*
 * Activity that logs in silently with the stored credentials. onCreate clears the auto-login flag,
 * loads the settings model and starts a login through LoginPresenterImpl with progress hidden. The
 * view callbacks close the activity once the outcome is known. On success it registers for push
 * notifications before finishing. On a network error it only finishes.
 */
package com.sellalin.playboytvchat.login

import android.app.Activity
import android.os.Bundle
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.utils.AppPreferences
import com.sellalin.xpandedlibrary.R

class AutoLoginActivity : BaseActivity(), LoginView {

    private var presenter: LoginPresenterImpl? = null


    override fun onLoginSuccess() {
        BaseActivity.registerPushNotifications(this)
        finish()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onLoginNetworkError(ex: Exception?, message: String?) {
        val logMessage = "onLoginNetworkError: $message"
        finish()
    }

    override fun onRequestPasswordSuccess(message: String) {
    }

    override fun onRequestPasswordError(ex: Exception, message: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auto_login)
        // The flag is cleared before the attempt starts, whatever the outcome turns out to be.
        AppPreferences.saveAutoLogin(this, false)
        val settingsModel = BaseActivity.loadSettingsModel(this)
        presenter = LoginPresenterImpl(this)
        // Progress is turned off before login starts, which leaves showLoading and hideLoading
        // with nothing to do.
        presenter?.setShowProgress(false)
        presenter?.login(settingsModel.username, settingsModel.password)
    }



    override fun getActivity(): Activity {
        return this
    }

    companion object
}
