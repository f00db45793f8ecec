/*
 * Gives every item that has an adapter position the same 8 dp spacing on all four sides. The
 * spacing is converted to pixels once, when the decoration is built.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BookDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val margin: Int = (context.resources.displayMetrics.density * 8).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // getChildAdapterPosition returns a negative value for a view with no adapter position,
        // and such a view gets no spacing.
        if (position < 0) return

        outRect.top = margin
        outRect.bottom = margin
        outRect.left = margin
        outRect.right = margin
    }
}
