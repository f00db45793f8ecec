/*
 * Opens the library's own preferences file and writes one string with apply, which saves
 * asynchronously.
 */
package com.ixtafen.remote_config.prefs

import android.content.Context

object PrefsHelper {
    fun from(context: Context) = PrefStores.get(context)

    fun putString(context: Context, key: String, value: String) {
        from(context).edit().putString(key, value).apply()
    }
}
