/*
 * Shows a finished work inside a chosen frame over a chosen wallpaper, lets the user pick each one
 * and its colour, and then opens ShareActivity with those choices. onCreate runs initView,
 * measureView, initData and initPager in that order: views are found, the two tabs are given equal
 * width, the work is loaded by id, and then a two-page pager is built whose pages each hold an
 * item list and a colour list. Every list click comes back to onItemClick, which updates shareView
 * and the saved positions and colours. Sharing with a locked choice opens LockedShareDialog, and a
 * successful video ad sets flag 256 on the work, saves it and clears the locks.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.remote_config.runtime.MainThreadHandler
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.dialog.LockedShareDialog
import com.f518.ixtafen.crossstitch40.enums.Frame
import com.f518.ixtafen.crossstitch40.enums.Wallpaper
import com.f518.ixtafen.crossstitch40.importer.ClickGuard
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ShareColorAdapter
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ShareFrameWallAdapter
import com.f518.ixtafen.crossstitch40.view.GalleryShareView
import com.umeng.analytics.MobclickAgent

/**
 * One instance handles page changes, view clicks, list item clicks, dialog clicks and ad close
 * callbacks.
 */
class GalleryActivity : BaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener, OnItemClickListener, DialogClickListener, AdCloseListener {
    private var shareView: GalleryShareView? = null
    private var pager: ViewPager? = null
    private var frameView: View? = null
    private var wallView: View? = null

    /**
     * Index 0 is the frame page and index 1 the wallpaper page; ViewPagerAdapter reads these by
     * position, so the pager adapter is only set once this is filled.
     */
    private lateinit var mPagers: Array<out View>

    private var frameAdapter: ShareFrameWallAdapter? = null
    private var frameColorAdapter: ShareColorAdapter? = null
    private var wallAdapter: ShareFrameWallAdapter? = null
    private var wallColorAdapter: ShareColorAdapter? = null
    private lateinit var work: Work

    /**
     * Indexes into frames and walls; they start at 0 to match the first entries that initData
     * loads.
     */
    private var framePos: Int = 0
    private var wallPos: Int = 0
    /**
     * Each colour array also starts with opaque white, so the colour sent to ShareActivity matches
     * the one shown until the user picks another.
     */
    private var frameColor = Color.WHITE
    private var wallColor = Color.WHITE

    /**
     * onItemClick uses the adapter position directly as an index here, so the lists built from
     * imgIds must be in the same order as values().
     */
    private var frames = Frame.values()
    private var walls = Wallpaper.values()

    /**
     * frameColorAdapter is built from this same array, so a clicked position is looked up in the
     * list the user saw.
     */
    private var frameColors = intArrayOf(
            Color.parseColor("#FFFFFFFF"),
            Color.parseColor("#FFFF4747"),
            Color.parseColor("#FFFF9A00"),
            Color.parseColor("#FFFFCF2B"),
            Color.parseColor("#FF74D021"),
            Color.parseColor("#FF1ED97F"),
            Color.parseColor("#FF1ED9B8"),
            Color.parseColor("#FF1E9ED9"),
            Color.parseColor("#FF793DC2"),
            Color.parseColor("#FFBA3FD5"),
            Color.parseColor("#FFDD3D9B"),
            Color.parseColor("#FFFF6C94"),
            Color.parseColor("#FFE58B33"),
            Color.parseColor("#FF923819"),
            Color.parseColor("#FF784B5D"),
            Color.parseColor("#FFA883D5"),
            Color.parseColor("#FF8E674D"),
            Color.parseColor("#FF837F72"),
            Color.parseColor("#FFCABDA6"),
            Color.parseColor("#FFD5A283"),
            Color.parseColor("#FFFFFCE7"),
            Color.parseColor("#FF828282"),
            Color.parseColor("#FF353535")
    )

    /**
     * Backs wallColorAdapter; a clicked position is read from here in the same way as the frame
     * palette.
     */
    private var wallColors = intArrayOf(
            Color.parseColor("#FFFFFFFF"),
            Color.parseColor("#FFBFBFBF"),
            Color.parseColor("#FF828282"),
            Color.parseColor("#FFC1B69D"),
            Color.parseColor("#FF9CB8C8"),
            Color.parseColor("#FF30A7B5"),
            Color.parseColor("#FF5D8EE7"),
            Color.parseColor("#FF8663B0"),
            Color.parseColor("#FFBE5058"),
            Color.parseColor("#FFEB729D"),
            Color.parseColor("#FFE0B346"),
            Color.parseColor("#FFEDECB8"),
            Color.parseColor("#FF9CD553"),
            Color.parseColor("#FF484848"),
            Color.parseColor("#FF5E3027"),
            Color.parseColor("#FF784B5D"),
            Color.parseColor("#FF8E674D"),
            Color.parseColor("#FFD5A283"),
            Color.parseColor("#FFCAC0C2"),
            Color.parseColor("#FFCAC0C2"),
            Color.parseColor("#FFFFFCE7")
    )

