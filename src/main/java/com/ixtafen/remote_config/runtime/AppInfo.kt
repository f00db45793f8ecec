/*
 * Gathers the app's package id, version code and name, build channel and an install id once per
 * process, and tracks launches across versions in a preference store. initialize reads the package
 * info and the bundled ewconfig.properties, then compares the stored "currentVersion" with the
 * installed code to choose among first launch, a version change or the same version. It then calls
 * persistState to write what changed. versionBits holds one bit per version code seen, 64 codes
 * per long, mirrored to "version_codes<n>" keys. The public lateinit fields are set only by
 * initialize, so reading them before it runs throws.
 */
package com.ixtafen.remote_config.runtime

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.remote_config.prefs.PrefStore
import com.ixtafen.remote_config.prefs.PrefStores
import java.io.InputStream
import java.util.Properties

internal object AppInfo {
    lateinit var APPLICATION_ID: String
    var versionCode: Int = 0
        private set
    lateinit var VERSION_NAME: String
    lateinit var UUID: String
    lateinit var firstVersionName: String
    var channel: String? = null
        private set
    private var firstVersion: Int = 0
    private var previousVersion: Int = 0
    var firstLaunch: Boolean = false
        private set
    /**
     * Starts as a single long; loadVersionBits replaces it with an array sized to the current
     * version code.
     */
    private var versionBits: LongArray = longArrayOf(0)
    private var initialized = false

    /**
     * Marks the current code in its long and writes that long back. For example, code 130 lands in
     * long 2 (key version_codes2) with 1L shifted left by 130 % 64 - 1 = 1. apply runs even when
     * nothing new was put, which also writes the zero placeholders queued on the same editor by
     * loadVersionBits.
     */
    private fun recordVersion(editor: SharedPreferences.Editor) {
        val idx = versionCode / 64
        val bit = versionCode % 64
        if (idx < versionBits.size) {
            versionBits[idx] = versionBits[idx] or (1L shl (bit - 1))
            editor.putLong("version_codes$idx", versionBits[idx])
        }
        editor.apply()
    }

    private fun loadVersionBits(store: PrefStore, editor: SharedPreferences.Editor) {
        // Up to and including this code's slot: code 130 gives 3 longs, codes 0 and 64 give 1 and 2.
        val size = versionCode / 64 + 1
        versionBits = LongArray(size)
        if (size > 0) {
            for (i in 0 until size) {
                // Missing keys are queued as zeros on the caller's editor, and are only written
                // once that editor's apply runs.
                if (store.contains("version_codes$i")) {
                    versionBits[i] = store.getLong("version_codes$i", 0)
                } else {
                    editor.putLong("version_codes$i", 0)
                }
            }
        }
    }

    private fun loadProperties(): Properties {
        val properties = Properties()
        var input: InputStream? = null
        try {
            // Read from the classpath root; a null stream means the file is absent, and the
            // properties stay empty.
            input = javaClass.classLoader?.getResourceAsStream("ewconfig.properties")
            if (input != null) {
                properties.load(input)
            }
        } catch (e: Exception) {
            // A missing or unreadable file leaves the properties empty
        } finally {
            input?.close()
        }
        return properties
    }

    fun persistState(context: Context) {
        val store = PrefStores.get(context)
        val editor = store.edit()
        // A first launch writes the full identity, and a changed code writes only the new current
        // code. With the same code nothing is written and apply is skipped.
        if (firstLaunch) {
            editor.putString("firstVersionName", firstVersionName)
            editor.putInt("firstVersion", firstVersion)
            editor.putInt("currentVersion", versionCode)
            editor.putString("uuid", UUID)
        } else if (versionCode != previousVersion) {
            editor.putInt("currentVersion", versionCode)
        } else {
            return
        }
        editor.apply()
    }

    fun initialize(context: Context) {
        // Later calls return at once, so the values from the first call stand for the whole
        // process.
        if (initialized) {
            return
        }
        initialized = true
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        APPLICATION_ID = context.packageName
        versionCode = packageInfo.versionCode
        VERSION_NAME = packageInfo.versionName
        val properties = loadProperties()
        channel = properties.getProperty("channel")

        val store = PrefStores.get(context)
        val storedVersion = store.getInt("currentVersion", -1)
        val editor = store.edit()
        loadVersionBits(store, editor)
        // -1 is the default returned when no "currentVersion" was ever stored, which marks the
        // first run on this install.
        if (storedVersion == -1) {
            firstLaunch = true
            previousVersion = versionCode
            firstVersion = versionCode
            firstVersionName = VERSION_NAME
            recordVersion(editor)
            UUID = java.util.UUID.randomUUID().toString()
        } else if (storedVersion != versionCode) {
            firstLaunch = false
            previousVersion = storedVersion
            firstVersion = store.getInt("firstVersion", storedVersion)
            firstVersionName = store.getString("firstVersionName", VERSION_NAME)
            UUID = store.getString("uuid", java.util.UUID.randomUUID().toString())
            recordVersion(editor)
        } else {
            firstLaunch = false
            previousVersion = storedVersion
            firstVersion = store.getInt("firstVersion", storedVersion)
            firstVersionName = store.getString("firstVersionName", VERSION_NAME)
            UUID = store.getString("uuid", java.util.UUID.randomUUID().toString())
        }
        persistState(context)
    }
}
