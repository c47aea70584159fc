/*
 * Turns profile settings changes from the view into server requests, and writes confirmed values
 * back into the cached login model. Each setter builds an inline SimpleRequest subclass. Its
 * notifyStatus treats status 1 as success: it updates the user model from ApplicationModel,
 * usually saves it through BaseActivity.saveLoginModel, and notifies the view. Any other status
 * sends the view an error callback. The email, SMS and push toggles share updateConsent, which
 * picks a query key from the Consent enum. The password change encrypts its form body before
 * posting it, and callbacks check isViewAttached so a detached view is not called.
 */
package com.sellalin.playboytvchat.user_managment.profile

import app.util.AesEncryptor
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.base.BasePresenter
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.playboytvchat.model.NetworkState
import com.sellalin.playboytvchat.model.UserModel
import com.sellalin.playboytvchat.request.SimpleRequest
import com.sellalin.playboytvchat.utils.AppUtils
import com.sellalin.xpandedlibrary.StringIds

/**
 * Acts as presenter for a ProfileConsentView while also implementing ProfileSettingsView, so the
 * view calls these overrides directly.
 */
class ProfileSettingsPresenter(view: ProfileConsentView) : BasePresenter<ProfileConsentView>(view), ProfileSettingsView {
    override fun setEmailEnabled(state: Boolean) {
        // A request starts only when the network is connected; offline, the toggle sends nothing
        // and the view gets no callback, and a null view or activity throws through the !! calls.
        if (NetworkState.factory.get(view!!.activity!!)!!.connected) {
            updateConsent(Consent.EMAIL, state)
        }
    }

    override fun setSmsEnabled(state: Boolean) {
        // Uses the same connectivity gate as the email toggle, so offline changes are dropped.
        if (NetworkState.factory.get(view!!.activity!!)!!.connected) {
            updateConsent(Consent.SMS, state)
        }
    }

