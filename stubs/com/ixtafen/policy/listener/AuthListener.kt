// Stand-in for the maker's policy SDK (com.ixtafen.policy): told when the real-name auth mode changes.
package com.ixtafen.policy.listener

import com.ixtafen.policy.EwPolicySDK

interface AuthListener {
    fun onAuthModeChange(mode: EwPolicySDK.AuthMode)
}
