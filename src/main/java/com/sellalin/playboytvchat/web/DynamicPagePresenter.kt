/*
 * Fetches the XML for the page URL and hands the extracted content to the view. onSessionRefresh
 * shows loading, picks the root tag by connectivity, and starts a CachedXmlTransaction whose
 * ContentTagHandler fills WebUrlHolder.instance.url. onLoaded then reads that shared value back.
 */
package com.sellalin.playboytvchat.web

import app.cache.ImageLoader
import com.sellalin.playboytvchat.base.BasePresenter
import com.sellalin.playboytvchat.controller.CachedXmlTransaction
import com.sellalin.playboytvchat.model.NetworkState

class DynamicPagePresenter(view: WebContentLoader, private val url: String) : BasePresenter<WebContentLoader>(view), WebPageListener {

    override fun onMessage(message: String?) {}
    override fun onFailure(message: String?, error: Exception?) {}

    override fun onSessionRefresh() {
        view?.showLoading()

        ImageLoader.getInstance().loadUrl(url)

        // view!! needs an attached view here. The later callbacks use view?., so they are skipped
        // once view is null.
        val connected = NetworkState.factory[view!!.activity].connected

        val loader = object : CachedXmlTransaction() {

            override fun onLoaded(transactionId: Int) {
                view?.hideLoading()

                // A null or blank result is reported as an error, with a NullPointerException and
                // no message.
                if (WebUrlHolder.instance.url.isNullOrBlank())
                    view?.showError(NullPointerException(), null)
                else
                    view?.loadPage(WebUrlHolder.instance.url!!)
            }

            override fun onError(e: Exception) {
                view?.hideLoading()
                view?.showError(e, null)
            }
        }
        // The expected root tag depends on connectivity. Creating the handler resets
        // WebUrlHolder.instance.url before the load starts.
        loader.setHandler(ContentTagHandler(if (connected) "content" else "response_body"))
        loader.setUrl(url)
        loader.start()
    }
}
