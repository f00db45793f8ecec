package com.f518.ixtafen.crossstitch40.analytics

import com.ixtafen.event.EwEventSDK
import com.ixtafen.util.EwUtils

/**
 * The app's analytics set-up, run last in App.onCreate.
 */
object AnalyticsEvents {

    /** The platforms write their own logs in debug runs only. */
    fun init() = EwEventSDK.setLogEnabled(EwUtils.isDebug())
}
