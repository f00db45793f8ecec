package com.ixtafen.remote_config.prefs

import android.content.Context

/** The library's own preferences file. */
object PrefStores {
    /**
     * Each call wraps a new PrefStore around the same named preferences file.
     */
    fun get(context: Context) = PrefStore(context.getSharedPreferences("ew_remote_config", Context.MODE_PRIVATE))
}
