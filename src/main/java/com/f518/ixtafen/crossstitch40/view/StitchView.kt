package com.f518.ixtafen.crossstitch40.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.data.entity.PatternData
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.importer.BitPacker
import com.f518.ixtafen.crossstitch40.listener.BitmapUpdateListener
import com.f518.ixtafen.crossstitch40.listener.StitchListener
import com.f518.ixtafen.crossstitch40.model.ColorBlock
import com.f518.ixtafen.crossstitch40.model.PieceVisibilityChange
import com.ixtafen.remote_config.runtime.MainThreadHandler
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * The game board: cells of a pattern, one palette index each (0 is the blank background), stitched
 * with the selected colour. One finger stitches the cell it taps; its drag moves the board in
 * single-point mode and otherwise stitches every cell it crosses. Two fingers pan and pinch.
 * Selection 0 is the revise tool, which takes wrong stitches out; -1 is none and -2 the bomb.
 */
class StitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var listener: StitchListener? = null
    private var thumbnailListener: BitmapUpdateListener? = null
    private var singlePointMode = false
    private var smartLocked = CoinPrefs.lockSmart().get()

    private var rows = 0
    private var columns = 0
    /** The palette index each cell is to get. */
    private var pieces = emptyArray<IntArray>()
    /** The palette index each cell has got, 0 for none. */
    private var fills = emptyArray<IntArray>()
    private var blocks = emptyArray<ColorBlock>()
    /** The ORDER entries after its header, one for each cell change. */
    private val order = ArrayList<Int>()
    private var filledBitmap: Bitmap? = null
    private var blankBitmap: Bitmap? = null

    var remainNum = 0
        private set
    var errorNum = 0
        private set
    var curSelectedPos = -1
        private set
    private var lastRemain = 0
    private var lastErrors = 0
    private var untouched = true
    private var finished = false

    /** The cells changed since the last step ended: index, old value and new value of each. */
    private val step = ArrayList<Int>()
    private val finishChanged = LinkedHashSet<Int>()
    private val undoSteps = ArrayList<IntArray>()
    private val redoSteps = ArrayList<IntArray>()
    private var located = -1

    private var cellSize = 0f
    private var minCell = 0f
    private var maxCell = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var savedCell = 0f
    private var savedX = 0f
    private var savedY = 0f

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var moved = false
    private var pinching = false
    private var movedFill = false

    private val cellPaint = Paint()
    private val linePaint = Paint().apply { color = Color.LTGRAY }
    private val errorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
    }

    fun setSinglePointMode(single: Boolean) {
        singlePointMode = single
    }

    fun setStitchListener(listener: StitchListener) {
        this.listener = listener
    }

    fun setThumbnailListener(listener: BitmapUpdateListener) {
        thumbnailListener = listener
    }

    /**
     * A new board from a pattern of one pixel a cell. White and clear pixels are background; the
     * other colours make the palette in the order they first appear, and the first is selected.
     */
    fun loadBitmap(bitmap: Bitmap): Array<ColorBlock> {
        val colors = arrayListOf(Color.WHITE)
        val indexes = HashMap<Int, Int>()
        val grid = Array(bitmap.height) { r ->
            IntArray(bitmap.width) { c ->
                val pixel = bitmap.getPixel(c, r)
                if (Color.alpha(pixel) < 128 || pixel == Color.WHITE) 0 else indexes.getOrPut(pixel or Color.BLACK) {
                    colors.add(pixel or Color.BLACK)
                    colors.size - 1
                }
            }
        }
        return setBoard(grid, Array(grid.size) { IntArray(bitmap.width) }, colors.toIntArray(), null, emptyList(), 1)
    }

    /** A board saved by fillData. A completed work opens finished. */
    fun loadData(data: PatternData, work: Work): Array<ColorBlock> {
        val colors = BitPacker.unpackInts(data.colors)
        savedCell = data.curSize.toFloat()
        savedX = data.offsetX.toFloat()
        savedY = data.offsetY.toFloat()
        setBoard(data.colorGrid, BitPacker.unpackGrid(data.fills), colors, BitPacker.unpackBooleans(data.protects),
            data.orderList.drop(3 + colors.size), data.curSelected)
        finished = work.isCompleted
        return blocks
    }

    private fun setBoard(pieces: Array<IntArray>, fills: Array<IntArray>, colors: IntArray, protects: BooleanArray?,
                         entries: List<Int>, selected: Int): Array<ColorBlock> {
        val blocks = Array(colors.size) { ColorBlock(colors[it]) }
        protects?.forEachIndexed { i, protect -> if (protect) blocks[i].id = ColorBlock.PROTECTED }
        val rows = pieces.size
        val columns = pieces[0].size
        val filled = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888)
        val blank = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888)
        var remain = 0
        var errors = 0
        for (r in 0 until rows) for (c in 0 until columns) {
            val piece = pieces[r][c]
            val fill = fills[r][c]
            blank.setPixel(c, r, blocks[piece].color)
            if (fill != 0) filled.setPixel(c, r, blocks[fill].color)
            if (piece != 0) {
                blocks[piece].totalCount++
                if (fill == piece) blocks[piece].doneCount++ else remain++
            }
            if (fill != 0 && fill != piece) errors++
        }
        this.pieces = pieces
        this.fills = fills
        this.blocks = blocks
        // Set last: the main thread takes a board with rows as one that is whole.
        this.rows = rows
        this.columns = columns
        filledBitmap = filled
        blankBitmap = blank
        remainNum = remain
        errorNum = errors
        lastRemain = remain
        lastErrors = errors
        order.clear()
        order.addAll(entries)
        undoSteps.clear()
        redoSteps.clear()
        untouched = true
        finished = false
        curSelectedPos = -1
        selectColor(selected)
        MainThreadHandler.runOnMainThread {
            fitOrRestore()
            thumbnailListener?.setBitmaps(filled, blank)
            viewChanged()
        }
        return blocks
    }

    /** Selects colour pos (0 the revise tool, -1 none, -2 the bomb); returns the one selected before. */
    fun selectColor(pos: Int): Int {
        val old = curSelectedPos
        if (old > 0) blocks[old].id = blocks[old].id and ColorBlock.SELECTED.inv()
        if (pos > 0) blocks[pos].id = blocks[pos].id or ColorBlock.SELECTED
        curSelectedPos = pos
        postInvalidate()
        return old
    }

    fun canProtect(): Boolean {
        val pos = curSelectedPos
        return pos > 0 && blocks[pos].id and ColorBlock.PROTECTED == 0 && !blocks[pos].isFinished()
    }

    /**
     * Shields the selected colour: it is no longer stitched on cells of another colour. Returns the
     * colour, or 0 when it cannot be shielded.
     */
    fun protectSelected(): Int {
        if (!canProtect()) return 0
        blocks[curSelectedPos].id = blocks[curSelectedPos].id or ColorBlock.PROTECTED
        untouched = false
        return curSelectedPos
    }

    /** Takes every wrong stitch out; returns how many. */
    fun reviseAll(): Int {
        for (r in 0 until rows) for (c in 0 until columns) {
            if (fills[r][c] != 0 && fills[r][c] != pieces[r][c]) setCell(r, c, 0, BATCH)
        }
        return endStep(false)
    }

    /** Takes the last stitch step back: null when there is none, else whether more are left. */
    fun undo(): Boolean? {
        val cells = undoSteps.removeLastOrNull() ?: return null
        for (i in cells.size - 3 downTo 0 step 3) setCell(cells[i] / columns, cells[i] % columns, cells[i + 1], BATCH)
        redoSteps.add(cells)
        replayed()
        return undoSteps.isNotEmpty()
    }

    /** Stitches the last step taken back again: null when there is none, else whether more are left. */
    fun redo(): Boolean? {
        val cells = redoSteps.removeLastOrNull() ?: return null
        for (i in cells.indices step 3) setCell(cells[i] / columns, cells[i] % columns, cells[i + 2], BATCH)
        undoSteps.add(cells)
        replayed()
        return redoSteps.isNotEmpty()
    }

    private fun replayed() {
        step.clear()
        untouched = false
        report()
    }

    fun zoomIn() = zoomTo(cellSize * ZOOM_STEP)

    fun zoomOut() = zoomTo(cellSize / ZOOM_STEP)

    /** Zooms all the way in from the whole board, else back out to it; true when it zoomed in. */
    fun toggleZoom(): Boolean {
        val zoomIn = cellSize <= minCell
        zoomTo(if (zoomIn) maxCell else minCell)
        return zoomIn
    }

    /** Brings the next wrong stitch to the middle of the view. */
    fun locateError() = locate { r, c -> fills[r][c] != 0 && fills[r][c] != pieces[r][c] }

    /** Brings the next cell still to stitch to the middle of the view. */
    fun locateRemain() = locate { r, c -> pieces[r][c] != 0 && fills[r][c] != pieces[r][c] }

    private fun locate(match: (Int, Int) -> Boolean) {
        if (cellSize == 0f) return
        val count = rows * columns
        for (k in 1..count) {
            val i = (located + k) % count
            if (match(i / columns, i % columns)) {
                located = i
                transform(maxCell, width / 2f - (i % columns + 0.5f) * maxCell, height / 2f - (i / columns + 0.5f) * maxCell)
                viewChanged()
                return
            }
        }
    }

    /** Marks the colours with cells left in view as smart, as the smart panel lists them. */
    fun updateSmartData() = updateSmart(false)

    fun toggleSmartLock() {
        smartLocked = !smartLocked
        if (!smartLocked) updateSmart(true)
    }

    /** With notify, only in the smart panel while it is not locked, and tells the listener the changes. */
    private fun updateSmart(notify: Boolean) {
        if (notify && (smartLocked || !CoinPrefs.smartPanel().get())) return
        val inView = BooleanArray(blocks.size)
        val (top, bottom, left, right) = visibleCells()
        for (r in top..bottom) for (c in left..right) {
            if (fills[r][c] != pieces[r][c]) inView[pieces[r][c]] = true
        }
        val changes = ArrayList<PieceVisibilityChange>()
        var position = 0
        for (i in 1 until blocks.size) {
            val was = blocks[i].isSmart
            blocks[i].isSmart = inView[i]
            if (was != inView[i]) changes.add(PieceVisibilityChange(position, 1, inView[i]))
            if (inView[i]) position++
        }
        if (notify && changes.isNotEmpty()) listener?.onSmartVisibleChange(changes)
    }

    fun isUntouched() = untouched

    fun onSaved() {
        untouched = true
    }

    /** Stitching ends and the whole finished picture shows. */
    fun showFinish() {
        finished = true
        zoomTo(minCell)
    }

    /** Zooms back out to the whole board, the picture left in view as the screen closes. */
    fun prepareExit() = MainThreadHandler.runOnMainThread { zoomTo(minCell) }

    fun release() {
        listener = null
        thumbnailListener = null
        undoSteps.clear()
        redoSteps.clear()
    }

    /** The work's preview: the stitched cells on white, one pixel a cell. */
    val preBitmap: Bitmap? get() = preview(0)

    /** The subject's preview: the stitched cells over the pattern at a fifth of its strength. */
    val subPreBitmap: Bitmap? get() = preview(51)

    private fun preview(blankAlpha: Int): Bitmap? {
        val filled = filledBitmap ?: return null
        val bitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint()
        paint.alpha = blankAlpha
        canvas.drawBitmap(blankBitmap!!, 0f, 0f, paint)
        paint.alpha = 255
        canvas.drawBitmap(filled, 0f, 0f, paint)
        return bitmap
    }

    fun createWork() = Work().also { fillWork(it) }

    fun fillWork(work: Work) {
        work.width = columns
        work.height = rows
        work.remainNum = remainNum
    }

    /** A new PatternData of the board, or null when none is loaded. */
    val workData: PatternData? get() = fillData(PatternData())

    /**
     * Writes the board into data, packed by importer.BitPacker: PIECES and FILLS the palette index
     * each cell is to get and has got (packGrid), COLORS the palette (packInts), PROTECTS the
     * shielded colours (packBooleans), ORDER the rows, columns, colour count and palette, then the
     * cell changes as made (packIntList, read by importer.ColorHelper). Null when no board is loaded.
     */
    fun fillData(data: PatternData): PatternData? {
        if (rows == 0) return null
        data.offsetX = offsetX.toInt()
        data.offsetY = offsetY.toInt()
        data.curSize = cellSize.toInt()
        // An armed bomb is not kept: it is paid for only when it goes off.
        data.curSelected = max(curSelectedPos, -1)
        data.pieces = BitPacker.packGrid(pieces)
        data.fills = BitPacker.packGrid(fills)
        data.colors = BitPacker.packInts(IntArray(blocks.size) { blocks[it].color })
        data.protects = BitPacker.packBooleans(BooleanArray(blocks.size) { blocks[it].id and ColorBlock.PROTECTED != 0 })
        val header = arrayListOf(rows, columns, blocks.size)
        blocks.mapTo(header) { PALETTE or (it.color and 0xFFFFFF) }
        data.order = BitPacker.packIntList(header, ArrayList(order))
        return data
    }

    private fun stitch(r: Int, c: Int) {
        val pos = curSelectedPos
        val piece = pieces[r][c]
        val fill = fills[r][c]
        if (finished || piece == 0 || fill == piece) return
        if (pos == 0 && fill != 0) {
            setCell(r, c, 0, SINGLE)
        } else if (pos > 0 && pos != fill && (pos == piece || blocks[pos].id and ColorBlock.PROTECTED == 0)) {
            setCell(r, c, pos, SINGLE)
        }
    }

    /** Fills every cell around (r, c) with its own colour; the bomb is then paid for. */
    private fun bomb(r: Int, c: Int) {
        for (i in max(0, r - BOMB_RADIUS)..min(rows - 1, r + BOMB_RADIUS)) {
            for (j in max(0, c - BOMB_RADIUS)..min(columns - 1, c + BOMB_RADIUS)) {
                if (pieces[i][j] != 0 && fills[i][j] != pieces[i][j]) setCell(i, j, pieces[i][j], BATCH)
            }
        }
        if (step.isEmpty()) return
        selectColor(0)
        listener?.subBombNum()
        endStep(false)
    }

    private fun setCell(r: Int, c: Int, value: Int, type: Int) {
        val piece = pieces[r][c]
        val old = fills[r][c]
        val block = blocks[piece]
        fills[r][c] = value
        if (old == piece) {
            block.doneCount--
            remainNum++
            if (block.doneCount == block.totalCount - 1) toggleFinish(piece)
        } else if (old != 0) {
            errorNum--
        }
        if (value == piece) {
            block.doneCount++
            remainNum--
            if (block.isFinished()) toggleFinish(piece)
        } else if (value != 0) {
            errorNum++
        }
        filledBitmap?.setPixel(c, r, if (value == 0) Color.TRANSPARENT else blocks[value].color)
        step.add(r * columns + c)
        step.add(old)
        step.add(value)
        order.add(type or (value shl 16) or (r shl 8) or c)
    }

    private fun toggleFinish(c: Int) {
        if (!finishChanged.remove(c)) finishChanged.add(c)
    }

    /**
     * Ends the step of the cells changed since the last one and reports it; a stitch step is kept
     * for undo, a tool's step clears the history. Returns the number of cells changed.
     */
    private fun endStep(undoable: Boolean): Int {
        if (step.isEmpty()) return 0
        val cells = step.toIntArray()
        step.clear()
        untouched = false
        redoSteps.clear()
        if (undoable) {
            undoSteps.add(cells)
            listener?.onFillEnd()
        } else {
            undoSteps.clear()
        }
        report()
        return cells.size / 3
    }

    private fun report() {
        invalidate()
        val listener = listener
        if (remainNum != lastRemain) {
            lastRemain = remainNum
            listener?.onProgressChange(remainNum)
            listener?.onUpdateRemain(remainNum)
        }
        if (errorNum != lastErrors) {
            lastErrors = errorNum
            listener?.onUpdateError(errorNum)
        }
        val changed = finishChanged.toList()
        finishChanged.clear()
        for (c in changed) listener?.onColorFinishStateChange(c)
        updateThumbnail()
        updateSmart(true)
        if (remainNum == 0) {
            listener?.onFinish()
        } else if (changed.any { blocks[it].isFinished() }) {
            listener?.onAutoSave()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (rows == 0 || cellSize == 0f) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                listener?.onTouched()
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                moved = false
                pinching = false
                movedFill = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                endStep(true)
                pinching = true
                lastSpan = span(event)
                lastX = (event.getX(0) + event.getX(1)) / 2
                lastY = (event.getY(0) + event.getY(1)) / 2
            }
            MotionEvent.ACTION_MOVE -> if (pinching) {
                if (event.pointerCount < 2) return true
                val span = span(event)
                val x = (event.getX(0) + event.getX(1)) / 2
                val y = (event.getY(0) + event.getY(1)) / 2
                val cell = (cellSize * span / lastSpan).coerceIn(minCell, maxCell)
                val k = cell / cellSize
                transform(cell, x - (lastX - offsetX) * k, y - (lastY - offsetY) * k)
                lastSpan = span
                lastX = x
                lastY = y
            } else if (moved || hypot(event.x - downX, event.y - downY) >= touchSlop) {
                if (!moved && !singlePointMode) stitchAt(downX, downY)
                moved = true
                if (singlePointMode) {
                    transform(cellSize, offsetX + event.x - lastX, offsetY + event.y - lastY)
                } else {
                    // Every cell on the way is stitched, half a cell apart.
                    val steps = (hypot(event.x - lastX, event.y - lastY) * 2 / cellSize).toInt() + 1
                    val before = step.size
                    for (i in 1..steps) stitchAt(lastX + (event.x - lastX) * i / steps, lastY + (event.y - lastY) * i / steps)
                    if (step.size > before) movedFill = true
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                if (!pinching && !moved) {
                    if (curSelectedPos == -2) {
                        cellAt(event.x, event.y)?.let { bomb(it / columns, it % columns) }
                    } else {
                        stitchAt(event.x, event.y)
                    }
                }
                if (movedFill) listener?.fillWithMoving()
                endStep(true)
                if (singlePointMode && moved && !pinching) listener?.onSinglePointMoveUp()
                if (moved || pinching) viewChanged()
            }
            MotionEvent.ACTION_CANCEL -> endStep(true)
        }
        return true
    }

    private fun span(event: MotionEvent) = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    private fun cellAt(x: Float, y: Float): Int? {
        val r = floor((y - offsetY) / cellSize).toInt()
        val c = floor((x - offsetX) / cellSize).toInt()
        return if (r in 0 until rows && c in 0 until columns) r * columns + c else null
    }

    private fun stitchAt(x: Float, y: Float) {
        cellAt(x, y)?.let { stitch(it / columns, it % columns) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        fitOrRestore()
        viewChanged()
    }

    /** Scale bounds for the view's size; then the saved scale and offsets once, else the whole board at first. */
    private fun fitOrRestore() {
        if (rows == 0 || width == 0 || height == 0) return
        // A board shown whole stays whole when the view's size changes.
        val whole = cellSize <= minCell
        minCell = min(width.toFloat() / columns, height.toFloat() / rows)
        maxCell = max(minCell, MAX_CELL * density)
        if (savedCell > 0) {
            transform(savedCell, savedX, savedY)
            savedCell = 0f
        } else {
            transform(if (whole) minCell else cellSize, offsetX, offsetY)
        }
    }

    /** Sets scale and offsets within bounds: a board smaller than the view is centred. */
    private fun transform(cell: Float, x: Float, y: Float) {
        cellSize = cell.coerceIn(minCell, maxCell)
        offsetX = clamp(x, columns * cellSize, width)
        offsetY = clamp(y, rows * cellSize, height)
        invalidate()
    }

    private fun clamp(offset: Float, size: Float, room: Int) =
        if (size <= room) (room - size) / 2 else offset.coerceIn(room - size, 0f)

    /** Zooms about the middle of the view. */
    private fun zoomTo(cell: Float) {
        if (cellSize == 0f) return
        val k = cell.coerceIn(minCell, maxCell) / cellSize
        transform(cellSize * k, width / 2f - (width / 2f - offsetX) * k, height / 2f - (height / 2f - offsetY) * k)
        viewChanged()
    }

    private fun viewChanged() {
        if (rows == 0 || cellSize == 0f) return
        listener?.onZoomStateChange(cellSize <= minCell)
        listener?.onZoomStateChange((cellSize < maxCell), cellSize > minCell)
        updateThumbnail()
        updateSmart(true)
    }

    private fun updateThumbnail() {
        val (top, bottom, left, right) = visibleCells()
        thumbnailListener?.updateHighlight(top, bottom, left, right, if (curSelectedPos > 0) blocks[curSelectedPos].color else 0)
    }

    /** Top, bottom, left and right cells in view, all of them before the view is laid out. */
    private fun visibleCells(): IntArray {
        if (cellSize == 0f) return intArrayOf(0, rows - 1, 0, columns - 1)
        return intArrayOf(
            max(0, floor(-offsetY / cellSize).toInt()),
            min(rows - 1, ceil((height - offsetY) / cellSize).toInt() - 1),
            max(0, floor(-offsetX / cellSize).toInt()),
            min(columns - 1, ceil((width - offsetX) / cellSize).toInt() - 1)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (rows == 0 || cellSize == 0f) return
        val (top, bottom, left, right) = visibleCells()
        val symbols = !finished && cellSize >= SYMBOL_CELL * density
        textPaint.textSize = cellSize * 0.6f
        errorPaint.strokeWidth = cellSize / 8
        val textOffset = -(textPaint.ascent() + textPaint.descent()) / 2
        for (r in top..bottom) for (c in left..right) {
            val x = offsetX + c * cellSize
            val y = offsetY + r * cellSize
            val piece = pieces[r][c]
            val fill = fills[r][c]
            cellPaint.color = when {
                fill != 0 -> blocks[fill].color
                piece == 0 || finished -> Color.WHITE
                piece == curSelectedPos -> SELECTED_CELL
                else -> EMPTY_CELL
            }
            canvas.drawRect(x, y, x + cellSize, y + cellSize, cellPaint)
            if (fill != 0 && fill != piece) {
                // A wrong stitch is crossed out in red.
                canvas.drawLine(x, y, x + cellSize, y + cellSize, errorPaint)
                canvas.drawLine(x + cellSize, y, x, y + cellSize, errorPaint)
            } else if (fill == 0 && piece != 0 && symbols) {
                canvas.drawText(characters[piece].toString(), x + cellSize / 2, y + cellSize / 2 + textOffset, textPaint)
            }
        }
        if (symbols) {
            for (c in left..right + 1) {
                val x = offsetX + c * cellSize
                canvas.drawLine(x, offsetY + top * cellSize, x, offsetY + (bottom + 1) * cellSize, linePaint)
            }
            for (r in top..bottom + 1) {
                val y = offsetY + r * cellSize
                canvas.drawLine(offsetX + left * cellSize, y, offsetX + (right + 1) * cellSize, y, linePaint)
            }
        }
    }

    companion object {
        private const val SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        /** The symbol of each palette index: none for the background, letters and digits, then letters from U+0100. */
        @JvmField
        val characters = symbols()

        private fun symbols() = " $SYMBOLS".toCharArray() + CharArray(255 - SYMBOLS.length) { (0x100 + it).toChar() }

        /** ORDER types, as importer.ColorHelper reads them: one stitch, a stitch drawn with the next. */
        private const val SINGLE = 0
        private const val BATCH = 0x04000000
        private const val PALETTE = 0xC0000000.toInt()

        private const val ZOOM_STEP = 2f
        /** Cell sizes in dp: the largest zoom, and the smallest that shows symbols and grid. */
        private const val MAX_CELL = 40f
        private const val SYMBOL_CELL = 12f
        private const val BOMB_RADIUS = 2
        private val SELECTED_CELL = Color.rgb(0xBD, 0xBD, 0xBD)
        private val EMPTY_CELL = Color.rgb(0xF5, 0xF5, 0xF5)
    }
}
