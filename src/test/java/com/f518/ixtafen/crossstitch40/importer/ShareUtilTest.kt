/*
 * Writes a small image and a small video into the cache's share folder and calls ShareUtil.share
 * with three targets, reading each started activity from the Robolectric application. Target 6
 * with a video gets a direct intent for one package carrying the video stream. Target 5 with only
 * an image goes through a chooser wrapping an image intent. Target 7 with a missing file returns
 * false.
 */
package com.f518.ixtafen.crossstitch40.importer

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareUtilTest {
    @Test
    fun aTargetGetsTheVideoElseTheImageAndMoreLetsTheUserChoose() {
        val app = RuntimeEnvironment.getApplication()
        val image = File(app.cacheDir, "share/a.png").apply { parentFile!!.mkdirs(); writeText("png") }
        val video = File(app.cacheDir, "share/a.mp4").apply { writeText("mp4") }

        assertTrue(ShareUtil.share(6, app, image.path, video.path))
        val wechat = shadowOf(app).nextStartedActivity
        assertEquals(listOf("com.tencent.mm", "video/mp4"), listOf(wechat.`package`, wechat.type))
        // The stream extra is checked only by how its path ends, so the form of the URI is left
        // open.
        assertTrue(wechat.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("/share/a.mp4"))

        assertTrue(ShareUtil.share(5, app, image.path))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/png", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        assertFalse(ShareUtil.share(7, app, File(app.cacheDir, "share/gone.png").path))
    }
}
