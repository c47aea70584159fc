/*
 * Runs the app's main screen: a bottom navigation bar swaps one tab fragment at a time into a
 * container, and the toolbar title and action items follow whichever fragment is showing. onCreate
 * has to run in order: auth check, layout, injection and binding of the presenter, then wiring the
 * bar and showing the browse tab. An optional "DESTINATION" extra can then reroute to another tab
 * or activity. currentFragment and browseTab are shared state that onPrepareOptionsMenu and
 * onOptionsItemSelected read, and changes to them are followed by invalidateOptionsMenu. A user
 * update builds a fresh NasSession from the loaded user and the logged-in account, then launches
 * the full call-flow activity.
 */
package com.sellalin.playboytvchat.navigation

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.sellalin.nas.model.NasSession
import com.sellalin.nas.model.NasUserModel
import com.sellalin.nas.model.NasUserProfileModel
import com.sellalin.nas.ui.BaseCallFlowFullActivity
import com.sellalin.playboytvchat.SettingsActivity
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.base.BaseFragment
import com.sellalin.playboytvchat.base.BaseFragmentActivity
import com.sellalin.playboytvchat.browse.BrowseCallbacks
import com.sellalin.playboytvchat.browse.BrowseFragment2 as FragmentBrowseTabHolder
import com.sellalin.playboytvchat.browse.SearchUserActivity
import com.sellalin.playboytvchat.buzz.BuzzFragment
import com.sellalin.playboytvchat.controller.ConfigController
import com.sellalin.playboytvchat.q.UserListener
import com.sellalin.playboytvchat.login.LoginActivity
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.playboytvchat.model.DataModel
import com.sellalin.playboytvchat.model.UserModel
import com.sellalin.playboytvchat.user_managment.chat.ChatMessagesFragment
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistFragment
import com.sellalin.playboytvchat.user_managment.profile.ProfileFragment
import com.sellalin.playboytvchat.utils.ActivityRouter
import com.sellalin.xpandedlibrary.R
import com.sellalin.xpandedlibrary.XpandedChatApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationView
import javax.inject.Inject
import app.nas.listener.NasCallFlowState
import app.util.CountryDetector

/**
 * Implements UserListener, BrowseCallbacks and NavigationBottomView so that user loading, the
 * browse fragment and the presenter all report back to this one activity.
 */
class NavigationBottomActivity : BaseFragmentActivity(), UserListener, BrowseCallbacks, NavigationBottomView {

    /**
     * Set by the application component in onCreate, which can return before injection when the
     * user is not authenticated; that is why onDestroy checks isInitialized.
     */
    @Inject
    lateinit var presenter: ProfilePresenter

    /**
     * Only matters while the browse tab is shown: ONLINE makes filter and search visible, and MAPS
     * makes only the GPS action visible.
     */
    private enum class BrowseTab {
        ONLINE, MAPS
    }

    private var browseTab = BrowseTab.ONLINE

    /**
     * Looks the view up on every access and throws if it is missing, so it can only be used after
     * setContentView in onCreate.
     */
    private val nav_bottom_navigation_view get() = findViewById<BottomNavigationView>(R.id.nav_bottom_navigation_view)!!

    private val browseTabHolder = FragmentBrowseTabHolder()

    private val buzzFragment = BuzzFragment()

    private val chatMessagesFragment = ChatMessagesFragment()

    private val hotlistFragment = HotlistFragment()

    private val profileFragment = ProfileFragment()

    /**
     * Starts as a plain Fragment, which matches none of the tab types, so the first showFragment
     * call never takes a same-tab early return.
     */
    private var currentFragment: Fragment? = Fragment()

    companion object {
        private val TAG: String = NavigationBottomActivity::class.java.simpleName
    }

    /**
     * Calls showFragment directly rather than setting selectedItemId, so it does not go through
     * the bar's selection listener.
     */
    private fun selectDefaultTab() {
        showFragment(R.id.bottom_nav_browse)
    }

