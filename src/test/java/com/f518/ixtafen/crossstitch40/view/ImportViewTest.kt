/*
 * Loads generated PNG files into ImportView and checks the patterns it builds. Processing finishes
 * off the test thread, so results are awaited by idling the main looper. The callback turns
 * onLoaded and onFailed into strings in told. The tests cover the pattern's size and colour count
 * limits, rotation, the size slider, reducing colours, a second photo replacing the first, and an
 * unreadable file.
 */
package com.f518.ixtafen.crossstitch40.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Looper
import com.f518.ixtafen.crossstitch40.listener.ImportCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImportViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = ImportView(activity).also { activity.setContentView(it) }
    private val told = ArrayList<String>()
    private val callback = object : ImportCallback {
        override fun onFailed() {
            told.add("failed")
        }

        override fun onLoaded(colorOffset: Int, sizeText: String, colorText: String) {
            told.add("$colorOffset $sizeText $colorText")
        }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each time so posted results land. It
     * returns the first non-null value and throws AssertionError when time runs out.
     */
    private fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Counts the distinct ARGB values among all pixels.
     */
    private fun colors(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height)
        .also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.toSet().size

    /** A 200 by 150 photo: red grows to the right, green downwards, blue is the same throughout. */
    private fun photo(name: String, blue: Int): Uri {
        val photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)
        // Red runs from 0 at x = 0 to 199 * 255 / 200 = 253 at x = 199; green likewise reaches 149
        // * 255 / 150 = 253; alpha is opaque.
        for (y in 0 until 150) for (x in 0 until 200) photo.setPixel(x, y, (0xFF shl 24) or (x * 255 / 200 shl 16) or (y * 255 / 150 shl 8) or blue)
        val file = File(activity.cacheDir, name)
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun aPhotoBecomesAPatternWithinTheLimitsAndFollowsRotationAndSize() {
        view.loadFromUri(photo("photo.png", 90), callback)
        // The size text puts height first: 105X140 describes a pattern 140 wide and 105 high, the
        // photo's 4:3 shape.
        assertEquals("24 105X140 32", await { told.firstOrNull() })
        val pattern = await { view.getImportBitmap() }
        assertEquals(listOf(140, 105), listOf(pattern.width, pattern.height))
        assertTrue(colors(pattern) in 9..32)

        assertEquals("140X105", view.rotate())
        val turned = view.getImportBitmap()!!
        assertEquals(listOf(105, 140), listOf(turned.width, turned.height))
        // The turn is clockwise: the top-left pixel ends at the top-right corner, x = 104 of a
        // width of 105.
        assertEquals(pattern.getPixel(0, 0), turned.getPixel(104, 0))

        // Slider step 2 gives 100X75 in the turned shape and colour step 0 gives 8 colours;
        // refreshImport rebuilds the pattern, so the test waits for the 100-high result.
        assertEquals("100X75", view.applySliderSize(2, Point()))
        assertEquals("8", view.updateColorNum(0))
        view.refreshImport()
        val smaller = await { view.getImportBitmap()?.takeIf { it.height == 100 } }
        assertEquals(75, smaller.width)
        assertTrue(colors(smaller) <= 8)
    }

    @Test
    fun aSecondPhotoOfTheSameSizeAndColourCountBecomesItsOwnPattern() {
        view.loadFromUri(photo("photo.png", 90), callback)
        await { view.getImportBitmap() }
        view.loadFromUri(photo("second.png", 230), callback)
        // Waits for blue above 160 at the corner, which only the second photo (blue 230, not 90)
        // has; both loads report the same text because size and count match.
        val second = await { view.getImportBitmap()?.takeIf { Color.blue(it.getPixel(0, 0)) > 160 } }
        assertEquals(listOf("24 105X140 32", "24 105X140 32"), told)
        assertEquals(listOf(140, 105), listOf(second.width, second.height))
    }

    @Test
    fun anUnreadableImageReportsTheFailure() {
        // Text saved under a .png name, so decoding fails and only onFailed is reported.
        val file = File(activity.cacheDir, "broken.png").apply { writeText("not an image") }
        view.loadFromUri(Uri.fromFile(file), callback)
        assertEquals("failed", await { told.firstOrNull() })
    }
}
