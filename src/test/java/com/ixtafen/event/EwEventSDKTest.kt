/*
 * Tests EwEventSDK on a plain Application. setUp starts it with the primary and secondary
 * platforms, records what reaches the remote event listener and turns logging on. One event can
 * then be traced to that listener, to the MobclickAgent log and to the YifanTestKit databases.
 * onlyThisPlatform on the platform from getUmengPlatform limits where events go, and it is reset
 * after each test. The lifecycle test covers the app-open event, screen time and the session ended
 * by onDestroy.
 */
package com.ixtafen.event

import android.app.Application
import android.app.Activity
import android.os.Looper
import com.zenratra.sdk.dataacqu.YifanTestKit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

// A plain Application: App.onCreate would start the SDK under test before the test does.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class EwEventSDKTest {
    private val app = RuntimeEnvironment.getApplication()
    private val heard = ArrayList<Pair<String, Map<String, Any?>?>>()

    @Before
    fun setUp() {
        // Clears stored event databases, so rows from an earlier test do not show up in events or
        // eventValues.
        YifanTestKit.forgetDatabases()
        EwEventSDK.init(app, arrayOf(EwEventSDK.getPrimaryPlatform(), EwEventSDK.getSecondaryPlatform()))
        EwEventSDK.setRemoteEventListener { name, params -> heard.add(name to params) }
        EwEventSDK.setLogEnabled(true)
        // Runs anything init posted to the main looper before each test starts; heard then already
        // holds ew_app_open.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        // The flag lives on the shared platform object, so it is cleared to keep later tests
        // sending to every platform.
        EwEventSDK.getUmengPlatform().onlyThisPlatform = false
    }

    /**
     * Messages logged under the MobclickAgent tag that start with onEvent.
     */
    private fun umengEvents() = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg }.filter { it.startsWith("onEvent") }

    @Test
    fun eventsReachEachEnabledPlatformOrOnlyTheOneMarked() {
        EwEventSDK.logEvent("level_up", mapOf("level" to 3))
        assertEquals("level_up" to mapOf("level" to 3), heard.last())
        assertTrue(umengEvents().last().startsWith("onEventObject level_up"))
        assertEquals(listOf("level_up"), YifanTestKit.events(app).filter { it == "level_up" })

        // With the flag set, the event still reaches the MobclickAgent log and the remote
        // listener, but not the YifanTestKit events.
        EwEventSDK.getUmengPlatform().onlyThisPlatform = true
        EwEventSDK.logEvent("level_down", mapOf("level" to 2))
        assertTrue(umengEvents().last().startsWith("onEventObject level_down"))
        assertEquals("level_down", heard.last().first)
        assertTrue("level_down" !in YifanTestKit.events(app))
    }

    @Test
    fun appOpenIsLoggedOnceScreenTimeFromFiveSecondsAndDestroyEndsTheSession() {
        assertEquals(listOf("ew_app_open"), heard.map { it.first })
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The first resume and pause come back to back and give no ew_screen. Only the second pair
        // does, over 5.1 real seconds apart, with use_time 5 (whole seconds) and view set to
        // Activity.
        EwEventSDK.onResume(activity)
        EwEventSDK.onPause(activity)
        EwEventSDK.onResume(activity)
        Thread.sleep(5_100)
        EwEventSDK.onPause(activity)
        assertEquals(listOf("ew_app_open", "ew_screen"), heard.map { it.first })
        assertEquals(mapOf("use_time" to 5, "view" to "Activity"), heard.last().second)

        // Destroy ends the Yifan session: the next event starts session 1.
        EwEventSDK.onDestroy(activity)
        EwEventSDK.logEvent("after_destroy", mapOf("n" to 1))
        val row = JSONObject(YifanTestKit.eventValues(app).last())
        assertEquals("after_destroy" to 1, row.getString("__event_name") to row.getInt("__session_id"))
    }
}
