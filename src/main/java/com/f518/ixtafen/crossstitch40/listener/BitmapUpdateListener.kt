package com.f518.ixtafen.crossstitch40.listener

import android.graphics.Bitmap

/**
 * Receives the board's previews (one pixel a cell) and the cells in view, for an overview such as
 * view.ThumbnailView.
 */
interface BitmapUpdateListener {
    /** filled: the stitched cells in the colours they got; blank: the whole pattern. */
    fun setBitmaps(filledBitmap: Bitmap, blankBitmap: Bitmap)

    /** The rows and columns in view, both ends included, and the selected colour. */
    fun updateHighlight(top: Int, bottom: Int, left: Int, right: Int, color: Int)
}
