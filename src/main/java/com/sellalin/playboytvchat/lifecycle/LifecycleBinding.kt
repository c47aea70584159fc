/*
 * Registers a LifecycleObserver with the given Lifecycle, then returns that same observer for
 * chaining.
 */
package com.sellalin.playboytvchat.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

fun <T> T.bindTo(lifecycle: Lifecycle): T where T : LifecycleObserver {
    lifecycle.addObserver(this)
    return this
}
