package com.ixtafen.sp_state_notifier

import android.content.Context
import com.ixtafen.shared_preferences.SharedPreferencesValue
import com.ixtafen.sp_state_notifier.state.StateChecker

// Bit flags kept as a single Long in shared preferences.
class LongFlagNotifier(context: Context, key: String, initialValue: Long = 0): StateChecker<Number> {

    private val flags: SharedPreferencesValue<Long> = SharedPreferencesValue(context, key, initialValue)

    override fun setIfClear(flag: Number, block: () -> Boolean): Boolean = setFlagsIfUnset(flag.toLong(), block)
    override fun hasState(flag: Number, block: () -> Unit): Boolean  = runIfFlagsSet(flag.toLong(), block)

    fun addFlags(flag: Long) {
        // Read then write is not atomic; concurrent callers can lose bits.
        flags.set(flag or flags.get())
    }

    // Runs block only when every bit of flag is already set.
    fun runIfFlagsSet(flag: Long, block: (() -> Unit)?): Boolean {
        // An empty mask (0) always passes, and block runs; with mask 0b0101, stored 0b0111 passes
        // but 0b0110 does not.
        val flagsSet = (flags.get() and flag) == flag
        if (flagsSet) block?.invoke()
        return flagsSet
    }

    // When no bit of flag is set, stores the bits if block returns true.
    fun setFlagsIfUnset(flag: Long, block: (() -> Boolean)?): Boolean {
        // Any overlap counts as set; the return reports only the check, so it is true even when
        // block declines and nothing is stored.
        val flagsUnset = (flags.get() and flag) == 0L
        if (flagsUnset && block?.invoke() == true) {
            addFlags(flag)
        }
        return flagsUnset
    }

    fun clear() {
        flags.set(0L)
    }
}
