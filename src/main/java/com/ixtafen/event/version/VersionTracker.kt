/*
 * Records which library version code has run on the device, in the "ew_analytics_event"
 * preferences. initialize must run before anything else, since it is what sets versionName. It
 * reads the stored code and marks the running libVersion in a bitset spread over
 * "lib_version_codes<i>" longs. It then classifies the launch as a first install, an upgrade or
 * unchanged. saveVersionInfo later stores the first and current codes according to that
 * classification.
 */
package com.ixtafen.event.version

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.remote_config.prefs.PrefStore
import com.ixtafen.remote_config.runtime.AppInfo

object VersionTracker {

    private var currentVersion = 0
    private var libVersion = 0

    lateinit var versionName: String

    private var firstLaunch = false
    private var firstVersion = 0
    private var versionCodeBits: LongArray = longArrayOf(0)

    fun getCurrentVersion() = currentVersion

    fun initialize(context: Context) {
        libVersion = 43
        versionName = "1.3.16"
        val prefs = PrefStore(context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE))
        // A result of -1 means no code was ever stored; together with AppInfo.firstLaunch it marks
        // a first install.
        currentVersion = prefs.getInt("libCurrentVersion", -1)
        // 非首次安装但没有记录时，按旧版本处理
        if (currentVersion == -1 && !AppInfo.firstLaunch) currentVersion = 1
        val editor = prefs.edit()
        loadVersionBits(prefs, editor)
        if (currentVersion == -1) {
            firstLaunch = true
            firstVersion = libVersion
            currentVersion = libVersion
            saveVersionBit(editor)
        } else if (currentVersion != libVersion) {
            firstLaunch = false
            firstVersion = prefs.getInt("libFirstVersion", currentVersion)
            saveVersionBit(editor)
        } else {
            firstLaunch = false
            currentVersion = libVersion
            firstVersion = prefs.getInt("libFirstVersion", currentVersion)
        }
    }

    private fun loadVersionBits(prefs: PrefStore, editor: SharedPreferences.Editor) {
        // One long for every 64 codes, rounded up: libVersion 43 gives (43 + 63) / 64 = 1 key,
        // lib_version_codes0.
        val count = (libVersion + 63) / 64
        versionCodeBits = LongArray(count)
        if (count > 0) {
            for (i in 0 until count) {
                if (prefs.contains("lib_version_codes$i")) {
                    versionCodeBits[i] = prefs.getLong("lib_version_codes$i", 0)
                } else {
                    // Missing keys are only queued on the editor; they reach storage only when
                    // saveVersionBit applies it.
                    editor.putLong("lib_version_codes$i", 0)
                }
            }
        }
    }

    private fun saveVersionBit(editor: SharedPreferences.Editor) {
        val index = libVersion / 64
        val bit = libVersion % 64
        if (index < versionCodeBits.size) {
            // Code 43 gives index 0 and bit 43, so this sets bit 42 (1L shl 42) of
            // lib_version_codes0.
            versionCodeBits[index] = versionCodeBits[index] or (1L shl (bit - 1))
            editor.putLong("lib_version_codes$index", versionCodeBits[index])
        }
        editor.apply()
    }

    fun saveVersionInfo(context: Context) {
        val editor = context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE).edit()
        // A first install stores both codes and an upgrade stores only the current one; an
        // unchanged version returns without writing.
        if (firstLaunch) {
            editor.putInt("libFirstVersion", firstVersion)
            editor.putInt("libCurrentVersion", libVersion)
        } else if (libVersion != currentVersion) {
            editor.putInt("libCurrentVersion", libVersion)
        } else return
        editor.apply()
    }

}
