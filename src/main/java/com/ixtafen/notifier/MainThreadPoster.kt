/*
 * Queues blocks from any thread to run later on the main thread's looper.
 */
package com.ixtafen.notifier

import android.os.Handler
import android.os.Looper

object MainThreadPoster {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(call: () -> Unit) {
        mainHandler.post(call)
    }
}
