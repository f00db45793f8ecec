/*
 * Binds the home screen's RecyclerView adapters in a test activity and checks row titles, tags,
 * prices, progress and click callbacks. show puts an adapter in a vertical list, makes it the
 * content view and idles so rows are laid out. row then fetches a bound row by position and fails
 * if none is laid out. One test starts MainActivity itself to read the newest row from its home
 * fragment.
 */
package com.f518.ixtafen.crossstitch40.recycler_view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.UiTestKit
import com.f518.ixtafen.crossstitch40.activity.MainActivity
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.listener.OnSubjectClickListener
import com.f518.ixtafen.crossstitch40.model.BookData
import com.f518.ixtafen.crossstitch40.model.ListItem
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.HomeAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ImportedAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.PicsAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ShareFrameWallAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.SubjectsAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.WorksAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.view.BannerRecyclerView
import com.f518.ixtafen.crossstitch40.widget.OptList
import com.ixtafen.shared_preferences.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeListsTest {
    private val activity = UiTestKit.activity()
    private val repository = SubjectRepository()

    /**
     * Without the content view and the idle, no rows are laid out and row would find no view
     * holder.
     */
    private fun show(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).also {
        it.layoutManager = LinearLayoutManager(activity)
        it.adapter = adapter
        activity.setContentView(it)
        UiTestKit.idle()
    }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeListShowsATitleAndABookRowPerCategoryAndReportsClicks() {
        val clicks = ArrayList<String>()
        val listener = object : OnSubjectClickListener {
            override fun onSubjectClick(subjectId: Long, event: String?) {
                clicks += "subject $subjectId $event"
            }

            override fun onMoreClick(categoryId: Long, event: String?) {
                clicks += "more $categoryId $event"
            }
        }
        // One BookData per category, each holding that category's home subjects.
        val books = OptList(CategoryRepository().getCategories().map { BookData(it, repository.getSubjectsForHome(it.id, true), 0) })
        val list = show(HomeAdapter(activity, books, repository.getBannerSubjects(), activity, listener))
        // Six rows: the themes title and banner, then a title and a book row for each of the two
        // categories, so row 2 is the Animals title and row 3 its books.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("Themes", list.row(0).text(R.id.title))
        assertEquals("Animals", list.row(2).text(R.id.title))

        // The themes "more" reports category -1 with "all"; a category's "more" reports its own id
        // and key.
        list.row(0).findViewById<View>(R.id.more).performClick()
        list.row(2).findViewById<View>(R.id.more).performClick()
        (list.row(3) as RecyclerView).row(1).findViewById<View>(R.id.mask).performClick()
        (list.row(1) as BannerRecyclerView).row(0).performClick()
        // Position 1 of the Animals books is subject 2, the fish, and banner position 0 is subject
        // 50, the hearts, so their ids build the expected clicks.
        val fish = repository.findByNumber(2)!!.id
        val hearts = repository.findByNumber(50)!!.id
        // The event names are the titles' last entries (their keys).
        assertEquals(listOf("more -1 all", "more ${books[0].category.id} animals", "subject $fish Fish, Fish of the sea, fish",
            "subject $hearts Hearts, A heart for a friend, hearts"), clicks)
    }

    @Test
    fun onAFirstStartTheNewestRowTagsCatsNewAndShowsFishsPrice() {
        PreferenceUtil.put(App.instance, "acceptPolicy", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UiTestKit.idle()
        val home = main.supportFragmentManager.findFragmentByTag("home")!!.requireView()
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows off screen have no view holder, so the list is scrolled to row 3 and idled before
        // it is read.
        list.scrollToPosition(3)
        UiTestKit.idle()
        // Row 3 holds the books of the first row, Newest.
        val newest = list.row(3) as RecyclerView
        // Books are keyed by their shown name; only the children currently laid out in the inner
        // row are included.
        val books = (0 until newest.childCount).map { newest.getChildAt(it) }.associateBy { it.text(R.id.name) }
        assertEquals(true to "NEW", books.getValue("Cats").let { it.shown(R.id.new_tag) to it.text(R.id.new_tag) })
        // Fish shows its price of 30 without a new tag.
        assertEquals(Triple(true, "30", false), books.getValue("Fish").let { Triple(it.shown(R.id.price_text), it.text(R.id.price_text), it.shown(R.id.new_tag)) })
    }

    @Test
    fun listsBindTitlesProgressLocksAndPrices() {
        // Built directly with the banner subjects, the banner's first row shows Hearts priced at
        // 40 with no progress bar.
        val banner = BannerRecyclerView(activity, repository.getBannerSubjects(), activity)
        activity.setContentView(banner)
        UiTestKit.idle()
        val heart = banner.row(0)
        assertEquals("Hearts" to "40", heart.text(R.id.title) to heart.text(R.id.price_text))
        assertEquals(false, heart.shown(R.id.progress))

        // updateProgress(0, 1f) on Cats makes its progress bar show, while the untouched Fish has
        // none.
        val cats = repository.findByNumber(1)!!.apply { updateProgress(0, 1f) }
        val subjects = show(SubjectsAdapter(activity).apply { setData(arrayListOf(cats, repository.findByNumber(2)!!)) })
        // A free subject within the "New" window is tagged new; one for sale shows its price; a bought one neither.
        assertEquals(listOf(Triple("Cats", false, true), Triple("Fish", true, false)),
            (0..1).map { Triple(subjects.row(it).text(R.id.name), subjects.row(it).shown(R.id.price_text), subjects.row(it).shown(R.id.new_tag)) })
        assertEquals(true to false, subjects.row(0).shown(R.id.progress) to subjects.row(1).shown(R.id.progress))
        assertEquals("30", subjects.row(1).text(R.id.price_text))
        // Subject 4, once unlocked, shows neither a price nor a new tag.
        val bought = show(SubjectsAdapter(activity).apply { setData(arrayListOf(repository.findByNumber(4)!!.apply { unlock() })) }).row(0)
        assertEquals(false to false, bought.shown(R.id.price_text) to bought.shown(R.id.new_tag))

        // The fish are for sale: their pictures show a lock, unless shown with their subject bought.
        val fish = PictureRepository().getBySubjectId(repository.findByNumber(2)!!.id)
        val pics = show(PicsAdapter(activity, fish))
        // A picture's size shows as rows X columns, so 16 by 16 reads "16X16".
        assertEquals("16X16" to true, pics.row(0).text(R.id.size) to pics.row(0).shown(R.id.tag))
        // Passing the unlocked subject as the third argument hides the lock tag.
        val paid = show(PicsAdapter(activity, fish, repository.findByNumber(2)!!.apply { unlock() }))
        assertEquals(false, paid.row(0).shown(R.id.tag))

        // A 4 by 2 work has 8 cells; with 2 left, 6 of 8 are done, shown as 75%, and the row's
        // height is half its width, as 2 over 4.
        val work = Work().apply { width = 4; height = 2; remainNum = 2 }
        val works = show(WorksAdapter(activity, OptList(listOf(work))))
        assertEquals("75%", works.row(0).text(R.id.progress_text))
        assertEquals(0.5f, works.row(0).height / works.row(0).width.toFloat(), 0.01f)

        // A ListItem without a work shows the picture's size; one with a work shows its progress
        // and hides the size.
        val imported = show(ImportedAdapter(activity, OptList(listOf(ListItem(fish[0]), ListItem(fish[1], work)))))
        assertEquals(true to true, imported.row(0).shown(R.id.size) to imported.row(1).shown(R.id.progress_text))
        assertEquals(false, imported.row(1).shown(R.id.size))

        // The gallery's frames: a tap on another frame reports it and moves the selection.
        val frames = ShareFrameWallAdapter(activity, intArrayOf(R.drawable.ic_coin_32, R.drawable.ic_bomb), booleanArrayOf(false, true))
        val picked = ArrayList<Int>()
        frames.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
                picked += position
            }
        })
        val wall = show(frames)
        // Idled after the click so the selection change and the callback have run before they are
        // read.
        wall.row(1).performClick()
        UiTestKit.idle()
        assertEquals(listOf(1), picked)
        assertEquals(false to true, wall.row(0).isSelected to wall.row(1).isSelected)
    }
}
