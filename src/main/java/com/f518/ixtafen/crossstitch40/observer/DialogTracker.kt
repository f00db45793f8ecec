package com.f518.ixtafen.crossstitch40.observer

import com.ixtafen.notifier.CallNotifier

/** Told when the player's coins change; one registry for every screen and dialog that shows them. */
interface DialogTracker {
    fun onCoinsChange()

    companion object {
        private val notifier = CallNotifier<DialogTracker>()

        fun notifier() = notifier
    }
}