    /**
     * Unlike the consent toggles, this makes no connectivity check; it posts share=1 or share=0 to
     * edit_profile/share_location.
     */
    override fun setShareLocationOnMap(state: Boolean) {
        val paramList = ArrayList<Array<String>>()
        paramList.add(arrayOf("share", if (state) "1".toString() else "0".toString()))
        try {
            val req: SimpleRequest = object : SimpleRequest(view?.activity) {
                override fun notifyStatus(status: Int) {
                    when (status) {
                        1 -> if (isViewAttached) {
                            val loginModel = ApplicationModel.getInstance().loginModel
                            // The cached user is changed and saved only when a logged-in user
                            // model exists, but the view is told of the update either way.
                            if (loginModel != null && loginModel.isLoggedIn && loginModel.userModel != null) {
                                loginModel.userModel.setShareLocationOnMap(state)
                                BaseActivity.saveLoginModel(loginModel, view?.activity)
                            }
                            view?.onUserModelUpdated()
                        }
                        else -> if (isViewAttached) {
                            view?.onUpdateError()
                        }
                    }
                }
            }
            req.setFullUrl("edit_profile/share_location")
            req.setProgressResource(StringIds.updating)
            req.setPostData(paramList)
            req.setPostMethod(true)
            req.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setPushEnabled(state: Boolean) {
        if (NetworkState.factory.get(view!!.activity!!)!!.connected) {
            // The push toggle maps to Consent.FEATURE_ME, which updateConsent sends under the key
            // content.
            updateConsent(Consent.FEATURE_ME, state)
        }
    }

    /**
     * Sends a password change; when the new and repeated passwords differ, it stops locally before
     * any encryption or request.
     */
    override fun showDialog(oldPass: String, newPass: String, repeatPass: String) {
        if (NetworkState.factory.get(view!!.activity!!)!!.connected) {
            if (newPass != repeatPass) {
                view?.onPasswordMismatch()
                return
            }
            // The three fields are joined into one form-style string, which is then encrypted as a
            // single value.
            var body = "old_password=$oldPass" +
                    "&new_password=" + newPass +
                    "&new_password_repeat=" + repeatPass
            try {
                // Each platform build has its own AES key and IV
                body = when (view?.activity!!.getString(StringIds.platform).lowercase()) {
                    "test." -> AesEncryptor.encrypt(body, true, view!!.activity!!.getString(StringIds.aes_key_test),
                            view!!.activity!!.getString(StringIds.aes_init_vector_test))
                    "dev." -> AesEncryptor.encrypt(body, true, view!!.activity!!.getString(StringIds.aes_key_dev),
                            view!!.activity!!.getString(StringIds.aes_init_vector_dev))
                    else -> AesEncryptor.encrypt(body, true, view!!.activity!!.getString(StringIds.aes_key),
                            view!!.activity!!.getString(StringIds.aes_init_vector))
                }
            } catch (e: Exception) {
                // If encryption throws, no request is sent and the view sees the generic update
                // error.
                e.printStackTrace()
                if (isViewAttached) {
                    view?.onUpdateError()
                }
                return
            }
            val paramList = ArrayList<Array<String>>()
            // The whole encrypted body travels as one POST parameter named e.
            paramList.add(arrayOf("e", body))
            object : SimpleRequest(view?.activity) {
                // Both a request error and a rejected status pass the request's message field to
                // onPasswordChangeError.
                override fun notifyError(e: Exception) {
                    if (isViewAttached) {
                        view?.onPasswordChangeError(message)
                    }
                }

                override fun notifyStatus(status: Int) {
                    if (isViewAttached) {
                        // 0 and -1 mean the change was rejected
                        when (status) {
                            0, -1 -> view?.onPasswordChangeError(message)
                            else -> {
                                view?.onUpdateDone()
                            }
                        }
                    }
                }
            }.apply {
                setFullUrl("user/edit/change_password")
                setProgressResource(StringIds.updating)
                setPostData(paramList)
                setPostMethod(true)
                execute()
            }
        }
    }

    /**
     * Scales the chosen step by 10 and sends it as a GET query parameter, so status 5 becomes
     * location_accuracy=50 and status 0 becomes 1.
     */
    override fun setStatus(status: Int) {
        var i = "edit_profile/personal?"
        var locationAccuracy = status * 10
        // 0 is sent as 1, which is shown as exact
        if (locationAccuracy == 0) {
            locationAccuracy = 1
        }
        // When logged out, only the request is skipped; the value has already been computed.
        if (!BaseActivity.isLoggedIn()) {
            return
        } else {
            i += "location_accuracy=$locationAccuracy"
        }
        try {
            val req: SimpleRequest = object : SimpleRequest(view?.activity) {
                override fun notifyStatus(status: Int) {
                    when (status) {
                        1 -> if (isViewAttached) {
                            val loginModel = ApplicationModel.getInstance().loginModel
                            // Unlike the other setters, this updates the cached user without null
                            // checks and does not pass the model to saveLoginModel.
                            loginModel.userModel.setLocationAccuracy(locationAccuracy)
                            view?.refreshSettings()
                        }
                        else -> if (isViewAttached) {
                            view?.onUpdateError()
                        }
                    }
                }
            }
            req.setFullUrl(i)
            req.setProgressResource(StringIds.updating)
            req.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns location accuracy text rather than a name. It is empty when logged out or detached,
     * and the exact string for 0 or 1; otherwise 50 gives "50 meters", or the metersToFeet(50)
     * result followed by " feet" when settings are imperial.
     */
    override fun getDisplayName(): String {
        var locationAccuracyStr = ""
        if (BaseActivity.isLoggedIn() && isViewAttached) {
            val loginModel = ApplicationModel.getInstance().loginModel
            val user: UserModel = loginModel.userModel
            var locationAccuracy = user.locationAccuracy
            // A missing accuracy is treated as 0 and so shows as exact.
            if (locationAccuracy == null) {
                locationAccuracy = 0
            }
            // Settings load before the exact check, although only the unit branch reads them.
            val ans = BaseActivity.loadSettingsModel(view?.activity)
            if (locationAccuracy == 0 || locationAccuracy == 1) {
                return view?.activity!!.getString(StringIds.exact)
            }
            locationAccuracyStr = if (ans.isImperial()) {
                "${AppUtils.metersToFeet(locationAccuracy)} feet"
            } else {
                "$locationAccuracy meters"
            }
        }
        return locationAccuracyStr
    }

    /**
     * Sends the toggle as key and val query parameters; EMAIL set to true gives
     * edit_profile/update?key=email&val=1.
     */
    private fun updateConsent(consentType: Consent, value: Boolean) {
        try {
            var key = ""
            // Comparing enum constants with === works because each constant is a single instance.
            if (consentType === Consent.FEATURE_ME) {
                key = "content"
            } else if (consentType === Consent.EMAIL) {
                key = "email"
            } else if (consentType === Consent.SMS) {
                key = "sms"
            }
            val url = "edit_profile/update?key=" + key +
                    "&val=" + if (value) "1" else "0"
            val req: SimpleRequest = object : SimpleRequest(view?.activity) {
                override fun notifyStatus(status: Int) {
                    when (status) {
                        1 -> if (isViewAttached) {
                            val loginModel = ApplicationModel.getInstance().loginModel
                            // Each consent type sets its own user flag and fires its own view
                            // callback; FEATURE_ME reports onProfileUpdated rather than a consent
                            // callback.
                            when (consentType) {
                                Consent.FEATURE_ME -> {
                                    if (loginModel != null && loginModel.isLoggedIn && loginModel.userModel != null) {
                                        loginModel.userModel.setFeatureMe(value)
                                        BaseActivity.saveLoginModel(loginModel, view?.activity)
                                    }
                                    view?.onProfileUpdated()
                                }
                                Consent.EMAIL -> {
                                    if (loginModel != null && loginModel.isLoggedIn && loginModel.userModel != null) {
                                        loginModel.userModel.setHasEmailConsent(value)
                                        BaseActivity.saveLoginModel(loginModel, view?.activity)
                                    }
                                    view?.onConsentUpdated()
                                }
                                Consent.SMS -> {
                                    if (loginModel != null && loginModel.isLoggedIn && loginModel.userModel != null) {
                                        loginModel.userModel.setHasSmsConsent(value)
                                        BaseActivity.saveLoginModel(loginModel, view?.activity)
                                    }
                                    view?.onSmsConsentUpdated()
                                }
                            }
                        }
                        else -> if (isViewAttached) {
                            view?.onUpdateError()
                        }
                    }
                }
            }
            // Unlike the other requests, this one sets an error resource and an updated toast, so
            // SimpleRequest also shows the outcome itself.
            req.setFullUrl(url)
            req.setProgressResource(StringIds.updating)
            req.setErrorResource(StringIds.error_updating)
            req.enableToast()
            req.setToastResource(StringIds.updated)
            req.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Holds the values chosen by the three toggle setters; updateConsent maps FEATURE_ME, EMAIL
     * and SMS to the keys content, email and sms.
     */
    enum class Consent {
        FEATURE_ME, SMS, EMAIL
    }

}
