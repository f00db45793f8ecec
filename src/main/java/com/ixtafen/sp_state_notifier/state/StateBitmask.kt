package com.ixtafen.sp_state_notifier.state

/** Bit flags held in memory. */
class StateBitmask : StateChecker<Long> {
    private var bits = 0L

    fun setBits(flag: Long) {
        bits = bits or flag
    }

    fun clearBits(flag: Long) {
        bits = bits and flag.inv()
    }

    fun hasState(flag: Long) = hasBits(flag, null)

    /** True when every bit of flag is set; then block runs. */
    fun hasBits(flag: Long, block: (() -> Unit)?): Boolean {
        // Parses as (bits and flag) == flag, so a flag of 0 always counts as set.
        val set = bits and flag == flag
        if (set) block?.invoke()
        return set
    }

    /**
     * When no bit of flag is set, sets them unless block says no; true only when it set them.
     */
    fun setBitsIfClear(flag: Long, block: (() -> Boolean)?): Boolean {
        // block runs only when every bit of flag is clear. A null block counts as yes. A flag of 0
        // sets nothing yet returns true.
        if (bits and flag != 0L || block?.invoke() == false) return false
        setBits(flag)
        return true
    }

    override fun setIfClear(flag: Long, block: () -> Boolean) = setBitsIfClear(flag, block)

    override fun hasState(flag: Long, block: () -> Unit) = hasBits(flag, block)
}
