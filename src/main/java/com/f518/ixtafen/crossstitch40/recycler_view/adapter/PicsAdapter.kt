/*
 * Shows an OptList of Picture items, one PicHolder per item, using the item_pic layout. When a
 * Subject is given to the constructor, it is passed along with each picture at bind time;
 * otherwise only the picture is bound. Clicks come back through the holder stored in the view tag
 * and are reported to onItemClickListener as a position. updateList replaces the list and redraws
 * every row.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.PicHolder
import com.f518.ixtafen.crossstitch40.widget.OptList

/**
 * subject is fixed for the adapter's lifetime, so every row binds either with it or without it.
 */
class PicsAdapter(val context: Context, private var dataList: OptList<Picture>, private val subject: Subject? = null) : RecyclerView.Adapter<PicHolder>(), View.OnClickListener{

    companion object

    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onClick(v: View) {
        if (v.tag == null || (v.tag !is PicHolder)) {
            return
        }
        val picHolder = v.tag as PicHolder
        val adapterPosition = picHolder.adapterPosition
        // Ignores clicks from a holder that is not bound, or whose position is no longer inside
        // the current list.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= itemCount || adapterPosition < 0) {
            return
        }
        onItemClickListener?.onItemClick(adapterPosition, this)
    }

    fun updateList(list: OptList<Picture>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    /**
     * If opt yields null, the holder is not rebound and keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: PicHolder, position: Int) {
        val picture = dataList.opt(position) ?: return
        if (subject != null) {
            holder.onBindData(picture, subject)
        } else {
            holder.onBindData(picture)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_pic, parent, false)
        val holder = PicHolder(view)
        holder.setOnClickListener(this)
        return holder
    }
}
