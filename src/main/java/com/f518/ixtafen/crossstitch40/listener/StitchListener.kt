package com.f518.ixtafen.crossstitch40.listener

import com.f518.ixtafen.crossstitch40.model.PieceVisibilityChange

/** What view.StitchView tells its screen; every call comes on the main thread. */
interface StitchListener {
    /** A drag stitched more than one cell. */
    fun fillWithMoving() {}

    /** A colour was finished while cells are left elsewhere: a moment to save. */
    fun onAutoSave() {}

    /** Colour c became finished, or unfinished again. */
    fun onColorFinishStateChange(c: Int) {}

    /** A stitch step ended that undo can take back. */
    fun onFillEnd() {}

    /** The last cell is stitched right. */
    fun onFinish() {}

    fun onProgressChange(remain: Int) {}

    /** A one-finger move (which pans in single-point mode) ended. */
    fun onSinglePointMoveUp() {}

    /** The smart colours changed, as inserts and removals in the smart list's order. */
    fun onSmartVisibleChange(listChange: ArrayList<PieceVisibilityChange>) {}

    /** A finger touched the board. */
    fun onTouched() {}

    fun onUpdateError(error: Int) {}

    fun onUpdateRemain(remain: Int) {}

    /** zoom: the board is zoomed out, so toggling zooms in. */
    fun onZoomStateChange(zoom: Boolean) {}

    /** Whether the board can zoom in and zoom out further. */
    fun onZoomStateChange(zoomIn: Boolean, zoomOut: Boolean) {}

    /** A bomb went off: it is to be paid for. */
    fun subBombNum() {}
}
