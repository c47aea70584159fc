/*
 * Drives the profile-edit screen. It loads the logged-in user's data and main photo, fetches the
 * photo gallery and the config, and turns stored coordinates into a readable address line.
 * onAttach takes the LoginModel from ApplicationModel, so it must run before the photo and
 * location calls that read it. Document and config requests pass this presenter as their listener,
 * so their results come back to onMessage, which branches on the URL, or to onFailure.
 * configLoader is shared state: onSessionRefresh sets it and onMessage reads and clears it.
 */
package com.sellalin.playboytvchat.user_managment.profile

import android.location.Geocoder
import android.os.AsyncTask
import android.util.Log
import app.cache.ImageLoadListener as FileCacheListener
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.base.BasePresenter
import com.sellalin.playboytvchat.controller.AuthenticationException
import com.sellalin.playboytvchat.controller.MyPhotosParser
import com.sellalin.playboytvchat.controller.LoginHotlistParser
import com.sellalin.playboytvchat.controller.ErrorParser
import com.sellalin.playboytvchat.controller.ConfigController
import com.sellalin.playboytvchat.controller.SettingsController
import com.sellalin.playboytvchat.controller.DocumentController
import com.sellalin.playboytvchat.login.LoginModel
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.playboytvchat.model.UserModel
import com.sellalin.playboytvchat.model.NetworkState
import com.sellalin.playboytvchat.controller.LocationUpdater
import java.io.IOException
import java.text.SimpleDateFormat

/**
 * Also serves as the image-cache listener, so the same object receives main-photo load errors and
 * every document result.
 */
class UserProfilePresenter(view: ProfileEditView) : BasePresenter<ProfileEditView>(view), ProfilePresenter, FileCacheListener {
    private var loginModel: LoginModel? = null
    /**
     * Set only by the online branch of onSessionRefresh; onMessage checks it for an authorisation
     * request and then drops it.
     */
    private var configLoader: ErrorParser? = null
    /**
     * Number of addresses asked of the Geocoder; only the first one is used.
     */
    private val maxResults = 5
    private val nullSafetyDateFormat = SimpleDateFormat("yyyy/MM/dd")

    override fun onResume() {
    }

    override fun onStop() {

    }

    /**
     * Caches the login model that the photo URLs and refreshLocation read; onMessage re-reads it
     * later in case login state changed.
     */
    override fun onAttach() {
        val applicationModel = ApplicationModel.getInstance()
        this.loginModel = applicationModel.loginModel
    }

    /**
     * Updates the location only while a view with a live activity is attached.
     */
    override fun checkLogin() {
        if (isViewAttached && view!!.activity != null) {
            LocationUpdater.updateLocation(view!!.activity)
        }
    }

    /**
     * Only the extra-large size is tried here. The URL is the photos path plus "/" plus the file
     * name, so path "p" and file "a.jpg" give "p/a.jpg".
     */
    override fun loadMainPhoto() {
        // No main photo
        if (!ApplicationModel.getInstance().myUserPhotosModel.hasPhotos()) {
            return
        }
        // Load main image
        val photosModel = ApplicationModel.getInstance().myUserPhotosModel.mainPhoto
        if (photosModel != null && photosModel.hasXLargePhoto()) {
            val photoUrl = loginModel?.photosPath + "/" + photosModel.xLarge
            view?.showMainPhoto(photoUrl, this)
        }
    }

    /**
     * On success, the user data, main photo and gallery are refreshed in that order; on failure
     * only the views are redrawn.
     */
    override fun loadUserData() {
        val downloader = UserDownloader(loginModel?.userModel, object : UserDownloader.DownloadCallback {
            override fun onUserLoaded(user: UserModel) {
                Log.d(TAG, "handleUserDownloaded")
                view?.updateUserData()
                showUserPhoto(user)
                openGallery()
            }

            override fun onLoadFailed(exception: Exception) {
                Log.d(TAG, "handleUserDownloadError")
                exception.printStackTrace()
                view?.refreshViews()
            }
        })
        downloader.download(view?.activity)
    }

    /**
     * Prefers the extra-large photo and falls back to the large one. With neither, showMainPhoto
     * still runs with the initial value, and the views are refreshed either way.
     */
    fun showUserPhoto(user: UserModel?) {
        var photoUrl = ""

        // Try extra large photo
        if (user != null && user.photos != null && user.photos.hasXLargePhoto()) {
            photoUrl = loginModel?.photosPath + "/" + user.photos.xLarge
        } else if (user != null && user.photos != null && user.photos.hasLargePhoto()) {
            // Fall back to large photo
            photoUrl = loginModel?.photosPath + "/" + user.photos.large
        }

        view?.showMainPhoto(photoUrl, this)

        // Main image will be visible after it gets loaded on callback
        view?.refreshViews()
    }

