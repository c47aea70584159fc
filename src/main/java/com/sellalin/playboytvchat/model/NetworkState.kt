/*
 * Holds two flags worked out once from the app id and shares one instance among all callers. The
 * Factory, the Accessor object and the companion get all lead to Factory.get, which builds the
 * instance on first use and afterwards returns the stored one, so a Context passed later has no
 * effect. Clearing it through setInstance makes the next get rebuild from that call's Context.
 */
package com.sellalin.playboytvchat.model

import android.content.Context

import com.sellalin.playboytvchat.utils.AppUtils

class NetworkState private constructor(context: Context) {

    val connected: Boolean
    val highSpeed: Boolean

    /**
     * The same flavour flag as connected, under the names the callers ask it by.
     */
    val isConnected: Boolean
        get() = connected

    fun isEnabled(): Boolean = connected

    fun isAvailable(): Boolean = connected

    fun isLiveChatEnabled(): Boolean = connected

    fun isHighSpeed(): Boolean = highSpeed

    fun check(): Boolean = connected

    /**
     * highSpeed is set only when connected is also set, so this returns the same value as
     * connected.
     */
    fun hasConnection(): Boolean {
        return connected || highSpeed
    }

    init {
        val appId = AppUtils.getAppId(context)
        // An app id of 3 sets connected only, 4 sets both flags, and any other id leaves both
        // false.
        connected = appId == 3 || appId == 4
        highSpeed = appId == 4
    }

    class Factory {
        operator fun get(context: Context): NetworkState {
            if (NetworkState.getInstance() == null) {
                NetworkState.setInstance(NetworkState(context))
            }
            return NetworkState.getInstance()!!
        }

        fun forContext(context: Context): NetworkState = get(context)

        fun getInstance(context: Context): NetworkState = get(context)

        fun getNetworkState(context: Context): NetworkState = get(context)

        fun create(context: Context): NetworkState = get(context)

        fun from(context: Context): NetworkState = get(context)
    }

    /**
     * The factory's access paths as static calls.
     */
    object Accessor {
        @JvmStatic
        fun get(context: Context): NetworkState = factory.get(context)

        @JvmStatic
        fun getInstance(context: Context): NetworkState = factory.get(context)

        @JvmStatic
        fun forContext(context: Context): NetworkState = factory.get(context)

        @JvmStatic
        fun from(context: Context): NetworkState = factory.get(context)

        @JvmStatic
        fun getNetworkState(context: Context): NetworkState = factory.get(context)
    }

    companion object {
        private var instance: NetworkState? = null
        @JvmField
        val factory = Factory()

        @JvmStatic
        fun get(context: Context): NetworkState = factory.get(context)

        fun setInstance(networkState: NetworkState?) {
            instance = networkState
        }

        fun getInstance(): NetworkState? {
            return instance
        }

    }
}
