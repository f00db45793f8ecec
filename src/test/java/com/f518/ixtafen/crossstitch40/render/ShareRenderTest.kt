/*
 * Renders saved patterns with PatternRenderer to PNG and MP4 files, and through the share and
 * gallery views to the screen, then checks the output by locating colours. savePattern stores a
 * grid of palette indices and a packed drawing order, and returns the id the renderer loads.
 * bounds finds a colour's bounding box, and assertCells checks that the six cell colours appear
 * laid out as the 2 by 3 grid. Renders report to a Recorder whose latch opens on finish. View
 * tests idle the main looper and redraw until the expected colours show.
 */
package com.f518.ixtafen.crossstitch40.render

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.PatternData
import com.f518.ixtafen.crossstitch40.enums.Frame
import com.f518.ixtafen.crossstitch40.enums.Wallpaper
import com.f518.ixtafen.crossstitch40.importer.BitPacker
import com.f518.ixtafen.crossstitch40.listener.ProgressListener
import com.f518.ixtafen.crossstitch40.view.GalleryShareView
import com.f518.ixtafen.crossstitch40.view.ShareAnimatorView
import com.ixtafen.img_loader.thread.PriorityThreadPool
import org.jcodec.api.FrameGrab
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.scale.ColorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareRenderTest {
    private val context = RuntimeEnvironment.getApplication()

    /** One colour a cell, 2 rows by 3 columns; the last cell is only in the colour grid, not in the order. */
    private val cells = intArrayOf(0xFFD32F2F.toInt(), 0xFF388E3C.toInt(), 0xFF1976D2.toInt(), 0xFFFBC02D.toInt(), 0xFF00897B.toInt(), 0xFF5D4037.toInt())
    private val frameColor = 0xFFE91E63.toInt()
    private val wallColor = 0xFF80DEEA.toInt()
    /**
     * Never passed to the renderer, yet looked for in the exported PNG, so the watermark itself
     * must be drawn in it.
     */
    private val watermark = 0xFF6A1B9A.toInt()

    /** Other colours, none of them a cell's. */
    private val others = intArrayOf(0xFF000080.toInt(), 0xFF800000.toInt(), 0xFF008000.toInt(), 0xFF808000.toInt(), 0xFF800080.toInt(), 0xFF008080.toInt())

    /** By default two stitches drawn together, then three drawn one by one. */
    private fun savePattern(grid: Array<IntArray> = arrayOf(intArrayOf(1, 2, 3), intArrayOf(4, 5, 6)), palette: IntArray = cells,
                            entries: ArrayList<Int> = arrayListOf(0x04010000, 0x04020001, 0x00030002, 0x00040100, 0x00050101)): Long {
        // The header holds rows, columns, the palette count plus one for the leading fixed entry,
        // and that entry. Each palette colour follows as its low 24 bits with the top byte 0xC0
        // set. For six cells the count is 7 and the header has 10 values.
        val header = arrayListOf(grid.size, grid[0].size, palette.size + 1, 0xC0FFFFFF.toInt()).apply { palette.forEach { add(0xC0000000.toInt() or (it and 0xFFFFFF)) } }
        return WorkRepository().insertData(PatternData(null, 0, 0, 0, 0, BitPacker.packGrid(grid), null, null, null, null, null, null, null, null,
            BitPacker.packIntList(header, entries)))
    }

    /** A pattern of two rows by four columns in one colour, all its cells left to the colour grid. */
    private fun savePlainPattern(palette: IntArray) = savePattern(Array(2) { IntArray(4) { 1 } }, palette, arrayListOf())

    /**
     * onFinish opens the latch, and progress values are kept in arrival order so the last one can
     * be checked.
     */
    private class Recorder : ProgressListener {
        val progress = ArrayList<Int>()
        val done = CountDownLatch(1)

        override fun onUpdateProgress(progress: Int) {
            this.progress.add(progress)
        }

        override fun onFinish() = done.countDown()
    }

    /**
     * streaming picks buildStreaming, otherwise build; either must return non-null, and the method
     * then waits up to 60 seconds for onFinish.
     */
    private fun export(path: String, streaming: Boolean, wallpaper: Wallpaper = Wallpaper.WALL_1): Recorder {
        val recorder = Recorder()
        val builder = PatternRenderer.Builder().setResources(context.resources).setPatternId(savePattern())
            .setStyle(Frame.FRAME_2, wallpaper).setColors(frameColor, wallColor).setOutputPath(path).setListener(recorder)
        if (streaming) builder.buildStreaming()!! else builder.build()!!
        assertTrue(recorder.done.await(60, TimeUnit.SECONDS))
        return recorder
    }

    /** The bounds [left, top, right, bottom] of the pixels of a colour, or null when it is absent. */
    private fun bounds(bitmap: Bitmap, color: Int, tolerance: Int = 0): IntArray? {
        var found: IntArray? = null
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            val p = bitmap.getPixel(x, y)
            // Shifts of 0, 8 and 16 give blue, green and red, alpha is ignored, and each channel
            // may differ by up to tolerance; with 18, a red of 0xD3 matches 0xC1 to 0xE5.
            if ((0..2).all { abs((p shr 8 * it and 0xFF) - (color shr 8 * it and 0xFF)) <= tolerance }) {
                // The first match creates the box at that pixel, and later matches widen it.
                val b = found ?: intArrayOf(x, y, x, y).also { found = it }
                b[0] = minOf(b[0], x); b[1] = minOf(b[1], y); b[2] = maxOf(b[2], x); b[3] = maxOf(b[3], y)
            }
        }
        return found
    }

    /** Each cell's colour is there, laid out as the grid. */
    private fun assertCells(bitmap: Bitmap, tolerance: Int = 0): List<IntArray> {
        val b = cells.map { bounds(bitmap, it, tolerance)!! }
        // In both rows, each cell's right edge lies left of the next cell's left edge.
        for (c in 0 until 2) assertTrue(b[c][2] < b[c + 1][0] && b[c + 3][2] < b[c + 4][0])
        // Each top-row cell ends above the cell below it, with their left edges within 2 pixels.
        for (c in 0 until 3) assertTrue(b[c][3] < b[c + 3][1] && abs(b[c][0] - b[c + 3][0]) <= 2)
        return b
    }

    @Test
    fun aFinishedPatternExportsAsAFramedWatermarkedImage() {
        val file = File(context.cacheDir, "share/work.png")
        export(file.path, false)
        val image = BitmapFactory.decodeFile(file.path)
        val cellBounds = assertCells(image)
        // With WALL_1 the top-left corner, outside the frame, is the wallpaper colour.
        assertEquals(wallColor, image.getPixel(0, 0))
        val frame = bounds(image, frameColor)!!
        // The frame's box encloses the first and the last cell's boxes.
        assertTrue(frame[0] < cellBounds[0][0] && frame[1] < cellBounds[0][1] && frame[2] > cellBounds[5][2] && frame[3] > cellBounds[5][3])
        val mark = bounds(image, watermark)!!
        // The watermark reaches the last column, and its top lies less than 20 pixels above the
        // frame's bottom, or below it.
        assertEquals(image.width - 1, mark[2])
        assertTrue(mark[1] > frame[3] - 20)
    }

    @Test
    fun withoutWallpaperTheSavedImageShowsTheFrameOnAllFourSides() {
        val file = File(context.cacheDir, "share/plain.png")
        export(file.path, false, Wallpaper.WALL_0)
        val image = BitmapFactory.decodeFile(file.path)
        val cellBounds = assertCells(image)
        // x is the middle of the top row and y the middle of the first column; each side is
        // scanned from the image edge to the nearest cell edge.
        val x = (cellBounds[0][0] + cellBounds[2][2]) / 2
        val y = (cellBounds[0][1] + cellBounds[3][3]) / 2
        val sides = listOf((0 until cellBounds[0][0]).map { it to y }, (cellBounds[2][2] + 1 until image.width).map { it to y },
            (0 until cellBounds[0][1]).map { x to it }, (cellBounds[3][3] + 1 until image.height).map { x to it })
        assertEquals(listOf(true, true, true, true), sides.map { side -> side.any { (px, py) -> image.getPixel(px, py) == frameColor } })
    }

    @Test
    fun theSameExportsAsAnMp4EndingOnTheFullPicture() {
        val file = File(context.cacheDir, "share/work.mp4")
        val recorder = export(file.path, true)
        // Progress ends at exactly 100 after more than two updates, and no ".temp" file is left
        // once the render finishes.
        assertEquals(100, recorder.progress.last())
        assertTrue(recorder.progress.size > 2)
        assertTrue(!File(file.path + ".temp").exists())

        val grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file))
        var frames = 0
        var last: Picture? = null
        while (true) {
            // nativeFrame returns null after the last frame; the loop counts frames and keeps the
            // last one.
            last = grab.nativeFrame?.also { frames++ } ?: break
        }
        assertTrue(frames > 3)
        val rgb = Picture.create(last!!.width, last.height, ColorSpace.RGB)
        ColorUtil.getTransform(last.color, ColorSpace.RGB).transform(last, rgb)
        // Each interleaved RGB byte is raised by 128 to give a 0 to 255 channel, then packed with
        // full alpha into an ARGB int.
        val pixels = IntArray(rgb.width * rgb.height) { i ->
            val d = rgb.getPlaneData(0)
            (0xFF shl 24) or ((d[3 * i] + 128) shl 16) or ((d[3 * i + 1] + 128) shl 8) or (d[3 * i + 2] + 128)
        }
        // H.264 is lossy: a cell's colour comes back within a few steps of each channel.
        assertCells(Bitmap.createBitmap(pixels, rgb.width, rgb.height, Bitmap.Config.ARGB_8888), 18)
    }

    @Test
    fun aRenderCancelledBeforeItStartsWritesNothing() {
        val file = File(context.cacheDir, "share/cancelled.mp4")
        // Every thread of the pool waits, so the render is cancelled before it starts.
        val release = CountDownLatch(1)
        repeat(Runtime.getRuntime().availableProcessors() + 1) { PriorityThreadPool.postSecondary(Runnable { release.await() }) }
        // The short sleep lets the blocking tasks be taken up before the render is posted.
        Thread.sleep(5)
        PatternRenderer.Builder().setResources(context.resources).setPatternId(savePattern()).setStyle(Frame.FRAME_2, Wallpaper.WALL_1)
            .setColors(frameColor, wallColor).setOutputPath(file.path).setListener(Recorder()).buildStreaming()!!.cancel()
        release.countDown()
        // The run ends by deleting its temporary file, or by renaming it to the output.
        val temp = File(file.path + ".temp")
        val end = System.currentTimeMillis() + 30000
        // Polls for up to 30 seconds until the temporary file is gone; after that, neither it nor
        // the output may exist.
        while (temp.exists() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(false to false, temp.exists() to file.exists())
    }

    private fun shareView(): ShareAnimatorView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A fresh activity per call, with the view as its content so that it is measured and has a
        // size to draw.
        return ShareAnimatorView(activity).also { activity.setContentView(it) }
    }

    /** What the share screen shows once all these colours are in, or after 30 seconds. */
    private fun replay(view: ShareAnimatorView, vararg colors: Int): Bitmap {
        val end = System.currentTimeMillis() + 30000
        var shown: Bitmap
        do {
            shadowOf(Looper.getMainLooper()).idle()
            shown = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shown))
        } while (colors.any { bounds(shown, it) == null } && System.currentTimeMillis() < end)
        return shown
    }

    @Test
    fun theShareScreenReplaysTheSavedOrderToTheFullPicture() {
        val view = shareView()
        // loadPattern must return true for the saved pattern before anything is replayed.
        assertTrue(view.loadPattern(Frame.FRAME_0, Wallpaper.WALL_0, frameColor, wallColor, savePattern()))
        val shown = replay(view, *cells)
        assertCells(shown)
        assertTrue(bounds(shown, frameColor) != null)
    }

    @Test
    fun aSecondPatternWithAsManyColoursIsReplayedInItsOwnColoursAndCells() {
        val view = shareView()
        // The first pattern uses only others[0], and the second must draw the six cells in its own
        // colours, not the first palette's.
        assertTrue(view.loadPattern(Frame.FRAME_0, Wallpaper.WALL_0, frameColor, wallColor, savePlainPattern(others)))
        replay(view, others[0])
        assertTrue(view.loadPattern(Frame.FRAME_0, Wallpaper.WALL_0, frameColor, wallColor, savePattern()))
        assertCells(replay(view, *cells))
    }

    @Test
    fun aSecondPatternDropsTheRoundFrameItsCropAndTheWallpaperOfTheFirst() {
        val view = shareView()
        // The round frame shows the middle two of the four columns.
        assertTrue(view.loadPattern(Frame.FRAME_4, Wallpaper.WALL_1, frameColor, wallColor, savePlainPattern(others + 0xFF404040.toInt())))
        replay(view, others[0])
        val border = 0xFF3949AB.toInt()
        // The second load uses another border colour and no wallpaper. Finding the border but no
        // wall colour shows that the first style is gone. assertCells then shows the full 3 by 2
        // grid, uncropped.
        assertTrue(view.loadPattern(Frame.FRAME_0, Wallpaper.WALL_0, border, wallColor, savePattern()))
        val shown = replay(view, *cells)
        assertEquals(true to null, (bounds(shown, border) != null) to bounds(shown, wallColor)?.toList())
        assertCells(shown)
    }

    @Test
    fun theGalleryShowsTheWorkInTheChosenFrameColourWallpaperAndTint() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GalleryShareView(activity)
        activity.setContentView(view)
        val work = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        // The clip limits the second fill to x 30 to 59, so the left half is cells[0] and the
        // right half cells[1].
        Canvas(work).apply { drawColor(cells[0]); clipRect(30, 0, 60, 40); drawColor(cells[1]) }
        view.setSourceBitmap(work)
        view.loadFrame(Frame.FRAME_2.rawId, false, true, false, false)
        view.setFrameColor(frameColor)
        view.loadTile(Wallpaper.WALL_1.drawableId, false, false)
        view.setTileColor(wallColor)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shown))

        // Pixel (1, 1) lies in the wallpaper outside the frame. The two halves stay side by side
        // with the same top, and the frame's box encloses both.
        assertEquals(wallColor, shown.getPixel(1, 1))
        val left = bounds(shown, cells[0])!!
        val right = bounds(shown, cells[1])!!
        assertTrue(left[2] < right[0] && left[1] == right[1])
        val frame = bounds(shown, frameColor)!!
        assertTrue(frame[0] < left[0] && frame[1] < left[1] && frame[2] > right[2] && frame[3] > right[3])
    }
}
