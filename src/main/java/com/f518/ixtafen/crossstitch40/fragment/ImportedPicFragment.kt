/*
 * Lists imported pictures in a two-column staggered grid, with one row for each saved work of a
 * picture and a single row for a picture with no works. The list is built from the repositories
 * when the fragment is constructed, sorted with the newest first, and shared with the adapter, so
 * every change to it here is followed by a matching adapter notify call. A tap records the row in
 * clickPos and opens an options dialog, and onDialogClick then acts on that row by numeric option
 * id. onUpdatePic, addNewImport, onDeleteImport and resetAll let other screens keep the rows in
 * step with stored data.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.transmit.TransmitActivity
import com.f518.ixtafen.crossstitch40.activity.CrossStitchActivity2
import com.f518.ixtafen.crossstitch40.activity.GalleryActivity
import com.f518.ixtafen.crossstitch40.model.ListItem
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.dialog.OptionsDialog
import com.f518.ixtafen.crossstitch40.dialog.UnlockDialog
import com.f518.ixtafen.crossstitch40.dialog.WorkOptionsDialog
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ImportedAdapter
import com.f518.ixtafen.crossstitch40.widget.OptList
import java.util.Collections
import java.util.Comparator

class ImportedPicFragment : BaseFragment(), OnItemClickListener, DialogClickListener {

	private var adapter: ImportedAdapter? = null
	/**
	 * The adapter reads this same list, so it must only be changed alongside a notify call.
	 */
	private val list: OptList<ListItem> = OptList()
	private var emptyView: TextView? = null
	private var recyclerView: RecyclerView? = null

	/**
	 * Index of the last tapped row, read by onDialogClick; it stays -1 until the first tap.
	 */
	private var clickPos = -1

	/**
	 * Builds the rows before any view exists; for example, a picture with two works gives two rows
	 * that share the same picture.
	 */
	init {
		PictureRepository().getAll().let {
			val dao = WorkRepository()
			it.forEach { pic ->
				val works = dao.getWorksByPicId(pic.id)
				if (works.isNotEmpty()) {
					works.forEach {
						list.add(ListItem(pic, it))
					}
				} else {
					list.add(ListItem(pic))
				}
			}
		}
		// If sorting throws, the exception is swallowed and the rows keep their repository order.
		try {
			Collections.sort(list, WorkTimeComparator())
		} catch (e: Exception) {
			// keep the unsorted order
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without an attached context the adapter stays null, and every later adapter call is
		// skipped by the safe calls.
		val context = context ?: return
		adapter = ImportedAdapter(context, list)
		adapter?.onItemClickListener = this
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val v = inflater.inflate(R.layout.fragment_with_empty_msg, container, false)
		emptyView = v.findViewById<TextView>(R.id.empty_msg)
		recyclerView = v.findViewById<RecyclerView>(R.id.recycler_view)
		return v
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val density = resources.displayMetrics.density
		if (recyclerView != null) {
			// Padding is 10dp left and right and 15dp top and bottom; at density 2 that is 20px
			// and 30px.
			val horizontal = (10 * density).toInt()
			val vertical = (density * 15).toInt()
			recyclerView!!.setPadding(horizontal, vertical, horizontal, vertical)
		}
		recyclerView?.adapter = adapter
		recyclerView?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

		updateEmptyViewState()
	}

	private fun updateEmptyViewState() {
		val isEmpty = list.isEmpty()
		if (isEmpty) {
			recyclerView?.visibility = View.INVISIBLE
			emptyView?.visibility = View.VISIBLE
			emptyView?.setText(R.string.imported_none)
		} else {
			recyclerView?.visibility = View.VISIBLE
			emptyView?.visibility = View.INVISIBLE
		}
	}

	/**
	 * Rows with a work open the dialog for that work, and other rows open it for the picture;
	 * either way the row index is saved for the dialog callback.
	 */
	override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
		val context = context ?: return
		val listItem = list.opt(position) ?: return
		val work = listItem.work
		if (work != null) {
			WorkOptionsDialog.Builder(context).setListener(this).setWork(work).show()
			clickPos = position
		} else {
			WorkOptionsDialog.Builder(context).setListener(this).setPicture(listItem.pic).show()
			clickPos = position
		}
	}

	/**
	 * Every branch returns true except option 6 on a locked or work-less row, which returns false
	 * after showing the unlock dialog.
	 */
	override fun onDialogClick(id: Int): Boolean {
		val activity = activity as? TransmitActivity ?: return true
		when (id) {
			// The follow-up dialog uses this fragment as its listener, so its choices also come
			// back through this method.
			4 -> {
				OptionsDialog.Builder(activity).setListener(this).show()
				return true
			}
			8 -> {
				val picId = list.opt(clickPos)?.pic?.id ?: return true
				activity.addSendLongExtra("p_id", picId)
				activity.startActivity(CrossStitchActivity2::class.java)
			}

			// When the row has a work, its id is sent as w_id; otherwise the picture id is sent as
			// p_id.
			7 -> {
				val listItem = list.opt(clickPos) ?: return true
				val workId = listItem.work?.id
				if (workId != null) activity.addSendLongExtra("w_id", workId)
				else activity.addSendLongExtra("p_id", listItem.pic.id)

				activity.startActivity(CrossStitchActivity2::class.java)
			}

			6 -> {
				val work = list.opt(clickPos)?.work
				if (work == null || work.lockState != 0){
					UnlockDialog.Builder(activity).show()
					return false
				}else{
					// A missing work id is sent as -1.
					val id = work.id ?: -1L
					activity.addSendLongExtra("w_id", id)
					activity.startActivity(GalleryActivity::class.java)
				}
			}

			// The row is removed from the list first. If the repository still has the work, the
			// first child of the parent MineFragment, which must be a WorksFragment, is told to
			// update. The picture record is deleted only when the row had no work, or when the
			// picture is found and has no recentWorkId.
			14 -> {
				val item = list.opt(clickPos) ?: return true
				val work = item.work
				list.removeAt(clickPos)
				adapter?.notifyItemRemoved(clickPos)
				if (list.isEmpty()) {
					updateEmptyViewState()
				}

				if (work != null) {
					val picId = work.picId

					if (WorkRepository.hasWork(work.id)) {
						((parentFragment as MineFragment).getFragments()[0] as WorksFragment).onUpdateWorks(work.id, null)
					}
					val picture = PictureRepository().findById(picId)
					picture ?: return true
					if (picture.recentWorkId != null) return true
				}
				PictureRepository.removeById(item.pic.id)
				return true
			}
		}
		return true
	}


	/**
	 * Pictures marked removed are ignored. Every row of this picture gets the new picture object,
	 * and a row holding the same work, or no work, also takes the work and moves to the top. If no
	 * row matches, a new row is inserted at the top.
	 */
	fun onUpdatePic(work: Work, pic: Picture) {
		if (pic.isRemoved) return
		if (list.isNotEmpty()) {
			var hasIt = false
			for (i in list.indices) {
				val listItem = list[i]
				if (listItem.pic.id == pic.id) {
					listItem.pic = pic
					if (listItem.work?.id == work.id || listItem.work == null) {
						listItem.work = work
						val index = list.indexOf(listItem)
						list.removeAt(index)
						list.add(0, listItem)
						// The move is followed by a change notification so the moved row redraws
						// with its new data.
						adapter?.notifyItemMoved(index, 0)
						adapter?.notifyItemChanged(0)
						hasIt = true
					}
				}
			}
			if (!hasIt) {
				list.add(0, ListItem(pic, work))
				adapter?.notifyItemInserted(0)
				updateEmptyViewState()
			}
		} else {
			list.add(0, ListItem(pic, work))
			adapter?.notifyItemInserted(0)
			updateEmptyViewState()
		}
	}

	/**
	 * A row is added only when the picture's recentWorkId does not resolve to a stored work; a
	 * missing id is looked up as -1.
	 */
	fun addNewImport(pic: Picture) {
		if (pic.isRemoved) return
		val work = WorkRepository().findById(pic.recentWorkId ?: -1L)
		if (work == null) {
			list.add(0, ListItem(pic, work))
			adapter?.notifyItemInserted(0)
			updateEmptyViewState()
		}
	}

	/**
	 * When the row with work id `id` is found and the repository still lists more than one work
	 * for the picture, only that row is dropped. When its only work is that one, the row stays
	 * with its work cleared, so the picture is still listed. Any other case, or no matching row,
	 * rebuilds the whole list.
	 */
	fun onDeleteImport(id: Long, pic: Picture) {
		loop@for (i in list.indices) {
			val listItem = list[i]
			val work = listItem.work ?: continue@loop
			if (work.id == id) {
				val picId = pic.id
				val works = WorkRepository().getWorksByPicId(picId)
				if (works.size > 1) {
					list.removeAt(i)
					adapter?.notifyItemRemoved(i)
					if (list.isEmpty()) {
						updateEmptyViewState()
					}
				} else {
					val onlyWork = works.opt(0)
					if (onlyWork?.id == id) {
						list[i].work = null
						adapter?.notifyItemChanged(i)
					} else {
						resetAll()
					}
				}
				return
			}
		}
		resetAll()
	}

	/**
	 * Repeats the construction-time build and sort, then redraws everything and updates the empty
	 * message.
	 */
	fun resetAll() {
		list.clear()
		PictureRepository().getAll().let {
			val dao = WorkRepository()
			it.forEach { pic ->
				val works = dao.getWorksByPicId(pic.id)
				if (works.isNotEmpty()) {
					works.forEach {
						list.add(ListItem(pic, it))
					}
				} else {
					list.add(ListItem(pic))
				}
			}
		}
		try {
			Collections.sort(list, WorkTimeComparator())
		} catch (e: Exception) {
			// keep the unsorted order
		}
		adapter?.notifyDataSetChanged()
		updateEmptyViewState()
	}

	/**
	 * Orders rows by descending key. For keys 2 and 5, compare gives 5 - 2 = 3, so the row with
	 * key 2 comes after the row with key 5.
	 */
	private class WorkTimeComparator : Comparator<ListItem> {
		override fun compare(item1: ListItem, item2: ListItem): Int {
			return sortKey(item2) - sortKey(item1)
		}

		// work time in minutes, or the picture id when there is no work
		fun sortKey(item: ListItem): Int {
			// A work updated at 120000 ms has key 2; a row without a work uses its picture id
			// instead, so those ids are ranked on the same scale as minutes.
			return item.work?.updateTime?.div(60000L)?.toInt() ?: item.pic.id.toInt()
		}
	}
}
