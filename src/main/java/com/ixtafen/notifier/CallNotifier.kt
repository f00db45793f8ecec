/*
 * Keeps a set of listeners of any type and runs a given call on each of them on the main thread.
 */
package com.ixtafen.notifier

open class CallNotifier<CALL> {
    val listeners = HashSet<CALL>()

    open fun register(listener: CALL) {
        listeners.add(listener)
    }

    fun dispatch(call: (CALL).() -> Unit) {
        if (listeners.isEmpty()) return
        // The snapshot fixes who can be called at dispatch time. The contains check then skips any
        // listener unregistered before the posted block runs, and listeners added in between are
        // not called.
        val snapshot = HashSet<CALL>()
        snapshot.addAll(listeners)
        MainThreadPoster.post {
            snapshot.forEach {
                if (listeners.contains(it)) {
                    call(it)
                }
            }
        }
    }

    open fun unregister(listener: CALL) {
        listeners.remove(listener)
    }
}
