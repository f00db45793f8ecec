// Replacement for the maker's utility library (com.ixtafen.util, absent from the first commit):
// the installed build as the feedback mail names it.
package com.ixtafen.util

import android.app.Application

object DeviceUtil {
    /** The version name and code of the installed build, e.g. "1.0.16 (16)". */
    fun getDeviceInfo(): String {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        return "${info.versionName} (${info.versionCode})"
    }
}
