package com.sellalin.playboytvchat.model

import android.content.Context

import com.sellalin.playboytvchat.utils.AppUtils

class NetworkState private constructor(context: Context) {

    val connected: Boolean
    val highSpeed: Boolean

    fun hasConnection(): Boolean {
        return connected || highSpeed
    }

    init {
        val appId = AppUtils.getAppId(context)
        // highSpeed is true only when connected is, so hasConnection() returns the same as
        // connected.
        connected = appId == 3 || appId == 4
        highSpeed = appId == 4
    }

    class Factory {
        fun get(context: Context): NetworkState {
            // Built once from the first caller's context; later contexts are ignored until
            // setInstance(null) clears it.
            if (NetworkState.getInstance() == null) {
                NetworkState.setInstance(NetworkState(context))
            }
            return NetworkState.getInstance()!!
        }

    }

    companion object {
        private var instance: NetworkState? = null
        val factory = Factory()

        fun setInstance(networkState: NetworkState?) {
            instance = networkState
        }

        fun getInstance(): NetworkState? {
            return instance
        }

    }
}
