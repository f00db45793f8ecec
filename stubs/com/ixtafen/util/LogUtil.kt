// Replacement for the maker's utility library (com.ixtafen.util): debug logging.
package com.ixtafen.util

import android.util.Log

object LogUtil {
    /** Logs the values, joined by spaces, when debug logging is on. */
    fun d(tag: String, vararg values: Any?) {
        if (EwUtils.isDebug()) Log.d(tag, values.joinToString(" "))
    }
}
