/*
 * Runs the splash screen's startup steps: the upgrade check, IP-based coordinates, NAS country
 * data, wallet, votes and login. At the end it settles the country and network settings and tells
 * the view where to go next. A mode flag, fixed at construction from the connection state, chooses
 * between two sets of URLs, XML tag names, response parsers and continuations. Each loader first
 * tries a timestamped copy saved through BaseActivity and only requests when it is stale. A fresh
 * result is stamped and saved. Errors lead to maintenance, a blocked page, a stale saved copy with
 * data, or an error screen. No loader calls another; each ends by calling back into the view, so
 * the sequence between steps is driven from there.
 */
package com.sellalin.playboytvchat.splash

import app.nas.parse.NasModelBuilder
import com.sellalin.nas.model.NasModel
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.base.BasePresenter
import com.sellalin.playboytvchat.controller.AuthenticationException
import com.sellalin.playboytvchat.controller.CachedXmlTransaction
import com.sellalin.playboytvchat.controller.CallbackListener
import com.sellalin.playboytvchat.controller.ConfigController
import com.sellalin.playboytvchat.controller.ErrorParser
import com.sellalin.playboytvchat.controller.LocationController
import com.sellalin.playboytvchat.controller.LoginHotlistParser
import com.sellalin.playboytvchat.controller.DocumentController
import com.sellalin.playboytvchat.controller.SettingsController
import com.sellalin.playboytvchat.controller.UpgradeController
import com.sellalin.playboytvchat.controller.VotesController
import com.sellalin.playboytvchat.controller.WalletController
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.playboytvchat.model.NetworkState
import com.sellalin.playboytvchat.model.SettingsModel
import com.sellalin.playboytvchat.request.RequestFactory
import com.sellalin.playboytvchat.request.RequestListener
import com.sellalin.playboytvchat.utils.AppPreferences
import com.sellalin.xpandedlibrary.StringIds
import java.io.FileNotFoundException
import java.net.ProtocolException

class SplashPresenter(view: SplashView) : BasePresenter<SplashView>(view), SplashController {

    /**
     * Filled by onAttach and read by applyCountryAndNetwork and login; as a lateinit, reading it
     * before onAttach throws UninitializedPropertyAccessException.
     */
    private lateinit var settingsModel: SettingsModel
    /**
     * Filled by onAttach and replaced with a blank model by loadConfig before each upgrade
     * request, so the parser writes into a fresh instance.
     */
    private lateinit var initialiseModel: InitialiseModel

    /**
     * Set only by login when openTokEnabled is true, so in the other mode its status check is
     * always false and login goes straight to country setup.
     */
    private var errorParser: ErrorParser? = null

    /**
     * Starts as the shared ApplicationModel instance, may be swapped for a saved copy by
     * loadNasData, and is dereferenced with !! by applyCountryAndNetwork, so it must be non-null
     * by then.
     */
    private var nasModel: NasModel? = null
    /**
     * Shared between the LocationController that fills it and the ip_location callback that reads
     * its min and max values.
     */
    private val rangeLimits = RangeLimits()

    private var openTokEnabled: Boolean = false

    init {
        nasModel = ApplicationModel.getInstance().nasModel
        // The mode is fixed from the connection state at construction and kept for the presenter's
        // lifetime. activity must already be non-null here.
        openTokEnabled = NetworkState.factory[view.activity!!].connected
    }

    /**
     * Ensures coordinates are stored, then always ends with retryInitialise, whether the fetch
     * succeeds, fails or is skipped.
     */
    private fun loadIpLocation() {

        val callback = object : CallbackListener {

            override fun onFailure(url: String, e: Exception) {
                val logMessage = "IpLocationDownload ERROR: $e"
                // A failed lookup does not stop startup; stored coordinates stay as they were and
                // initialisation is retried.
                view?.retryInitialise()
            }

            override fun onMessage(url: String) {
                // minValue is stored as latitude and maxValue as longitude; each is saved only if
                // present, so a reply with one value leaves the other coordinate unchanged.
                if (rangeLimits.hasMinValue()) {
                    AppPreferences.saveCoordsLat(view?.activity, rangeLimits.minValue!!)
                }
                if (rangeLimits.hasMaxValue()) {
                    AppPreferences.saveCoordsLon(view?.activity, rangeLimits.maxValue!!)
                }
                view?.retryInitialise()
            }
        }

        val coordsLat = AppPreferences.getCoordsLat(view?.activity)
        val coordsLon = AppPreferences.getCoordsLon(view?.activity)

        // 0.0f counts as not stored: a fetch happens when either coordinate is zero. For example,
        // lat 51.5 with lon 0.0 still triggers a lookup.
        if (coordsLat == 0.0f || coordsLon == 0.0f) {
            DocumentController.getInstance().fetchDocument(
                view?.activity,
                callback,
                "user/ip_location",
                LocationController(rangeLimits)
            )
        } else {
            view?.retryInitialise()
        }
    }

