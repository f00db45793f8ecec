// Stand-in for the maker's policy SDK (com.ixtafen.policy, absent from the first commit): the
// builder App.onCreate calls, which asks nothing yet; the consent dialogs come with the screens.
package com.ixtafen.policy

import android.content.Context

object EwPolicySDK {
    class Builder(private val context: Context) {
        private var mode = 0
        private var enabled = false

        fun setMode(mode: Int) = apply { this.mode = mode }

        fun enable() = apply { enabled = true }

        fun build() {
        }
    }
}
