// Replacement for the maker's preferences library (com.ixtafen.shared_preferences): one value
// kept under a key of the app's default preferences, typed by its default.
package com.ixtafen.shared_preferences

import android.content.Context

class SharedPreferencesValue<T : Any>(context: Context, private val key: String, private val default: T) {
    private val prefs = PreferenceUtil.prefs(context)

    @Suppress("UNCHECKED_CAST")
    fun get(): T = when (default) {
        is Long -> prefs.getLong(key, default)
        is Int -> prefs.getInt(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        else -> prefs.getString(key, default.toString())
    } as T

    fun set(value: T) {
        val editor = prefs.edit()
        when (value) {
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
