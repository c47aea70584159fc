package com.sellalin.playboytvchat.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.h

/**
 * Returns the same receiver, so the call can be chained inline.
 */
fun <T> T.bindTo(lifecycle: Lifecycle): T where T : h {
    lifecycle.a(this)
    return this
}
