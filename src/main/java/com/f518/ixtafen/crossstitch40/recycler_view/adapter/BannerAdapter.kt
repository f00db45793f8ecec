/*
 * Binds a list of Subject entries to fixed-size banner cards and reports card clicks to an
 * optional listener. Card size is computed once in the constructor from the size that
 * BannerRecyclerView.computeBannerSize writes into a Point. Every inflated item gets that same
 * width and height as its layout params.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.BannerSubjHolder
import com.f518.ixtafen.crossstitch40.recycler_view.view.BannerRecyclerView
import com.f518.ixtafen.crossstitch40.widget.OptList
import kotlin.math.roundToInt

internal class BannerAdapter(private val context: Context, var subjects: OptList<Subject>) :
    RecyclerView.Adapter<BannerSubjHolder>(), View.OnClickListener {

    val itemWidth: Int
    val itemHeight: Int
    var onItemClickListener: OnItemClickListener? = null

    init {
        val point = Point()
        BannerRecyclerView.computeBannerSize(context, point)
        val density = context.resources.displayMetrics.density
        val paddingHorizontal = 4.5f * density
        val paddingTop = 14 * density
        val paddingBottom = 20 * density
        val innerMargin = 16 * density
        // Width narrows by 4.5 dp and widens by the 16 dp inner margin, and height grows by 14 +
        // 20 dp. With density 2.0, a 600 × 300 px banner gives 623 × 368 px cards.
        itemWidth = (point.x - paddingHorizontal + innerMargin).roundToInt()
        itemHeight = (point.y + paddingTop + paddingBottom).roundToInt()
    }

    override fun getItemCount(): Int = subjects.size

    override fun onBindViewHolder(holder: BannerSubjHolder, position: Int) {
        // When opt yields null for a position, the holder is left unbound instead of failing.
        val subject = subjects.opt(position) ?: return
        holder.onBindData(subject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerSubjHolder {
        val itemView: View = View.inflate(context, R.layout.item_banner_subject, null)
        val params = RecyclerView.LayoutParams(itemWidth, itemHeight)
        itemView.layoutParams = params
        val viewHolder = BannerSubjHolder(itemView)
        viewHolder.setOnClickListener(this)
        return viewHolder
    }

    override fun onClick(v: View?) {
        // The clicked view's tag is expected to hold its BannerSubjHolder, and any other tag is
        // ignored.
        val holder = v?.tag
        if (holder is BannerSubjHolder) {
            val adapterPosition = holder.adapterPosition
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(adapterPosition, this)
            }
        }
    }
}
