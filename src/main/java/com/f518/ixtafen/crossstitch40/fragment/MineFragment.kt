/*
 * Hosts three child pages in a ViewPager, keeps a SlideBar indicator in step with swipes and tab
 * taps, and shows the coin balance. The child fragments are created once in init at fixed
 * positions: 0 works, 1 owned, 2 imported. Every forwarding method casts by those positions, so
 * the order in init must not change. The coin label is set in onViewCreated and refreshed through
 * the DialogTracker callback, which is registered there and unregistered in onDestroyView.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.activity.MainActivity
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.observer.DialogTracker
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.listener.OnSlideProgressListener
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.widget.SlideBar
import com.f518.ixtafen.crossstitch40.widget.BackgroundDrawable
import com.umeng.analytics.MobclickAgent

/**
 * 我的模块
 */
class MineFragment : BaseFragment(), View.OnClickListener, OnSlideProgressListener, ViewPager.OnPageChangeListener, DialogTracker {
    private var mViewPager: ViewPager? = null
    /**
     * Created once per MineFragment; the pager adapter returns these instances from getItem, and
     * the forwarding methods cast them by index.
     */
    private val fragments = ArrayList<Fragment>(3)
    private var adapter: FragmentStatePagerAdapter? = null
    private var slideBar: SlideBar? = null
    private var coinsText: TextView? = null

    init {
        fragments.add(WorksFragment())
        fragments.add(OwnedFragment())
        fragments.add(ImportedPicFragment())
    }

    /**
     * Forwards a new imported picture to the page at index 2.
     */
    fun addImport(pic: Picture) {
        val fragment = fragments[2] as ImportedPicFragment
        fragment.addNewImport(pic)
    }

    /**
     * Returns the field itself, not a copy, so callers see and can change the list the pager
     * reads.
     */
    fun getFragments(): ArrayList<Fragment> {
        return fragments
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.my_work -> {
                // Moving the pager also fires onPageSelected, which sets the same slide bar
                // position again and logs the tab event.
                slideBar?.setOnSelectPos(0, true)
                mViewPager?.setCurrentItem(0, true)
            }
            R.id.own -> {
                slideBar?.setOnSelectPos(1, true)
                mViewPager?.setCurrentItem(1, true)
            }
            R.id.imported -> {
                slideBar?.setOnSelectPos(2, true)
                mViewPager?.setCurrentItem(2, true)
            }
            R.id.add_coins -> {
                (activity as? MainActivity)?.onDialogClick(1)
            }
            R.id.menu -> {
                (activity as? MainActivity)?.openDrawer()
            }
        }
    }

    override fun OnSlideProgressChanged(progress: Float) {

    }

    /**
     * DialogTracker callback; reads the balance from UserManager each time rather than from the
     * event.
     */
    override fun onCoinsChange() {
        coinsText?.text = NumberFormatter.format(UserManager.getCoins())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getCount is fixed at 3, matching the three entries added in init.
        adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return fragments[i]
            }

            override fun getCount(): Int {
                return 3
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        mViewPager = view.findViewById<ViewPager>(R.id.pager)
        coinsText = view.findViewById(R.id.coins_balance)
        slideBar = view.findViewById<SlideBar>(R.id.slide_bar)
        return view
    }

    fun onDeleteImport(id: Long, pic: Picture) {
        (fragments[2] as ImportedPicFragment).onDeleteImport(id, pic)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DialogTracker.notifier().unregister(this)
    }

    /**
     * Gives the indicator a fractional position: page 0 scrolled 40% toward page 1 gives 0.4.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        slideBar?.position = position + positionOffset
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        slideBar?.setOnSelectPos(position, true)
        // Position 0 logs works, 1 logs owned, and any other position logs imported.
        var id = "mine_tab_imported"
        if (position == 0) {
            id = "mine_tab_works"
        } else if (position == 1) {
            id = "mine_tab_owned"
        }
        MobclickAgent.onEvent(context, id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With three pages, a limit of 2 keeps every page attached wherever the pager sits, so the
        // state adapter destroys none of them while swiping.
        mViewPager?.offscreenPageLimit = 2
        mViewPager?.adapter = adapter
        mViewPager?.background = BackgroundDrawable.BackgroundDrawableBuilder(requireContext()).build()
        view.findViewById<View>(R.id.my_work).setOnClickListener(this)
        view.findViewById<View>(R.id.own).setOnClickListener(this)
        view.findViewById<View>(R.id.imported).setOnClickListener(this)
        view.findViewById<View>(R.id.add_coins).setOnClickListener(this)
        view.findViewById<View>(R.id.menu).setOnClickListener(this)

        mViewPager?.addOnPageChangeListener(this)

        updateCoinBalance()
        // This registration pairs with the unregister call in onDestroyView.
        DialogTracker.notifier().register(this)
    }

    fun updateAll() {
        (fragments[0] as WorksFragment).resetAll()
        (fragments[1] as OwnedFragment).resetAll()
        (fragments[2] as ImportedPicFragment).resetAll()
    }

    fun updateCoinBalance() {
        coinsText?.text = NumberFormatter.format(UserManager.getCoins())
    }

    fun updateSubject(subject: Subject) {
        (fragments[1] as OwnedFragment).updateSubject(subject)
    }

    /**
     * The works page is always told. The imported page is told only when a work is given and its
     * picture exists and is imported; that picture is looked up by work.picId rather than by the
     * picId argument.
     */
    fun updateWorks(picId: Long, work: Work?, changed: LongArray? = null) {
        (fragments[0] as WorksFragment).onUpdateWorks(picId, work, changed)
        if (work != null) {
            val pic = PictureRepository().findById(work.picId)
            if (pic != null && pic.isImported) {
                (fragments[2] as ImportedPicFragment).onUpdatePic(work, pic)
            }
        }
    }
}
