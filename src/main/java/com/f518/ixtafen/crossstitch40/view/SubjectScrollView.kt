/*
 * A vertical NestedScrollView that acts as nested-scroll parent to a child list and gives up its
 * own offset before the list scrolls. A one-shot global layout pass records maxScrollHeight from
 * the first child's measured height. onNestedPreScroll spends positive dy on this view until that
 * range is used. onNestedScroll hands negative leftovers the child could not use back to this
 * view. mScrollY, updated in onScrollChanged, is read by each nested callback and sets the
 * background darkening, and a gesture ending below minScrollHeight snaps to it.
 */
package com.f518.ixtafen.crossstitch40.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.view.NestedScrollingParent2
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

class SubjectScrollView : NestedScrollView, NestedScrollingParent2 {
    /**
     * Snap point of 32 dp in pixels; at density 2 it is 64.
     */
    private var minScrollHeight = (32 * resources.displayMetrics.density).toInt()
    private var maxScrollHeight = 0
    private var mScrollY = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val child = getChildAt(0)
                val dm = resources.displayMetrics
                val width = dm.widthPixels
                val height = dm.heightPixels
                // Width is capped at the screen width; the raw height spec 0 means UNSPECIFIED
                // with size 0, so the child reports its full content height.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0)
                // Scrollable range is the part of the content taller than one screen
                maxScrollHeight = child.measuredHeight - height
                // Removed after the first run so later layouts leave maxScrollHeight unchanged.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        // Accepts every nested scroll, on any axis and input type, so the callbacks below always
        // run.
        return true
    }

    override fun onNestedScrollAccepted(child: View, target: View, nestedScrollAxes: Int, type: Int) {
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        if (mScrollY < minScrollHeight) {
            // Example: released at offset 20 with minScrollHeight 64, the view glides to 64.
            smoothScrollTo(0, minScrollHeight)
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        if (mScrollY > 0 && dyUnconsumed < 0) {
            // A negative leftover pulls this view back but never past offset 0: with mScrollY 30
            // and dyUnconsumed -50 it scrolls by -30.
            scrollBy(0, Math.max(dyUnconsumed, -mScrollY))
            return
        } else if(dyUnconsumed != 0 && target is RecyclerView) {
            target.stopScroll()
        }
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // super runs first and may fill consumed[1], so d subtracts that share. Example: dy 50,
        // nothing consumed and 20 px left before maxScrollHeight give d 20, and 30 stays for the
        // child.
        super.onNestedPreScroll(target, dx, dy, consumed, type)
        val dss = maxScrollHeight - mScrollY
        if (dss > 0 && dy > 0) {
            val d = Math.min(dy - consumed[1], dss)
            consumed[1] += d
            scrollBy(0, d)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Never intercepts, leaving touches to the children.
        return false
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mScrollY = t
        // Alpha rises linearly with the offset: at half of maxScrollHeight it is 127, and at or
        // past maxScrollHeight the colour stays as last set.
        if (t < maxScrollHeight) {
            // Darken the background as the content scrolls up
            setBackgroundColor(Color.argb(255 * t / maxScrollHeight, 0, 0, 0))
        }

    }
}