    override fun handleActivityReceivedParam() {
        // RESULT_SHARE_SUCCESS closes this screen, and the back press is posted to the main thread
        // because this handler may be called from another thread.
        if (receivedFlag(RESULT_SHARE_SUCCESS)) {
            MainThreadHandler.runOnMainThread {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        initView()
        measureView()
        // initData must run before initPager, because initPager reads work to build the lock
        // lists. If initData finishes with an error, the pager is not built.
        initData()
        if (isFinishing) return
        initPager()
    }

    private fun initData() {
        val workId = this.receivedLong(WORK_ID)
        // When no WORK_ID was received, or no work has that id, the activity finishes with an error
        // and returns before any bitmap or frame is loaded.
        workId?.let {
            WorkRepository().findById(it)
        }?.let {
            work = it
        } ?: run {
            finishWithError()
            return
        }
        // BitmapFactory.decodeFile returns null when the file can't be decoded, and that result is
        // passed on as it is.
        shareView?.setSourceBitmap(BitmapFactory.decodeFile(work.fillBitmap))
        frames.first().let { frame ->
            shareView?.loadFrame(frame.rawId, frame.isCircle, frame.hasShadow, frame.isLock && !work.hasFlag(256), frame.isSpecial)
            shareView?.setFrameColor(frameColors.first())
        }
        walls.first().let { wall ->
            shareView?.loadTile(wall.drawableId, wall.isLock && !work.hasFlag(256), wall.isEmpty)
            // The wallpaper colour goes through setTileColor, the same call onItemClick uses, so
            // the initial tile and a picked tile are set up the same way.
            shareView?.setTileColor(wallColors.first())
        }
        // The pager opens on page 0, so the frame tab starts selected.
        frameView?.isSelected = true
    }

    /**
     * Both pages are inflated from the same layout, so they share view ids; each lookup is made on
     * its own page view, so the lists don't get mixed up.
     */
    @SuppressLint("CutPasteId")
    private fun initPager() {
        pager?.addOnPageChangeListener(this)
        val inflater = this.layoutInflater
        // These locals are the pager pages and hide the tab fields of the same names for the rest
        // of this method.
        val frameView = inflater.inflate(R.layout.item_pager, null)
        val wallView = layoutInflater.inflate(R.layout.item_pager, null)
        val pagers = Array(2) { if (it == 0) frameView else wallView }
        this.mPagers = pagers

        // The lock lists come from the work's flag 256, and the adapters keep these lists so that
        // onAdClose can clear them later.
        val (fIds, fLocks) = Frame.Companion.let {
            it.imgIds to it.getLockStates(work.hasFlag(256))
        }

        frameAdapter = ShareFrameWallAdapter(this@GalleryActivity, fIds, fLocks).apply {
            setOnItemClickListener(this@GalleryActivity)
        }

        frameColorAdapter = ShareColorAdapter(this@GalleryActivity, frameColors).apply {
            setOnItemClickListener(this@GalleryActivity)
        }

        val (wIds, wLocks) = Wallpaper.Companion.let {
            it.imgIds to it.getLockStates(work.hasFlag(256))
        }

        wallAdapter = ShareFrameWallAdapter(this@GalleryActivity, wIds, wLocks).apply {
            setOnItemClickListener(this@GalleryActivity)
        }

        wallColorAdapter = ShareColorAdapter(this@GalleryActivity, wallColors).apply {
            setOnItemClickListener(this@GalleryActivity)
        }

        frameView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = frameAdapter
            layoutManager = LinearLayoutManager(this@GalleryActivity, LinearLayoutManager.HORIZONTAL, false)
        }

        frameView.findViewById<RecyclerView>(R.id.color_recycler).apply {
            adapter = frameColorAdapter
            layoutManager = LinearLayoutManager(this@GalleryActivity, LinearLayoutManager.HORIZONTAL, false)
        }

        wallView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = wallAdapter
            layoutManager = LinearLayoutManager(this@GalleryActivity, LinearLayoutManager.HORIZONTAL, false)
        }

        wallView.findViewById<RecyclerView>(R.id.color_recycler).apply {
            adapter = wallColorAdapter
            layoutManager = LinearLayoutManager(this@GalleryActivity, LinearLayoutManager.HORIZONTAL, false)
        }

        // Set last, because instantiateItem reads mPagers and the pages must already have their
        // lists.
        pager?.adapter = ViewPagerAdapter()
    }

