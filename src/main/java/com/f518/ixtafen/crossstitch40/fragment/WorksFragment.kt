/*
 * Shows the user's works in a two-column staggered grid and swaps in a placeholder view when there
 * are none. Tapping a work stores its position and opens an options dialog. The dialog reports a
 * numeric code back to onDialogClick, which opens the gallery, resumes the work, restarts it from
 * its picture, or deletes it. One list instance is shared with the adapter and refilled in place,
 * with an adapter notification after each change. onUpdateWorks tries to turn a repository change
 * into a single insert, move or remove animation, and falls back to resetAll when it cannot match
 * one.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ixtafen.transmit.TransmitActivity
import com.f518.ixtafen.crossstitch40.activity.CrossStitchActivity2
import com.f518.ixtafen.crossstitch40.activity.GalleryActivity
import com.f518.ixtafen.crossstitch40.activity.MainActivity
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.dialog.OptionsDialog
import com.f518.ixtafen.crossstitch40.dialog.UnlockDialog
import com.f518.ixtafen.crossstitch40.dialog.WorkOptionsDialog
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.WorksAdapter
import com.f518.ixtafen.crossstitch40.widget.OptList
import com.cross.stitch.color.by.number.cn.R

class WorksFragment : BaseFragment(), OnItemClickListener, DialogClickListener, View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null

    /**
     * The adapter is built over this same instance. Code here therefore refills it with clear and
     * addAll rather than assigning a new list, which would leave the adapter showing stale data.
     */
    private var list: OptList<Work> = WorkRepository().allWorks()
    private var adapter: WorksAdapter? = null

    /**
     * The add button's listener is attached here because the placeholder view exists only after
     * onCreateView. Before that, both views are null and every call is skipped.
     */
    private fun updateEmptyViewState() {
        if (list.isEmpty()) {
            recyclerView?.visibility = View.INVISIBLE
            emptyView?.visibility = View.VISIBLE

            emptyView?.findViewById<View>(R.id.add)?.setOnClickListener(this)
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add -> (activity as? MainActivity)?.switchToHomeTab()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created before any view exists. onViewCreated attaches it to the
        // RecyclerView.
        adapter = WorksAdapter(requireContext(), list).apply { onItemClickListener = this@WorksFragment }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_works, container, false).apply {
            recyclerView = findViewById(R.id.recycler_view)
            emptyView = findViewById(R.id.empty_msg)
        }
    }

    override fun onDialogClick(code: Int): Boolean {
        // Returns false only when the unlock dialog is shown instead of the gallery. Every other
        // path, including a host that is not a TransmitActivity, returns true.
        val activity: TransmitActivity = (activity as? TransmitActivity) ?: return true
        when (code) {
            // more options
            4 -> OptionsDialog.Builder(activity).setListener(this).show()
            // open in the gallery, locked works need the feature enabled
            6 -> {
                // When opt yields no work at clickPos (for example after onUpdateWorks has reset
                // it to -1), the branch ends early.
                val id: Long = list.opt(clickPos)?.id ?: return true
                val work = WorkRepository().findById(id) ?: return true
                // Any nonzero lockState counts as locked.
                if (work.lockState != 0 && !AppConfig.featureOn) {
                    UnlockDialog.Builder(activity).show()
                    return false
                }
                activity.addSendLongExtra("w_id", id)
                activity.startActivity(GalleryActivity::class.java)
            }
            // delete the work
            14 -> {
                val id = list.opt(clickPos)?.id ?: return true
                // The picture id is read before deletion, while the work record can still be
                // found.
                val picId = WorkRepository().findById(id)?.picId
                if (WorkRepository.delete(id)) {
                    // The re-read after deleting gives null or a work flagged deleted. Either one
                    // sends onUpdateWorks down its removal branch.
                    onUpdateWorks(id, WorkRepository().findById(id))
                    // Falls back to -1L when the work had no picture id.
                    val picture = PictureRepository().findById(picId ?: -1L)
                    // The cast requires this fragment to be hosted inside a MineFragment.
                    if (picture?.isImported == true) (parentFragment as MineFragment).onDeleteImport(id, picture)
                } else {
                    // removal failed, reload the whole list
                    val newList = WorkRepository().allWorks()
                    list.clear()
                    list.addAll(newList)
                    updateEmptyViewState()
                    adapter?.notifyDataSetChanged()
                }
            }
            // continue the work
            7 -> {
                val id = list.opt(clickPos)?.id ?: return true
                activity.addSendLongExtra("w_id", id)
                activity.startActivity(CrossStitchActivity2::class.java)
            }
            // start the picture again
            8 -> {
                // Continuing passes a work id under "w_id"; this passes the work's picture id
                // under "p_id" instead.
                val id = list.opt(clickPos)?.picId ?: return true
                activity.addSendLongExtra("p_id", id)
                activity.startActivity(CrossStitchActivity2::class.java)
            }
        }
        return true
    }

    private var clickPos = -1
    override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
        val w = list.opt(position) ?: return
        WorkOptionsDialog.Builder(requireContext()).setListener(this).setWork(w).show()
        // Stored after show(), but the dialog's callbacks run only on a later click, so they see
        // this value.
        clickPos = position
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * If oldIds has more than one entry, the method goes straight to resetAll. A larger new list
     * is treated as one insertion at position 0. With equal sizes, the saved work found at index 2
     * of [A,B,C] becomes a move from 2 to 0, since the new order is [C,A,B]. Deleting B from
     * [A,B,C] leaves [A,C], which becomes a removal at index 1.
     */
    fun onUpdateWorks(id: Long, w: Work?, oldIds: LongArray? = null) {
        clickPos = -1

        val newList = WorkRepository().allWorks()
        if ((oldIds?.size ?: 0) <= 1) {
            if (w != null && !w.isDeleted) {
                if (newList.size > list.size) {
                    list.clear()
                    list.addAll(newList)
                    updateEmptyViewState()
                    adapter?.notifyItemInserted(0)
                    recyclerView?.scrollToPosition(0)
                    return
                }
                if (newList.size == list.size) {
                    for (i in 0 until list.size) {
                        if (list.opt(i)?.id == w.id) {
                            list.clear()
                            list.addAll(newList)
                            adapter?.notifyItemMoved(i, 0)
                            adapter?.notifyItemChanged(0)
                            recyclerView?.scrollToPosition(0)
                            return
                        }
                    }
                }
            } else if (newList.size < list.size) {
                for (i in 0 until list.size) {
                    if (list.opt(i)?.id == id) {
                        list.clear()
                        list.addAll(newList)
                        updateEmptyViewState()
                        adapter?.notifyItemRemoved(i)
                        return
                    }
                }
            }
        }
        // no single-item change could be matched, refresh everything
        resetAll()
    }

    /**
     * Runs after onCreateView has set both view fields, so the empty-state check can reach them
     * here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        updateEmptyViewState()
    }

    /**
     * Used when no single-item notification fits, so the whole grid is rebound from a fresh
     * repository read.
     */
    fun resetAll() {
        val newList = WorkRepository().allWorks()
        list.clear()
        list.addAll(newList)
        adapter?.notifyDataSetChanged()
        updateEmptyViewState()
    }
}
