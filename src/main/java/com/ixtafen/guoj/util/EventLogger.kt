package com.ixtafen.guoj.util

import android.content.Context
import com.ixtafen.shared_preferences.PreferenceUtil

/** Records a flag in the app's preferences, the store PreferenceUtil reads. */
object EventLogger {
    /**
     * The context is passed on for each call. None is held here.
     */
    fun record(context: Context, key: String, value: Boolean) = PreferenceUtil.put(context, key, value)
}
