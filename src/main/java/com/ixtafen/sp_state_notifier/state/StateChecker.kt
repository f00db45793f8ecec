package com.ixtafen.sp_state_notifier.state

/**
 * T is the flag type. StateBitmask uses Long bit masks.
 */
interface StateChecker<T> {
    /** Sets the state when none of it is set yet and block agrees. */
    fun setIfClear(flag: T, block: () -> Boolean): Boolean

    /** Runs block when all of the state is set; true when it is. */
    fun hasState(flag: T, block: () -> Unit): Boolean
}
