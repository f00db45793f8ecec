package com.ixtafen.remote_config.listener

import java.util.concurrent.CopyOnWriteArraySet

/** Listeners called at once, on the caller's thread, in the order they were added. */
class ListenerRegistry<T> {
    /**
     * Adding a listener twice keeps one entry. Changes made during a notify take effect from the
     * next notify.
     */
    private val listeners = CopyOnWriteArraySet<T>()

    fun addListener(listener: T) {
        listeners.add(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun notifyListeners(call: T.() -> Unit) {
        listeners.forEach { it.call() }
    }
}
