/*
 * Tests ImageLoader and PriorityThreadPool, with native graphics so that decoded bitmaps have real
 * pixels. The first two tests start a load into an ImageView and poll it through loaded until a
 * drawable appears. They cover a file, an asset, the memory cache and a view reused for a second
 * request. The third test holds every pool thread and checks that queued tasks then run by
 * priority.
 */
package com.ixtafen.img_loader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.ixtafen.img_loader.request.ImageRequest
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.img_loader.thread.PriorityThreadPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Idles the main looper and sleeps 10 ms in turn, for up to 10 seconds. It returns null on
     * timeout, or when the drawable is not a BitmapDrawable.
     */
    private fun loaded(view: ImageView): Bitmap? {
        val end = System.currentTimeMillis() + 10000
        while (view.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return (view.drawable as? BitmapDrawable)?.bitmap
    }

    @Test
    fun loadsFileAndAssetThroughTheCache() {
        val file = File(context.cacheDir, "red.png")
        // A 3 by 2 red PNG, so the width of 3 and the red pixel show that this file was decoded.
        val red = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { red.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val fromFile = ImageView(context)
        ImageLoader.load(ImageRequest(file.path, fromFile))
        val bitmap = loaded(fromFile)!!
        assertEquals(3, bitmap.width)
        assertEquals(Color.RED, bitmap.getPixel(1, 1))

        // A relative path loaded as an asset, expected to be 96 pixels wide.
        val asset = loaded(ImageView(context).also { ImageLoader.load(ImageRequest("all/themes.png", it)) })!!
        assertEquals(96, asset.width)

        // A cache hit is shown at once, without the pool.
        val again = ImageView(context)
        ImageLoader.load(ImageRequest(file.path, again))
        assertSame(bitmap, (again.drawable as BitmapDrawable).bitmap)

        // After removeCache the same path is a miss. The view has no drawable right after load and
        // is filled only once the file is decoded again.
        ImageLoader.removeCache(file.path)
        val afterRemove = ImageView(context)
        ImageLoader.load(ImageRequest(file.path, afterRemove))
        assertNull(afterRemove.drawable)
        assertEquals(Color.RED, loaded(afterRemove)!!.getPixel(0, 0))
    }

    @Test
    fun aRecycledViewShowsOnlyItsLastRequest() {
        val view = ImageView(context)
        // The first request points at no file, and the second on the same view replaces it. The
        // view ends with the 96-wide image, and its imageloader_uri tag holds the last path.
        ImageLoader.load(ImageRequest("missing/none.png", view))
        ImageLoader.load(ImageRequest("all/newest.png", view))
        assertEquals(96, loaded(view)!!.width)
        assertEquals("all/newest.png", view.getTag(`R$id`.imageloader_uri))
    }

    @Test
    fun poolRunsWaitingTasksByPriority() {
        // The test assumes two pool threads per processor and holds every one of them, so that the
        // three tasks below have to queue.
        val threads = Runtime.getRuntime().availableProcessors() * 2
        val first = CountDownLatch(1)
        val rest = CountDownLatch(1)
        val started = CountDownLatch(threads)
        // Occupy every thread, so that the next tasks wait in the queue.
        repeat(threads) { i ->
            PriorityThreadPool.post(Runnable {
                started.countDown()
                (if (i == 0) first else rest).await()
            })
        }
        started.await(5, TimeUnit.SECONDS)
        val order = Collections.synchronizedList(ArrayList<String>())
        val done = CountDownLatch(3)
        // Posted in reverse of the expected run order, so plain first-in, first-out queueing would
        // fail the assert.
        for (priority in listOf(Priority.FIREBASE_TASK, Priority.HTTP_IMG_TASK, Priority.RUN_NOW)) {
            PriorityThreadPool.post(Runnable { order.add(priority.name); done.countDown() }, priority)
        }
        first.countDown()
        done.await(5, TimeUnit.SECONDS)
        // rest is released only after the three tasks have run, which keeps other threads out of
        // the queue while order fills.
        rest.countDown()
        assertEquals(listOf("RUN_NOW", "HTTP_IMG_TASK", "FIREBASE_TASK"), order)
    }
}
