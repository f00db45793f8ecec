/*
 * A Handler bound to the main looper and shared as one instance, through which callers run or post
 * work on the main thread. dispatchMessage drops every message while blocked is true.
 */
package com.ixtafen.remote_config.runtime

import android.os.Handler
import android.os.Looper
import android.os.Message

class MainThreadHandler : Handler {

    private var blocked = false

    constructor(looper: Looper, callback: Callback?) : super(looper, callback)

    constructor() : this(Looper.getMainLooper(), null)

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }

    override fun dispatchMessage(msg: Message) {
        if (blocked) return
        super.dispatchMessage(msg)
    }

    companion object {
        /**
         * The no-arg constructor binds this instance to the main looper, whichever thread first
         * touches the companion.
         */
        private val mainInstance = MainThreadHandler()
        fun getInstance(): MainThreadHandler = mainInstance

        fun runOnMainThread(callback: () -> Unit) {
            // On the main thread the callback runs synchronously before returning; from any other
            // thread it is queued to run later.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                callback.invoke()
            } else {
                getInstance().post { callback.invoke() }
            }
        }

        fun postOnMain(runnable: Runnable) {
            getInstance().post(runnable)
        }
        fun postOnMainDelayed(runnable: Runnable, delayMillis: Long) {
            getInstance().postDelayed(runnable, delayMillis)
        }
    }
}