    private fun initView() {
        pager = findViewById(R.id.view_pager)
        shareView = findViewById(R.id.share_view)
        frameView = findViewById(R.id.share_frame)
        wallView = findViewById(R.id.share_wall)
        frameView?.setOnClickListener(this)
        wallView?.setOnClickListener(this)
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.to_share).setOnClickListener(this)
    }

    /**
     * measure(0, 0) passes an unspecified spec, which gives each tab its natural width; the
     * narrower tab then takes the wider one's width, for example 120 and 90 pixels become 120 and
     * 120.
     */
    private fun measureView() {
        val frameView = findViewById<View>(R.id.share_frame)
        val wallView = findViewById<View>(R.id.share_wall)
        frameView.measure(0, 0)
        wallView.measure(0, 0)
        if (frameView.measuredWidth > wallView.measuredWidth) {
            wallView.layoutParams.width = frameView.measuredWidth
        } else {
            frameView.layoutParams.width = wallView.measuredWidth
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Keeps the tab highlight in step with swipes; with a count of 2, position is only 0 or 1.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            frameView?.isSelected = true
            wallView?.isSelected = false
        } else {
            frameView?.isSelected = false
            wallView?.isSelected = true
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onClick(v: View?) {
        // Clicks that ClickGuard.canClick rejects are dropped before any branch runs.
        if (!ClickGuard.canClick()) return
        when (v?.id) {
            R.id.share_frame -> {
                // Nothing happens when the page is already showing; otherwise the tab state is set
                // at once and the pager scrolls smoothly.
                if (pager?.currentItem != 0) {
                    frameView?.isSelected = true
                    wallView?.isSelected = false
                    pager?.setCurrentItem(0, true)
                }
            }
            R.id.share_wall -> {
                if (pager?.currentItem != 1) {
                    frameView?.isSelected = false
                    wallView?.isSelected = true
                    pager?.setCurrentItem(1, true)
                }
            }
            R.id.back -> onBackPressed()
            R.id.to_share -> {
                // The analytics values are built from the positions, for example framePos 2 and
                // wallPos 0 give frame_2 and wallpaper_0.
                val wallpaper = "wallpaper_$wallPos"
                val frame = "frame_$framePos"
                val map = HashMap<String, String>(2)
                map["wallpaper"] = wallpaper
                map["frame"] = frame
                MobclickAgent.onEvent(this, "gallery_to_share", map)

                // When shareView reports a highlight, the dialog is shown instead of sharing; its
                // clicks come back to onDialogClick.
                if (shareView?.isHighlighted == true) {
                    LockedShareDialog.Builder(this)
                            .setListener(this).show()
                } else {
                    // The colours sent are ARGB ints from the palettes, or white when no colour
                    // was picked.
                    addSendIntExtra("framePos", framePos)
                    addSendIntExtra("wallPos", wallPos)
                    addSendIntExtra("frameColor", frameColor)
                    addSendIntExtra("wallColor", wallColor)
                    addSendLongExtra(WORK_ID, work.id)
                    startActivity(ShareActivity::class.java)
                }
            }
        }
    }

    /**
     * The adapter is matched against the four adapter fields, so the same position can mean a
     * frame, a wallpaper or a colour depending on which list sent it.
     */
    override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            frameAdapter -> {
                framePos = position
                val frame = frames[framePos]
                shareView?.loadFrame(frame.rawId, frame.isCircle, frame.hasShadow, frame.isLock && !work.hasFlag(256), frame.isSpecial)
            }
            frameColorAdapter -> {
                // The colour is stored as well as applied, so that the to_share branch sends the
                // colour on screen.
                frameColor = frameColors[position]
                shareView?.setFrameColor(frameColors[position])
            }
            wallAdapter -> {
                // The lock test here is the same one initData uses, so a chosen wallpaper shows as
                // locked only while the work lacks flag 256.
                wallPos = position
                val wall = walls[wallPos]
                shareView?.loadTile(wall.drawableId, wall.isLock && !work.hasFlag(256), wall.isEmpty)
            }
            wallColorAdapter -> {
                wallColor = wallColors[position]
                shareView?.setTileColor(wallColors[position])
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the ad listener registered in onDialogClick when the activity goes away.
        AdManager.closeListeners().remove(this)
    }

    override fun onAdClose(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, place: String?) {
        // A failed or cancelled ad changes nothing: the flag, the locks and the listener all stay
        // as they were.
        if (success) {
            // flag 256 unlocks every frame and wallpaper of this work
            work.addFlag(256)
            // The flag is saved before the screen is refreshed, so the unlock is kept in the
            // repository as well as in memory.
            WorkRepository().update(work)
            MainThreadHandler.runOnMainThread {
                // The shared lock lists are set to false in place, and the same block clears
                // shareView's highlight so that to_share goes straight to ShareActivity.
                frameAdapter?.locks?.fill(false)
                wallAdapter?.locks?.fill(false)
                shareView?.clearHighlight()
            }
            // The listener is removed only after a successful ad. Otherwise it stays
            // registered until onDestroy.
            AdManager.closeListeners().remove(this)
        }
    }

    /**
     * Always returns true; only click id 33 does anything, and when no video is ready nothing is
     * registered.
     */
    override fun onDialogClick(clickId: Int) = true.also {
        // dialog 33: play a video when one is ready, the result arrives in onAdClose
        if (clickId == 33) {
            if (AdManager.isVideoReady()) {
                AdManager.closeListeners().add(this)
                AdManager.showVideo(this)
            }
        }
    }

    /**
     * Adds and removes the two pages built in initPager instead of creating new views, and the
     * page object returned is the view itself, so isViewFromObject only compares the two.
     */
    inner class ViewPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(mPagers[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mPagers[position])
            return mPagers[position]
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            // Fixed at 2, matching the size of mPagers and the two tab positions.
            return 2
        }
    }
}
