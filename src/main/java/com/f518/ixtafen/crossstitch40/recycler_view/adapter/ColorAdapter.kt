/*
 * Shows a pattern's color pieces in one of two layouts, chosen by the CoinPrefs.smartPanel() flag,
 * which is read again on every call. In normal mode, adapter position p shows pieceArray[p + 1],
 * so entry 0 never gets a row. In smart mode, row 0 is a lock toggle and row p shows
 * pieceArray[smartList[p - 1]]. Clicks are mapped back to pieceArray indices, or -1 for the lock,
 * before reaching onItemClickListener. Update methods take pieceArray indices, convert them to
 * rows and may auto-select a piece through the same listener.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.model.ColorBlock
import com.f518.ixtafen.crossstitch40.model.PieceVisibilityChange
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.BaseHolder
import com.f518.ixtafen.crossstitch40.recycler_view.holder.ColorHolder
import com.f518.ixtafen.crossstitch40.recycler_view.holder.EmptyHolder
import com.f518.ixtafen.crossstitch40.view.ItemColorView

class ColorAdapter : RecyclerView.Adapter<BaseHolder<*>>, View.OnClickListener {

    private val context: Context
    private val pieceArray: Array<ColorBlock>
    private val itemWidth: Int
    private val shieldBitmap: Bitmap
    private val srcBitmap: Bitmap
    private val finishBitmap: Bitmap
    /**
     * Holds pieceArray indices of the pieces flagged isSmart, in array order. It is only rebuilt
     * while smart mode is on, so it can be stale after the flag changes.
     */
    var smartList: ArrayList<Int> = ArrayList();

    var onItemClickListener: OnItemClickListener? = null

    constructor(
        context: Context,
        pieceArray: Array<ColorBlock>,
        itemWidth: Int
    ) : super() {
        this.context = context
        this.pieceArray = pieceArray
        this.itemWidth = itemWidth
        shieldBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_shield_small)
        finishBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_color_finish)
        srcBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_color_style)

        updateSmartList()
    }

    /**
     * If only pieces 2 and 5 are smart, the list becomes [2, 5], which gives three rows, with row
     * 2 showing pieceArray[5]. With smart mode off, the list is left untouched.
     */
    private fun updateSmartList() {
        if (CoinPrefs.smartPanel().get()) {
            smartList.clear()
            for (i in pieceArray.indices) {
                if (pieceArray[i].isSmart) {
                    smartList.add(i)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (CoinPrefs.smartPanel().get()) {
            // The extra row is the lock toggle at position 0.
            smartList.size + 1
        } else {
            pieceArray.size - 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (CoinPrefs.smartPanel().get()) {
            if (position == 0) TYPE_SMART_LOCK else TYPE_SMART_ITEM
        } else {
            TYPE_NORMAL_ITEM
        }
    }

    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        if (holder is ColorHolder) {
            // Passes the block and its pieceArray index, using the same position mapping as
            // getItemCount.
            holder.onBindData(
                pieceArray.get(
                    if (CoinPrefs.smartPanel().get()) smartList.get(position - 1) else position + 1
                ), if (CoinPrefs.smartPanel().get()) smartList.get(position - 1) else position + 1
            )
        } else {
            // The lock row's selected state mirrors the lockSmart preference, which picks the
            // state of its selector drawable.
            holder.itemView
                .setSelected(CoinPrefs.lockSmart().get())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val itemView: ItemColorView
        // Smart rows get the fixed itemWidth, while normal rows use the constructor without it.
        // TYPE_SMART_LOCK falls through to the lock image.
        return if (viewType == TYPE_SMART_ITEM) {
            itemView = ItemColorView(context, srcBitmap, shieldBitmap, finishBitmap, itemWidth)
            val colorHolder = ColorHolder(itemView)
            colorHolder.setOnClickListener(this)
            colorHolder
        } else if (viewType == TYPE_NORMAL_ITEM) {
            itemView = ItemColorView(context, srcBitmap, shieldBitmap, finishBitmap)
            val colorHolder = ColorHolder(itemView)
            colorHolder.setOnClickListener(this)
            colorHolder
        } else {
            val imageView = ImageView(context)
            imageView.setImageResource(R.drawable.selector_lock)
            imageView.setOnClickListener(this)
            EmptyHolder(imageView)
        }
    }

    override fun onClick(v: View) {
        // The tag test runs first, so only an ImageView without a ColorHolder tag counts as the
        // lock toggle.
        if (v.tag != null && v.tag is ColorHolder) {
            val adapterPosition = (v.tag as ColorHolder).adapterPosition
            // A row that is being removed or is not yet laid out reports NO_POSITION and is
            // ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            if (CoinPrefs.smartPanel().get()) {
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(
                        smartList.get(
                            adapterPosition - 1
                        ), this
                    )
                }
            } else if (pieceArray[adapterPosition + 1].pieceCount() != 0) {
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(adapterPosition + 1, this)
                }
            }
        } else if (v is ImageView && onItemClickListener != null) {
            onItemClickListener!!.onItemClick(-1, this)
        }
    }

    /**
     * index is a pieceArray index. In normal mode its row is refreshed. If that piece is finished
     * with no pieces left, the first non-hidden block that still has pieces is selected via
     * indexOf. Index 0 is ignored.
     */
    fun onFinishStateChangeItem(index: Int) {
        if (CoinPrefs.smartPanel().get()) {
            updateSmartList()
            // If any smart piece is finished nothing is auto-selected; the rebuilt list is still
            // refreshed.
            for (integer in smartList) {
                if (pieceArray.get(integer).isFinished()) {
                    notifyDataSetChanged()
                    return
                }
            }
            // When no smart piece is finished, the last entry of smartList (the highest smart
            // index) is auto-selected before the refresh.
            if (smartList.size > 0 && onItemClickListener != null) {
                onItemClickListener!!.onItemClick(smartList.get(smartList.size - 1), this)
            }
            notifyDataSetChanged()
        } else {
            if (index != 0) {
                notifyItemChanged(index - 1)
                val currentBlock = pieceArray[index]
                if (currentBlock.isFinished() && currentBlock.pieceCount() == 0) {
                    for (block in pieceArray) {
                        if (block.isHidden()) continue
                        if (block.pieceCount() != 0) {
                            if (onItemClickListener != null) {
                                onItemClickListener!!.onItemClick(
                                    pieceArray.indexOf(
                                        block
                                    ), this
                                )
                            }
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * position is a pieceArray index. Normal mode shifts it down one row, and smart mode redraws
     * everything because the row is not looked up in smartList.
     */
    fun onProtectItem(position: Int) {
        if (CoinPrefs.smartPanel().get()) {
            notifyDataSetChanged()
        } else {
            notifyItemChanged(position - 1)
        }
    }

    /**
     * Refreshes only the rows showing oldIndex or newIndex. In smart mode, with smartList [2, 5]
     * and newIndex 5, row 2 is refreshed. In normal mode, newIndex 4 refreshes row 3.
     */
    fun onSelectedChanged(oldIndex: Int, newIndex: Int) {
        if (CoinPrefs.smartPanel().get()) {
            var i = 0
            while (i < smartList.size) {
                val pos = smartList.get(i)
                if (oldIndex == pos || newIndex == pos) {
                    notifyItemChanged(i + 1)
                }
                i++
            }
        } else {
            var i = 1
            val len = pieceArray.size
            while (i < len) {
                if (oldIndex == i || newIndex == i) {
                    notifyItemChanged(i - 1)
                }
                i++
            }
        }
    }

    /**
     * Rebuilds and redraws, then auto-selects the last smart piece unless some smart piece is
     * finished. It does nothing outside smart mode.
     */
    fun updateSmartDataSet() {
        if (CoinPrefs.smartPanel().get()) {
            updateSmartList()
            notifyDataSetChanged()
            var finished = false;
            for (integer in smartList) {
                if (pieceArray.get(integer).isFinished()) {
                    finished = true
                    break
                }
            }
            if (smartList.size > 0 && !finished && onItemClickListener != null) {
                onItemClickListener!!.onItemClick(smartList.get(smartList.size - 1), this)
            }
        }
    }

    /**
     * Only the lock row depends on lockSmart, so only row 0 is redrawn.
     */
    fun updateSmartLockState() {
        if (CoinPrefs.smartPanel().get()) {
            notifyItemChanged(0)
        }
    }

    /**
     * Runs in both modes, although smartList is still rebuilt only in smart mode. Each change is
     * reported as an insert or remove range shifted by one. Then the last smart piece is
     * auto-selected if smartList is non-empty and none is finished.
     */
    fun visiblePiecesChange(listChange: ArrayList<PieceVisibilityChange>) {
        updateSmartList()
        var finished = false;
        for (integer in smartList) {
            if (pieceArray.get(integer).isFinished()) {
                finished = true
                break
            }
        }
        for (change in listChange) {
            if (change.isVisible()) {
                notifyItemRangeInserted(change.position() + 1, change.count())
            } else {
                notifyItemRangeRemoved(change.position() + 1, change.count())
            }
        }


        if (smartList.size > 0 && !finished && onItemClickListener != null) {
            onItemClickListener!!.onItemClick(smartList.get(smartList.size - 1), this)
        }
    }

    companion object {
        const val TYPE_NORMAL_ITEM = 2
        const val TYPE_SMART_ITEM = 1
        const val TYPE_SMART_LOCK = 3
    }
}
