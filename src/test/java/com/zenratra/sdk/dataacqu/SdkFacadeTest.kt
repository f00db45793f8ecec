/*
 * Runs the data-acquisition SDK against a loopback HttpServer. The companion starts the server
 * once per class, points every SDK host at it through system properties, answers config, login,
 * geo and track requests, and records the bodies posted to track paths. Each test starts the SDK,
 * tracks events or user properties, then polls the SDK's SQLite tables with waitFor until
 * background work finishes. As the SDK's state is static, tearDown forgets its databases and
 * resets the server's answers, and stopServer restores the properties.
 */
package com.zenratra.sdk.dataacqu

import android.app.Application
import android.content.res.AssetManager
import com.sun.net.httpserver.HttpServer
import com.zenratra.sdk.dataacqu.YifanTestKit.events
import com.zenratra.sdk.dataacqu.YifanTestKit.users
import com.zenratra.sdk.dataacqu.YifanTestKit.waitFor
import com.zenratra.sdk.dataacqu.callback.InitCallback
import com.zenratra.sdk.dataacqu.callback.RequestCallback
import com.zenratra.sdk.dataacqu.db.EventDataManager
import com.zenratra.sdk.dataacqu.tracking.AnalyticsTracker
import com.zenratra.utils.CacheStore
import org.json.JSONArray
import org.json.JSONObject
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// A plain Application unless a test says otherwise: App.onCreate would start the SDK under test
// before the test does.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class SdkFacadeTest {
    companion object {
        /**
         * Every host the SDK contacts is pointed at the local server through a zenratra.url
         * property.
         */
        private val hosts = listOf("log1.tracking.example", "log2.tracking.example", "log3.tracking.example",
            "config.tracking.example", "epcfg.sdkhost.example", "spatial.sdkhost.example", "203.0.113.10")
        /**
         * Each host's earlier property value, null when unset, so stopServer can restore or clear
         * it.
         */
        private val saved = hosts.associateWith { System.getProperty("zenratra.url.$it") }
        /**
         * Loopback only; port 0 takes any free port, read back when the URLs are set, and a
         * backlog of 0 takes the system default.
         */
        private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        /**
         * Written by the server's handler thread while the test thread reads it.
         */
        private val uploads = CopyOnWriteArrayList<String>()
        /**
         * Uploads are refused with 500 until a test sets 200, and tearDown puts 500 back.
         */
        @Volatile private var uploadStatus = 500
        private const val LOGIN = """{"code":200,"data":{"fid":"fid-1"}}"""
        @Volatile private var loginAnswer = LOGIN

        /** Up before any application of this class starts, so App's start reaches it too. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            YifanTestKit.forgetDatabases()
            server.createContext("/") { exchange ->
                val path = exchange.requestURI.path
                // The body is read for every request before answering, and kept only for uploads.
                val body = exchange.requestBody.readBytes()
                val (code, answer) = when {
                    // The config answer gives an upload mount of 10, the same value the
                    // unreadable-events test sets on AnalyticsTracker by hand.
                    path.startsWith("/sapi/v1/config/") ->
                        200 to """{"code":"200","data":{"eventUpload":{"mount":10,"gap":1}}}""".toByteArray()
                    path == "/sapi/v1/user/login" -> 200 to loginAnswer.toByteArray()
                    path == "/getgeo" -> 200 to byteArrayOf(10, 2, 'C'.code.toByte(), 'N'.code.toByte())
                    path.startsWith("/track/v1/") -> uploadStatus to ByteArray(0).also { uploads.add(String(body)) }
                    else -> 404 to ByteArray(0)
                }
                // A length of -1 tells HttpServer there is no body, whereas 0 would make it send a
                // chunked body.
                exchange.sendResponseHeaders(code, if (answer.isEmpty()) -1 else answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            server.start()
            // Set after start, so the server's actual port is known.
            hosts.forEach { System.setProperty("zenratra.url.$it", "http://127.0.0.1:${server.address.port}") }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop(0)
            saved.forEach { (host, url) ->
                if (url == null) System.clearProperty("zenratra.url.$host") else System.setProperty("zenratra.url.$host", url)
            }
        }
    }

    @After
    fun tearDown() {
        YifanTestKit.forgetDatabases()
        uploads.clear()
        uploadStatus = 500
        loginAnswer = LOGIN
    }

    /**
     * Event batches are posted as JSON arrays and user rows as single objects; this keeps only the
     * arrays and flattens them into their events.
     */
    private fun sentEvents() =
        uploads.filter { it.startsWith("[") }.flatMap { JSONArray(it).let { a -> (0 until a.length()).map(a::getJSONObject) } }

    @Test
    @Config(application = App::class)
    fun theProgramsStartUploadsTheLaunchAndAPlayersEventWithTheManifestsAppId() {
        val app = RuntimeEnvironment.getApplication()
        EventTracker.logEvent("daily_bonus", "type" to "video")
        waitFor("start") { events(app).containsAll(listOf("launch", "daily_bonus")) && DataAcquHelper.hasFid() }
        // Only once the start has settled is the upload accepted, so the rows leave the table
        // after the server takes them.
        uploadStatus = 200
        EventDataManager.sendEventData()
        waitFor("upload") { events(app).isEmpty() }
        assertTrue(sentEvents().map { it.getString("__event_name") }.containsAll(listOf("launch", "daily_bonus")))
    }

    @Test
    fun storesEventsAndUserPropertiesAndUploadsThemUntilTheServerTakesThem() {
        val app = RuntimeEnvironment.getApplication()
        CacheStore.getInstance(app).putString("EAS_APP_ID", "app-1")
        var initResult = "none"
        SdkFacade.initSdk(app, object : InitCallback {
            override fun onInitSuccess() { initResult = "success" }
            override fun onInitFailed(message: String) { initResult = message }
        })
        // initSdk reported success before it returned.
        assertEquals("success", initResult)
        // These user properties yield user_setonce, user_add and user_set rows in the user table.
        SdkFacade.setUserProperties(mapOf("first_channel" to "tiktok"))
        SdkFacade.trackEvent("level_up", mapOf("Level" to 3))
        SdkFacade.trackEvent("no_params", emptyMap())
        // The start task ends with the launch event; the login gives the fid, the geo server the country.
        waitFor("start") { "launch" in events(app) && DataAcquHelper.hasFid()
                && CacheStore.getInstance(app).getString("_geo_cty") == "CN" }
        // no_params, tracked with an empty map, is not among the stored events.
        assertEquals(listOf("launch", "level_up"), events(app).sorted())
        assertTrue(users(app).containsAll(listOf("user_setonce", "user_add", "user_set")))

        // Refused: the rows go back to waiting and are offered again.
        EventDataManager.sendEventData()
        // The upload answered with 500 is seen, and both rows are back in state 0.
        waitFor("refused upload") { uploads.any { it.startsWith("[") } && events(app, state = 0).size == 2 }

        uploadStatus = 200
        EventDataManager.sendEventData()
        EventDataManager.sendUserData()
        waitFor("upload") { events(app).isEmpty() && users(app).isEmpty() }
        val sent = sentEvents()
        val levelUp = sent.last { it.getString("__event_name") == "level_up" }
        // The parameter key Level arrives as level, and the fid and region are stamped on the
        // event.
        assertEquals(3, levelUp.getJSONObject("props").getInt("level"))
        assertEquals("fid-1", levelUp.getString("__fid"))
        assertEquals("CN", levelUp.getString("__reg"))
        val userRows = uploads.filter { it.startsWith("{") }.map(::JSONObject)
        assertEquals(setOf("user_setonce", "user_add", "user_set"), userRows.map { it.getString("__data_type") }.toSet())
        val userSet = userRows.last { it.getString("__data_type") == "user_set" }
        assertEquals("tiktok", userSet.getJSONObject("props").getString("first_channel"))
    }

    @Test
    fun aLoginAnswerWithoutDataFailsTheLoginSoItCanBeAskedAgain() {
        // A code with no data section must count as a failed login and put loginState back to 0.
        loginAnswer = """{"code":"200"}"""
        var failure: String? = null
        DataAcquHelper.requestFid("0", "app-1", "did-1", "", "", object : RequestCallback {
            override fun onSuccess(fid: String) {}
            override fun onFailed(msg: String) { failure = msg }
        })
        waitFor("login failure") { failure != null }
        assertEquals(0, DataAcquHelper.loginState)
    }

    @Test
    fun unreadableStoredEventsAreLeftOutOfTheUploadAndDroppedWithIt() {
        val app = RuntimeEnvironment.getApplication()
        // No initSdk here: the tracker's application, storage, stored fid, first start time and
        // upload mount are set by hand before EventDataManager.init.
        AnalyticsTracker.application = app
        AnalyticsTracker.storage = CacheStore.getInstance(app)
        AnalyticsTracker.storage.putBoolean("is_calibration_time", true)
        AnalyticsTracker.storage.putString("__fid", "fid-1")
        AnalyticsTracker.storage.putLong("__first_start_time", 1L)
        AnalyticsTracker.uploadMount = 10
        EventDataManager.init(app)
        uploadStatus = 200
        // A row whose stored values are not JSON.
        EventDataManager.saveEventData("broken", "not json")
        EventDataManager.saveEventData("level_up", """{"__event_name":"level_up"}""")
        EventDataManager.sendEventData()
        waitFor("upload") { events(app).isEmpty() }
        assertEquals(listOf("level_up"), sentEvents().map { it.getString("__event_name") })

        // A batch of unreadable rows alone sends nothing and does not stay first in the queue.
        EventDataManager.saveEventData("broken", "not json")
        EventDataManager.sendEventData()
        // Checked without waiting: the broken row is already gone when sendEventData returns.
        assertEquals(emptyList<String>(), events(app))
    }

    @Test
    fun aConfigWithoutItsPropertySectionsStillEndsTheStartWithTheLaunch() {
        val app = RuntimeEnvironment.getApplication()
        val zip = File(app.cacheDir, "config.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/app-2.json"))
            // data holds the text of an empty object, so the config has none of its sections.
            it.write(JSONObject().put("data", "{}").toString().toByteArray())
        }
        // addAssetPath is reached by reflection to add the zip as an asset source, so
        // readAssetFile finds assets/app-2.json.
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(app.assets, zip.path)
        assertTrue(DataAcquHelper.readAssetFile(app, "app-2.json").isNotEmpty())
        CacheStore.getInstance(app).putString("EAS_APP_ID", "app-2")
        SdkFacade.initSdk(app, object : InitCallback {
            override fun onInitSuccess() {}
            override fun onInitFailed(message: String) {}
        })
        // runCatching keeps the poll going while the event table does not yet exist and the query
        // throws.
        waitFor("launch") { runCatching { "launch" in events(app) }.getOrDefault(false) }
    }

    @Test
    fun aUserPropertySetToNullAfterAValueIsAChange() {
        AnalyticsTracker.storage = CacheStore.getInstance(RuntimeEnvironment.getApplication())
        val tracker = AnalyticsTracker.getInstance()
        tracker.diffUserMap(mapOf("first_channel" to "tiktok"))
        // The first call records tiktok; setting the same key to null afterwards is reported as a
        // change with a null value.
        assertEquals(mapOf("first_channel" to null), tracker.diffUserMap(mapOf("first_channel" to null)))
    }
}
