/*
 * Shows an OptList of Work items, one WorkHolder per item, using the item_pic layout. Clicks come
 * back through the holder stored in the view tag and are reported to onItemClickListener as a
 * position. The list is fixed at construction and there is no method here to replace it. Changes
 * to the list's contents only reach the screen through RecyclerView's own notify calls.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.WorkHolder
import com.f518.ixtafen.crossstitch40.widget.OptList

class WorksAdapter(val context: Context, private val dataList: OptList<Work>) : RecyclerView.Adapter<WorkHolder>(), View.OnClickListener{

    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onClick(v: View) {
        if (v.tag == null || (v.tag !is WorkHolder)) {
            return
        }
        val holder = v.tag as WorkHolder
        val adapterPosition = holder.adapterPosition
        // Ignores clicks from a holder that is not bound, or whose position is no longer inside
        // the list.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= itemCount || adapterPosition < 0) {
            return
        }
        onItemClickListener?.onItemClick(adapterPosition, this)
    }

    /**
     * If opt yields null, the holder is not rebound and keeps its previous contents.
     */
    override fun onBindViewHolder(holder: WorkHolder, position: Int) {
        val work = dataList.opt(position) ?: return
        holder.onBindData(work)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_pic, parent, false)
        val holder = WorkHolder(view)
        holder.setOnClickListener(this)
        return holder
    }
}
