/*
 * Drives the stitching screen under Robolectric: each test starts CrossStitchActivity on the first
 * picture of subject number 1, waits for its palette adapter, then picks colours and sends touches
 * to computed cell centres. The expected colour of every cell is worked out from the picture's
 * stored pixel bitmap, so taps can be aimed at right or wrong cells. Assertions read the board's
 * counters, UserManager's coins and bombs, repository rows and the activity's result. The
 * catalogue, the tutorial preference and the user counters are prepared in field initialisers and
 * init, before any test method runs.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.UiTestKit
import com.f518.ixtafen.crossstitch40.activity.BaseActivity.Companion.PICTURE_ID
import com.f518.ixtafen.crossstitch40.activity.BaseActivity.Companion.RESULT_CAN_SHOW_AD
import com.f518.ixtafen.crossstitch40.activity.BaseActivity.Companion.RESULT_NEW_WORK
import com.f518.ixtafen.crossstitch40.activity.BaseActivity.Companion.WORK_ID
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.dialog.ExitDialog
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.view.StitchView
import com.ixtafen.shared_preferences.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics mode gives decoded bitmaps real pixels, which pattern() reads one by one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CrossStitchActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity UiTestKit returns is dropped; the call is made only to load the catalogue. It
     * must run before the next field, which queries the catalogue, and Kotlin runs field
     * initialisers in this order.
     */
    private val subject = UiTestKit.activity().let { SubjectRepository().findByNumber(1)!! }
    private val pic = PictureRepository().getBySubjectId(subject.id)[0]
    private lateinit var screen: CrossStitchActivity
    /**
     * These are getters, not stored values, because start() replaces screen and every read must
     * look up the current activity.
     */
    private val board get() = screen.findViewById<StitchView>(R.id.stitch_view)
    private val palette get() = screen.findViewById<RecyclerView>(R.id.recycler_view).adapter!!

    /**
     * JUnit 4 makes a new instance for each test, so this runs once per test: the tutorial
     * preference is stored as false and UserManager is reset.
     */
    init {
        PreferenceUtil.put(app, "tutorial_show", false)
        UserManager.reset()
    }

    /** The screen as started directly with p_id or w_id, once its board has loaded. */
    private fun start(key: String, id: Long) {
        val intent = Intent(app, CrossStitchActivity::class.java).putExtra(key, id)
        screen = Robolectric.buildActivity(CrossStitchActivity::class.java, intent).setup().get()
        // The board loads after setup() returns, so the test polls until the palette's adapter has
        // been set.
        waitFor { screen.findViewById<RecyclerView>(R.id.recycler_view).adapter != null }
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 2000 rounds of draining the main looper, with a 5 ms real sleep between rounds so
        // background work can move on: at least 10 seconds before it fails.
        repeat(2000) {
            UiTestKit.idle()
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out")
    }

    /** The pattern's colour of each cell, as the board numbers them: 0 background, then in order of appearance. */
    private fun pattern(): Array<IntArray> {
        // The path is read from a fresh repository row instead of from pic.
        val bitmap = BitmapFactory.decodeFile(PictureRepository().findById(pic.id)!!.pixelsBitmap)
        val colors = ArrayList<Int>()
        return Array(bitmap.height) { r ->
            IntArray(bitmap.width) { c ->
                val pixel = bitmap.getPixel(c, r)
                // Pixels with alpha below 128, and opaque white, become 0. Any other pixel is
                // forced opaque, so 0x80FF0000 and 0xFFFF0000 share one number. Numbers follow
                // first appearance in a row-by-row scan: the first new colour met gets 1, the next
                // 2.
                if (Color.alpha(pixel) < 128 || pixel == Color.WHITE) 0
                else (pixel or Color.BLACK).let { if (it !in colors) colors += it; colors.indexOf(it) + 1 }
            }
        }
    }

    /** A finger's tap on cell (r, c) of the board, where the board has it now. */
    private fun tap(r: Int, c: Int) {
        val view = board
        // Reads a private float field of StitchView by reflection; getDeclaredField sees only
        // fields declared on that class itself.
        fun f(name: String) = StitchView::class.java.getDeclaredField(name).apply { isAccessible = true }.getFloat(view)
        val cell = f("cellSize")
        // The centre of column c: with offsetX 10 and cellSize 20, column 2 gives 10 + 2.5 × 20 =
        // 60.
        val x = f("offsetX") + (c + .5f) * cell
        val y = f("offsetY") + (r + .5f) * cell
        // DOWN then UP at the same point, with no move between them, makes a tap rather than a
        // drag.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
    }

    /**
     * First cell of a colour in row-major order. For a colour that is absent, indexOfFirst returns
     * -1 and this[-1] throws.
     */
    private fun Array<IntArray>.first(color: Int): Pair<Int, Int> {
        val r = indexOfFirst { color in it }
        return r to this[r].indexOf(color)
    }

    @Test
    fun stitchesAPictureBackSavesItForMineAndItResumes() {
        start(PICTURE_ID, pic.id)
        val cells = pattern()
        val remain = board.remainNum
        screen.onItemClick(1, palette)
        cells.first(1).let { (r, c) -> tap(r, c) }
        // One correct stitch lowers the remaining count by exactly one.
        assertEquals(remain - 1, board.remainNum)

        // Here back finishes the screen without the exit dialog that an untouched screen shows in
        // quitAsksThroughTheExitDialog.
        screen.onBackPressed()
        waitFor { screen.isFinishing }
        // MainActivity reads a new work (96) and its w_id; Mine lists it, the picture shows its fill.
        val result = shadowOf(screen)
        // Masking keeps only the RESULT_NEW_WORK bits, so other flags in the result code do not
        // fail the check.
        assertEquals(RESULT_NEW_WORK, result.resultCode and RESULT_NEW_WORK)
        val work = WorkRepository().findById(result.resultIntent.getLongExtra(WORK_ID, -1))!!
        // The saved work is the only work in the repository.
        assertEquals(listOf(work.id), WorkRepository().allWorks().map { it.id })
        assertEquals(pic.id, work.picId)
        assertEquals(work.fillBitmap, PictureRepository().findById(pic.id)!!.recentFill)
        assertTrue(File(work.fillBitmap).exists())

        // The screen is reopened from the saved work and must show the same remaining count.
        start(WORK_ID, work.id)
        assertEquals(remain - 1, board.remainNum)
        assertTrue(board.isUntouched())
    }

    @Test
    fun toolsAndTheFinishRewardGoThroughTheGameServices() {
        start(PICTURE_ID, pic.id)
        val cells = pattern()
        val coins = UserManager.getCoins()
        val bombs = UserManager.getBombs()
        // A wrong stitch, taken out by revise-all for a coin (ToolDialog's 20); the save makes the work.
        screen.onItemClick(1, palette)
        // Colour 1 is selected but the cell's colour is 2, so the stitch is wrong. This needs a
        // pattern with at least two colours.
        cells.first(2).let { (r, c) -> tap(r, c) }
        assertEquals(1, board.errorNum)
        screen.onDialogClick(20)
        assertEquals(0, board.errorNum)
        assertEquals(coins - 1, UserManager.getCoins())
        waitFor { screen.existSendFlag(RESULT_CAN_SHOW_AD) }
        // A shield on colour 1 for 20 coins (19); a held bomb (30) goes off where tapped.
        screen.onDialogClick(19)
        assertFalse(board.canProtect())
        // 1 coin for the revise plus 20 for the shield.
        assertEquals(coins - 21, UserManager.getCoins())
        screen.onDialogClick(30)
        val remain = board.remainNum
        cells.first(1).let { (r, c) -> tap(r, c) }
        assertTrue(board.remainNum < remain)
        assertEquals(bombs - 1, UserManager.getBombs())

        // Every cell stitched: 100 coins, the work completed, the category's stage written back.
        for (color in 1..cells.maxOf { it.max() }) {
            screen.onItemClick(color, palette)
            cells.forEachIndexed { r, row -> row.forEachIndexed { c, it -> if (it == color) tap(r, c) } }
        }
        assertEquals(0, board.remainNum)
        // Starting from 500 coins, this is 500 − 21 + 100 = 579.
        assertEquals(coins - 21 + 100, UserManager.getCoins())
        // The finish count is written asynchronously, so the test polls for it.
        waitFor { CoinPrefs.finishCount().get() == 1 }
        assertTrue(WorkRepository().findById(screen.getSendLong(WORK_ID)!!)!!.isCompleted)
        // Of the category state's bits with values 2 and 4, only the 2 bit must be set.
        assertEquals(2, CategoryRepository().findById(subject.categoryId)!!.state and 6)
    }

    @Test
    fun aReviseForAVideoIsSaved() {
        start(PICTURE_ID, pic.id)
        screen.onItemClick(1, palette)
        pattern().first(2).let { (r, c) -> tap(r, c) }
        // Dialog code 22: the same wrong stitch is cleared, here with no coin check.
        screen.onDialogClick(22)
        waitFor { screen.existSendFlag(RESULT_CAN_SHOW_AD) }
        assertEquals(0, board.errorNum)
    }

    @Test
    fun openedOnNoPictureItFinishesWithAnError() {
        // Both ids are negative, so neither names a stored row.
        val intent = Intent(app, CrossStitchActivity::class.java).putExtra(PICTURE_ID, -5L).putExtra(WORK_ID, -5L)
        assertTrue(Robolectric.buildActivity(CrossStitchActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun quitAsksThroughTheExitDialog() {
        start(PICTURE_ID, pic.id)
        // On an untouched board, back opens ExitDialog. Close keeps the screen, and a second back
        // followed by confirm finishes it.
        screen.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is ExitDialog && ask.isShowing)
        ask.findViewById<View>(R.id.close).performClick()
        assertFalse(ask.isShowing || screen.isFinishing)
        screen.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        assertTrue(screen.isFinishing)
    }
}
