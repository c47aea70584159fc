/*
 * Shows a page of HTML text fetched from a URL passed in the launching intent. onCreate sets up
 * the toolbar and title, then creates a DynamicPagePresenter and calls onAttach before
 * onSessionRefresh. The presenter calls back through the WebContentLoader methods to show loading,
 * render the page or report an error, and onDestroy detaches it.
 */
package com.sellalin.playboytvchat.web

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.sellalin.playboytvchat.base.BaseFragmentActivity
import com.sellalin.xpandedlibrary.IdIds
import com.sellalin.xpandedlibrary.LayoutIds
import com.sellalin.xpandedlibrary.StringIds

class DynamicPageActivity : BaseFragmentActivity(), WebContentLoader {

    lateinit var mPresenter: DynamicPagePresenter

    /**
     * Each callback posts its work with runOnUiThread, so the presenter may call it from any
     * thread.
     */
    override fun showLoading() = runOnUiThread {
        findViewById<ProgressBar>(IdIds.dynamic_page_progress)!!.visibility = View.VISIBLE
        showProgressDialog(getString(StringIds.loading), true)
    }

    override fun hideLoading() = runOnUiThread {
        findViewById<ProgressBar>(IdIds.dynamic_page_progress)!!.visibility = View.GONE
        dismissProgressDialog()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The exception and message are ignored; every error shows the same short toast.
     */
    override fun showError(ex: Exception?, message: String?) = runOnUiThread {
        showToast(getString(StringIds.error_connecting), Toast.LENGTH_SHORT)
    }

    override fun loadPage(data: String) = runOnUiThread {
        // The text is parsed as HTML, and LinkMovementMethod makes its links respond to taps.
        findViewById<TextView>(IdIds.dynamic_page_content)!!.text = Html.fromHtml(data)
        findViewById<TextView>(IdIds.dynamic_page_content)!!.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.dynamic_page)

        setSupportActionBar(findViewById<Toolbar>(IdIds.dynamic_page_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // getExtras()!! throws if the activity starts without extras. A missing DATA gives an
        // empty URL, and a missing TITLE falls back to the app name.
        val pageUrl = getIntent().getExtras()!!.getString("DATA", "")
        val title = getIntent().getExtras()!!.getString("TITLE", getString(StringIds.app_name_uc))
        supportActionBar?.setTitle(title)

        mPresenter = DynamicPagePresenter(this, pageUrl)
        mPresenter.onAttach()
        mPresenter.onSessionRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDetach()
    }

    override fun getActivity(): Activity = this
}
