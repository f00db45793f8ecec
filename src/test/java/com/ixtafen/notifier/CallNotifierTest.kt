/*
 * Checks that CallNotifier.dispatch, called from a worker thread, delivers later on the main
 * looper. Delivery goes only to listeners still registered when it runs, not to those registered
 * when dispatch was called.
 */
package com.ixtafen.notifier

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallNotifierTest {
    /**
     * onMain stays true only if every callback ran on the main looper.
     */
    private class Recorder : ValueChangeListener<Int> {
        val values = ArrayList<Int>()
        var onMain = true

        override fun onValueChange(what: Int, tag: Any, vararg extras: Any?) {
            onMain = onMain && Looper.myLooper() == Looper.getMainLooper()
            values.add(what)
        }
    }

    @Test
    fun dispatchesLaterOnTheMainThreadToRegisteredListenersOnly() {
        val notifier = CallNotifier<ValueChangeListener<Int>>()
        val kept = Recorder()
        val dropped = Recorder()
        val late = Recorder()
        notifier.register(kept)
        notifier.register(dropped)
        notifier.unregister(dropped)
        notifier.register(late)

        // The lambda is applied to each listener, so every delivered Recorder gets
        // onValueChange(7, "coins").
        val worker = Thread { notifier.dispatch { onValueChange(7, "coins") } }
        worker.start()
        worker.join()
        // Unregistered between the dispatch and its delivery: skipped.
        notifier.unregister(late)
        // Nothing has arrived before the main looper is idled, even though the worker has already
        // finished.
        assertTrue(kept.values.isEmpty())

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7), kept.values)
        assertTrue(kept.onMain)
        assertTrue(dropped.values.isEmpty())
        assertTrue(late.values.isEmpty())
    }
}
