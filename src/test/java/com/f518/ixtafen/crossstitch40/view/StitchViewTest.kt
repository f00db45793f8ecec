/*
 * Tests StitchView, ColorAdapter and ThumbnailView with native graphics. The board helper draws
 * rows of letters into a small bitmap and loads it into a StitchView with a recording
 * StitchListener. It lays the view out at 10 pixels per cell and then clears the events. The touch
 * helpers send motion events to cell centres, so each test reads only the events its own taps
 * cause. The tests cover loading and the palette, stitching and errors, undo and redo, the shield,
 * revise and bomb tools, zoom steps, saving and loading, the smart panel, and thumbnails.
 */
package com.f518.ixtafen.crossstitch40.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.importer.ColorHelper
import com.f518.ixtafen.crossstitch40.listener.BitmapUpdateListener
import com.f518.ixtafen.crossstitch40.listener.StitchListener
import com.f518.ixtafen.crossstitch40.model.ColorBlock
import com.f518.ixtafen.crossstitch40.model.PieceVisibilityChange
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ColorAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StitchViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    private var adapter: ColorAdapter? = null
    /**
     * Holds the palette from the latest board call, so a test can build a ColorAdapter over the
     * same blocks the view uses.
     */
    private var blocks = arrayOf<ColorBlock>()
    private val listener = object : StitchListener {
        override fun fillWithMoving() { events.add("moving") }
        override fun onAutoSave() { events.add("save") }
        override fun onColorFinishStateChange(c: Int) { events.add("finished $c") }
        override fun onFinish() { events.add("finish") }
        override fun onProgressChange(remain: Int) { events.add("remain $remain") }
        override fun onSinglePointMoveUp() { events.add("moved") }
        // Forwards visibility changes to whichever adapter the test has set, so the panel's list
        // follows the view.
        override fun onSmartVisibleChange(listChange: ArrayList<PieceVisibilityChange>) { adapter?.visiblePiecesChange(listChange) }
        override fun onUpdateError(error: Int) { events.add("errors $error") }
        override fun onZoomStateChange(zoomIn: Boolean, zoomOut: Boolean) { events.add("zoom $zoomIn $zoomOut") }
        override fun subBombNum() { events.add("bomb") }
    }

    /** A board of 10-pixel cells from rows of r, g, b and . (blank); palette indexes in order of appearance. */
    private fun board(vararg rows: String, width: Int = rows[0].length * 10, height: Int = rows.size * 10,
                      thumbnail: BitmapUpdateListener? = null): StitchView {
        val colors = mapOf('r' to Color.RED, 'g' to Color.GREEN, 'b' to Color.BLUE, '.' to Color.WHITE)
        val bitmap = Bitmap.createBitmap(rows[0].length, rows.size, Bitmap.Config.ARGB_8888)
        rows.forEachIndexed { r, row -> row.forEachIndexed { c, ch -> bitmap.setPixel(c, r, colors.getValue(ch)) } }
        return StitchView(app).apply {
            setStitchListener(listener)
            thumbnail?.let { setThumbnailListener(it) }
            blocks = loadBitmap(bitmap)
            layOut(this, width, height)
            events.clear()
        }
    }

    private fun layOut(view: View, width: Int, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun StitchView.touch(action: Int, x: Int, y: Int) =
        onTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

    private fun StitchView.tap(r: Int, c: Int) {
        // Touches a cell's centre: row 1, column 2 is at (25, 15), which matches the 10-pixel
        // cells that board lays out by default.
        touch(MotionEvent.ACTION_DOWN, c * 10 + 5, r * 10 + 5)
        touch(MotionEvent.ACTION_UP, c * 10 + 5, r * 10 + 5)
    }

    private fun StitchView.drag(r: Int, from: Int, to: Int) {
        touch(MotionEvent.ACTION_DOWN, from * 10 + 5, r * 10 + 5)
        touch(MotionEvent.ACTION_MOVE, to * 10 + 5, r * 10 + 5)
        touch(MotionEvent.ACTION_UP, to * 10 + 5, r * 10 + 5)
    }

    private fun draw(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test
    fun aPatternLoadsIntoCellsAndAPaletteThatTheAdapterLists() {
        val source = app.assets.open("animal/cat01.png").use { BitmapFactory.decodeStream(it) }
        var blank: Bitmap? = null
        val view = StitchView(app)
        view.setThumbnailListener(object : BitmapUpdateListener {
            override fun setBitmaps(filledBitmap: Bitmap, blankBitmap: Bitmap) { blank = blankBitmap }
            override fun updateHighlight(top: Int, bottom: Int, left: Int, right: Int, color: Int) {}
        })
        val blocks = view.loadBitmap(source)

        val pixels = IntArray(256).also { source.getPixels(it, 0, 16, 0, 0, 16, 16) }.filter { it != Color.WHITE }
        // Below index 0, each non-white colour has one block whose totalCount equals its number of
        // pixels.
        assertEquals(pixels.groupingBy { it }.eachCount(), blocks.drop(1).associate { it.color to it.totalCount })
        assertEquals(pixels.size, view.remainNum)
        // The blank preview handed to the thumbnail listener matches the source pixel for pixel.
        for (i in 0 until 256) assertEquals(source.getPixel(i % 16, i / 16), blank!!.getPixel(i % 16, i / 16))

        CoinPrefs.smartPanel().set(false)
        val adapter = ColorAdapter(app, blocks, 40)
        assertEquals(4, adapter.itemCount)
        val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        layOut(holder.itemView, 40, 40)
        // Pixel (9, 17) of the 40-pixel row is drawn in the colour of block 1.
        assertEquals(blocks[1].color, draw(holder.itemView).getPixel(9, 17))
        CoinPrefs.smartPanel().set(true)
        view.updateSmartData()
        assertEquals(5, ColorAdapter(app, blocks, 40).itemCount)
    }

    @Test
    fun stitchesFillRightCellsCountWrongOnesAndFinish() {
        // As the events show, red (1) starts out selected. A tap on green (0,1) counts one error,
        // and a tap on the blank (1,1) counts nothing. Red at (0,0) finishes red and autosaves.
        // Choosing green and stitching (0,1) again replaces the wrong stitch and clears the error.
        val view = board("rg", "g.")
        view.tap(0, 1)
        view.tap(1, 1)
        assertEquals(1, view.errorNum)
        view.tap(0, 0)
        view.selectColor(2)
        view.tap(0, 1)
        assertEquals(listOf("errors 1", "remain 2", "finished 1", "save", "remain 1", "errors 0"), events)
        view.tap(1, 0)
        assertEquals(listOf("remain 0", "finished 2", "finish"), events.drop(6))
        assertEquals(0, view.remainNum)
    }

    @Test
    fun undoAndRedoTakeBackAndRepeatADraggedStroke() {
        val view = board("rrrrg")
        view.drag(0, 0, 3)
        // One drag over the four reds stitches all of them at once: the pattern is left with 1 and
        // red is finished.
        assertEquals(listOf("moving", "remain 1", "finished 1", "save", "zoom true false"), events)
        // The whole stroke is one step: undo returns false while taking it back, which brings back
        // all 5, and null once nothing is left; redo works the same way.
        assertEquals(false, view.undo())
        assertEquals(5, view.remainNum)
        assertNull(view.undo())
        assertEquals(false, view.redo())
        assertEquals(1, view.remainNum)
        assertNull(view.redo())

        // In single-point mode a drag moves the board and stitches nothing.
        view.setSinglePointMode(true)
        view.selectColor(2)
        events.clear()
        view.drag(0, 4, 1)
        assertEquals(listOf("moved", "zoom true false"), events)
        assertEquals(1, view.remainNum)
    }

    @Test
    fun shieldReviseAllAndBombDoWhatTheyPromise() {
        // Green is selected, so both taps on red are wrong; reviseAll returns 2, clears them, and
        // leaves nothing to undo.
        val view = board("rrrrrg", "rrrrrr", "rrrrrr", "rrrrrr", "rrrrrr", "rrrrrr")
        view.selectColor(2)
        view.tap(0, 0)
        view.tap(0, 1)
        assertEquals(2, view.reviseAll())
        assertEquals(0, view.errorNum)
        assertNull(view.undo())

        // protectSelected returns 2 here; afterwards another wrong tap adds no error and no
        // further protect is offered.
        assertEquals(2, view.protectSelected())
        assertFalse(view.canProtect())
        view.tap(1, 1)
        assertEquals(0, view.errorNum)

        // Index -2 selects the bomb. At the corner cell (5,5) it fills 9 cells, leaving 27 of 36,
        // puts the selection back to 0 and calls subBombNum.
        view.selectColor(-2)
        view.tap(5, 5)
        assertEquals(0, view.curSelectedPos)
        assertEquals(36 - 9, view.remainNum)
        assertTrue(events.contains("bomb"))
    }

    @Test
    fun zoomStepsStayWithinBoundsAndReportTheirState() {
        val view = board("rrrr", "rrrr", "rrrr", "rrrr")
        view.zoomIn()
        view.zoomIn()
        view.zoomIn()
        assertFalse(view.toggleZoom())
        assertTrue(view.toggleZoom())
        view.zoomOut()
        // The flags are whether zooming in and zooming out are still possible. The second zoomIn
        // reaches the top and the third reports the same state. toggleZoom returns false while
        // jumping to the bottom and true while jumping back to the top, and zoomOut then frees
        // both ways.
        assertEquals(listOf("zoom true true", "zoom false true", "zoom false true", "zoom true false", "zoom false true", "zoom true true"), events)
    }

    @Test
    fun aSavedBoardLoadsBackWithItsCellsErrorsAndOrder() {
        // Red at (0,0) is right and red at (0,1) is wrong. Green is then selected and protected,
        // so the saved work has 3 cells left, 1 error and protection used.
        val view = board("rg", "gr")
        view.tap(0, 0)
        view.tap(0, 1)
        view.selectColor(2)
        view.protectSelected()
        val dao = WorkRepository()
        val work = view.createWork()
        val data = dao.findData(dao.insertData(view.workData!!))!!
        val order = data.orderList
        assertEquals(listOf(2, 2, 3), order.take(3))
        assertEquals(listOf(Color.WHITE, Color.RED, Color.GREEN), order.subList(3, 6).map { ColorHelper.colorOf(it) })
        // Read through ColorHelper, the last entries are the two stitched cells of row 0:
        // bitmapIndex 1 at columns 0 and 1.
        assertEquals(listOf(1 to 0, 1 to 1), order.drop(6).map { ColorHelper.bitmapIndex(it) to ColorHelper.column(it) })

        val loaded = StitchView(app)
        loaded.loadData(data, work)
        assertEquals(3, loaded.remainNum)
        assertEquals(1, loaded.errorNum)
        assertEquals(2, loaded.curSelectedPos)
        assertFalse(loaded.canProtect())
        assertTrue(loaded.preBitmap!!.sameAs(view.preBitmap))
        assertEquals(order, loaded.workData!!.orderList)
    }

    @Test
    fun theSmartPanelListsTheColoursLeftInViewUnlessLocked() {
        val view = board("rgb", width = 30, height = 10)
        view.updateSmartData()
        val adapter = ColorAdapter(app, blocks, 40)
        this.adapter = adapter
        assertEquals(4, adapter.itemCount)
        view.locateRemain()
        assertEquals(2, adapter.itemCount)
        view.toggleSmartLock()
        view.locateRemain()
        assertEquals(2, adapter.itemCount)
        view.toggleSmartLock()
        assertEquals(2, adapter.itemCount)
        // Once the lock is lifted, the list keeps the 2 items from the last locateRemain, with
        // palette index 2 as its only smart entry.
        assertEquals(listOf(2), adapter.smartList)
    }

    @Test
    fun theSmartPanelRefreshesItsRowsWhenItsListChangesBesideAFinishedColour() {
        CoinPrefs.smartPanel().set(true)
        val blocks = arrayOf(ColorBlock(Color.WHITE), ColorBlock(Color.RED).apply { totalCount = 1; doneCount = 1; isSmart = true },
            ColorBlock(Color.GREEN).apply { totalCount = 1; isSmart = true })
        val adapter = ColorAdapter(app, blocks, 40)
        var refreshed = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { refreshed++ }
        })
        // Green is stitched: it leaves the smart list, where red is already finished.
        blocks[2].apply { doneCount = 1; isSmart = false }
        adapter.onFinishStateChangeItem(2)
        // Removing green leaves 2 items, and the adapter redraws everything with a single
        // onChanged call.
        assertEquals(2 to 1, adapter.itemCount to refreshed)
    }

    @Test
    fun aLargePatternStillGetsAThumbnailOfOnePixelACell() {
        // The view sits in a FrameLayout so that it has a parent when laid out.
        val thumbnail = ThumbnailView(app)
        FrameLayout(app).addView(thumbnail)
        val pattern = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        thumbnail.setBitmaps(pattern, pattern)
        layOut(thumbnail, 0, 0)
        // A 200-cell pattern is one pixel per cell plus a 1-pixel frame on each side: 200 + 2 =
        // 202.
        assertEquals(202, thumbnail.width)
        assertEquals(Color.RED, draw(thumbnail).getPixel(100, 100))
    }

    @Test
    fun theThumbnailShowsThePreviewsAndTheCellsInView() {
        val thumbnail = ThumbnailView(app)
        FrameLayout(app).addView(thumbnail)
        val view = board("r...", "....", "....", "...g", thumbnail = thumbnail)
        view.tap(0, 0)
        view.zoomIn()
        view.zoomIn()
        // Measured once the previews are in: cells of 23 pixels inside a 1-pixel frame. The cells in
        // view, set before, are rows and columns 1 to 2.
        layOut(thumbnail, 0, 0)
        val pixels = draw(thumbnail)
        // 4 cells of 23 pixels plus two frame pixels: 94. Pixel p lies in cell (p - 1) / 23, so 12
        // is cell 0, the stitched red. 81 is cell 3, the unstitched green shown pale. 47 is cell
        // 2, blank. At x = 24, cell 1, row 2 is shaded because it is in view, and row 0 is not.
        assertEquals(94, thumbnail.width)
        assertEquals(Color.RED, pixels.getPixel(12, 12))
        assertEquals(Color.rgb(204, 255, 204), pixels.getPixel(81, 81))
        assertEquals(Color.WHITE, pixels.getPixel(47, 47))
        assertNotEquals(Color.WHITE, pixels.getPixel(24, 47))
        assertEquals(Color.WHITE, pixels.getPixel(24, 12))
    }
}