    /**
     * Returning true tells BottomNavigationView to mark the item as selected; setting
     * selectedItemId from code, as processDestination does, also fires this listener.
     */
    private fun setupBottomNavigation() {
        nav_bottom_navigation_view.setOnNavigationItemSelectedListener(
                BottomNavigationView.OnNavigationItemSelectedListener { item ->
                    showFragment(item.itemId)
                    true
                })
    }

    /**
     * A logged-out user is sent to LoginActivity and nothing is swapped. Selecting the tab already
     * shown returns early, so tapping it again does not recreate its fragment. Otherwise a new
     * instance of the chosen class is created by reflection, put into nav_container, given its
     * toolbar title, and the menu is rebuilt.
     */
    private fun showFragment(menuItemId: Int) {
        Log.d(TAG, "onFragmentMenuSelected $menuItemId")
        val model = ApplicationModel.getInstance()
        val loginModel = model.loginModel
        if (!loginModel.isLoggedIn) {
            startActivityWithExtras(LoginActivity::class.java, null)
            return
        }

        // For a menu id outside the five tabs, fragmentClass stays null and title stays the app
        // name.
        var fragmentClass: Class<*>? = null
        var title = getString(R.string.app_name_uc)
        when (menuItemId) {
            R.id.bottom_nav_browse -> {
                if (currentFragment is FragmentBrowseTabHolder) {
                    return
                }
                fragmentClass = FragmentBrowseTabHolder::class.java
                title = getString(R.string.browse_uc)
                // Entering browse always resets to ONLINE, so filter and search show no matter
                // which browse view was last seen.
                browseTab = BrowseTab.ONLINE
            }
            R.id.bottom_nav_buzz -> {
                if (currentFragment is BuzzFragment) {
                    return
                }
                fragmentClass = BuzzFragment::class.java
                title = getString(R.string.buzz_uc)
            }
            R.id.bottom_nav_messages -> {
                if (currentFragment is ChatMessagesFragment) {
                    return
                }
                fragmentClass = ChatMessagesFragment::class.java
                title = getString(R.string.messages_uc)
            }
            R.id.bottom_nav_hotlist -> {
                if (currentFragment is HotlistFragment) {
                    return
                }
                fragmentClass = HotlistFragment::class.java
                title = getString(R.string.hotlist_uc)
            }
            R.id.bottom_nav_profile -> {
                if (currentFragment is ProfileFragment) {
                    return
                }
                fragmentClass = ProfileFragment::class.java
                // The profile load starts before the swap. The empty title is ignored by
                // setToolbarTitle, so going from Buzz to Profile keeps the buzz title on the
                // toolbar.
                presenter.loadProfile()
                title = ""
            }
            else -> {
            }
        }

        try {
            // newInstance needs a public no-argument constructor; any exception here is only
            // printed, and the toolbar title is then left unchanged.
            currentFragment = fragmentClass?.newInstance() as Fragment

            if (currentFragment is FragmentBrowseTabHolder) {
                val browseFragment = currentFragment as FragmentBrowseTabHolder
                // The browse fragment reports refresh and reset through BrowseCallbacks, which is
                // how browseTab follows it.
                browseFragment.setPageListener(this)
            }

            setToolbarTitle(title)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // replace removes whatever fragment the container held before.
        transaction.replace(R.id.nav_container, currentFragment!!)
        transaction.commit()

        // Makes onPrepareOptionsMenu run again so the action items match the new fragment.
        invalidateOptionsMenu()
    }

    /**
     * Codes 3 and 23 select the messages tab and 22 the hotlist, by setting selectedItemId, which
     * fires the listener and so showFragment. Any other code is looked up in ActivityRouter; a
     * match starts that activity and finishes this one. Returns true when handled, which makes
     * onCreate skip the what's-new dialog.
     */
    private fun processDestination(destinationId: Int): Boolean {
        Log.d(TAG, "processExtrasActivity: $destinationId")

        when (destinationId) {
            3 -> {
                nav_bottom_navigation_view.selectedItemId = R.id.bottom_nav_messages
                return true
            }

            22 -> {
                nav_bottom_navigation_view.selectedItemId = R.id.bottom_nav_hotlist
                return true
            }

            23 -> {
                nav_bottom_navigation_view.selectedItemId = R.id.bottom_nav_messages
                return true
            }

            else -> {
                val cls = ActivityRouter.getActivityClass(destinationId)
                if (cls != null) {
                    startActivityWithExtras(cls, null)
                    finish()
                    return true
                }
            }
        }

        return false
    }


    /**
     * An empty title is ignored, so the toolbar keeps its previous text.
     */
    private fun setToolbarTitle(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        var titl = title
        if (titl.isNotEmpty()) {
            toolbar.title = titl
        }
    }

    /**
     * Back on the online list, filter and search become visible again.
     */
    override fun onBrowseRefresh() {
        browseTab = BrowseTab.ONLINE
        invalidateOptionsMenu()
    }

    /**
     * Returns to the login screen and closes this activity.
     */
    override fun showMainScreen() {
        startActivityWithExtras(LoginActivity::class.java, null)
        finish()
    }

    /**
     * Shows the error text as the toolbar title; an empty string leaves the title unchanged.
     */
    override fun showError(title: String) {
        setToolbarTitle(title)
    }

    /**
     * In the map view only the GPS action is shown.
     */
    override fun onBrowseReset() {
        browseTab = BrowseTab.MAPS
        invalidateOptionsMenu()
    }

    override public fun showLoading() {
        // not implemented
    }

    /**
     * Only closes the progress dialog; the code itself is not used.
     */
    override fun onCodeReceived(code: String?) {
        dismissProgressDialog()
    }

    /**
     * Glide loads the URL as a bitmap, crops it to a circle, shows the username icon as a
     * placeholder while loading, and delivers the result to a ProfilePhotoTarget.
     */
    override fun showMessage(url: String) {
        Log.d(TAG, "updateProfilePhoto " + url)

        val menu: Menu = nav_bottom_navigation_view.menu
        menu.findItem(R.id.bottom_nav_profile)

        val builder = Glide.with(this).asBitmap()
        builder.load(url)

        builder.apply(RequestOptions.circleCropTransform()
                .placeholder(R.drawable.form_icon_username))
        builder.into(ProfilePhotoTarget(url))
    }

    /**
     * A nested class, not inner, so it holds no reference to the activity; it keeps the URL only
     * to log it when the bitmap arrives.
     */
    class ProfilePhotoTarget(private val url: String) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            Log.e(TAG, "************ onResourceReady $url")
        }
    }

    override fun onLabelChanged(name: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val flirtController = ConfigController.getInstance()
        // The activity is registered with ConfigController before the auth check, so this happens
        // even when onCreate exits early.
        flirtController.setActivity(this)

        // Returns before the layout and injection, so presenter stays uninitialized and
        // nav_bottom_navigation_view cannot be used on this path.
        if (exitIfNotAuthenticated()) {
            return
        }

        setContentView(R.layout.nav_activity_layout)

        (application as XpandedChatApplication).component.injectNavigationBottomActivity(this)
        // Binds this activity as the presenter's view; onDestroy unbinds it.
        presenter.setTarget(this)

        // Makes the toolbar the action bar, so onCreateOptionsMenu inflates its items into it.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The listener has to be in place before processDestination sets selectedItemId, or tab
        // changes by destination would not swap fragments.
        setupBottomNavigation()

        selectDefaultTab()

        presenter.loadPhotoUrl()

        // A missing extra gives -1, and only positive values are processed; for example, 22
        // switches to the hotlist, and because it is handled, onCreate returns before
        // showWhatsNewDialog.
        val intExtra = intent.getIntExtra("DESTINATION", -1)
        Log.d(TAG, "Destination: $intExtra")
        if (intExtra > 0) {
            if (processDestination(intExtra)) {
                return
            }
        }

        showWhatsNewDialog()
    }

    /**
     * The menu is inflated with every item; onPrepareOptionsMenu decides which ones are visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.navigation_drawer, menu)
        return true
    }

    /**
     * Forwards straight to openMemberProfile; isCurrent is not used.
     */
    override fun onUserLoaded(userModel: UserModel?, dataModel: DataModel?, isCurrent: Boolean) {
        openMemberProfile(userModel, dataModel)
    }

    /**
     * A null user does nothing. The photo URL is photosPath + "/" + the large photo, falling back
     * to the medium one, else an empty string; for example, photosPath "p" with large "a.jpg"
     * gives "p/a.jpg".
     */
    override fun onUserUpdated(userModel: UserModel?) {

        Log.i(TAG, "*************** ${userModel?.profileName}")

        userModel?.let { user ->
            val model = ApplicationModel.getInstance()
            val dataModel = model.dataModel
            val photosPath = dataModel.photosPath
            val profileUrl: String = when {
                user.photos.hasLargePhoto() -> photosPath + "/" + user.photos.large
                user.photos.hasMediumPhoto() -> photosPath + "/" + user.photos.medium
                else -> ""
            }

            val nasUserModel = NasUserModel(user.profileName, user.operatorLiveCode, profileUrl, user.isOnAir, true)

            val applicationModel = ApplicationModel.getInstance()
            val loginModel = applicationModel.loginModel
            val userModel = loginModel.userModel

            val walletModel = NasUserProfileModel()

            // The wallet profile is filled only when there is a logged-in user model; otherwise it
            // goes into the session with its defaults.
            if (userModel != null) {
                val loginModel = ApplicationModel.getInstance().loginModel
                if (loginModel.isLoggedIn) {
                    walletModel.setLoggedIn(true)
                    walletModel.setAccountId(userModel.accountId.toLong())
                    walletModel.setAccountPin(userModel.accountPin.toInt())
                    walletModel.setHasEnoughPoints(userModel.hasWalletPoints())
                }
            }

            // nasLoaded is true only when the phone config applies and the device has telephony;
            // the !! throws if hasTelephony returns null.
            var nasLoaded: Boolean = BaseActivity.isPhoneConfig(this)
            if (nasLoaded) {
                nasLoaded = CountryDetector.hasTelephony(this)!!
            }

            // The old session is cleared first, and every field is set on the new one before the
            // call-flow activity starts.
            NasSession.clearInstance()
            NasSession.getInstance().setNasModel(ApplicationModel.getInstance().nasModel)
            NasSession.getInstance().setNasUser(nasUserModel)
            NasSession.getInstance().setNasUserProfile(walletModel)
            NasSession.getInstance().setNasLoaded(nasLoaded)
            NasSession.getInstance().setNasHidden(true)
            NasSession.getInstance().setActivity(this)
            NasSession.getInstance().setCallFlowState(GlideImageLoader)

            val intent = Intent(this, BaseCallFlowFullActivity::class.java)

            // Started for a result with request code 1.
            startActivityForResult(intent, 1)
        }
    }

    fun onResume2() {
    }

    /**
     * Shows the unread message count as a badge on the messages tab; no badge when there is none.
     */
    fun updateBottomCounters() {
        // getOrCreateBadge reuses an existing badge on the item, so repeated calls update the
        // number instead of stacking badges; for example, 4 shows "4" and 0 removes the badge.
        val count = newMessageCount
        if (count > 0) {
            nav_bottom_navigation_view.getOrCreateBadge(R.id.bottom_nav_messages).number = count
        } else {
            nav_bottom_navigation_view.removeBadge(R.id.bottom_nav_messages)
        }
    }


    override protected fun onDestroy() {
        super.onDestroy()
        // Needed because onCreate can return before injection, and touching an uninitialized
        // lateinit throws.
        if (::presenter.isInitialized) {
            presenter.clearTarget()
        }
    }


    /**
     * Filter, GPS and preview are passed to the current fragment cast to BaseFragment, so each tab
     * fragment has to extend it. Search and settings open activities. The super result is always
     * returned, even for handled items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_filter) {
            Log.d(TAG, "Action Filter " + currentFragment)
            currentFragment?.let {
                val fragment = currentFragment as BaseFragment
                fragment.onFilterAction()
            }
        } else if (item.itemId == R.id.action_search) {
            startActivityWithExtras(SearchUserActivity::class.java, null)
        } else if (item.itemId == R.id.action_gps) {
            currentFragment?.let {
                val fragment = currentFragment as BaseFragment
                fragment.onGpsAction()
            }
        } else if (item.itemId == R.id.action_preview_profile) {
            currentFragment?.let {
                val fragment = currentFragment as BaseFragment
                fragment.onPreviewProfileAction()
            }
        } else if (item.itemId == R.id.action_settings) {
            startActivityWithExtras(SettingsActivity::class.java, null)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Visibility table: browse ONLINE shows filter and search; browse MAPS shows only GPS; Buzz
     * shows only filter; Profile shows only preview; anything else hides filter, search and
     * preview. Buzz and the last branch leave action_gps as the menu already has it.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        currentFragment?.let {
            if (currentFragment is FragmentBrowseTabHolder) {
                if (browseTab == BrowseTab.MAPS) {
                    var menuItem: MenuItem = menu.findItem(R.id.action_filter)
                    menuItem.isVisible = false

                    menuItem = menu.findItem(R.id.action_search)
                    menuItem.isVisible = false

                    menuItem = menu.findItem(R.id.action_gps)
                    menuItem.isVisible = true

                    menuItem = menu.findItem(R.id.action_preview_profile)
                    menuItem.isVisible = false
                } else if (browseTab == BrowseTab.ONLINE) {
                    var menuItem: MenuItem = menu.findItem(R.id.action_filter)
                    menuItem.isVisible = true

                    menuItem = menu.findItem(R.id.action_search)
                    menuItem.isVisible = true

                    menuItem = menu.findItem(R.id.action_gps)
                    menuItem.isVisible = false

                    menuItem = menu.findItem(R.id.action_preview_profile)
                    menuItem.isVisible = false
                }
            } else if (currentFragment is BuzzFragment) {
                var menuItem: MenuItem = menu.findItem(R.id.action_filter)
                menuItem.isVisible = true

                menuItem = menu.findItem(R.id.action_search)
                menuItem.isVisible = false

                menuItem = menu.findItem(R.id.action_preview_profile)
                menuItem.isVisible = false
            } else if (currentFragment is ProfileFragment) {
                var menuItem: MenuItem = menu.findItem(R.id.action_filter)
                menuItem.isVisible = false

                menuItem = menu.findItem(R.id.action_search)
                menuItem.isVisible = false

                menuItem = menu.findItem(R.id.action_gps)
                menuItem.isVisible = false

                menuItem = menu.findItem(R.id.action_preview_profile)
                menuItem.isVisible = true
            } else {
                var menuItem: MenuItem = menu.findItem(R.id.action_filter)
                menuItem.isVisible = false

                menuItem = menu.findItem(R.id.action_search)
                menuItem.isVisible = false

                menuItem = menu.findItem(R.id.action_preview_profile)
                menuItem.isVisible = false
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * Query results are ignored here.
     */
    override fun onQueryResult(jsonResponse: String?) {
    }

    // Loads call-flow images with Glide
    private object GlideImageLoader : NasCallFlowState {
        override fun load(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }
    }
}