    /**
     * Ends in continueStartup when logged in, otherwise in applyCountryAndNetwork, unless an error
     * leads to maintenance, a blocked page or an error screen.
     */
    fun loadVotes() {

        val votesValueModel = BaseActivity.loadVotesValueModel(view?.activity)

        // cached votes are used for one day
        if (votesValueModel != null && System.currentTimeMillis() - votesValueModel.lastUpdated < 86400000L) {

            // The fresh cached copy replaces the shared model without a hasVotes check; only the
            // error fallback below requires votes to be present.
            ApplicationModel.getInstance().votesValueModel = votesValueModel

            if (BaseActivity.isLoggedIn2()) {
                view?.continueStartup()
            } else {
                applyCountryAndNetwork()
            }

            return
        }

        val url = ConfigController.getInstance().baseUrl + "config/votes"

        val transaction = object : CachedXmlTransaction() {

            override fun onLoaded(resource: Int) {
                // This is the instance passed to VotesController at setup; onLoaded stamps and
                // saves that same object.
                val votesValueModel = ApplicationModel.getInstance().votesValueModel
                votesValueModel.lastUpdated = System.currentTimeMillis()
                BaseActivity.saveVotesValueModel(view?.activity, votesValueModel)

                if (BaseActivity.isLoggedIn2()) {
                    view?.continueStartup()
                } else {
                    applyCountryAndNetwork()
                }
            }

            override fun onError(ex: Exception) {
                if (ex is FileNotFoundException) {
                    view?.navigateToMaintenance()
                } else if (ex is ProtocolException && ex.message.equals(
                        "Redirect not supported",
                        ignoreCase = true
                    )
                ) {
                    view?.showBlockedPage(url)
                } else {
                    // On other errors a saved copy of any age is used if it holds votes; otherwise
                    // the error is shown.
                    val votesValueModel = BaseActivity.loadVotesValueModel(view?.activity)

                    if (votesValueModel != null && votesValueModel.hasVotes()) {
                        ApplicationModel.getInstance().votesValueModel = votesValueModel
                        if (BaseActivity.isLoggedIn2()) {
                            view?.continueStartup()
                        } else {
                            applyCountryAndNetwork()
                        }
                    } else {
                        view?.showError(ex, ex.message)
                    }
                }
            }
        }

        transaction.setHandler(VotesController(ApplicationModel.getInstance().votesValueModel))
        transaction.setUrl(url)
        transaction.start()
    }

