// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves: the members the event router calls. It sends nothing.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
    }

    fun setDefaultEventParameters(params: Bundle?) {
    }

    fun setUserProperty(name: String, value: String?) {
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
