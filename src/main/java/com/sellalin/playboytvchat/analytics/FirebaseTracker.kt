package com.sellalin.playboytvchat.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker(private val analytics: FirebaseAnalytics) : AnalyticsLogger {

    override fun logEventWithParams(category: String, action: String, label: String) {
        val bundle = Bundle()
        // The action becomes the parameter key and the label its value, under an event named by
        // category.
        bundle.putString(action, label)
        analytics.logEvent(category, bundle)
    }

    override fun logEvent(pageView: String) {
        val bundle = Bundle()
        bundle.putString("page_view", pageView)
        analytics.logEvent("view_item", bundle)
    }
}
