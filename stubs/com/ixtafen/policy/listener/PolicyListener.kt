// Stand-in for the maker's policy SDK (com.ixtafen.policy): the answer to the policy consent.
package com.ixtafen.policy.listener

interface PolicyListener {
    fun onDecline()

    fun onAccept()
}
