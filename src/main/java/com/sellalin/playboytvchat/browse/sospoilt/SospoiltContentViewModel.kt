package com.sellalin.playboytvchat.browse.sospoilt

import com.shopify.livedataktx.c_2

/**
 * Each instance built without arguments gets its own fresh c_2.
 */
data class SospoiltContentViewModel(
    val content: c_2<List<Content>> = c_2()
) {
    data class Content(val title: String, val subtitle: String)
}
