/*
 * Builds a tabbed ViewPager of CategoryFragment pages: a fixed "all" page, a fixed theme page, and
 * then one page for each visible category that has a title in AppConfig. Received flags and a
 * category id choose the page that opens first. When a returning screen reports a subject change,
 * every page is told the subject id and its category.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.fragment.CategoryFragment
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.widget.FragmentAdapter
import com.google.android.material.tabs.TabLayout

class AllActivity : BaseActivity() {
    private var mViewPager: ViewPager? = null
    private var mTabLayout: TabLayout? = null
    private var titles: ArrayList<String>? = null
    private var fragments: ArrayList<CategoryFragment>? = null
    private var adapter: FragmentAdapter? = null

    override fun handleActivityReceivedParam() {
        // Does nothing if the subject id is missing, is not found, or onCreate has not yet built
        // the fragments.
        if (receivedFlag(RESULT_SUBJECT_CHANGE)) {
            val subjectId = receivedLong(SUBJECT_ID)
            if (subjectId != null) {
                val subject = SubjectRepository().findById(subjectId)
                if (subject != null) {
                    fragments?.forEach { it.updateSubject(subjectId, subject.categoryId) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all)
        mViewPager = findViewById(R.id.pager)
        mTabLayout = findViewById(R.id.tabs)
        // Keeps two pages on each side of the current one alive, so pages near the current one are
        // not recreated while swiping.
        mViewPager?.offscreenPageLimit = 2
        titles = ArrayList()
        fragments = ArrayList()
        val firstTag = getString(R.string.all_all)
        titles?.add(firstTag)
        mTabLayout?.addTab(mTabLayout!!.newTab().setText(firstTag))
        val firstFragment = CategoryFragment()
        val firstArgs = Bundle()
        firstArgs.putBoolean("all", true)
        firstFragment.setArguments(firstArgs)
        fragments?.add(firstFragment)
        // Falls back to the string resource when AppConfig has no categories or no entry for that
        // key.
        val secondTag: String =
            AppConfig.getCategories()?.get(AppConfig.defaultCoins)?.get(0)
                ?: getString(R.string.all_theme)
        titles?.add(secondTag)
        mTabLayout?.addTab(mTabLayout!!.newTab().setText(secondTag))
        val secondFragment = CategoryFragment()
        val secondArgs = Bundle()
        secondArgs.putBoolean("theme", true)
        secondFragment.setArguments(secondArgs)
        fragments?.add(secondFragment)
        // The theme tab opens by default; otherwise the first tab, or the requested category's tab.
        var startItem = 1
        var currentCategoryId = -1L
        // FLAG_ALL_THEME keeps page 1. FLAG_ALL_ALL alone gives page 0. With neither flag, the
        // page starts at 0 and the CATEGORY_ID extra may move it; a missing id stays -1, which
        // matches no category.
        if (!receivedFlag(FLAG_ALL_THEME)) {
            if (!receivedFlag(FLAG_ALL_ALL)) {
                currentCategoryId = receivedLong(CATEGORY_ID) ?: -1L
            }
            startItem = 0
        }

        val categoryDao = CategoryRepository()
        val categories = categoryDao.getCategories()
        val length = categories.size
        if (length > 0) {
            var hiddenCount = 0
            for (i in 0 until length) {
                val category = categories[i]
                if (category.isHidden) {
                    hiddenCount++
                    continue
                }
                // A category with no title entry gets no tab or page, just like a hidden one.
                val tag: String? = AppConfig.getCategories()?.get(category.number)?.get(0)
                if (tag != null) {
                    titles?.add(tag)
                    mTabLayout?.addTab(mTabLayout!!.newTab().setText(tag))
                    val fragment = CategoryFragment()
                    val args = Bundle()
                    args.putLong("id", category.id)
                    fragment.setArguments(args)
                    fragments?.add(fragment)
                    if (category.id == currentCategoryId) {
                        // The tab position is that of the page just added: the two fixed tabs come
                        // first, and hidden or untitled categories have no tab.
                        startItem = fragments!!.size - 1
                    }
                }
            }
        }

        // fragments and titles are always appended in pairs, so index i of one matches index i of
        // the other.
        adapter = FragmentAdapter(supportFragmentManager, fragments!!, titles!!).apply {
            mViewPager?.adapter = this
        }
        // These calls rebuild the tab strip from the adapter, replacing the tabs added by hand
        // above.
        mTabLayout?.setupWithViewPager(mViewPager)
        mTabLayout?.setTabsFromPagerAdapter(adapter)
        // Page 0 is already the pager's current item, so it is only moved for other pages.
        if (startItem != 0) {
            mViewPager?.setCurrentItem(startItem, false)
        }
        findViewById<View>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        // Tells the caller through the result flags that it may show an ad after this screen.
        addSendFlag(RESULT_CAN_SHOW_AD)
    }
}
