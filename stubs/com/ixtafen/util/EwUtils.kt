// Replacement for the maker's utility library (com.ixtafen.util): EwUtils keeps the debug flag and
// the channel the app starts it with; a first launch is the install state that the config
// library's AppInfo reads from preferences. Its attribution part (the fourth argument of init and
// the two callbacks) is not rebuilt: they are taken and not used.
package com.ixtafen.util

import android.app.Application
import com.ixtafen.remote_config.runtime.AppInfo

object EwUtils {
    private var debug = false
    private var channel = ""

    fun init(
        application: Application,
        debug: Boolean,
        channel: String,
        attribution: Boolean,
        attributionCallback: (String, String) -> Unit,
        errorCallback: (String, String) -> Unit
    ) {
        this.debug = debug
        this.channel = channel
    }

    fun isFirstLaunch() = AppInfo.firstLaunch

    fun isDebug() = debug

    fun getChannel() = channel
}
