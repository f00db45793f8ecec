package com.ixtafen.analytics_umeng

import android.content.Context

/**
 * Settings of the Umeng event helper: the context events are reported with (set it before the
 * first use of EventHelper), and whether events are only written to the log.
 */
object AnalyticsConfig {
    /**
     * As a lateinit property, reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var isDebug = false
}
