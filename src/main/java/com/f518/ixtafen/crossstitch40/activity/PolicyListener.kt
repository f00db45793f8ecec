package com.f518.ixtafen.crossstitch40.activity

import com.f518.ixtafen.crossstitch40.App
import com.ixtafen.shared_preferences.PreferenceUtil
import kotlin.system.exitProcess

/**
 * The app's answer to the policy consent that the real-name check asks for: accepting keeps the
 * consent as the splash does, declining ends the process.
 */
class PolicyListener : com.ixtafen.policy.listener.PolicyListener {
    override fun onAccept() {
        // Stored under the same key the splash uses, so the consent is not asked for again.
        PreferenceUtil.put(App.instance, "acceptPolicy", true)
    }

    override fun onDecline() {
        // The process ends at once, with no screen finished first.
        exitProcess(0)
    }
}
