/*
 * Checks two bit-flag holders: StateBitmask, kept in memory, and LongFlagNotifier, whose flags
 * outlast the instance under their name. A new LongFlagNotifier with the same name reads those
 * flags back, and clear() wipes them for every instance.
 */
package com.ixtafen.sp_state_notifier

import org.robolectric.RuntimeEnvironment
import com.ixtafen.sp_state_notifier.state.StateBitmask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateTest {
    @Test
    fun bitmaskSetsOnlyWhenClear() {
        val state = StateBitmask()
        assertTrue(state.setBitsIfClear(0b01, null))
        // Refused because 0b01 is already set: any overlap with set bits refuses the whole mask.
        assertFalse(state.setBitsIfClear(0b11, null))
        // The block's false answer refuses the set, and 0b10 stays clear.
        assertFalse(state.setBitsIfClear(0b10) { false })
        assertFalse(state.hasState(0b10))
        var ran = false
        assertTrue(state.setIfClear(0b10) { true })
        // True only when both bits are set, and then the block runs.
        assertTrue(state.hasState(0b11) { ran = true })
        assertTrue(ran)
        state.clearBits(0b01)
        assertFalse(state.hasBits(0b11, null))
        assertTrue(state.hasState(0b10))
    }

    @Test
    fun longFlagsPersistAndSetOnlyWhenClear() {
        val context = RuntimeEnvironment.getApplication()
        val flags = LongFlagNotifier(context, "test_flags")
        assertTrue(flags.setIfClear(4) { true })
        // Any bit already set refuses, and block is not asked.
        assertFalse(flags.setIfClear(6) { throw AssertionError() })

        val reread = LongFlagNotifier(context, "test_flags")
        assertTrue(reread.hasState(4) {})
        assertFalse(reread.runIfFlagsSet(6, null))
        // Unlike the bitmask, this call reports true because the bits were clear, yet the block's
        // false leaves bit 2 unset.
        assertTrue(reread.setIfClear(2) { false })
        assertFalse(reread.hasState(2) {})
        reread.clear()
        assertFalse(LongFlagNotifier(context, "test_flags").hasState(4) {})
        // An empty mask counts as all flags set.
        assertEquals(true, reread.runIfFlagsSet(0, null))
    }
}
