package com.f518.ixtafen.crossstitch40.importer

import android.os.SystemClock

/** Lets through one click in each short interval, so a double tap acts once. */
object ClickGuard {
    private const val INTERVAL = 500L
    private var lastClick = 0L

    fun canClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < INTERVAL) return false
        lastClick = now
        return true
    }
}
