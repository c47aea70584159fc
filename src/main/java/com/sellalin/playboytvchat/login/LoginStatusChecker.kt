/*
 * Reports login state from ApplicationModel. It returns false when there is no login model or the
 * login model has no user model. Otherwise it returns the login model's own isLoggedIn flag.
 */
package com.sellalin.playboytvchat.login

import com.sellalin.playboytvchat.model.ApplicationModel

class LoginStatusChecker {
    fun isLoggedIn(): Boolean {
        val applicationModel = ApplicationModel.getInstance()
        val loginModel = applicationModel.loginModel
        return if (loginModel == null || loginModel.userModel == null) {
            false
        } else loginModel.isLoggedIn
    }
}
