/*
 * Builds a profile screen with a toolbar, a ViewPager of three SospoiltContentFragment pages and a
 * TabLayout linked to the pager. onCreate sets the action bar title and the up arrow, fills the
 * pager, and then links the tabs. The tab listener moves the pager and shows a short toast naming
 * the tab. The data binding receives the BrowsePresenterImpl that is created with the activity.
 */
package com.sellalin.playboytvchat.browse.sospoilt

import android.os.Bundle
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.sellalin.playboytvchat.browse.sospoilt.adapter.TabsPagerAdapter
import com.sellalin.playboytvchat.browse.sospoilt.presenter.BrowsePresenterImpl
import com.sellalin.playboytvchat.common.view.DataBindingActivity
import com.sellalin.xpandedlibrary.LayoutIds
import com.sellalin.xpandedlibrary.StringIds
import com.sellalin.xpandedlibrary.databinding.BrowsePresenterBinding
import com.google.android.material.tabs.TabLayout
import androidx.appcompat.widget.Toolbar
import com.sellalin.xpandedlibrary.R

class SospoiltMemberProfileActivity : DataBindingActivity<BrowsePresenterBinding>() {
    override fun getLayoutId() = LayoutIds.sospoilt_member_profile2
    private var presenter = BrowsePresenterImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = requireViewById<Toolbar>(R.id.toolbar)
        val viewPager = requireViewById<ViewPager>(R.id.viewPager)
        val tabLayout = requireViewById<TabLayout>(R.id.tabLayout)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Profile name"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupViewPager(viewPager)

        // Tabs are created from the adapter's page titles, so the pager must have its adapter
        // first, which setupViewPager above provides.
        tabLayout.setupWithViewPager(viewPager)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Also fires when the user swipes, because the linked TabLayout selects the matching
            // tab. Positions other than 0 to 2 show no toast.
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                when (tab.position) {
                    0 -> showToast("One")
                    1 -> showToast("Two")
                    2 -> showToast("Three")
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun setupBinding(binding: BrowsePresenterBinding) {
        binding.bindPresenter(presenter)
    }

    /**
     * Each title is a fixed count, a newline and a localized label, for example 70 above the posts
     * string. Pages are added in tab order.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = TabsPagerAdapter(supportFragmentManager)

        adapter.addFragment(SospoiltContentFragment(), "70" + "\n" + getString(StringIds.posts))
        adapter.addFragment(SospoiltContentFragment(), "24" + "\n" + getString(StringIds.photos))
        adapter.addFragment(SospoiltContentFragment(), "8" + "\n" + getString(StringIds.videos))
        viewPager.adapter = adapter
    }
}
