/*
 * Lays out Subject books with sizes derived from the screen width and the text scaling. In
 * horizontal mode the width shows whole columns plus part of the next one. Otherwise it computes
 * spanCount columns for a grid and splits the width evenly among them. The height follows the
 * width, using a 4:3 cover plus fixed extra space. Rows appear only after setData supplies a list,
 * and clicks are passed to onItemClickListener with the holder's position.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.guoj.util.ScreenUtils
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.SubjectBookHolder
import kotlin.math.roundToInt

class SubjectsAdapter(private val context: Context, isHorizontal: Boolean = true) : RecyclerView.Adapter<SubjectBookHolder>(), View.OnClickListener{

    /**
     * Null until setData is called, so the count is 0 before that.
     */
    private var subjects: ArrayList<Subject>? = null

    /**
     * Only changed in the non-isHorizontal case, where it never drops below 2.
     */
    var spanCount = 2
    val itemWidth: Int
    val itemHeight: Int

    init {
        val density = context.resources.displayMetrics.density
        // Uses scaled density, so larger system text settings widen each column and reduce how
        // many fit.
        val columnWidth = 150f * ScreenUtils.getScaledDensity(context) + 11.5f * density
        val w: Int
        if (isHorizontal) {
            // whole columns plus a clamped fraction of the next one
            val columns = (context.resources.displayMetrics.widthPixels - 16 * density) / columnWidth
            // Example with density 2, scaled density 2 and a 1080 px screen: column = 300 + 23 =
            // 323; 1048 / 323 ≈ 3.245 columns. The fraction 0.245 is clamped to 0.25, so 1048 /
            // 3.25 ≈ 322 px per item and a quarter column peeks at the edge.
            w = ((context.resources.displayMetrics.widthPixels - 16*density)
                    /(columns.toInt().toFloat() * 1.0f + Math.max(0.25f, Math.min(0.75f, (columns - columns.toInt()))))).roundToInt()
        } else {
            val columns = (context.resources.displayMetrics.widthPixels - 16 * density) / columnWidth
            // With the same numbers, 3.245 becomes 3 columns of 1048 / 3 ≈ 349 px. On a narrow
            // screen where fewer than 2 would fit, 2 columns are still used, so items get narrower
            // than one column width.
            spanCount = Math.max(columns.toInt(), 2)
            w = ((context.resources.displayMetrics.widthPixels - 16*density) / spanCount).roundToInt()
        }

        itemWidth = w
        // Equal to (width − 11.5dp) × 4/3 + 34dp; for the 322 px example this is 299 × 4/3 + 68 ≈
        // 467 px.
        itemHeight = ((itemWidth - 16 * density + 4.5 * density)*4/3 + 17 * 2 * density).roundToInt()
    }

    override fun getItemCount(): Int {
        return subjects?.size ?: 0
    }

    override fun onClick(v: View?) {
        if (v == null || v.tag == null || (v.tag !is SubjectBookHolder)) {
            return
        }
        // The position is taken from the holder in the view tag and passed to the listener
        // unchanged.
        val holder = v.tag as SubjectBookHolder
        val adapterPosition = holder.adapterPosition
        onItemClickListener?.onItemClick(adapterPosition, this)
    }

    fun setData(subjects: ArrayList<Subject>) {
        this.subjects = subjects
        notifyDataSetChanged()
    }

    var onItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: SubjectBookHolder, position: Int) {
        // getItemCount uses the same list, so positions handed in by RecyclerView are within its
        // range.
        val subject = subjects?.get(position) ?: return
        holder.onBindData(subject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectBookHolder {
        // Inflated without a parent, so the layout params are set by hand to the size computed in
        // init.
        val view = View.inflate(context, R.layout.item_subject_book, null)
        view.layoutParams = RecyclerView.LayoutParams(itemWidth, itemHeight)

        val holder = SubjectBookHolder(view)
        holder.setOnClickListener(this)
        return holder
    }
}
