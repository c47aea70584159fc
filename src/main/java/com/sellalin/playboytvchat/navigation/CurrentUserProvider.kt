/*
 * Supplies the signed-in user and a profile photo URL, read from the ApplicationModel singleton's
 * login model. Both getters first ask LoginStatusChecker and throw AuthenticationException when no
 * one is logged in, which ProfilePresenter uses to send the view to the main screen.
 */
package com.sellalin.playboytvchat.navigation

import com.sellalin.playboytvchat.controller.AuthenticationException
import com.sellalin.playboytvchat.login.LoginStatusChecker
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.playboytvchat.model.UserModel

class CurrentUserProvider(private val loginStateManager: LoginStatusChecker) : AuthSession {

    override fun getToken(): String? {
        if (loginStateManager.isLoggedIn()) {
            val loggedInUser = ApplicationModel.getInstance().loginModel.userModel
            // Returns null when either the user or the photos path is missing, so buildPhotoUrl
            // never builds on a null path.
            return if (loggedInUser != null && ApplicationModel.getInstance().loginModel.photosPath != null) {
                buildPhotoUrl(loggedInUser)
            } else {
                null
            }
        }
        throw AuthenticationException()
    }

    override fun getUser(): UserModel {
        if (loginStateManager.isLoggedIn()) {
            return ApplicationModel.getInstance().loginModel.userModel
        }
        throw AuthenticationException()
    }

    /**
     * Prefers the medium photo over the small one: photosPath "p" with medium "m.jpg" yields
     * "p/m.jpg", and with neither photo the result is null.
     */
    private fun buildPhotoUrl(user: UserModel): String? {
        return when {
            user.photos.hasMediumPhoto() -> ApplicationModel.getInstance().loginModel.photosPath.plus("/").plus(user.photos.medium)
            user.photos.hasSmallPhoto() -> ApplicationModel.getInstance().loginModel.photosPath.plus("/").plus(user.photos.small)
            else -> null
        }
    }
}
