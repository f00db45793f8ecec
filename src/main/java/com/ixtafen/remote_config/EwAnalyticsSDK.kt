package com.ixtafen.remote_config

import com.ixtafen.remote_config.log.BaseLogger

object EwAnalyticsSDK {
    /** Where a config value came from: a value set for it, or the static default. */
    enum class ValueSource {
        LOCAL, STATIC
    }

    /** Turns the logging of every library logger on or off. */
    fun setDebug(debug: Boolean) {
        // Reaches only loggers already created. A logger made later starts with debug off.
        BaseLogger.setDebugAll(debug)
    }
}
