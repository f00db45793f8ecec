/*
 * Lists the subjects the user owns in a grid and opens a subject's screen on tap. The list is
 * loaded from SubjectRepository when the fragment is constructed and handed to SubjectsAdapter in
 * onCreate. After that, resetAll and updateSubject change it in place and send matching adapter
 * notifications. When no subjects remain, an empty message replaces the grid.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.transmit.TransmitActivity
import com.f518.ixtafen.crossstitch40.activity.SubjectActivity
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.SubjectsAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.decoration.BookDecoration
import com.f518.ixtafen.crossstitch40.widget.OptList

/**
 * 我的模块[我所有的]子页面
 */
class OwnedFragment : BaseFragment(), OnItemClickListener {
    private var emptyView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SubjectsAdapter? = null
    /**
     * Changed in place and never reassigned, so it stays the same object that was passed to
     * setData.
     */
    private var list: OptList<Subject> = SubjectRepository().getOwnedSubjects()

    /**
     * INVISIBLE rather than GONE keeps each view's layout space; the empty text is set only when
     * it is shown.
     */
    private fun updateEmptyViewState() {
        if (list.isEmpty()) {
            recyclerView?.visibility = View.INVISIBLE
            emptyView?.visibility = View.VISIBLE
            emptyView?.setText(R.string.owned_none)
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = SubjectsAdapter(requireContext(), false)
        adapter?.setData(list)
        adapter?.onItemClickListener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_with_empty_msg, container, false)
        emptyView = view.findViewById(R.id.empty_msg)
        recyclerView = view.findViewById(R.id.recycler_view)
        return view
    }

    override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
        // A null from opt ends the tap, and so does a host that is not TransmitActivity, since the
        // id travels as the "s_id" extra through that activity.
        val id = list.opt(position)?.id ?: return
        val activity = activity
        if (activity !is TransmitActivity) return
        activity.addSendLongExtra("s_id", id)
        activity.startActivity(SubjectActivity::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Converts 8dp to pixels: at density 3.0 each side gets 24.
        val scale = resources.displayMetrics.density
        recyclerView?.setPadding((8 * scale).toInt(), (8 * scale).toInt(), (8 * scale).toInt(), (8 * scale).toInt())
        recyclerView?.adapter = adapter
        // The adapter was created in onCreate, which runs before onViewCreated.
        recyclerView?.layoutManager = GridLayoutManager(context, adapter!!.spanCount)
        recyclerView?.addItemDecoration(BookDecoration(requireContext()))
        updateEmptyViewState()
    }

    /**
     * Reloads from the repository and swaps the contents in place, then refreshes the whole grid
     * and the empty message.
     */
    fun resetAll() {
        val newList = SubjectRepository().getOwnedSubjects()
        list.clear()
        list.addAll(newList)
        adapter?.notifyDataSetChanged()
        updateEmptyViewState()
    }

    fun updateSubject(subject: Subject) {
        // A listed subject with the same id is replaced at its index; a new one goes to the top
        // and the grid scrolls to it. A subject that is not owned is neither added nor removed.
        if (subject.isOwned) {

            val size = list.size
            if (size > 0) {
                for (i in 0 until size) {
                    if (list[i].id == subject.id) {
                        list[i] = subject
                        adapter?.notifyItemChanged(i)
                        return
                    }
                }
            }

            list.add(0, subject)
            adapter?.notifyItemInserted(0)
            recyclerView?.scrollToPosition(0)
        }
        updateEmptyViewState()
    }
}
