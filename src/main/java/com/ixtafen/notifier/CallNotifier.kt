package com.ixtafen.notifier

open class CallNotifier<CALL> {
    /**
     * Backed by a HashSet, so duplicate registrations collapse and call order is unspecified.
     */
    val listeners = HashSet<CALL>()

    open fun register(listener: CALL) {
        listeners.add(listener)
    }

    /**
     * Calls run later on the main thread; listeners unregistered before then are skipped.
     */
    fun dispatch(call: (CALL).() -> Unit) {
        if (listeners.isEmpty()) return
        val temp = HashSet<CALL>()
        temp.addAll(listeners)
        MainThreadPoster.post {
            temp.forEach {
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
