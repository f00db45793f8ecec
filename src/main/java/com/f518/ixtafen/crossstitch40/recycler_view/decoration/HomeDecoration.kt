/*
 * Zeroes the horizontal offsets of every item and adds vertical spacing to odd positions only,
 * with larger gaps on large screens. Screen size and density are read once at construction, so
 * later changes to either are not picked up by an existing decoration.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.guoj.util.ScreenUtils

class HomeDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val isPad = ScreenUtils.isLargeScreen(context)
    private val density: Float = context.resources.displayMetrics.density

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return

        outRect.left = 0
        outRect.right = 0
        // only odd positions get vertical spacing
        if ((position and 1) == 1) {
            // Even positions keep the zeroed rectangle that RecyclerView passes in. At density 3,
            // a large screen gets 84 px above and 135 px below, and the phone branch gets 54 and
            // 96.
            if (isPad) {
                outRect.top = (28 * density).toInt()
                outRect.bottom = (45 * density).toInt()
            } else {
                outRect.top = (18 * density).toInt()
                outRect.bottom = (32 * density).toInt()
            }
        }
    }
}
