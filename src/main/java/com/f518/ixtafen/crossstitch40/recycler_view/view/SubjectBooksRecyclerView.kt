/*
 * Shows a book's subjects in a horizontally scrolling strip. In offline mode the RecyclerView uses
 * SubjectsAdapter directly; otherwise it wraps it in a NativeAdWrapAdapter that mixes in ad cells,
 * so positions passed between the two are converted. setData loads the subjects, rebuilds the ad
 * wrapper with the book's ad offset and restores the book's saved scroll offset. The inner scroll
 * listener keeps curOffset as the running sum of horizontal scroll and writes it into the
 * BookData. It also enlarges the whole strip while the user drags and shrinks it back once
 * scrolling settles.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.view

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.guoj.util.ScreenUtils
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.f518.ixtafen.crossstitch40.model.BookData
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.listener.OnSubjectClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.SubjectsAdapter
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class SubjectBooksRecyclerView(context: Context,
                               @SuppressLint("StaticFieldLeak") val activity: Activity) : RecyclerView(context),
    ValueAnimator.AnimatorUpdateListener, OnItemClickListener {

    /**
     * Holds the running scale animation so that a new scroll state can cancel it before starting
     * the opposite one.
     */
    private var scaleAnimator: ValueAnimator? = null

    private val subjectAdapter = SubjectsAdapter(context)
    /**
     * Ad cells get the same width and height as subject cells, so every cell in the strip has the
     * same size.
     */
    private val nativeAdLayoutParam = LayoutParams(subjectAdapter.itemWidth, subjectAdapter.itemHeight)
    var onSubjectClickListener: OnSubjectClickListener? = null

    /**
     * Sum of every dx seen by onScrolled, which is the horizontal scroll position measured from
     * where the current adapter started.
     */
    private var curOffset = 0
    /**
     * True when the strip is at, or animating back to, normal scale; it gates the drag and settle
     * branches so each one fires once per gesture.
     */
    private var scaleToNormal  = false
    private var data: BookData? = null

    init {
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        subjectAdapter.onItemClickListener = this
        // The wrapper built here uses ad offset 0 and is replaced in setData when not offline.
        if (AppConfig.isOfflineMode) {
            adapter = subjectAdapter
        } else {
            adapter = NativeAdWrapAdapter.Builder(activity, subjectAdapter, R.layout.item_ad_book)
                .withLayoutParams(nativeAdLayoutParam)
                .startOffset(0)
                .build()
            (adapter as NativeAdWrapAdapter<*>).setShowAds(true)
        }

        addOnScrollListener(ScrollListener())
        // Padding is 6dp at the sides, with 20dp top and 33dp bottom on large screens and
        // 10dp/20dp otherwise; at density 2, 6dp becomes 12px.
        val dp = resources.displayMetrics.density
        val pad = (dp * 6).roundToInt()
        if (ScreenUtils.isLargeScreen(context)) {
            setPadding(pad, (dp * 20).roundToInt(), pad, (dp * 33).roundToInt())
        } else {
            setPadding(pad, (dp * 10).roundToInt(), pad, (dp * 20).roundToInt())
        }
        // Children scroll through the padding and may draw outside their own bounds instead of
        // being clipped.
        clipToPadding = false
        clipChildren = false
        // Starting in the normal state means the first drag scales up, and a settle or idle event
        // before any drag does nothing.
        scaleToNormal = true
    }

    /**
     * Takes an index in the subject list; with the ad wrapper it is mapped to the wrapper's
     * position, so the right cell is refreshed even when ads come before it.
     */
    fun notifyItem(positionStart: Int) {
        val adapter = adapter
        if (adapter is NativeAdWrapAdapter<*>) {
            adapter.notifyItemChanged(adapter.fromChildAdapterPosition(positionStart))
        } else {
            subjectAdapter.notifyItemChanged(positionStart)
        }
    }

    /**
     * Applies the animated value to both axes, scaling the whole strip uniformly.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val p = animation.animatedValue as Float
        scaleX = p
        scaleY = p
    }

    /**
     * The incoming position uses the attached adapter's numbering, so it is converted back to a
     * subject index; clicks before setData, or whose index gives no subject, are ignored.
     */
    override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
        val adapter = this.adapter ?: return
        val index = if (adapter is NativeAdWrapAdapter<*>) {
            adapter.toChildAdapterPosition(position)
        } else {
            position
        }
        val subject = data?.subjects?.opt(index) ?: return
        // Tags are looked up in the AppConfig subject map by the subject's number and joined with
        // Kotlin's default ", " separator; they are null when the map or entry is missing.
        val tags = AppConfig.getSubjects()?.get(subject.number)?.joinToString()
        onSubjectClickListener?.onSubjectClick(subject.id.toLong(), tags)
    }

    /**
     * Until this is called, data is null, so clicks are dropped and scroll offsets are not
     * recorded.
     */
    fun setData(data: BookData) {
        this.data = data
        subjectAdapter.setData(data.subjects)
        // Online mode rebuilds the wrapper so that ads start at the book's adStartOffset; ads are
        // shown only while that offset is below 4.
        if (!AppConfig.isOfflineMode) {
            adapter = NativeAdWrapAdapter.Builder(activity, subjectAdapter, R.layout.item_ad_book)
                .withLayoutParams(nativeAdLayoutParam)
                .startOffset(data.adStartOffset)
                .build()
            (adapter as NativeAdWrapAdapter<*>).setShowAds(data.adStartOffset < 4)
            // The new adapter starts at the beginning of the strip.
            curOffset = 0
        }
        // Scrolls by the gap between the saved and current positions: with curOffset 300 and
        // savedOffset 500 it moves 200px, and onScrolled adds the distance moved back into
        // curOffset.
        scrollBy(data.savedOffset - curOffset, 0)
    }

    private inner class ScrollListener : OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // The current scale is the animation's start value, so an interrupted animation
            // continues from where it stopped instead of jumping.
            val p = scaleX
            when (newState) {
                // When a drag begins, the strip grows from its current scale to 1.05 with a
                // decelerating curve.
                SCROLL_STATE_DRAGGING -> {
                    if (!scaleToNormal) {
                        return
                    }
                    scaleAnimator?.let {
                        if (it.isRunning) {
                            it.cancel()
                        }
                    }
                    scaleAnimator = ValueAnimator.ofFloat(p, 1.05f)
                    scaleAnimator?.addUpdateListener(this@SubjectBooksRecyclerView)
                    scaleAnimator?.setInterpolator(DecelerateInterpolator(2f))
                    scaleToNormal = false
                    scaleAnimator?.setDuration(if (newState == SCROLL_STATE_IDLE) 200 else 400)
                    scaleAnimator?.start()
                }
                // Both settling after a fling and going idle return the strip to normal scale,
                // once per drag.
                SCROLL_STATE_SETTLING,
                SCROLL_STATE_IDLE -> {
                    if (scaleToNormal) {
                        return
                    }
                    scaleAnimator?.let {
                        if (it.isRunning) {
                            it.cancel()
                        }
                    }
                    // The three values are spread evenly over the 400ms, so the scale holds at p
                    // for the first 200ms and then moves linearly to 1 over the last 200ms.
                    scaleAnimator = ValueAnimator.ofFloat(p, p, 1f)
                    scaleAnimator?.addUpdateListener(this@SubjectBooksRecyclerView)
                    scaleAnimator?.setInterpolator(LinearInterpolator())
                    scaleToNormal = true
                    scaleAnimator?.setDuration(400)
                    scaleAnimator?.start()
                }
            }
        }

        /**
         * Only dx is tracked because the layout is horizontal; the running total is pushed into
         * the current BookData, if one is set.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            curOffset += dx
            data?.updateOffset(curOffset)
        }
    }
}
