/*
 * Shows a row of square frame thumbnails from resIds, each marked locked or not from the matching
 * entry in locks. Exactly one frame counts as selected. The cell size comes once from the screen
 * width in init. A single lock bitmap is decoded at construction and shared by every cell view. A
 * click on a different cell calls the listener, then moves the selection and rebinds the old and
 * new cells.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.ShareFrameWallHolder
import com.f518.ixtafen.crossstitch40.view.ItemShareFrameView
import kotlin.math.roundToInt

/**
 * locks is read at the same positions as resIds, so it needs at least resIds.size entries.
 */
class ShareFrameWallAdapter(val context: Context, private val resIds: IntArray, val locks: BooleanArray) : RecyclerView.Adapter<ShareFrameWallHolder>(), View.OnClickListener {

    /**
     * Decoded once and given to every ItemShareFrameView created in onCreateViewHolder, rather
     * than being decoded per cell.
     */
    private var lockBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_frame_ad)

    private val itemWidth: Int
    private val itemHeight: Int
    private var itemClickListener: OnItemClickListener? = null

    private var curSelected = 0

    init {
        val resources = context.resources
        val density = resources.displayMetrics.density
        // spread the available width over a whole number of roughly 74dp wide square items
        var w = (resources.displayMetrics.widthPixels - 8f * density) / (((resources.displayMetrics.widthPixels - 8f * density) / (74f * density) - 0.5f).roundToInt() + 0.5f) - 6f * density
        // Example with density 2 and a 1080 px screen: (1080 − 16) / 148 ≈ 7.19; minus 0.5 rounds
        // to 7; plus 0.5 gives 7.5. Then 1064 / 7.5 − 12 ≈ 129.9, which rounds to 130, giving 130
        // × 130 px cells.
        itemWidth = w.roundToInt()
        itemHeight = itemWidth
    }

    override fun getItemCount(): Int {
        return resIds.size
    }

    override fun onClick(v: View) {
        if (v.tag !is ShareFrameWallHolder) {
            return
        }
        val adapterPosition = (v.tag as ShareFrameWallHolder).adapterPosition
        // Clicking the frame that is already selected, or clicking from a holder with no position,
        // does nothing. A locked frame can still become selected here; its lock flag is only
        // passed on to the holder.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == curSelected) {
            return
        }
        itemClickListener?.onItemClick(adapterPosition, this)
        val lastSelected = curSelected
        curSelected = adapterPosition
        notifyItemChanged(lastSelected)
        notifyItemChanged(curSelected)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    override fun onBindViewHolder(holder: ShareFrameWallHolder, position: Int) {
        // The selected flag is worked out at bind time from curSelected, so onClick only needs to
        // rebind the two affected positions.
        holder.onBindData(resIds[position], position == curSelected, locks[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareFrameWallHolder {

        val view = ItemShareFrameView(context, lockBitmap)
        val lp = RecyclerView.LayoutParams(itemWidth, itemHeight)
        lp.leftMargin = (3 * context.resources.displayMetrics.density).roundToInt()
        lp.rightMargin = (3 * context.resources.displayMetrics.density).roundToInt()
        view.layoutParams = lp
        view.setOnClickListener(this)
        return ShareFrameWallHolder(view)
    }
}
