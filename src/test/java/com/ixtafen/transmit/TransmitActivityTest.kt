/*
 * Drives TransmitActivity through a round trip. Flags and extras queued on one screen travel in
 * the intent of the screen it starts for a result, and flags and extras queued on that screen come
 * back in its result code and result intent. Robolectric builds each screen from the intent the
 * previous one started, and receiveResult replays results into First, whose counter shows how
 * often handleActivityReceivedParam ran.
 */
package com.ixtafen.transmit

import android.app.Activity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransmitActivityTest {
    class First : TransmitActivity() {
        /**
         * Counts the results that reach handleActivityReceivedParam.
         */
        var received = 0

        override fun handleActivityReceivedParam() {
            received++
        }
    }

    class Second : TransmitActivity()

    class Third : TransmitActivity()

    @Test
    fun carriesFlagsAndExtrasForwardAndBack() {
        val first = Robolectric.buildActivity(First::class.java).setup().get()
        first.addSendFlag(8)
        first.addSendLongExtra("p_id", 42L)
        first.addSendLongExtraToArray("ids", 3L)
        /**
         * The same id added twice is kept once in the sent array.
         */
        first.addSendLongExtraToArray("ids", 3L)
        /**
         * isTransmit marks the extra to be passed on by the receiving screen when it starts the
         * next one.
         */
        first.addSendIntExtra("from", 5, isTransmit = true)
        first.startActivity(Second::class.java)
        val request = shadowOf(first).nextStartedActivityForResult
        assertEquals(TransmitActivity.REQUEST_CODE, request.requestCode)
        // What was queued is sent once.
        assertFalse(first.existSendFlag(8))

        val second = Robolectric.buildActivity(Second::class.java, request.intent).setup().get()
        assertTrue(second.receivedFlag(8))
        assertEquals(42L, second.receivedLong("p_id"))
        assertArrayEquals(longArrayOf(3L), second.receivedLongArray("ids"))
        assertEquals(5, second.receivedInt("from"))

        // A transmitted extra goes on to the next screen by itself.
        second.startActivity(Third::class.java)
        val onward = Robolectric.buildActivity(Third::class.java, shadowOf(second).nextStartedActivityForResult.intent).setup().get()
        assertEquals(5, onward.receivedInt("from"))
        /**
         * An extra sent without isTransmit stops at the screen that received it.
         */
        assertNull(onward.receivedLong("p_id"))

        second.addSendFlag(16)
        second.addSendIntExtra("stars", 3)
        second.finish()
        val result = shadowOf(second)
        /**
         * The result code carries the queued flag ORed with FLAG_HAS_DATA.
         */
        assertEquals(16 or TransmitActivity.FLAG_HAS_DATA, result.resultCode)
        shadowOf(first).receiveResult(request.intent, result.resultCode, result.resultIntent)
        assertEquals(1, first.received)
        assertTrue(first.receivedFlag(16))
        assertEquals(3, first.receivedInt("stars"))
        /**
         * Flag 8 went out with the request, not back with the result, so first does not count it
         * as received.
         */
        assertFalse(first.receivedFlag(8))

        second.finishWithError()
        shadowOf(first).receiveResult(request.intent, shadowOf(second).resultCode, shadowOf(second).resultIntent)
        assertTrue(first.receivedFlag(TransmitActivity.FLAG_ERROR))

        // A plain cancel clears what was received.
        shadowOf(first).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertNull(first.receivedInt("stars"))
    }
}
