// Replacement for the maker's utility library (com.ixtafen.util): the clock and the installed
// version code that the content rules compare with.
package com.ixtafen.util

import android.app.Application

object EnvUtils {
    private fun application() =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

    /** Now, in milliseconds. */
    fun getTimeValue(): Long = System.currentTimeMillis()

    /** The installed version code. */
    fun getTrialLevel(): Int = application().let { it.packageManager.getPackageInfo(it.packageName, 0).versionCode }
}
