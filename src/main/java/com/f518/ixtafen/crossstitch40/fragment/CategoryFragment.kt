/*
 * Shows a grid of subjects picked by the fragment arguments: theme subjects, all subjects, or one
 * category's subjects, falling back to all subjects when that category yields none. onCreate loads
 * the list and builds the adapter before any view exists. onCreateView supplies a bare
 * RecyclerView, and onViewCreated attaches the adapter, wrapped in a native-ad adapter unless
 * offline mode is on. A click maps the adapter position back to the subject list, unwrapping ad
 * positions, and opens the subject screen with that subject's id. updateSubject either patches one
 * changed subject in place or reloads the whole list, then notifies the adapter.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.ixtafen.transmit.TransmitActivity
import com.f518.ixtafen.crossstitch40.activity.SubjectActivity
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.SubjectsAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.decoration.BookDecoration
import com.f518.ixtafen.crossstitch40.widget.OptList

class CategoryFragment : BaseFragment(), OnItemClickListener {
    /**
     * Stays -1 for theme and "all" mode, and when arguments are null; updateSubject then accepts
     * updates from any category.
     */
    private var categoryId: Long = -1
    private var subjectAdapter: SubjectsAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var list: OptList<Subject>? = null
    /**
     * Set only by the "theme" argument; it also makes updateSubject skip the category check and
     * reload theme subjects.
     */
    private var isTheme = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context ?: return
        // The "theme" flag takes priority over "all", and both take priority over "id".
        if (arguments?.getBoolean("theme", false) == true) {
            list = SubjectRepository().getThemeSubjects()
            isTheme = true
        } else if (arguments?.getBoolean("all", false) == true) {
            list = SubjectRepository().getAllSubjects()
        } else {
            categoryId = arguments?.getLong("id") ?: -1
            list = SubjectRepository().getCategorySubjects(categoryId)
            // An empty category shows all subjects, but categoryId keeps the requested id, so
            // later updates are still filtered by it.
            if (list == null || list!!.isEmpty()) {
                list = SubjectRepository().getAllSubjects()
            }
        }

        subjectAdapter = SubjectsAdapter(context, false)
        subjectAdapter?.setData(list!!)
        subjectAdapter?.onItemClickListener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = RecyclerView(inflater.context)
        recyclerView = view
        return view
    }

    override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
        val view = recyclerView
        if (view == null) return
        val rvAdapter = view.adapter ?: return
        var index = position
        // With ads shown, the wrapper's positions include ad rows, so the raw position is
        // converted to the subject adapter's position before indexing the list.
        if (rvAdapter is NativeAdWrapAdapter<*>) {
            index = rvAdapter.toChildAdapterPosition(position)
        }
        val subjects = list ?: return
        val subject = subjects.opt(index)
        val id = subject?.id ?: return
        // Only a TransmitActivity host can pass the id under "s_id" to SubjectActivity; any other
        // host ignores the click.
        val ta = activity as? TransmitActivity ?: return
        ta.addSendLongExtra("s_id", id)
        ta.startActivity(SubjectActivity::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = context ?: return
        // 8 dp in pixels: at density 2.0 this is 16 px, giving 16 px top and bottom and 32 px on
        // the right.
        val padding = (8 * resources.displayMetrics.density).toInt()
        recyclerView?.setPadding(0, padding, padding * 2, padding)
        recyclerView?.setClipToPadding(false)
        recyclerView?.setClipChildren(false)

        if (AppConfig.isOfflineMode) {
            recyclerView?.adapter = subjectAdapter
        } else {
            // Ad items get the same size as subject items so that they fill one grid cell.
            val layoutParams = RecyclerView.LayoutParams(
                    subjectAdapter!!.itemWidth,
                    subjectAdapter!!.itemHeight
            )
            recyclerView?.adapter = NativeAdWrapAdapter.Builder(activity, subjectAdapter, R.layout.item_ad_book)
                    .withLayoutParams(layoutParams)
                    .build()
            (recyclerView?.adapter as? NativeAdWrapAdapter<*>)?.setShowAds(true)
        }

        // The span count comes from the subject adapter even when the ad wrapper is attached.
        recyclerView?.layoutManager = GridLayoutManager(context, subjectAdapter!!.spanCount)
        recyclerView?.addItemDecoration(BookDecoration(context))
    }

    fun updateSubject(subjectId: Long, categoryId: Long) {
        // Updates from another category are ignored, unless this fragment shows themes or has no
        // category (-1).
        if (categoryId != this.categoryId && this.categoryId != -1L && !isTheme) {
            return
        }
        // A positive id patches that one subject in place; any other id reloads the whole list.
        if (subjectId > 0) {
            val subject = SubjectRepository().findById(subjectId) ?: return
            // Subjects that are neither unlocked nor purchased are not written back, so the list
            // stays as it is.
            if (!subject.isUnlocked && !subject.isPurchased) {
                return
            }
            val subjects = list ?: return
            val count = subjects.size
            if (count > 0) {
                var i = 0
                // Linear scan that stops at the first matching id or after the last index; with a
                // count of 3 it checks i = 0, 1 and 2.
                while (true) {
                    val item = list?.get(i)
                    if (item?.id == subject.id) {
                        list?.set(i, subject)
                        subjectAdapter?.notifyItemChanged(i)
                        break
                    }
                    if (i + 1 >= count) {
                        break
                    } else {
                        i++
                    }
                }
            }
        } else {
            val data: OptList<Subject> = when {
                isTheme -> SubjectRepository().getThemeSubjects()
                // An empty or unknown category falls back to all subjects, as in onCreate.
                this.categoryId != -1L -> SubjectRepository().getCategorySubjects(this.categoryId)
                    .takeIf { it.isNotEmpty() } ?: SubjectRepository().getAllSubjects()
                else -> SubjectRepository().getAllSubjects()
            }
            // Clearing and refilling keeps the same list object that onItemClick reads, instead of
            // replacing the field.
            list?.clear()
            list?.addAll(data)
            subjectAdapter?.notifyDataSetChanged()
        }
    }
}
