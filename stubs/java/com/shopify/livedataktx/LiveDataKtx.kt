// Stand-in for Shopify livedata-ktx: MutableLiveDataKtx and the nonNull() view of a LiveData that passes on only non-null values.
package com.shopify.livedataktx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

class MutableLiveDataKtx<T> : MutableLiveData<T>()

class NonNullLiveData<T>(source: LiveData<T>) : MediatorLiveData<T>() {
    init {
        addSource(source) { if (it != null) value = it }
    }
}

fun <T> LiveData<T>.nonNull(): NonNullLiveData<T> = NonNullLiveData(this)
