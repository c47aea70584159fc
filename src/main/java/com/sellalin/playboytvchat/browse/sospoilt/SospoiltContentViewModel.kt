package com.sellalin.playboytvchat.browse.sospoilt

import com.shopify.livedataktx.MutableLiveDataKtx

/**
 * Each instance built without arguments gets its own fresh MutableLiveDataKtx.
 */
data class SospoiltContentViewModel(
    val content: MutableLiveDataKtx<List<Content>> = MutableLiveDataKtx()
) {
    data class Content(val title: String, val subtitle: String)
}
