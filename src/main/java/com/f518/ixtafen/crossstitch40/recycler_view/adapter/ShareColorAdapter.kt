/*
 * Shows a row of fixed-size color cells, one per entry in colors, and exactly one cell counts as
 * selected. The cell size is computed once in init from the screen width, so the cells fill the
 * width in whole steps. curSelected starts at the first color. A click on a different cell first
 * calls the listener, then moves the selection and rebinds only the old and new cells. Clicking
 * the selected cell again does nothing.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.ShareColorHolder
import com.f518.ixtafen.crossstitch40.view.ItemShareColorView
import kotlin.math.roundToInt

class ShareColorAdapter(val context: Context, private val colors: IntArray) : RecyclerView.Adapter<ShareColorHolder>(), View.OnClickListener {

    private val itemWidth: Int
    private val itemHeight: Int
    private var itemClickListener: OnItemClickListener? = null

    /**
     * Index of the highlighted color. It starts at 0 and changes only in onClick.
     */
    private var curSelected = 0

    init {
        val resources = context.resources
        val density = resources.displayMetrics.density
        // spread the available width over a whole number of roughly 40dp wide items
        val w = (resources.displayMetrics.widthPixels - 11f * density) / (((resources.displayMetrics.widthPixels - 11f * density) / (40f * density) - 0.5f).roundToInt() + 0.5f) - 6f * density
        // Example with density 2 and a 1080 px wide screen: (1080 − 22) / 80 = 13.225; minus 0.5
        // rounds to 13; plus 0.5 gives 13.5. Then 1058 / 13.5 − 12 ≈ 66.4, which rounds to 66 px.
        // With the 6 px margins each cell takes about 78 px, so 13.5 cells span the width.
        itemWidth = w.roundToInt()

        itemHeight = (24f * density).roundToInt()
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onClick(v: View) {
        if (v.tag !is ShareColorHolder) {
            return
        }
        val adapterPosition = (v.tag as ShareColorHolder).adapterPosition
        // A repeated click on the selected cell, or a click from a holder with no position,
        // neither notifies the listener nor rebinds anything.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == curSelected) {
            return
        }
        // The listener runs before the selection moves; after that, only the two affected cells
        // are rebound rather than the whole list.
        itemClickListener?.onItemClick(adapterPosition, this)
        val lastSelected = curSelected
        curSelected = adapterPosition
        notifyItemChanged(lastSelected)
        notifyItemChanged(curSelected)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    override fun onBindViewHolder(holder: ShareColorHolder, position: Int) {
        holder.onBindData(colors[position], position == curSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareColorHolder {

        val view = ItemShareColorView(context)
        val lp = RecyclerView.LayoutParams(itemWidth, itemHeight)
        // These 3dp side margins are the 6dp that the width formula in init subtracts from each
        // slot.
        lp.leftMargin = (3 * context.resources.displayMetrics.density).roundToInt()
        lp.rightMargin = (3 * context.resources.displayMetrics.density).roundToInt()
        view.layoutParams = lp
        view.setOnClickListener(this)
        return ShareColorHolder(view)
    }
}
