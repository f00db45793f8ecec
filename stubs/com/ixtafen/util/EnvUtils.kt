// Replacement for the maker's utility library (com.ixtafen.util): the build's environment - the
// debug switch, the clock and the version code the content rules compare with.
package com.ixtafen.util

import android.app.Application

object EnvUtils {
    private fun application() =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

    /** True when the system property ixtafen.debug is "true" or "1", as App reads it. */
    fun isDebug(): Boolean = try {
        val value = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, "ixtafen.debug").toString()
        "true".equals(value, ignoreCase = true) || "1" == value
    } catch (e: Exception) {
        false
    }

    /** Now, in milliseconds. */
    fun getTimeValue(): Long = System.currentTimeMillis()

    /** The installed version code. */
    fun getTrialLevel(): Int = application().let { it.packageManager.getPackageInfo(it.packageName, 0).versionCode }
}