    /**
     * Where this ends depends on the path: a fresh cache goes to loadSettings only in the
     * non-OpenTok mode, a network load always goes to loadSettings, and the error fallback goes to
     * continueStartup or country setup in both modes.
     */
    fun loadWallet() {

        val walletModel = BaseActivity.loadWalletModel(view?.activity)

        // cached wallet is used for one day
        if (walletModel != null && System.currentTimeMillis() - walletModel.lastUpdated < 86400000L) {
            ApplicationModel.getInstance().walletModel = walletModel

            if (openTokEnabled) {
                if (BaseActivity.isLoggedIn2()) {
                    view?.continueStartup()
                } else {
                    applyCountryAndNetwork()
                }
            } else {
                view?.loadSettings()
            }

            return
        }

        val url = ConfigController.getInstance().baseUrl + "config/wallet"
        val transaction = object : CachedXmlTransaction() {

            override fun onLoaded(resource: Int) {
                // Reads the shared instance that WalletController was given at setup, then stamps
                // it so later calls within a day use the saved copy.
                val walletModel = ApplicationModel.getInstance().walletModel
                walletModel.lastUpdated = System.currentTimeMillis()
                BaseActivity.saveWalletModel(view?.activity, walletModel)
                view?.loadSettings()
            }

            override fun onError(ex: Exception) {
                val logMessage = "handleTransactionError() $url"
                if (ex is FileNotFoundException) {
                    view?.navigateToMaintenance()
                } else if (ex is ProtocolException && ex.message.equals(
                        "Redirect not supported",
                        ignoreCase = true
                    )
                ) {
                    view?.showBlockedPage(url)
                } else {
                    val walletModel = BaseActivity.loadWalletModel(view?.activity)

                    // A saved copy of any age is accepted on error if it has products; without
                    // products the error is shown.
                    if (walletModel != null && walletModel.hasProducts()) {
                        ApplicationModel.getInstance().walletModel = walletModel
                        if (BaseActivity.isLoggedIn2()) {
                            view?.continueStartup()
                        } else {
                            applyCountryAndNetwork()
                        }
                    } else {
                        view?.showError(ex, ex.message)
                    }
                }
            }
        }

        transaction.setHandler(WalletController(ApplicationModel.getInstance().walletModel))
        transaction.setUrl(url)
        transaction.start()
    }

    /**
     * Reconciles the saved country with the device's country and resolves the NAS country and
     * default network, then saves settings and calls navigateNext. It needs onAttach to have run
     * and nasModel to be non-null.
     */
    fun applyCountryAndNetwork() {
        val walletModel = ApplicationModel.getInstance().walletModel
        walletModel.products.toString()
        val deviceCountryCode = BaseActivity.getCountryCode(view?.activity)

        // A first run adopts the device country. A matching country, compared ignoring case, keeps
        // the saved network. A different country replaces the country and clears the network so it
        // is chosen again below.
        if (settingsModel.countryCode == null) {
            settingsModel.countryCode = deviceCountryCode
        } else if (deviceCountryCode.equals(settingsModel.countryCode, ignoreCase = true)) {
            settingsModel.networkCode
        } else {
            settingsModel.countryCode = deviceCountryCode
            settingsModel.networkCode = null
        }

        // An exact match sets userCountryCode and stops the scan. A "ZZ" entry sets "ZZ" but the
        // scan continues, so a later match wins. For device GB and [ZZ, GB], the result is GB; for
        // device US and [GB, ZZ], it is ZZ. With neither present, userCountryCode is left
        // unchanged.
        for (i in nasModel!!.nasCountries.indices) {
            if (nasModel!!.nasCountries[i].countryCode.equals(deviceCountryCode, ignoreCase = true)) {
                val logMessage = "Found matching Country: $deviceCountryCode"
                nasModel!!.userCountryCode = deviceCountryCode
                break
            }
            if (nasModel!!.nasCountries[i].countryCode.equals("ZZ", ignoreCase = true)) {
                val logMessage = "Using default Country Code: $deviceCountryCode"
                nasModel!!.userCountryCode = "ZZ"
            } else {
                val logMessage = "Default country not present $deviceCountryCode"
            }
        }

        val userCountryModel = nasModel!!.userCountryModel
        // The first listed network is picked automatically only when the country has networks and
        // no network selection; otherwise networkCode keeps the value set above.
        if (userCountryModel != null && !userCountryModel.isNetworkSelection && userCountryModel.hasNasNetworks()) {
            settingsModel.networkCode = userCountryModel.nasNetworks[0].networkName
            val logMessage = "*************  Network: " + settingsModel.networkCode
        }

        BaseActivity.saveSettingsModel(view?.activity, settingsModel)

        view?.navigateNext()
    }

    /**
     * Loads the saved initialise and settings models that later steps need. In OpenTok mode it
     * defaults lookingFor to "male" once and saves it.
     */
    override fun onAttach() {
        initialiseModel = BaseActivity.getSavedInitialiseModel(view?.activity)

        settingsModel = BaseActivity.getSavedSettingsModel(view?.activity)

        if (settingsModel.lookingFor == null && openTokEnabled) {
            settingsModel.lookingFor = "male"
            BaseActivity.saveSettingsModel(view?.activity, settingsModel)
        }
    }

