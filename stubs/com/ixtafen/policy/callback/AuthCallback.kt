// Stand-in for the maker's policy SDK (com.ixtafen.policy): the answers to the real-name check.
package com.ixtafen.policy.callback

import com.ixtafen.policy.EwPolicySDK

interface AuthCallback {
    fun onRefuse()

    fun onAgree()

    fun onAuthSuccess(authMode: EwPolicySDK.AuthMode)
}
