/*
 * Checks that AdManager.showVideo, once isVideoReady is true, gives one close callback to each
 * listener held in closeListeners when the main looper runs. A listener removed beforehand gets
 * none.
 */
package com.ixtafen.abstractadlib

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    /**
     * Keeps each close as [success, isVideo, isInterstitial]; the place argument is not recorded.
     */
    private class Recorder : AdCloseListener {
        val closes = ArrayList<List<Boolean>>()

        override fun onAdClose(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, place: String) {
            closes.add(listOf(success, isVideo, isInterstitial))
        }
    }

    @Test
    fun aShownVideoTellsRegisteredCloseListenersOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val kept = Recorder()
        val dropped = Recorder()
        AdManager.closeListeners().add(dropped)
        AdManager.closeListeners().remove(dropped)
        assertTrue(AdManager.isVideoReady())
        AdManager.showVideo(activity)
        // Added just after the show, as the turntable does: the close still reaches it.
        AdManager.closeListeners().add(kept)
        shadowOf(Looper.getMainLooper()).idle()
        AdManager.closeListeners().remove(kept)
        // Exactly one close is expected: a successful video that is not an interstitial.
        assertEquals(listOf(listOf(true, true, false)), kept.closes)
        assertTrue(dropped.closes.isEmpty())
    }
}
