/*
 * Wraps SharedPreferences with typed reads, and getString turns a stored null into the default.
 * edit returns the raw editor, so callers must apply or commit.
 */
package com.ixtafen.remote_config.prefs

import android.content.SharedPreferences

/** Reads a SharedPreferences file; getString never returns null. */
class PrefStore(private val prefs: SharedPreferences) {
    fun getInt(key: String, def: Int) = prefs.getInt(key, def)

    fun getLong(key: String, def: Long) = prefs.getLong(key, def)

    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    fun contains(key: String) = prefs.contains(key)

    fun edit(): SharedPreferences.Editor = prefs.edit()
}
