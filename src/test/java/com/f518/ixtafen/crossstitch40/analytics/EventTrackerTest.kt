/*
 * Checks that each EventTracker helper and StartupTracker.onLaunch reach the event SDK's remote
 * listener in call order, with the event name and parameter map expected. The SDK is set up on the
 * Robolectric application first. A listener then adds every name and parameter pair to one list,
 * which is compared once at the end.
 */
package com.f518.ixtafen.crossstitch40.analytics

import com.ixtafen.event.EwEventSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {

    @Test
    fun screenCallsReachTheEventSdkWithTheirNamesAndParameters() {
        val heard = ArrayList<Pair<String, Map<String, Any?>?>>()
        EwEventSDK.init(RuntimeEnvironment.getApplication(), arrayOf(EwEventSDK.getUmengPlatform()))
        EwEventSDK.setRemoteEventListener { name, params -> heard.add(name to params) }

        EventTracker.logEvent("show_video_sidebar")
        EventTracker.logEvent("daily_bonus", "type" to "video", "times" to 3)
        EventTracker.logEvent("extra_coins", 50)
        EventTracker.logUse("revise", "free", "error_count" to 4)
        EventTracker.logCount("shield", "video_fail", 1)
        StartupTracker.onLaunch()

        // A bare name arrives with a null map, and a lone number lands under "value". logUse
        // reports as "tool_use", with tool and type ahead of its extra pairs, and logCount gives a
        // one-entry map.
        assertEquals(listOf(
            "show_video_sidebar" to null,
            "daily_bonus" to mapOf("type" to "video", "times" to 3),
            "extra_coins" to mapOf("value" to 50),
            "tool_use" to mapOf("tool" to "revise", "type" to "free", "error_count" to 4),
            "shield" to mapOf("video_fail" to 1),
            "startup" to mapOf("step" to 2L)
        ), heard)
    }
}
