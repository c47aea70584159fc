/*
 * Singleton that lets only one login flow run at a time. login stores the callback and either
 * reports an existing auto-login at once or fails at once. handleResult later reports success or
 * failure and releases the guard.
 */
package com.sellalin.playboytvchat.login

import android.content.Context
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.utils.AppPreferences

object LoginManager {
    // Java callers reach the object as .instance
    @JvmField val instance = this

    private var callback: LoginCallback? = null

    private var loginInProgress = false

    fun login(context: Context, loginCallback: LoginCallback?) {
        // A call made while a flow is open is dropped without notice, and its callback is never
        // invoked.
        if (loginInProgress) return
        loginInProgress = true
        callback = loginCallback
        val settingsModel = BaseActivity.loadSettingsModel(context)

        // On this path loginInProgress stays true and the callback stays set, so only handleResult
        // with code 41 allows another login. With a null callback nothing is reported.
        if (AppPreferences.isAutoLogin(context) && settingsModel.hasUsernameAndPassword()) {
            if (loginCallback == null) return
            loginCallback.onLoggedIn()

        } else {
            if (loginCallback != null) {
                loginCallback.onFailure()
            }
            loginInProgress = false
            callback = null
        }
    }

    fun handleResult(resultCode: Int) {
        // Any other result code leaves the flow open and keeps the callback held.
        if (resultCode == 41) {
            if (BaseActivity.isLoggedIn2()) {
                callback?.onSuccess()
            } else {
                callback?.onFailure()
            }
            loginInProgress = false
            callback = null
        }
    }

    interface LoginCallback {
        fun onLoggedIn()
        fun onSuccess()
        fun onFailure()
    }
}