    /**
     * Sends the login/config request; the response handler and base URL both depend on the mode
     * fixed in init.
     */
    fun login() {
        val request = RequestFactory().createRequest(openTokEnabled, view?.activity)

        val listener = object : RequestListener {
            override fun onStatus(status: Int) {
                val loginModel = ApplicationModel.getInstance().loginModel

                // Unread message counts are copied into ApplicationModel only for a logged-in user
                // that has unread messages.
                if (loginModel.isLoggedIn) {
                    val userModel = loginModel.userModel
                    if (userModel.hasUnreadMessages()) {
                        ApplicationModel.getInstance().newMessages = userModel.unreadMessages
                    }
                }

                // If the settings parser reports that authorisation is required, the user goes to
                // auto-login when it is enabled and credentials are saved, and otherwise to home.
                // Every other status continues to country setup.
                if (errorParser != null && errorParser?.isAuthorisationRequired!!) {
                    view?.onInitialised()

                    if (AppPreferences.isAutoLogin(view?.activity)
                            && settingsModel.hasUsernameAndPassword()
                    ) {
                        view?.navigateToAutoLogin()
                    } else {
                        view?.navigateToHome()
                    }
                } else {
                    applyCountryAndNetwork()
                }
            }

            override fun onError(ex: Exception?): Boolean {
                // Both the maintenance and authentication branches return early; authentication
                // failure logs out and clears the stored key before going home.
                if (ex != null && ex is FileNotFoundException) {
                    view?.navigateToMaintenance()
                    return true
                } else if (ex != null && ex is AuthenticationException) {
                    ApplicationModel.getInstance().loginModel.logout()
                    DocumentController.getInstance().clearBckey()

                    view?.navigateToHome()
                    return true
                }

                // Apart from the maintenance and authentication cases, errors on the
                // "mypage/config" request still continue to country setup, and errors on the
                // other request show an error.
                if (request.url.contains("mypage/config")) {
                    applyCountryAndNetwork()
                } else {
                    view?.showError(ex, ex?.message)
                }
                // Every error path reports itself as handled to the request.
                return true
            }
        }

        // In OpenTok mode ErrorParser wraps a SettingsController over the login model, so the
        // authorisation check in onStatus can see its result.
        if (openTokEnabled) {
            val controller = SettingsController(ApplicationModel.getInstance().loginModel)
            errorParser = ErrorParser(controller)
            request.addResponseHandler(errorParser)
        } else {
            request.addResponseHandler(LoginHotlistParser())
        }

        request.setListener(listener)

        var baseUrl = "config"
        if (!openTokEnabled) {
            baseUrl = "mypage/config"
        }
        request.setBaseUrl(baseUrl)
        request.connect()
    }

    /**
     * Decides whether to show an upgrade dialog. Either way, unless an error leads to maintenance
     * or a blocked page, it ends in showUpgradeDialog or skipUpgrade.
     */
    fun loadConfig() {
        // the upgrade check is repeated at most once per hour
        if (System.currentTimeMillis() - initialiseModel.lastUpdated < 3600000L) {
            view?.skipUpgrade()
            return
        }

        // The two modes use different XML element names for the same five fields, so the parser
        // reads whichever layout the chosen endpoint returns.
        val tagSet = TagSet.Builder(openTokEnabled)
        tagSet.setMainTag(if (openTokEnabled) "data" else "config")
        tagSet.setSecondTag(if (openTokEnabled) "status" else "upgrade_status")
        tagSet.setThirdTag(if (openTokEnabled) "current_version" else "newest_version")
        tagSet.setFourthTag(if (openTokEnabled) "location" else "app_location")
        tagSet.setFifthTag(if (openTokEnabled) "notes" else "release_notes")
        val tag = tagSet.build()

        initialiseModel = InitialiseModel()

        val url = ConfigController.getInstance().baseUrl + "config/initialize"

        // Built for every request but used only in OpenTok mode; it needs a non-null view and
        // activity because of !!.
        val url2 = (DocumentController.getInstance().baseUrl() + "version/"
                + view?.activity!!.getString(StringIds.version)
                + DocumentController.getInstance().languageOrDefault)

        val request = RequestFactory().createRequest(openTokEnabled, view?.activity)

        val listener = object : RequestListener {

            override fun onStatus(status: Int) {

                val upgradeStatus = initialiseModel.upgradeStatus
                // Statuses 3 and 5 show the dialog without stamping lastUpdated, so the check runs
                // again on the next start. Any other status, including null, is stamped and saved,
                // which skips the check for an hour.
                if (upgradeStatus != null && (upgradeStatus == 3 || upgradeStatus == 5)) {
                    view?.showUpgradeDialog(initialiseModel)
                } else {
                    initialiseModel.lastUpdated = System.currentTimeMillis()
                    BaseActivity.saveInitialiseModel(view?.activity, initialiseModel)
                    view?.skipUpgrade()
                }

            }

            override fun onError(ex: Exception): Boolean {
                if (ex is FileNotFoundException) {
                    view?.navigateToMaintenance()
                } else if (ex is ProtocolException && ex.message.equals(
                        "Redirect not supported",
                        ignoreCase = true
                    )
                ) {
                    view?.showBlockedPage(request.url)
                } else {
                    // Unlike the other loaders, an ordinary error here still continues startup by
                    // skipping the upgrade.
                    view?.skipUpgrade()
                }

                // ignore any errors - skip to next screen
                return true
            }
        }

        val controller = UpgradeController(initialiseModel, tag)
        request.addResponseHandler(controller)

        request.setListener(listener)
        request.setUrl(if (openTokEnabled) url2 else url)
        request.connect()
    }