    override fun onFileCacheError(url: String?, exception: Exception?) {
        Log.d(TAG, "handleFileObjectCacheError: $url")
        exception?.printStackTrace()
    }

    override fun onProgress(s: String?, i: Int) {
    }

    /**
     * Branch order matters. The authorisation check comes first, then gallery results return
     * early, then online config returns early. Everything else, including offline config and user
     * data, falls through to photo display and opening the gallery.
     */
    override fun onMessage(url: String) {
        Log.d(TAG, "handleDocumentParsed: $url")

        // Ok, so we've loaded things up
        view?.hideLoading()

        // They may have logged in...
        loginModel = ApplicationModel.getInstance().loginModel

        if (!isViewAttached) {
            return
        }

        // The config response asks for authorisation again
        if (NetworkState.get(view!!.activity).isConnected && configLoader != null
                && configLoader!!.isAuthorisationRequired) {
            configLoader = null
            if (view != null) {
                view!!.onAuthenticationRequired()
            }
            return
        }

        // Both gallery paths, "edit_profile/gallery" and "mypage/edit/gallery/list", contain
        // "gallery", so gallery results stop here and never re-enter openGallery.
        if (url.contains("gallery")) {
            view?.onGalleryLoaded()
            return
        } else {    // Anything else means we're not in gallery anymore
            view?.onGalleryLeft()
        }

        // Config loaded while online
        if (url.contains("config")) {
            // An offline config result such as "mypage/config" is not returned here; it continues
            // to the photo and gallery steps below.
            if (NetworkState.get(view!!.activity).isConnected) {
                view?.onConfigLoaded()
                return
            }
        }

        // User data loaded while online
        if (url.contains("user/")) {
            if (NetworkState.get(view!!.activity).isConnected) {
                view?.updateUserData()
            }
        }

        // Also load main image
        if (loginModel?.userModel != null && loginModel?.userModel?.photos != null
                && loginModel?.userModel?.photos!!.hasXLargePhoto()) {
            val photoUrl = loginModel?.photosPath + "/" + loginModel?.userModel?.photos?.xLarge
            view?.showMainPhoto(photoUrl, this)
        } else if (loginModel?.userModel != null && loginModel?.userModel?.photos != null
                && loginModel?.userModel?.photos!!.hasLargePhoto()) {
            val photoUrl = loginModel?.photosPath + "/" + loginModel?.userModel?.photos?.large
            view?.showMainPhoto(photoUrl, this)
        }

        // Main image will be visible after it gets loaded on callback
        view?.refreshViews()
        // Starts a gallery fetch whose result comes back to onMessage with a gallery URL and
        // returns early, so this does not loop.
        openGallery()
        // Revert flag after showing user profile first time
        if (ApplicationModel.getInstance().isNewUser) {
            ApplicationModel.getInstance().isNewUser = false
        }
        view?.onProfileLoaded()
    }

    /**
     * Posts the request to the UI thread. Online it fetches "edit_profile/gallery" with a "data"
     * parser; offline it asks ConfigController for the gallery list instead.
     */
    private fun openGallery() {
        if (!isViewAttached) {
            return
        }

        if (view?.activity == null) {
            return
        } else {
            view?.activity?.runOnUiThread {
                if (NetworkState.get(view!!.activity).isConnected) {
                    DocumentController.getInstance().fetchDocument(view!!.activity, this@UserProfilePresenter, "edit_profile/gallery", MyPhotosParser("data"))
                } else {
                    ConfigController.getInstance().requestWithContext(view!!.activity, this@UserProfilePresenter, "mypage/edit/gallery/list", MyPhotosParser())
                }
            }
        }
    }

    /**
     * AuthenticationException asks the view to authenticate again; any other failure just redraws
     * the views. The loading indicator is hidden in both cases.
     */
    override fun onFailure(s: String, e: Exception) {
        Log.d(TAG, "handleDocumentParseError $e")
        // Authentication failures ask the view to authenticate. Other failures refresh the views.
        view?.hideLoading()
        if (e is AuthenticationException) {
            view?.onAuthenticationRequired()
        } else {
            view?.refreshViews()
        }
    }

