package com.f518.ixtafen.crossstitch40.analytics

/**
 * Start steps of the app (see EventTracker.trackEvent).
 */
object StartupTracker {

    /** The home screen is up. */
    fun onLaunch() = EventTracker.trackEvent(2L)
}
