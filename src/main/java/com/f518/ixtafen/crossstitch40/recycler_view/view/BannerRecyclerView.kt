/*
 * A horizontal carousel of Subject banners backed by BannerAdapter. In offline mode that adapter
 * is used directly. Otherwise it is wrapped in a NativeAdWrapAdapter that mixes in ad cards, so
 * adapter positions have to be mapped back to subject indexes. Item clicks come back through
 * onItemClick, which looks up the subject's names in AppConfig and passes the id and names to
 * onSubjectClickListener. updateData swaps the list in both the view and the inner adapter, then
 * refreshes both adapters.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.view

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.widget.OverScroller
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.guoj.util.ScreenUtils
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.listener.OnSubjectClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.BannerAdapter
import com.f518.ixtafen.crossstitch40.widget.OptList
import java.lang.reflect.InvocationTargetException
import kotlin.math.roundToInt

class BannerRecyclerView(context: Context, private var subjects: OptList<Subject>, activity: Activity) : RecyclerView(context), OnItemClickListener {
    val density: Float
    private val bannerAdapter: BannerAdapter
    private val itemWidth: Int
    private val itemHeight: Int
    val startEndItemDecoration: Int
    val centerItemDecoration = 0
    /**
     * Set at the end of init to the scroll offset that centres item 1 on screen: the start spacing
     * plus one item and a half, minus half the screen width.
     */
    private var normalOffset: Int
    private var isScrolling = false
    private var offsetX = 0
    private var isScrollSlow = false
    var onSubjectClickListener: OnSubjectClickListener? = null

    override fun onItemClick(position: Int, adapter: Adapter<*>) {
        // The adapter parameter is shadowed by the attached adapter, because with ads the attached
        // one is the wrapper whose positions include ad slots.
        var position = position
        val adapter = getAdapter() ?: return
        if (adapter is NativeAdWrapAdapter<*>) {
            position = adapter.toChildAdapterPosition(position)
        }
        // If opt gives no subject for the mapped position, the click is dropped.
        val subject = subjects.opt(position) ?: return
        val map: Map<Int, Array<String>>? = AppConfig.getSubjects()
        var names: String? = null
        val subjectNames: Array<String>?
        if (map != null) {
            subjectNames = map[subject.number]
            if (subjectNames != null) {
                // Names are joined with the default ", " separator. The value stays null when the
                // config has no entry for this subject number.
                names = subjectNames.joinToString()
            }
        }
        if (onSubjectClickListener != null) {
            onSubjectClickListener!!.onSubjectClick(subject.id, names)
        }
    }

    /**
     * Only the first item's left side and the last item's right side get startEndItemDecoration;
     * every other side gets centerItemDecoration, which is 0.
     */
    private inner class SpacingItemDecoration : ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
            val adapter = parent.adapter ?: return
            val pos = parent.getChildAdapterPosition(view)
            // Views that are not bound to an adapter position get no offsets.
            if (pos == NO_POSITION) return
            outRect.left = if (pos == 0) startEndItemDecoration else centerItemDecoration
            outRect.right =
                if (pos == adapter.itemCount - 1) startEndItemDecoration else centerItemDecoration
        }
    }

    fun notifyItem(position: Int) {
        bannerAdapter.notifyItemChanged(position)
    }

    /**
     * Returns the scroll x for a position: 0 for the first item, normalOffset plus one item step
     * per position after 1 for middle items, and the full content width minus the screen width for
     * the last. For example, with items 300 wide, spacing 14 and a 720 screen, normalOffset is
     * 104, so position 3 maps to 704.
     */
    private fun getItemOffsetOfPos(position: Int): Int {
        val adapter = getAdapter() ?: return 0
        return if (position == 0) 0 else if (position < adapter.getItemCount() - 1) {
            normalOffset + (position - 1) * (itemWidth + centerItemDecoration * 2)
        } else if (position == adapter.getItemCount() - 1) {
            adapter.getItemCount() * (itemWidth + centerItemDecoration * 2) + startEndItemDecoration * 2 - getResources().getDisplayMetrics().widthPixels
        } else 1
    }

    @Throws(
        IllegalAccessException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Reaches the private horizontal scroller inside OverScroller by reflection and asks it how
     * far a fling at this velocity would travel, truncating the result to Int. If the platform
     * class lacks that field or method, the declared exceptions are thrown.
     */
    private fun getSplineFlingDistance(scroller: OverScroller, velocity: Int): Int {
        val field = OverScroller::class.java.getDeclaredField("mScrollerX")
        field.setAccessible(true)
        val mScrollerX = field[scroller]
        val method =
            mScrollerX.javaClass.getDeclaredMethod("getSplineFlingDistance", Int::class.javaPrimitiveType)
        method.isAccessible = true
        return (method(mScrollerX, velocity) as Double).toInt()
    }

    fun updateData(subjects: OptList<Subject>) {
        this.subjects = subjects
        bannerAdapter.subjects = subjects
        // Both the inner adapter and the wrapping one are notified, so ad positions are recomputed
        // as well.
        bannerAdapter.notifyDataSetChanged()
        val adapter = getAdapter()
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Banners are 7:5; e.g. a scaled density of 2 gives a width of 516 and a height of 516*5/7
         * = 368.
         */
        const val BANNER_WIDTH = 7
        const val BANNER_HEIGHT = 5
        fun computeBannerSize(context: Context, size: Point) {
            size.x = (ScreenUtils.getScaledDensity(context) * 258).roundToInt()
            size.y = size.x * BANNER_HEIGHT / BANNER_WIDTH
        }
    }

    init {
        density = getResources().getDisplayMetrics().density
        val size = Point()
        computeBannerSize(context, size)
        bannerAdapter = BannerAdapter(activity, subjects)
        itemWidth = bannerAdapter.itemWidth
        itemHeight = bannerAdapter.itemHeight
        bannerAdapter.onItemClickListener = this
        if (AppConfig.isOfflineMode) {
            setAdapter(bannerAdapter)
        } else {
            // The ad card width is the scaled 312 plus 16, multiplied by density.
            val cardWidth = ((ScreenUtils.scaleInt(context, 312) + 16) * density).toInt()
            val adLayoutParams: LayoutParams =
                LayoutParams(cardWidth, itemHeight)
            val adapterWrap =
                NativeAdWrapAdapter.Builder(activity, bannerAdapter, R.layout.item_banner_ad)
                    .topBanner()
                    .keepImageView()
                    .withLayoutParams(adLayoutParams)
                    .build()
            setAdapter(adapterWrap)
            (getAdapter() as NativeAdWrapAdapter<*>).setShowAds(true)
        }
        val layoutManager: LinearLayoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        setLayoutManager(layoutManager)
        setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        if (ScreenUtils.isLargeScreen(context)) {
            setPadding(
                0,
                (20 * density).roundToInt(),
                0,
                (33 * density).roundToInt()
            )
        } else {
            setPadding(
                0,
                (10 * density).roundToInt(),
                0,
                (20 * density).roundToInt()
            )
        }
        // This is assigned before the decoration is added, and the decoration reads it only at
        // layout time.
        startEndItemDecoration = (5 * density).roundToInt()
        addItemDecoration(SpacingItemDecoration())

        //滑动位置控制
        normalOffset =
            itemWidth / 2 + centerItemDecoration + itemWidth + centerItemDecoration * 2 + startEndItemDecoration - getResources().getDisplayMetrics().widthPixels / 2
    }
}
