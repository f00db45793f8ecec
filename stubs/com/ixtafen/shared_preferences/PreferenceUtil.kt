// Replacement for the maker's preferences library (com.ixtafen.shared_preferences, absent from
// the first commit): the members the app calls, over the app's default SharedPreferences.
package com.ixtafen.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceUtil {
    fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun put(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun put(context: Context, key: String, intValue: Int) {
        prefs(context).edit().putInt(key, intValue).apply()
    }

    fun put(context: Context, key: String, stringValue: String) {
        prefs(context).edit().putString(key, stringValue).apply()
    }

    fun getBoolean(context: Context, key: String, default: Boolean) = prefs(context).getBoolean(key, default)

    fun getInt(context: Context, key: String, default: Int) = prefs(context).getInt(key, default)
}
