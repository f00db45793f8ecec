/*
 * Shows an OptList of ListItem entries as rows of two kinds that share the item_pic layout. An
 * entry with a work is shown by a WorkHolder bound to that work. An entry without one is shown by
 * a PicHolder bound to its pic. getItemViewType makes this choice, and onCreateViewHolder and
 * onBindViewHolder follow it. Every holder sends its clicks to this adapter, which finds the
 * holder in the clicked view's tag and passes the position to onItemClickListener. updateList
 * swaps in a new list and redraws every row.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.model.ListItem
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.BaseHolder
import com.f518.ixtafen.crossstitch40.recycler_view.holder.PicHolder
import com.f518.ixtafen.crossstitch40.recycler_view.holder.WorkHolder
import com.f518.ixtafen.crossstitch40.widget.OptList

class ImportedAdapter(val context: Context, private var dataList: OptList<ListItem>) : RecyclerView.Adapter<BaseHolder<*>>(), View.OnClickListener{

    /**
     * TYPE_EMPTY means no work is available for the row; TYPE_NOT_EMPTY means there is one.
     */
    companion object {
        const val TYPE_NOT_EMPTY = 0
        const val TYPE_EMPTY = 1
    }

    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * A position where opt yields null is treated like an entry with a null work, so it also gets
     * TYPE_EMPTY and a PicHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val picAndWork = dataList.opt(position) ?: return TYPE_EMPTY
        val work = picAndWork.work
        if (work == null) {
            return TYPE_EMPTY
        }
        return TYPE_NOT_EMPTY
    }

    override fun onClick(v: View) {
        // Only views whose tag is a BaseHolder are handled, so the holder's position can be read
        // from the tag.
        if (v.tag == null || (v.tag !is BaseHolder<*>)) {
            return
        }
        val holder = v.tag as BaseHolder<*>
        val adapterPosition = holder.adapterPosition
        // Skips clicks from a holder with no position, or from one whose position is past the
        // current count, for example just after updateList swapped in a shorter list.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= itemCount || adapterPosition < 0) {
            return
        }
        onItemClickListener?.onItemClick(adapterPosition, this)
    }

    fun updateList(list: OptList<ListItem>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    /**
     * The holder's class was fixed when it was created. If a WorkHolder is handed an entry that
     * now has no work, it is not rebound and keeps its old contents.
     */
    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        val picAndWork = dataList.opt(position) ?: return
        val work = picAndWork.work
        if (holder is PicHolder) {
            holder.onBindData(picAndWork.pic)
        } else if (holder is WorkHolder) {
            if (work == null) {
                return
            }
            holder.onBindData(work)
        }
    }

    /**
     * Both branches inflate the same layout; only the holder class and the way it binds differ.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_pic, parent, false)
        val holder: BaseHolder<*>
        if (viewType == TYPE_EMPTY) {
            holder = PicHolder(view)
            holder.setOnClickListener(this)
        } else {
            holder = WorkHolder(view)
            holder.setOnClickListener(this)
        }
        return holder
    }
}