    override fun showMessage(msg: String?) {
        if (this.view != null) {
            view!!.displayMessage(msg)
        }

    }

    override fun refreshLocation() {
        var locationLatitude = -100.0
        var locationLongitude = -100.0

        if (loginModel?.userModel!!.hasCoordinates()) {
            locationLatitude = try {
                loginModel!!.userModel!!.latitude
                        .toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
                -100.0
            }

            locationLongitude = try {
                loginModel!!.userModel!!.longitude
                        .toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
                -100.0
            }

        }

        if (locationLatitude == -100.0 || locationLongitude == -100.0) {
        } else {
            reverseGeocode(locationLatitude, locationLongitude)

        }
    }

    /**
     * Shows loading and lets onMessage or onFailure end it. Online, it keeps the ErrorParser in
     * configLoader so onMessage can detect an authorisation request; offline, the config comes
     * from ConfigController with a hotlist parser.
     */
    override fun onSessionRefresh() {
        view?.showLoading()
        if (NetworkState.get(view!!.activity).isConnected) {
            configLoader = ErrorParser(SettingsController(loginModel))
            DocumentController.newInstance().fetchDocument(view?.activity, this, "config", configLoader)
        } else {
            ConfigController.getInstance().requestWithContext(view?.activity, this, "mypage/config", LoginHotlistParser())
        }
    }

    /**
     * Returns without work when the saved address model already holds these coordinates, so
     * repeated refreshes do not re-query the Geocoder.
     */
    private fun reverseGeocode(latitude: Double, longitude: Double) {
        val msg = "Lat: $latitude, long: $longitude"

        val addressModel = BaseActivity.loadAddressLocationModel(view?.activity)
        // If coordinates did not change then don't fetch address
        if (!addressModel.hasCoordinatesChanged(latitude, longitude)) {
            return
        }

        // The Geocoder call runs off the main thread. onPostExecute redraws the views on the main
        // thread even when no address was found or an IOException occurred.
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void): Void? {
                val geocoder = Geocoder(view!!.activity)
                try {
                    val foundAddresses = geocoder.getFromLocation(latitude, longitude, maxResults)
                    if (foundAddresses != null && foundAddresses.size > 0) {
                        val foundAddress = foundAddresses[0]
                        Log.d(TAG, "Country: " + foundAddress!!.countryName)
                        Log.d(TAG, "Locality: " + foundAddress.locality)
                        Log.d(TAG, "Admin Area: " + foundAddress.adminArea)
                        Log.d(TAG, "Sub Admin: " + foundAddress.subAdminArea)
                        Log.d(TAG, "Sub Locality: " + foundAddress.subLocality)
                        var addressLine = StringBuilder()
                        var gotAddressPart = false
                        // Takes the first non-null of locality, admin area, sub-locality and
                        // sub-admin area, then adds ", " and the country. For example, "Lyon" and
                        // "France" give "Lyon, France", while a result with only a country gives
                        // just "France".
                        if (foundAddress.locality != null) {
                            addressLine.append(foundAddress.locality)
                            gotAddressPart = true
                        } else if (foundAddress.adminArea != null) {
                            addressLine.append(foundAddress.adminArea)
                            gotAddressPart = true
                        } else if (foundAddress.subLocality != null) {
                            addressLine.append(foundAddress.subLocality)
                            gotAddressPart = true
                        } else if (foundAddress.subAdminArea != null) {
                            addressLine.append(foundAddress.subAdminArea)
                            gotAddressPart = true
                        } else if (foundAddress.countryName != null) {
                            addressLine = StringBuilder(foundAddress.countryName)
                        }

                        if (gotAddressPart) {
                            // The country is only appended after another address part
                            if (foundAddress.countryName != null) {
                                addressLine.append(", ")
                                addressLine.append(foundAddress.countryName)
                            }
                        }

                        // The address model is updated and saved only when at least one address
                        // came back; lastUpdated is stored in epoch milliseconds.
                        addressModel.latitude = latitude
                        addressModel.longitude = longitude
                        addressModel.addressLine = addressLine.toString()
                        addressModel.lastUpdated = System.currentTimeMillis()
                        BaseActivity.saveAddressLocationModel(view?.activity, addressModel)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(voids: Void?) {
                Log.d(TAG, "onPostExecute")
                view?.refreshViews()
            }
        }.execute()
    }

    companion object {

        /**
         * Log tag shared by every Log.d call in this presenter, including those inside the
         * AsyncTask.
         */
        private val TAG = "UserProfilePresenter"
    }
}
