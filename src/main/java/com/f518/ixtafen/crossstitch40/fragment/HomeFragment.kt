/*
 * Builds the home screen: a banner of subjects, a "newest" row under a synthetic category with id
 * 0, and one row for each visible category that has subjects. The data is built in onCreate and
 * handed to HomeAdapter. onViewCreated attaches the adapter, wires the menu and add-coins buttons,
 * shows the coin balance and registers for coin-change callbacks; onDestroyView unregisters.
 * Subject and "more" clicks go through the host TransmitActivity to SubjectActivity or
 * AllActivity. updateSubject patches one subject in the banner and the rows, and updateAll
 * rebuilds everything or only rebinds.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.transmit.TransmitActivity
import com.f518.ixtafen.crossstitch40.activity.AllActivity
import com.f518.ixtafen.crossstitch40.activity.BaseActivity
import com.f518.ixtafen.crossstitch40.activity.MainActivity
import com.f518.ixtafen.crossstitch40.activity.SubjectActivity
import com.f518.ixtafen.crossstitch40.model.BookData
import com.f518.ixtafen.crossstitch40.data.entity.Category
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.observer.DialogTracker
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.ClickGuard
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.listener.OnSubjectClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.HomeAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.view.SubjectBooksRecyclerView
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.f518.ixtafen.crossstitch40.widget.BackgroundDrawable
import com.f518.ixtafen.crossstitch40.widget.OptList
import com.umeng.analytics.MobclickAgent

class HomeFragment: BaseFragment(), OnSubjectClickListener, View.OnClickListener, DialogTracker {
    /**
     * Banner subjects; updateSubject searches these before the rows.
     */
    private var themes: OptList<Subject>? = null
    /**
     * Entry 0 is the newest row; the remaining entries follow category order and skip hidden or
     * empty categories, so an entry index need not equal a category index.
     */
    private var categories: OptList<BookData>? = null
    private var homeAdapter: HomeAdapter? = null
    private var coinsText: TextView? = null
    /**
     * Kept so that updateSubject can find on-screen row views by their adapter position.
     */
    private var layoutManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dao = SubjectRepository()

        themes = dao.getBannerSubjects()

        categories = OptList<BookData>().also {
            // onMoreClick treats id 0 as the flag for the all-subjects screen.
            val newest = Category().apply {
                setId(0L)
                iconUri = "all/newest.png"
                setVersion(AppConfig.dataVersion)
            }
            val newData = BookData(
                    newest,
                    dao.getNewestSubjects(),
                    0
            )
            it += newData

            val categoryDao = CategoryRepository()
            val list = categoryDao.getCategories()
            val size = list.size
            if (size > 0) {
                for (i in 0 until size) {
                    val category = list[i]
                    // Hidden categories are skipped, and so are categories whose home subject list
                    // is empty.
                    if (category.isHidden) {
                        continue
                    }
                    val data = dao.getSubjectsForHome(category.id.toLong(), true)
                    if (!data.isEmpty()) {
                        it += BookData(category, data, 0)
                    }
                }
            }
        }

        // Without an activity no adapter is created, so onViewCreated attaches null and the screen
        // stays empty.
        val ctx = activity ?: return
        homeAdapter = HomeAdapter(ctx, categories!!, themes!!, ctx, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with register in onViewCreated, so coin callbacks stop writing to a TextView from
        // a destroyed view.
        DialogTracker.notifier().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onClick(view: View?) {
        // Clicks the guard rejects are dropped before any action.
        if (!ClickGuard.canClick()) {
            return
        }
        val ma = activity as? MainActivity ?: return
        when (view?.id) {
            R.id.menu -> ma.openDrawer()
            // Passes 1 to the host's dialog handler.
            R.id.add_coins -> ma.onDialogClick(1)
            R.id.turntable -> TurntableDialog(ma).show()
        }
    }

    override fun onSubjectClick(subjectId: Long, event: String?) {
        val ta = activity as? TransmitActivity ?: return
        ta.addSendLongExtra("s_id", subjectId)
        ta.startActivity(SubjectActivity::class.java)
        // The analytics event is sent only when the caller supplies a label.
        if (event != null) {
            MobclickAgent.onEvent(context, "home_subject", event)
        }
    }

    override fun onMoreClick(categoryId: Long, event: String?) {
        val ta = activity as? TransmitActivity ?: return
        // 0 selects the all-subjects flag, -1 selects the theme flag, and any other value is sent
        // as the category id under "c_id".
        when (categoryId) {
            0L -> ta.addSendFlag(BaseActivity.FLAG_ALL_ALL)
            -1L -> ta.addSendFlag(BaseActivity.FLAG_ALL_THEME)
            else -> ta.addSendLongExtra("c_id", categoryId)
        }
        ta.startActivity(AllActivity::class.java)

        if (event != null) {
            MobclickAgent.onEvent(context, "home_more", event)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val bgView = view.findViewById<View>(R.id.bg_view)
        if (bgView != null) {
            val context = view.context
            // The background is built only when the layout contains bg_view.
            bgView.background = BackgroundDrawable
                    .BackgroundDrawableBuilder(context).build()
        }
        recyclerView.adapter = homeAdapter
        view.findViewById<View>(R.id.add_coins).setOnClickListener(this)
        view.findViewById<View>(R.id.menu).setOnClickListener(this)
        coinsText = view.findViewById(R.id.coins_balance)
        // Shows the balance at view creation; later changes arrive through onCoinsChange.
        updateCoinBalance()

        DialogTracker.notifier().register(this)
    }

    fun updateSubject(subject: Subject) {
        // A null banner list ends the method before any row is searched; a banner match leaves
        // only this loop, and the rows are still searched.
        themes?.size?.let {
            if (it > 0) {
                for (i in 0 until it) {
                    val item = themes?.opt(i)
                    if (item != null && item.id == subject.id) {
                        themes?.set(i, subject)
                        homeAdapter?.updateBanner(i)
                        break
                    }
                }
            }
        } ?: return
        categories?.size?.let {
            if (it > 0) {
                for (i in 0 until it) {
                    val category = categories?.opt(i)
                    val list = category?.subjects
                    list?.size?.let {
                        if (it > 0) {
                            for (j in 0 until it) {
                                val item = list.opt(j)
                                if (subject.id == item?.id) {
                                    // Row i sits at adapter position 3 + 2i, for example position
                                    // 3 for the newest row (i 0) and 5 for the next row.
                                    list.set(j, subject)
                                    // adapter position of this category's book row; a row off
                                    // screen binds the updated list when it is shown again
                                    layoutManager?.findViewByPosition(3 + i * 2)?.let { view ->
                                        if (view is SubjectBooksRecyclerView) {
                                            view.notifyItem(j)
                                        }
                                    }
                                    // A match at a later index ends the whole update; a match at
                                    // index 0 lets the search go on into later entries and other
                                    // rows.
                                    if (j > 0) {
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * true reloads banner and rows from the repositories; false only asks the adapter to rebind
     * its current data.
     */
    fun updateAll(all: Boolean = true) {
        if (all) {
            val dao = SubjectRepository()
            val categoryDao = CategoryRepository()
            val list = categoryDao.getCategories()
            // Built the same way as in onCreate, but this replaces the field with a new list
            // instead of refilling the old one.
            categories = OptList<BookData>().also {
                val newest = Category().apply {
                    setId(0L)
                    iconUri = "all/newest.png"
                    setVersion(AppConfig.dataVersion)
                }
                val newData = BookData(
                        newest,
                        dao.getNewestSubjects(),
                        0
                )
                it += newData
                val size = list.size
                if (size > 0) {
                    for (i in 0 until size) {
                        val category = list[i]
                        if (category.isHidden) {
                            continue
                        }
                        val data = dao.getSubjectsForHome(category.id.toLong(), true)
                        if (!data.isEmpty()) {
                            it += BookData(category, data, 0)
                        }
                    }
                }
            }
            themes = dao.getBannerSubjects()
            // When no adapter was created, the new lists are stored but never shown.
            homeAdapter?.updateData(categories!!, themes!!)
        } else {
            homeAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called through DialogTracker while this fragment is registered, that is, between
     * onViewCreated and onDestroyView.
     */
    override fun onCoinsChange() {
        coinsText?.text = NumberFormatter.format(UserManager.getCoins())
    }

    fun updateCoinBalance() {
        coinsText?.text = NumberFormatter.format(UserManager.getCoins())
    }

    /**
     * Rebinds the existing rows without reloading data.
     */
    fun updateSubState() {
        updateAll(false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
