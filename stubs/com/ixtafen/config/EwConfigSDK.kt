// Stand-in for the maker's remote-config service (com.ixtafen.config, absent from the first
// commit). There is no server: it serves the values given to it, by the app or a test, and
// otherwise each key's default with source STATIC, read through the existing
// remote_config.value classes. Config listeners run once init is done.
package com.ixtafen.config

import android.content.Context
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.ConfigValue
import com.ixtafen.remote_config.value.StringValue

object EwConfigSDK {
    class RemoteConfig {
        private val values = HashMap<String, String>()

        operator fun get(key: String): ConfigValue = values[key]?.let { StringValue(EwAnalyticsSDK.ValueSource.LOCAL, it) }
            ?: StringValue(EwAnalyticsSDK.ValueSource.STATIC, null)

        operator fun set(key: String, value: String) {
            values[key] = value
        }

        /** The value as an Int, or def when it is not set or not a number. */
        fun getInt(key: String, def: Int): Int = values[key]?.trim()?.toIntOrNull() ?: def
    }

    private var remoteConfig = RemoteConfig()
    private val listeners = ArrayList<() -> Unit>()
    private var initialized = false

    fun getRemoteConfig() = remoteConfig

    fun addConfigListener(listener: () -> Unit) {
        if (initialized) listener() else listeners.add(listener)
    }

    fun init(context: Context, remoteConfig: RemoteConfig) {
        this.remoteConfig = remoteConfig
        initialized = true
        listeners.forEach { it() }
        listeners.clear()
    }
}
