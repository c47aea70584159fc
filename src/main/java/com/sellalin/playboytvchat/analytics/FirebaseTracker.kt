/*
 * Forwards analytics calls to Firebase Analytics. Every three-string method ends in
 * logEventWithParams, which logs an event named by category with one string parameter keyed by
 * action; every one-string method ends in logEvent, which logs a "view_item" event carrying the
 * name under "page_view".
 */
package com.sellalin.playboytvchat.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker(private val analytics: FirebaseAnalytics) : AnalyticsLogger {

    /**
     * For example, ("video", "play", "intro") logs event "video" with parameter play = "intro".
     */
    override fun logEventWithParams(category: String, action: String, label: String) {
        val bundle = Bundle()
        bundle.putString(action, label)
        analytics.logEvent(category, bundle)
    }

    override fun logEvent(pageView: String) {
        val bundle = Bundle()
        bundle.putString("page_view", pageView)
        analytics.logEvent("view_item", bundle)
    }

    override fun trackEvent(category: String, action: String, label: String) = logEventWithParams(category, action, label)

    override fun logEvent(category: String, action: String, label: String) = logEventWithParams(category, action, label)

    override fun track(category: String, action: String, label: String) = logEventWithParams(category, action, label)

    override fun trackEvent(name: String) = logEvent(name)

    override fun track(name: String) = logEvent(name)

    override fun trackScreen(name: String) = logEvent(name)

    override fun trackView(name: String) = logEvent(name)

    override fun logScreen(name: String) = logEvent(name)
}
