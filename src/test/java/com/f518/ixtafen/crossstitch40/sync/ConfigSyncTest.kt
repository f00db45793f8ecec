/*
 * Tests ConfigSync against a local HttpServer that serves the content file from the mutable body
 * field and records each request for it. A broken body must leave the subjects and the stored
 * version unchanged. A newer version-3 body must add subjects, set prices and reorder categories
 * while keeping the existing picture rows and saved progress. After that, a further check fetches
 * nothing. A second test shows that HttpFetcher gives up on a socket that stops midway through the
 * body and returns null.
 */
package com.f518.ixtafen.crossstitch40.sync

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.f518.ixtafen.crossstitch40.importer.HttpFetcher
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.settings.remote.UpdateThresholds
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ConfigSyncTest {
    /**
     * Each request for the content file puts its path here, so a test can wait for a fetch or
     * confirm that none came.
     */
    private val served = LinkedBlockingQueue<String>()
    private var body = ""
    /**
     * Port 0 on loopback binds any free port; the tests read it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            // The language file is not served; only the content file is counted.
            val content = exchange.requestURI.path == "/cross_stitch.json"
            if (content) served.add(exchange.requestURI.path)
            val bytes = if (content) body.toByteArray() else ByteArray(0)
            // An empty answer becomes 404 with length -1, meaning no body; anything else becomes
            // 200 with its exact byte length, so an empty body field also gives 404.
            exchange.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /**
     * Version 3 is above the stored 2. The test expects subject 6 to give the single picture
     * flower/rose01.png, subject 2 to cost 10, and c_order to set the category order 2, 1, 3.
     */
    private val newer = """{"version": 3,
        "categories": {"1": "all/animal.png", "2": "all/flower.png", "3": "all/flower.png"},
        "subjects": {
          "1": {"category": 1, "data": "animal/cat", "size": 2, "price": 0, "showAfter": 0},
          "2": {"category": 1, "data": "animal/fish", "size": 2, "price": 10, "showAfter": 0},
          "6": {"category": 3, "data": "flower/rose", "size": 1, "price": 20, "showAfter": 0},
          "7": {"category": 3, "data": "flower/none", "size": 0, "price": 20, "showAfter": 0}},
        "themes": {}, "changes": {"2": 3, "7": 3}, "c_order": [2, 1, 3], "chosen": {"def": [50]}}"""

    @After
    fun stop() {
        server.stop(0)
        // The test changes this shared static to 3, so it is set back to 2 here.
        UpdateThresholds.resThreshold = 2
    }

    /**
     * Starts a check with the listener held weakly; the local listener stays reachable until await
     * returns. The check asserts that the content file was requested within 10 seconds, then
     * returns whether onFirebaseDataUpdate fired within a second after.
     */
    private fun check(): Boolean {
        val updated = CountDownLatch(1)
        val listener = object : UpdateListener {
            override fun onFirebaseDataUpdate() = updated.countDown()
        }
        ConfigSync.checkUpdates(WeakReference(listener))
        assertEquals("/cross_stitch.json", served.poll(10, TimeUnit.SECONDS))
        return updated.await(1, TimeUnit.SECONDS)
    }

    @Test
    fun aNewerContentFileIsAppliedOnceAndABrokenOneChangesNothing() {
        val app = RuntimeEnvironment.getApplication()
        // Seeds the database from the cross_stitch data, so subject 1 and its pictures exist
        // before any update.
        DatabaseInitializer.initialize(app, "cross_stitch", App.instance.daoSession.database)
        UserManager.offset = 0
        ConfigSync.contentBaseUrl = "http://127.0.0.1:${server.address.port}/"
        // Stored version 2 and resThreshold 3 are the setting under which both checks below fetch
        // the content file.
        ConfigSync.resVersionPref.set(2)
        UpdateThresholds.resThreshold = 3
        // A game saved on the first cat picture.
        val cat = PictureRepository().getBySubjectId(SubjectRepository().findByNumber(1)!!.id)[0]
        // A saved game with 9 cells left, used to show the update keeps its progress.
        val workId = WorkRepository().insert(Work().apply { picId = cat.id; width = 16; height = 16; remainNum = 9; number = cat.number })

        body = "{not json"
        // Malformed JSON is fetched but brings no callback, no new subject and no version change.
        assertFalse(check())
        assertNull(SubjectRepository().findByNumber(6))
        assertEquals(2, ConfigSync.resVersionPref.get())

        body = newer
        assertTrue(check())
        val roses = SubjectRepository().findByNumber(6)!!
        assertEquals(listOf("flower/rose01.png"), PictureRepository().getBySubjectId(roses.id).map { it.pixelsUri })
        assertEquals(10, SubjectRepository().findByNumber(2)!!.price)
        assertEquals(listOf(2, 1, 3), CategoryRepository().getCategories().map { it.number })
        // The stored pictures keep their rows, and the saved game keeps its progress.
        assertEquals(cat.id, PictureRepository().getBySubjectId(SubjectRepository().findByNumber(1)!!.id)[0].id)
        assertEquals(9, WorkRepository().findById(workId)!!.remainNum)
        val deadline = System.currentTimeMillis() + 5000
        // The version is polled for up to 5 seconds because the test does not expect it to be
        // written by the time the listener fires.
        while (ConfigSync.resVersionPref.get() != 3 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(3, ConfigSync.resVersionPref.get())

        // Now up to date: nothing is fetched.
        ConfigSync.checkUpdates(WeakReference<UpdateListener>(null))
        assertNull(served.poll(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun aServerThatStallsMidResponseGivesNoContent() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { stalled ->
            var fetched: Any? = "still reading"
            val fetch = thread(isDaemon = true) {
                fetched = HttpFetcher.fetchJson("http://127.0.0.1:${stalled.localPort}/cross_stitch.json")
            }
            // The headers and the start of the body come, then nothing more.
            stalled.accept().use { client ->
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"version\"".toByteArray())
                fetch.join(20_000)
                assertNull(fetched)
            }
        }
    }
}
