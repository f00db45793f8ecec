// Replacement for the maker's utility library (com.ixtafen.util, absent from the first commit):
// the installed package and version, and the version the last launch recorded.
package com.ixtafen.util

import android.app.Application
import android.content.Context
import com.ixtafen.shared_preferences.PreferenceUtil

object AppUtil {
    private const val KEY_LAUNCHED = "launched_version"

    private fun application() =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

    fun getPackageName(): String = application().packageName

    fun getVersionCode(): Int = application().let { it.packageManager.getPackageInfo(it.packageName, 0).versionCode }

    /** The version code of the last launch that was marked, or -1 before the first. */
    fun getSavedVersion(): Int = PreferenceUtil.getInt(application(), KEY_LAUNCHED, -1)

    fun markLaunched(context: Context) {
        PreferenceUtil.put(context, KEY_LAUNCHED, intValue = getVersionCode())
    }
}
