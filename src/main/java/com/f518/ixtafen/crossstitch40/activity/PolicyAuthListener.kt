package com.f518.ixtafen.crossstitch40.activity

import android.app.Activity
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.listener.AuthListener
import java.lang.ref.WeakReference

/** Closes the screen when the player's real-name authentication is withdrawn. */
class PolicyAuthListener(activity: Activity) : AuthListener {
    /**
     * Held weakly, so the SDK keeping this listener does not keep a closed screen alive.
     */
    private val activity = WeakReference(activity)

    override fun onAuthModeChange(mode: EwPolicySDK.AuthMode) {
        // Once the activity is collected, get() returns null and nothing happens.
        if (mode == EwPolicySDK.AuthMode.UnAuth) activity.get()?.finish()
    }
}
