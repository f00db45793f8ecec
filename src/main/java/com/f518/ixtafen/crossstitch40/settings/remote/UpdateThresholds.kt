package com.f518.ixtafen.crossstitch40.settings.remote

/**
 * The content versions this build expects (ConfigSync fetches the content, or the language file,
 * while the version stored is below them; debug builds compare with the debug ones), and the time
 * from which updates run.
 */
object UpdateThresholds {
    var resThreshold = 2
    var resDebugThreshold = 2
    var lngThreshold = 1
    var lngDebugThreshold = 1
    var timeEnabled = true
    var timeThreshold = 0L
}
