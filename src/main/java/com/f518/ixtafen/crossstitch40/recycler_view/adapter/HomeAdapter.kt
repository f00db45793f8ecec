/*
 * Builds the home feed in one RecyclerView: a title row, a shared banner carousel, then a title
 * row and a books list for each BookData. The banner is a single BannerRecyclerView created in the
 * constructor and reused by every banner holder, while each books row gets a new
 * SubjectBooksRecyclerView. Every BookData gets a random theme from 0 to 5 in the constructor, but
 * updateData assigns one only where theme is still -1. Title-row clicks become onMoreClick calls
 * on the subject listener.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.model.BookData
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.listener.OnSubjectClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.holder.BaseHolder
import com.f518.ixtafen.crossstitch40.recycler_view.holder.EmptyHolder
import com.f518.ixtafen.crossstitch40.recycler_view.holder.HomeCategoryHolder
import com.f518.ixtafen.crossstitch40.recycler_view.holder.HomeCategoryTitleHolder
import com.f518.ixtafen.crossstitch40.recycler_view.view.BannerRecyclerView
import com.f518.ixtafen.crossstitch40.recycler_view.view.SubjectBooksRecyclerView
import com.f518.ixtafen.crossstitch40.widget.OptList
import java.util.Random

internal class HomeAdapter(private val context: Context, var data: OptList<BookData>, bannerData: OptList<Subject>, val activity: Activity, private val onSubjectClickListener: OnSubjectClickListener?) :
    RecyclerView.Adapter<BaseHolder<Any?>>(), View.OnClickListener {

    private val bannerView: BannerRecyclerView

    init {
        bannerView = BannerRecyclerView(context, bannerData, activity)
        bannerView.layoutParams =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams. WRAP_CONTENT)
        bannerView.onSubjectClickListener = onSubjectClickListener

        // Each seed is the current time divided by the item's index plus 2. For c = 1000, the
        // first item uses seed 500 and the second uses 333.
        var c = System.currentTimeMillis()
        for (bookData in this.data) {
            var i = data.indexOf(bookData) + 2
            var seed = c / i
            val random = Random(seed)
            val nextInt = random.nextInt(6)
            bookData.theme = nextInt
        }
    }

    // Position 0 is the title row, 1 the banner, then each category takes a title row and a books row
    override fun getItemCount(): Int = data.size * 2 + 2

    /**
     * Even positions, including 0, are title rows. Only position 1 is the banner, and the
     * remaining odd positions are books rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 1) {
            TYPE_BANNER
        } else if (position % 2 == 0) {
            TYPE_TEXT
        } else {
            TYPE_SUBJ
        }
    }

    override fun onBindViewHolder(holder: BaseHolder<Any?>, position: Int) {
        // The top title row binds theme text, and a failed cast or bind there is swallowed.
        if (position == 0) {
            try {
                (holder as HomeCategoryTitleHolder).onBindThemeText()
            } catch (ignored: Exception) {
            }
        } else if (position <= 1) {
        } else {
            // Rows 2 and 3 map to category 0 and rows 4 and 5 to category 1. The banner at
            // position 1 is not bound here.
            val bookData = data.opt((position - 2) / 2) ?: return
            if (position % 2 == 0) {
                holder.onBindData(bookData.category)
            } else {
                holder.onBindData(bookData)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<Any?> {
        val viewHolder: BaseHolder<*>
        if (viewType == TYPE_BANNER) {
            // A View can have only one parent, so the shared banner is detached from its previous
            // parent before a new holder wraps it.
            val oldParent = bannerView.parent
            if (oldParent is ViewGroup) {
                oldParent.removeView(bannerView)
            }
            viewHolder = EmptyHolder(bannerView)
        } else if (viewType == TYPE_TEXT) {
            val titleView =
                View.inflate(context, R.layout.item_home_title, null)
            titleView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            viewHolder = HomeCategoryTitleHolder(titleView)
            viewHolder.setOnClickListener(this)
        } else {
            val recyclerView = SubjectBooksRecyclerView(context, activity)
            recyclerView.onSubjectClickListener = onSubjectClickListener
            viewHolder = HomeCategoryHolder(recyclerView)
        }
        return viewHolder as BaseHolder<Any?>
    }

    override fun onClick(v: View?) {
        val holder = v?.tag
        if (holder is HomeCategoryTitleHolder) {
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return

            // The top title opens the full list with id -1 and tag "all". Category titles pass the
            // category id and the last entry found for the category number in
            // AppConfig.getCategories(), or null when there is none.
            if (adapterPosition == 0) {
                onSubjectClickListener?.onMoreClick(-1, "all")
            } else {
                if (adapterPosition % 2 == 0) {
                    val category = data.opt((adapterPosition - 2) / 2) ?: return
                    var tag: String? = null
                    val categories = AppConfig.getCategories()
                    if (categories != null) {
                        val cs = categories[category.category.number]
                        if (cs != null) tag = cs.last()
                    }
                    onSubjectClickListener?.onMoreClick(category.category.id.toLong(), tag)
                }
            }
        }
    }

    /**
     * position is forwarded to the banner carousel unchanged.
     */
    fun updateBanner(position: Int) {
        bannerView.notifyItem(position)
    }

    /**
     * Themes already assigned are kept, so only new items are randomized. The banner receives its
     * new data before the whole list is redrawn.
     */
    fun updateData(data: OptList<BookData>, bannerData: OptList<Subject>) {
        this.data = data

        var c = System.currentTimeMillis()
        for (bookData in data) {
            if (bookData.theme == -1) {
                var i = data.indexOf(bookData) + 2
                var seed = c / i
                val random = Random(seed)
                val nextInt = random.nextInt(6)
                bookData.theme = nextInt
            }
        }
        bannerView.updateData(bannerData)
        notifyDataSetChanged()
    }

    companion object {
        private const val TYPE_BANNER = 0
        private const val TYPE_TEXT = 1
        private const val TYPE_SUBJ = 2
    }
}
