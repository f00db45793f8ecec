// Stand-in for the maker's policy SDK (com.ixtafen.policy, absent from the first commit): plain
// dialogs with both answers for the policy consent, the age notice and the real-name check, and
// the auth mode that check leaves, kept in preferences. No server checks a name.
package com.ixtafen.policy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.ixtafen.policy.callback.AuthCallback
import com.ixtafen.policy.listener.AuthListener
import com.ixtafen.policy.listener.PolicyListener

object EwPolicySDK {
    private const val KEY_AUTH = "policy_auth_mode"
    private var context: Context? = null
    private var mode = 0
    private var enabled = false
    private val authListeners = ArrayList<AuthListener>()

    enum class AuthMode { UnAuth, Adult }

    class Builder(private val context: Context) {
        private var mode = 0
        private var enabled = false

        fun setMode(mode: Int) = apply { this.mode = mode }

        fun enable() = apply { enabled = true }

        fun build() {
            EwPolicySDK.context = context.applicationContext
            EwPolicySDK.mode = mode
            EwPolicySDK.enabled = enabled
        }
    }

    private fun prefs() = context!!.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)

    /** UnAuth until the real-name check passed, when the SDK was built enabled with a mode. */
    fun getAuthMode(): AuthMode {
        if (!enabled || mode == 0) return AuthMode.Adult
        return AuthMode.valueOf(prefs().getString(KEY_AUTH, AuthMode.UnAuth.name)!!)
    }

    fun registerAuthListener(activity: Activity, listener: AuthListener) {
        authListeners += listener
    }

    private fun setAuthMode(authMode: AuthMode) {
        prefs().edit().putString(KEY_AUTH, authMode.name).apply()
        authListeners.toList().forEach { it.onAuthModeChange(authMode) }
    }

    fun policyDialog(activity: Activity) = PolicyDialog(activity)

    fun schoolAgeDialog(activity: Activity) = SchoolAgeDialog(activity)

    fun builder(activity: Activity) = AuthDialog(activity)

    /** The privacy-policy consent: Accept or Decline. */
    class PolicyDialog(private val activity: Activity) {
        private var type = 0
        private var listener: PolicyListener? = null

        fun setType(type: Int) = apply { this.type = type }

        fun setListener(listener: PolicyListener) = apply { this.listener = listener }

        fun show() {
            AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage("Please read and accept the user agreement and the privacy policy to go on.")
                .setCancelable(false)
                .setPositiveButton("Accept") { _, _ -> listener?.onAccept() }
                .setNegativeButton("Decline") { _, _ -> listener?.onDecline() }
                .show()
        }
    }

    /** The age notice: the youngest age the game suits, with an OK. */
    class SchoolAgeDialog(private val activity: Activity) {
        private var age = 0
        private var onDismiss: (() -> Unit)? = null

        fun setAge(age: Int) = apply { this.age = age }

        fun setOnDismissListener(listener: () -> Unit) = apply { onDismiss = listener }

        fun show() {
            AlertDialog.Builder(activity)
                .setTitle("Age notice")
                .setMessage("This game suits players aged $age and over.")
                .setPositiveButton("OK", null)
                .setOnDismissListener { onDismiss?.invoke() }
                .show()
        }
    }

    /** The real-name check: Verify passes it (as an adult) and accepts the policy; Refuse does neither. */
    class AuthDialog(private val activity: Activity) {
        private var policyListener: PolicyListener? = null
        private var callback: AuthCallback? = null

        fun setPolicyListener(listener: PolicyListener) = apply { policyListener = listener }

        fun setAuthCallback(callback: AuthCallback) = apply { this.callback = callback }

        fun show() {
            AlertDialog.Builder(activity)
                .setTitle("Real-name check")
                .setMessage("Players must verify their real name before playing.")
                .setCancelable(false)
                .setPositiveButton("Verify") { _, _ ->
                    setAuthMode(AuthMode.Adult)
                    policyListener?.onAccept()
                    callback?.onAuthSuccess(AuthMode.Adult)
                }
                .setNegativeButton("Refuse") { _, _ -> callback?.onRefuse() }
                .show()
        }
    }
}
