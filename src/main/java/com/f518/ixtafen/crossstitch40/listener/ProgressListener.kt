package com.f518.ixtafen.crossstitch40.listener

/** Told how far an export has come; both calls come from the worker thread. */
interface ProgressListener {
    /** A percentage, 0 to 100. */
    fun onUpdateProgress(progress: Int)

    fun onFinish()
}
