/*
 * Shows a welcome screen with a three-image swiper, three dot indicators, and login and register
 * buttons. onCreate finds the pager and dots, then calls refreshOnResume to wire the buttons and
 * fill the pager, so that call must come after those fields are set or its !! calls throw. Page
 * changes reach updateDots through onPageSelected, which highlights one dot and tracks a swipe
 * event. Each button opens its screen, tracks an event and finishes this activity.
 */
package com.sellalin.playboytvchat

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.login.LoginActivity
import com.sellalin.playboytvchat.registration.RegistrationActivity
import com.sellalin.playboytvchat.ui.ImageSliderAdapter
import com.sellalin.playboytvchat.utils.AppUtils
import com.sellalin.xpandedlibrary.DrawableIds
import com.sellalin.xpandedlibrary.IdIds
import com.sellalin.xpandedlibrary.LayoutIds

/**
 * Acts as its own page change listener, and only onPageSelected does any work.
 */
class WelcomeActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null

    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null

    private fun refreshOnResume() {
        val buttonLogin = findViewById<View>(IdIds.welcome_btn_login) as Button
        val buttonRegister = findViewById<View>(IdIds.welcome_btn_register) as Button
        AppUtils.applyTypeface(this, buttonLogin, 1)
        AppUtils.applyTypeface(this, buttonRegister, 1)

        // Login passes DESTINATION 2 in a bundle, while the register path passes no bundle.
        buttonLogin.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("DESTINATION", 2)
            openActivity(LoginActivity::class.java, bundle)
            sessionState.trackEvent("Login", "select_login", "from_welcome")
            // finish() takes the welcome screen off the back stack, so going back from the opened
            // screen does not return here.
            finish()
        }

        buttonRegister.setOnClickListener {
            openActivity(RegistrationActivity::class.java, null)
            sessionState.trackEvent("Create Account", "select_join", "from_welcome")
            finish()
        }

        // viewpager
        val fragments = arrayListOf(
                DrawableIds.welcome_slide1,
                DrawableIds.welcome_slide2,
                DrawableIds.welcome_slide3)
        viewPager!!.adapter = ImageSliderAdapter(this, fragments, this)
        // Registers this activity so that page selections reach updateDots.
        viewPager!!.setOnPageChangeListener(this)
        viewPager!!.currentItem = 0
    }

    /**
     * Resets all three dots, then marks one: 0 selects dot1, 1 selects dot2 and any other value
     * selects dot3, so position 2 lights dot3. Every call also logs a swipe event.
     */
    private fun updateDots(position: Int) {
        dot1!!.setImageResource(DrawableIds.dot_unselected)
        dot2!!.setImageResource(DrawableIds.dot_unselected)
        dot3!!.setImageResource(DrawableIds.dot_unselected)
        if (position == 0)
            dot1!!.setImageResource(DrawableIds.dot_selected)
        else if (position == 1)
            dot2!!.setImageResource(DrawableIds.dot_selected)
        else
            dot3!!.setImageResource(DrawableIds.dot_selected)
        sessionState.trackEvent("Help and Info", "swipe", "from_welcome")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        updateDots(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestNoTitleWindow()
        // When this returns true, onCreate stops before setContentView, and the view fields stay
        // null.
        if (redirectToLauncherIfNotReady()) {
            return
        }

        setContentView(LayoutIds.welcome)
        viewPager = findViewById(IdIds.welcome_viewpager)
        dot1 = findViewById(IdIds.welcome_dot1)
        dot2 = findViewById(IdIds.welcome_dot2)
        dot3 = findViewById(IdIds.welcome_dot3)

        refreshOnResume()

        sessionState.trackScreen("welcome")

    }

    /**
     * Returns true without adding any items to the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

}