    /**
     * Loads the NAS country list that applyCountryAndNetwork later scans; each path that continues
     * startup ends in showServerStatus.
     */
    fun loadNasData() {
        nasModel = BaseActivity.loadNasModel(view?.activity)
        // cached NAS data is used for one day
        if (nasModel != null && System.currentTimeMillis() - nasModel!!.lastUpdated < 86400000L) {
            // A fresh saved copy becomes both the shared model and this presenter's field.
            ApplicationModel.getInstance().nasModel = nasModel
            val logMessage = "Countries: " + nasModel!!.nasCountries.toString()
            view?.showServerStatus()
            return
        }

        // For a network load the field goes back to the shared instance, which NasModelBuilder
        // fills and onLoaded then stamps and saves.
        nasModel = ApplicationModel.getInstance().nasModel

        val countryCode = DocumentController.getInstance().countryCode

        var url = ConfigController.getInstance().baseUrl + "utilities/nas_xml"

        if (openTokEnabled) {
            // In OpenTok mode the request uses the document server and passes the current country
            // code as the CC query parameter.
            url = (DocumentController.getInstance().baseUrl()
                    + "nas?CC="
                    + countryCode)
        }

        val transaction = object : CachedXmlTransaction() {

            override fun onLoaded(resource: Int) {
                nasModel!!.lastUpdated = System.currentTimeMillis()
                BaseActivity.saveNasModel(view?.activity, nasModel!!)
                view?.showServerStatus()
            }

            override fun onError(ex: Exception) {
                if (ex is FileNotFoundException) {
                    view?.navigateToMaintenance()
                } else if (ex is ProtocolException && ex.message.equals(
                        "Redirect not supported",
                        ignoreCase = true
                    )
                ) {
                    view?.showBlockedPage(url)
                } else {
                    // The stale copy here decides whether to continue, and when it holds countries
                    // it is put into ApplicationModel.
                    val nasModel = BaseActivity.loadNasModel(view?.activity)

                    if (nasModel != null && nasModel.hasNasCountries()) {
                        ApplicationModel.getInstance().nasModel = nasModel
                        // The local copy shadows the field, so the field is assigned explicitly to
                        // keep applyCountryAndNetwork on the same model.
                        this@SplashPresenter.nasModel = nasModel
                        view?.showServerStatus()
                    } else {
                        view?.showError(ex, ex.message)
                    }
                }
            }
        }

        transaction.setHandler(NasModelBuilder(nasModel!!))
        transaction.setUrl(url)
        transaction.start()
    }

    /**
     * Chooses the first step by mode: the coordinate lookup in OpenTok mode, the upgrade check
     * otherwise.
     */
    fun loadStartupData() {
        if (openTokEnabled) {
            loadIpLocation()
        } else {
            loadConfig()
        }
    }

    /**
     * The presenter's own callback methods do nothing; each request above uses its own anonymous
     * listener.
     */
    override fun onFailure(url: String?, e: Exception?) {}

    override fun onMessage(url: String?) {}

    companion object
}
