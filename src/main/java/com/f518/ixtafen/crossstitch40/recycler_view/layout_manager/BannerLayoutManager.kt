/*
 * Lays out items in an endless horizontal loop with two children at a time: the item under the
 * scroll offset and the one after it, wrapping from the last back to position 0. mActualOffset is
 * the only state. Both layout and scrolling rebuild the children from scratch through fill, which
 * adds dx to the offset and wraps it by the total width of all items.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.layout_manager

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView

class BannerLayoutManager(private val itemWidth: Int, private val itemHeight: Int) :
    RecyclerView.LayoutManager() {

    /**
     * Offset in pixels from the left edge of item 0. fill wraps it by one full loop width when it
     * leaves 0 until itemCount * itemWidth.
     */
    private var mActualOffset = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(itemWidth, itemHeight)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            return
        }
        // With no children yet, the pre-layout pass has nothing to animate, so it is skipped.
        if (childCount == 0 && state.isPreLayout) {
            return
        }
        detachAndScrapAttachedViews(recycler)
        fill(recycler, state, 0)
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        // The full dx is always reported as consumed, so the list never meets an edge.
        return fill(recycler, state, dx)
    }

    private fun fill(recycler: RecyclerView.Recycler, state: RecyclerView.State, dx: Int): Int {
        if (itemCount <= 0) return dx
        var leftAlphaItem: View
        var rightAlphaItem: View
        mActualOffset += dx
        val sumWidth = itemCount * itemWidth
        // Example with 3 items 100 wide: offset 20 scrolled by -50 gives -30, which wraps to 270.
        if (mActualOffset < 0) {
            mActualOffset += sumWidth
        } else if (mActualOffset >= sumWidth) {
            mActualOffset -= sumWidth
        }
        // All children are removed each pass, so exactly two views are present afterwards.
        removeAndRecycleAllViews(recycler)
        val leftItemPos = mActualOffset / itemWidth
        val rightItemPos = if (leftItemPos < itemCount - 1) leftItemPos + 1 else 0
        rightAlphaItem = recycler.getViewForPosition(rightItemPos)
        addView(rightAlphaItem)
        measureChildWithMargins(rightAlphaItem, 0, 0)
        val rightWidth = itemWidth
        // The right item moves at half the scroll speed; e.g. width 100, offset 150: the left item
        // starts at -50 and the right one at (100-150+100)/2 = 25.
        val rightLeft = (leftItemPos * rightWidth - mActualOffset + rightWidth) / 2
        layoutDecorated(
            rightAlphaItem,
            rightLeft,
            0,
            rightLeft + rightWidth,
            getDecoratedMeasuredHeight(rightAlphaItem)
        )
        // The left item is added after the right one, so it is drawn on top of it.
        leftAlphaItem = recycler.getViewForPosition(leftItemPos)
        addView(leftAlphaItem)
        measureChildWithMargins(leftAlphaItem, 0, 0)
        val leftWidth = itemWidth
        val left = leftItemPos * leftWidth - mActualOffset
        layoutDecorated(
            leftAlphaItem,
            left,
            0,
            left + leftWidth,
            getDecoratedMeasuredHeight(leftAlphaItem)
        )
        return dx
    }

    fun findFirstVisibleItemPosition(): Int {
        return mActualOffset / itemWidth
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        // Takes the shorter way round the loop; e.g. 5 items 100 wide at offset 0, position 4
        // gives 400, which exceeds 250 and becomes -100.
        var distance = position * itemWidth - mActualOffset
        if (Math.abs(distance) > itemWidth * itemCount / 2) {
            if (distance < 0) {
                distance += itemWidth * itemCount
            } else {
                distance -= itemWidth * itemCount
            }
        }
        recyclerView?.smoothScrollBy(distance, 0, DecelerateInterpolator(2f))
    }
}
