/*
 * Runs one cross-stitch game screen. It loads a picture and any saved work, passes either the
 * picture's pixel bitmap or the stored pattern data to the StitchView on a background pool, and
 * builds the palette adapter from the color blocks that come back. The StitchView then reports
 * fills, errors, the remaining count, zoom and finish through StitchListener callbacks, and these
 * drive the reward packages, the tip banners and the tool buttons. Shield, clear and bomb are paid
 * for with UserManager items, coins or ads. The requested ad is remembered in adTarget and settled
 * in onReward once AdCloseListener fires. save persists work, picture, subject and category
 * progress off the main thread, and a back save leaves the screen when it is done.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.BannerAdNotifier
import com.ixtafen.event.EwEventSDK
import com.ixtafen.guoj.util.ScreenUtils
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.ixtafen.notifier.ValueChangeListener
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.util.EwUtils
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.sync.ConfigSync
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.UserDaoImpl
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.PatternData
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.dialog.CoinRewardDialog
import com.f518.ixtafen.crossstitch40.dialog.InterstitialTipDialog
import com.f518.ixtafen.crossstitch40.dialog.LoadingDialog
import com.f518.ixtafen.crossstitch40.dialog.PkgRewardDialog
import com.f518.ixtafen.crossstitch40.dialog.ToolDialog
import com.f518.ixtafen.crossstitch40.dialog.TutorialDialog
import com.f518.ixtafen.crossstitch40.dialog.VideoRewardDialog
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.listener.GameProgressInterface
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.listener.RewardVideoListener
import com.f518.ixtafen.crossstitch40.listener.StitchListener
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.render.VideoBarController
import com.f518.ixtafen.crossstitch40.model.ColorBlock
import com.f518.ixtafen.crossstitch40.model.PieceVisibilityChange
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ColorAdapter
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.f518.ixtafen.crossstitch40.view.StitchView
import com.f518.ixtafen.crossstitch40.view.ThumbnailView
import com.f518.ixtafen.crossstitch40.widget.LayoutChangeListener
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.util.ArrayList

class CrossStitchActivity2 : BaseActivity(), View.OnClickListener, OnItemClickListener, StitchListener, DialogClickListener,
    AdCloseListener, RewardVideoListener, Handler.Callback, ValueChangeListener<Int> {

    /**
     * The lateinit views are bound in initOptViews, which onCreate runs before anything else reads
     * them. Reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var stitchView: StitchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorTipView: TextView
    private lateinit var remainTipView: TextView
    private lateinit var reviseAllView: View
    private lateinit var reviseView: View
    private lateinit var bombView: View
    private lateinit var turntableView: View
    private lateinit var shieldView: View
    private lateinit var undoView: View
    private lateinit var redoView: View
    private lateinit var zoomView: View
    private lateinit var zoomInView: View
    private lateinit var zoomOutView: View
    private lateinit var singlePointView: View
    private lateinit var smartCtrlView: View
    private lateinit var shieldNumText: TextView
    private lateinit var reviseNumText: TextView
    private lateinit var bombNumText: TextView
    /**
     * Five views in the order reward_1, reward_2, reward_3, reward_4, done. Index i lines up with
     * progressViews[i], and both arrays are filled in initPkg.
     */
    private lateinit var pkgViews: Array<View>
    private lateinit var progressViews: Array<GameProgressInterface>
    /**
     * Set only by initData when a picture is found. Otherwise the activity finishes and onCreate
     * returns before initPkg, which needs it.
     */
    private lateinit var pic: Picture
    private lateinit var thumView: ThumbnailView

    /**
     * Looked up from pic.subjectId and null when nothing is found, in which case save skips all
     * subject and category bookkeeping.
     */
    private var subject: Subject? = null
    /**
     * Null for a picture that has never been saved. The first save inserts a new Work and stores
     * it here, so later saves take the update branch.
     */
    private var work: Work? = null
    /**
     * The PatternData row that work.dataId points to. It is filled by onLoadingData for saved work
     * or by the first insert in save, and the update branch of save dereferences it with !!.
     */
    private var data: PatternData? = null

    /**
     * Decoded only when the work has no width or height yet, that is, when the pattern is built
     * from the picture's pixels.
     */
    private var srcBitmap: Bitmap? = null

    /**
     * Coin amount for each reward package, one entry per level, so the last index is levels - 1.
     */
    private lateinit var pkgRewards: IntArray
    /**
     * Number of progress segments (3, 4 or 5), chosen by initPkg from the picture's cell count.
     */
    private var levels = 5

    /**
     * Palette cell width in pixels, computed in initOptViews and handed to ColorAdapter in
     * onLoadingData.
     */
    private var itemWidth = 8
    private var adapter: ColorAdapter? = null
    /**
     * The remain tip and the error tip slide in and out of the same spot. These flags record which
     * one is up, and the error tip takes precedence.
     */
    private var remainTipShowing = false
    private var errorTipShowing = false
    /**
     * Remaining cell count right after loading. On back, the count filled in this session is
     * reported as startRemain minus the current remainNum.
     */
    private var startRemain = 0
    /**
     * Becomes true once StitchView calls fillWithMoving, and stays true for the game_state event.
     */
    private var fillWithMoving = false

    /**
     * The horizontal list is used while the smart panel pref is on, the grid with maxColumnCount
     * columns otherwise.
     */
    private lateinit var linearManager: LinearLayoutManager
    private lateinit var gridManager: GridLayoutManager

    /**
     * Main-looper handler with this activity as its callback. It carries the idle interstitial
     * timer and the delayed single-click zoom messages.
     */
    private lateinit var mHandler: Handler

    private lateinit var videoBarHelper: VideoBarController


    /**
     * Time of the last zoom-out click that queued a delayed message. A second click within 200 ms
     * counts as a double click.
     */
    private var lastOutClickTime = 0L
    private var lastInClickTime = 0L
    /**
     * Index of the reward package whose dialog was opened last. onReward uses it, under ad target
     * 29, to choose the work flag and the coin amount.
     */
    private var selectedProgressReward: Int = 0

    private lateinit var mAdNotifierBanner: BannerAdNotifier
    /**
     * true means the tip was already seen. These start as true and stay so until initData reads
     * the stored prefs, so no tip fires before then.
     */
    private var tippedError = true
    private var tippedMove = true
    /**
     * Kind of tip shown last. hideTipCard reads it to decide which preference to record.
     */
    private var tipType = TIP_MOVE
    /**
     * Set once a back save or a jump to MainActivity has started, so further back presses are
     * ignored.
     */
    private var waitingBack = false
    /**
     * Palette position that was selected before bomb mode replaced the selection with -2.
     * subBombNum restores it after a bomb is used.
     */
    private var beforeBombPos = 1
    
    /**
     * Dialog code of the ad that is pending, read by onReward. The idle interstitial sets -13,
     * which matches none of onReward's branches, so closing that ad grants nothing.
     */
    private var adTarget = 13

    /**
     * Last zoom state from onZoomStateChange(Boolean). A double click toggles zoom from zoom_in
     * only when this is true, and from zoom_out only when it is false.
     */
    private var zoomInOrOut = true
    /**
     * Cancels the pending idle interstitial. It is called whenever a dialog, tip or pause takes
     * over, so the ad prompt cannot stack on top of them.
     */
    private fun clearTimer() {
        mHandler.removeMessages(SHOW_INTERSTITIAL)
    }

    /**
     * Hides the in-layout tip card. For TIP_CLEAR and TIP_MOVE it stores a preference so that tip
     * is never shown again, on later launches too. Other tip types record nothing here.
     */
    private fun hideTipCard() {
        val dismissView = findViewById<View>(R.id.tip_card)
        // A hidden card has nothing to dismiss, so no preference is written either.
        if (dismissView.visibility != View.VISIBLE) return
        val tipType = this.tipType
        if (tipType == TIP_CLEAR) {
            tippedError = true
            PreferenceUtil.put(this, "tipped_error", true)
        } else if (tipType == TIP_MOVE) {
            tippedMove = true
            PreferenceUtil.put(this, "tipped_move", true)
        }
        if (dismissView.visibility == View.VISIBLE) {
            dismissView.visibility = View.GONE
            findViewById<View>(R.id.tip_arrow).visibility = View.GONE
        }
    }

    /**
     * Finds the picture from the PICTURE_ID extra, or else through the picId of the work named by
     * WORK_ID. With neither, the screen finishes with an error. It must run after initOptViews
     * because onLoadingData and the banner use the views and mAdNotifierBanner bound there.
     */
    private fun initData() {
        val picId = receivedLong(PICTURE_ID)
        var picture = if (picId == null) null else PictureRepository().findById(picId)

        val workId = receivedLong(WORK_ID)
        work = if (workId == null) null else WorkRepository().findById(workId)

        // Opening an existing work may pass only WORK_ID, so the picture is reached through the
        // work.
        if (picture == null && work != null) {
            picture = PictureRepository().findById(work!!.picId)
        }
        if (picture == null) {
            finishWithError()
            return
        }
        this.pic = picture
        subject = SubjectRepository().findById(pic.subjectId)
        // Starts the background load. The tip preferences below are read on the main thread right
        // after posting.
        onLoadingData()
        tippedError = PreferenceUtil.getBoolean(this, "tipped_error", false)
        tippedMove = PreferenceUtil.getBoolean(this, "tipped_move", false)
        // In offline mode the ad placeholder keeps its layout visibility and no banner is shown.
        if (!AppConfig.isOfflineMode) {
            findViewById<View>(R.id.ad_place_holder).visibility = View.VISIBLE
            mAdNotifierBanner.show()
        }
    }

    /**
     * Binds the views and click listeners, restores the smart-panel, single-point and item-count
     * states, sizes the palette to the screen, creates mHandler, and either shows the tutorial or
     * starts the idle timer.
     */
    private fun initOptViews() {
        thumView = findViewById(R.id.thum_view)
        errorTipView = findViewById(R.id.error_tip)
        remainTipView = findViewById(R.id.remain_tip)
        recyclerView = findViewById(R.id.recycler_view)

        shieldNumText = findViewById(R.id.shield_num)
        reviseNumText = findViewById(R.id.revise_num)
        bombNumText = findViewById(R.id.bomb_num)

        stitchView = findViewById(R.id.stitch_view)
        zoomView = findViewById(R.id.zoom)
        zoomInView = findViewById(R.id.zoom_in)
        zoomOutView = findViewById(R.id.zoom_out)

        reviseView= findViewById(R.id.revise)
        reviseAllView = findViewById(R.id.revise_all)
        bombView = findViewById(R.id.bomb)
        shieldView = findViewById(R.id.shield)
        smartCtrlView = findViewById(R.id.smart_panel)
        undoView = findViewById(R.id.undo)
        redoView = findViewById(R.id.redo)
        singlePointView = findViewById(R.id.single_point)
        turntableView = findViewById(R.id.turntable)
        // The controller gets this activity as its RewardVideoListener, so readyShowVideo,
        // onReward() and the video bar callbacks below come from it.
        videoBarHelper = VideoBarController(this, findViewById(R.id.watch_ad), this)
        errorTipView.setOnClickListener(this)
        remainTipView.setOnClickListener(this)

        zoomView.setOnClickListener(this)
        zoomInView.setOnClickListener(this)
        zoomOutView.setOnClickListener(this)
        undoView.setOnClickListener(this)
        redoView.setOnClickListener(this)
        singlePointView.setOnClickListener(this)
        turntableView.setOnClickListener(this)

        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.shield).setOnClickListener(this)
        findViewById<View>(R.id.smart_panel).setOnClickListener(this)
        findViewById<View>(R.id.revise_all).setOnClickListener(this)
        findViewById<View>(R.id.bomb).setOnClickListener(this)
        findViewById<View>(R.id.revise).setOnClickListener(this)
        findViewById<View>(R.id.thumbnail).setOnClickListener(this)
        findViewById<View>(R.id.done).setOnClickListener(this)
        findViewById<View>(R.id.tip_done).setOnClickListener(this)
        findViewById<TextView>(R.id.ad_coins).text = "+" + AppConfig.coins

        // Only created here. initData decides whether to show it.
        mAdNotifierBanner = AdManager.createBanner(this, findViewById(R.id.banner_container))

        //初始化控制面板
        smartCtrlView.isSelected = CoinPrefs.smartPanel().get()
        // Nothing can be undone or redone before the first fill. onFillEnd enables undo.
        undoView.isEnabled = false
        redoView.isEnabled = false
        // The single-point pref is pushed to both the view and the button so they start in the
        // same state.
        stitchView.setSinglePointMode(CoinPrefs.singlePoint().get())
        singlePointView.isSelected = CoinPrefs.singlePoint().get()

        // A count label is set here only when positive; otherwise it keeps its layout visibility.
        // Later changes arrive through onValueChange.
        if (UserManager.getShields() > 0) {
            shieldNumText.visibility = View.VISIBLE
            shieldNumText.text = UserManager.getShields().toString()
        }
        if (UserManager.getClears() > 0) {
            reviseNumText.visibility = View.VISIBLE
            reviseNumText.text = UserManager.getClears().toString()
        }
        if (UserManager.getBombs() > 0) {
            bombNumText.visibility = View.VISIBLE
            bombNumText.text = UserManager.getBombs().toString()
        }

        // One LayoutChangeListener instance is shared by the control panel, the thumbnail, the
        // error tip and the revise count.
        val l = LayoutChangeListener()
        findViewById<View>(R.id.ctrl_panel).addOnLayoutChangeListener(l)
        thumView.addOnLayoutChangeListener(l)
        errorTipView.addOnLayoutChangeListener(l)
        reviseNumText.addOnLayoutChangeListener(l)
        //初始化sv
        stitchView.setStitchListener(this)
        stitchView.setThumbnailListener(thumView)
        //初始化调色板
        val itemRawWidth: Int
        val minColumnCount: Int
        if (ScreenUtils.isLargeScreen(this)) {
            itemRawWidth = 30
            minColumnCount = 66
        } else {
            itemRawWidth = 12
            minColumnCount = 44
        }
        val density = resources.displayMetrics.density
        val usefulWidth = resources.displayMetrics.widthPixels - itemRawWidth * 2 * density
        // minColumnCount is used as a per-column width in dp, so each column gets roughly that
        // many dp. Rounding can make the real width slightly smaller.
        val maxColumnCount = Math.round(usefulWidth / (density * minColumnCount))
        var itemWidth = Math.round(usefulWidth / maxColumnCount)
        val newWidth = itemWidth * maxColumnCount
        val startPadding = (resources.displayMetrics.widthPixels - newWidth) / 2
        recyclerView.setPadding(startPadding, recyclerView.paddingTop, startPadding, recyclerView.paddingBottom)
        // The cell width is enlarged so that newWidth holds maxColumnCount - 0.5 cells, rather
        // than the exact column width the grid uses.
        itemWidth = Math.round(newWidth / (maxColumnCount - 0.5f))
        this.itemWidth = itemWidth
        linearManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        gridManager = GridLayoutManager(this, maxColumnCount, LinearLayoutManager.VERTICAL, false)
        if (CoinPrefs.smartPanel().get()) {
            recyclerView.layoutManager = linearManager
        } else {
            recyclerView.layoutManager = gridManager
        }

        // Created only here. Anything that calls resetTimer or clearTimer before this point would
        // fail on the lateinit.
        mHandler = Handler(Looper.getMainLooper(), this)

        // The tutorial flag defaults to true. While the tutorial is shown, the idle interstitial
        // timer is not started here.
        if (PreferenceUtil.getBoolean(this, "tutorial_show", true)) {
            TutorialDialog.Builder(this).setParent(findViewById<ViewGroup>(R.id.root)).show()
        } else {
            resetTimer()
        }
    }

    /**
     * Wires the reward packages and progress bars, sets bar offsets from the first package's
     * width, and decides from the cell count how many levels exist and what each pays. It ends by
     * drawing the current progress.
     */
    private fun initPkg() {
        val total = pic.columns * pic.rows
        pkgViews = arrayOf(
            findViewById(R.id.reward_1),
            findViewById(R.id.reward_2),
            findViewById(R.id.reward_3),
            findViewById(R.id.reward_4),
            findViewById(R.id.done))

        progressViews = arrayOf(
            findViewById<View>(R.id.progress_1) as GameProgressInterface,
            findViewById<View>(R.id.progress_2) as GameProgressInterface,
            findViewById<View>(R.id.progress_3) as GameProgressInterface,
            findViewById<View>(R.id.progress_4) as GameProgressInterface,
            findViewById<View>(R.id.progress_5) as GameProgressInterface)

        // measure(0, 0) passes UNSPECIFIED specs, so the package's natural width is known before
        // layout has run.
        pkgViews[0].measure(0, 0)
        val halfWidth = pkgViews[0].measuredWidth / 2f
        // Bars are inset by 0.65 of half a package width at the ends that touch a package. The
        // last bar's right end uses 0.8 instead.
        progressViews[0].setRightOffset(halfWidth * 0.65f)
        for (i in 1..3) {
            progressViews[i].setLeftOffset(halfWidth * 0.65f)
            progressViews[i].setRightOffset(halfWidth * 0.65f)
        }
        progressViews[4].setLeftOffset(halfWidth * 0.65f)
        progressViews[4].setRightOffset(halfWidth * 0.8f)
        for (v in pkgViews) {
            v.setOnClickListener(this)
        }
        // Under 10000 cells gives 3 levels; 10000 to 29999 gives 4; 30000 or more gives 5. E.g.
        // 100 x 100 = 10000 gives 4 levels with reward_4 hidden. The done view (index 4) is never
        // hidden here.
        if (total < 30000) {
            this.pkgViews[3].visibility = View.GONE
            progressViews[3].visibility = View.GONE
            if (total < 10000) {
                this.pkgViews[2].visibility = View.GONE
                progressViews[2].visibility = View.GONE
                levels = 3
                pkgRewards = intArrayOf(80, 90, 100)
            } else {
                levels = 4
                pkgRewards = intArrayOf(80, 80, 90, 100)
            }
        } else {
            levels = 5
            pkgRewards = intArrayOf(80, 80, 90, 90, 100)
        }
        // Without saved work, nothing is filled yet, so the whole picture counts as remaining.
        onProgressChange(work?.remainNum ?: total)
    }


    companion object {
        /**
         * Values for save's from argument. FINISH_SAVE and BACK_SAVE have extra steps; AUTO_SAVE
         * and TOOL_SAVE only persist.
         */
        const val AUTO_SAVE = 0
        const val BACK_SAVE = 1
        const val FINISH_SAVE = 2
        const val TOOL_SAVE = 3

        /**
         * TIP_* values are tip kinds for showTipCard. SHOW_INTERSTITIAL, ZOOM_IN_CLICK and
         * ZOOM_OUT_CLICK are Message.what codes handled in handleMessage.
         */
        private const val TIP_CLEAR = 20
        private const val TIP_MOVE = 21
        private const val TIP_USE_SHIELD = 22
        private const val TIP_USE_CLEAR = 23
        private const val SHOW_INTERSTITIAL = 24
        private const val TIP_BOMB = 25
        private const val ZOOM_IN_CLICK = 26
        private const val ZOOM_OUT_CLICK = 27


    }

    /**
     * Runs on PriorityThreadPool. Work without a size is built from the picture's pixel bitmap,
     * taken from its cached file or copied from pixelsUri. Saved work is rebuilt from its stored
     * PatternData. Either path yields the ColorBlock array for the palette, and all view changes
     * are posted back to the main thread.
     */
    private fun onLoadingData() {
        PriorityThreadPool.post(Runnable {
            val stitchView = this.stitchView
            // A fresh Work() only supplies the width and height test for a new picture. this.work
            // stays null until the first save.
            val work = this.work ?: Work()
            val blocks: Array<ColorBlock>
            if (work.width == 0 || work.height == 0) {
                val path = pic.pixelsBitmap
                val dir = File(filesDir.absolutePath + File.separator + "picture_pixels")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // The timestamped file is used only when the cached path is missing and the pixels
                // must be copied again.
                val file = File(dir, System.currentTimeMillis().toString() + ".png")
                srcBitmap = if (path != null && File(path).exists()) {
                    BitmapFactory.decodeFile(path)
                } else {
                    val copiedPath = DatabaseInitializer.copyPixels(
                        this,
                        this.pic.pixelsUri,
                        file
                    )
                    // The picture's cached path is updated and persisted only when the copy
                    // decodes, so a failed copy does not leave a bad path behind.
                    BitmapFactory.decodeFile(copiedPath)?.also {
                        this.pic.pixelsBitmap = copiedPath
                        PictureRepository().update(this.pic)
                    }
                }
                // Without a bitmap nothing can be drawn, and the screen closes with an error.
                if (srcBitmap == null) {
                    finishWithError()
                    return@Runnable
                }
                blocks = stitchView.loadBitmap(srcBitmap!!)
            } else {
                val dbData = WorkRepository().findData(work.dataId)
                if (dbData == null) {
                    finishWithError()
                    return@Runnable
                }
                data = dbData
                blocks = stitchView.loadData(dbData, work)
            }
            // Read after loading so it reflects the saved progress, not the full picture.
            startRemain = stitchView.remainNum
            val adapter = ColorAdapter(this, blocks, itemWidth)
            this.adapter = adapter
            adapter.onItemClickListener = this
            EventTracker.onGameStart()
            videoBarHelper.startCooldown()
            // The adapter is built on the pool, but it is attached and the views are touched only
            // inside this main-thread post.
            mHandler.post {
                findViewById<View>(R.id.ctrl_panel).visibility = View.VISIBLE
                val pos = stitchView.curSelectedPos
                // Position 0 is the slot the revise button selects, via onItemClick(0). It is
                // highlighted only while cells remain.
                if (pos == 0 && stitchView.remainNum != 0) {
                    reviseView.isSelected = true
                }
                // The shield is usable only when StitchView says the selection can be protected.
                // Otherwise the button and its count are dimmed to 0.3.
                val canProtect = stitchView.canProtect()
                if (canProtect != shieldView.isEnabled) {
                    shieldView.isEnabled = canProtect
                    if (canProtect) {
                        shieldView.alpha = 1f
                        shieldNumText.alpha = 1f
                    } else {
                        shieldView.alpha = 0.3f
                        shieldNumText.alpha = 0.3f
                    }
                }
                // Clicking the thumbnail button toggles the preview and stores the new state, so
                // this restores a preview that was left open.
                if (CoinPrefs.thumbnailSwitch().get()) {
                    onClick(findViewById(R.id.thumbnail))
                }

                // Smart data is computed before the adapter is attached, so the first list shown
                // is already current.
                stitchView.updateSmartData()
                adapter.updateSmartDataSet()
                recyclerView.adapter = adapter
            }
        })
    }

    /**
     * Builds a 200 ms slide of the given tip: in from 40 dp below with deceleration, or out to 40
     * dp below with acceleration. E.g. at density 2.75 the offset is 110 px. The start offset and
     * direction go to VisibilityAnimatorListener.
     */
    private fun remainAndErrorAnimator(view: View, fadeIn: Boolean): ObjectAnimator {
        val startTransY: Float
        val finalTransY: Float
        val interpolator: BaseInterpolator
        if (fadeIn) {
            startTransY = 40 * resources.displayMetrics.density
            finalTransY = 0f
            interpolator = DecelerateInterpolator(2f)
        } else {
            startTransY = 0f
            finalTransY = 40 * resources.displayMetrics.density
            interpolator = AccelerateInterpolator(2f)
        }
        return ObjectAnimator.ofFloat(view, "translationY", startTransY, finalTransY).apply {
            setInterpolator(interpolator)
            duration = 200
            addListener(VisibilityAnimatorListener(view, startTransY, fadeIn))
        }
    }

    /**
     * Restarts the idle interstitial countdown. Any pending message is removed first so only one
     * is queued. ConfigSync.interstitialWaitTime is in seconds, e.g. 60 becomes 60000 ms.
     */
    private fun resetTimer() {
        mHandler.removeMessages(SHOW_INTERSTITIAL)
        mHandler.sendEmptyMessageDelayed(SHOW_INTERSTITIAL, ConfigSync.interstitialWaitTime * 1000L)
    }

    /**
     * Persists the game on the pool thread. Only BACK_SAVE shows a loading dialog and stops the
     * idle timer. Then either a new Work with its data is inserted or the existing one is updated,
     * after which picture, subject and category progress are written. It ends with per-source
     * steps: finish counters, or leaving the screen.
     */
    private fun save(from: Int) {
        val loadingDialog: Dialog? = if (from == BACK_SAVE) {
            clearTimer()
            LoadingDialog.Builder(this).show()
        } else {
            null
        }
        PriorityThreadPool.post(Runnable {
            val now = System.currentTimeMillis()
            val workDao = WorkRepository()
            var work = this.work
            // First save: the pattern data is inserted first because the new work must carry its
            // generated data id.
            if (work == null) {
                val newWork = stitchView.createWork()
                // With no work data from StitchView, nothing is written and the rest of the save
                // is skipped.
                val data = stitchView.workData ?: return@Runnable
                val newDataId = workDao.insertData(data)
                newWork.apply {
                    setDataId(newDataId)

                    setUpdateTime(now)
                    setCreateTime(now)
                    setPicId(pic.id)
                    setUuid(subject?.uuid ?: UserManager.loadUser()?.uuid)

                    val dir = File(filesDir.absolutePath + File.separator + "fills")
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    // The fill image path is named after the save time inside the fills directory.
                    // The file itself is written further down from preBitmap.
                    setFillBitmap(dir.absolutePath + File.separator + now + ".png")
                }
                val workId = workDao.insert(newWork)
                // The work is read back after insert so this.work holds the stored row with its
                // id.
                work = workDao.findById(workId)!!
                this.data = workDao.findData(newDataId)
                // Result flags tell the caller that a work was created or changed.
                addSendFlag(RESULT_NEW_WORK, true)
            } else {
                work.setUpdateTime(now)
                work.markChanged()
                // When the loaded user's uuid equals this work's uuid, the user's uuid is cleared,
                // stored, and UserManager is reset.
                UserManager.loadUser()?.let {
                    if (it.uuid != null && it.uuid == work.uuid) {
                        it.uuid = null
                        UserDaoImpl().update(it)
                        UserManager.reset()
                    }
                }

                stitchView.fillWork(work)
                // fillData returning null means there is nothing to store, so neither the data nor
                // the work is updated.
                if (stitchView.fillData(this.data!!) == null) return@Runnable
                workDao.updateData(this.data!!)
                workDao.update(work)
                addSendFlag(RESULT_WORK_CHANGE, true)
            }
            this.work = work
            // These extras go back to the caller so it can refresh the work and picture and may
            // show an ad.
            addSendFlag(RESULT_CAN_SHOW_AD, true)
            addSendLongExtra(WORK_ID, work.id, true)
            addSendLongExtra(PICTURE_ID, work.picId, true)
            // The old preview is evicted from the image cache before the picture points to the new
            // fill image.
            if (pic.recentFill != null) {
                ImageLoader.removeCache(pic.recentFill)
            }
            pic.recentFill = work.fillBitmap
            pic.recentWorkId = work.id
            val total = pic.columns * pic.rows
            // Whole percent done, using integer division, e.g. total 10000 and remain 2500 give
            // 7500 * 100 / 10000 = 75.
            pic.recentProgress = (total - stitchView.remainNum) * 100 / total
            val preBitmap = stitchView.preBitmap
            if (preBitmap != null) {
                DatabaseInitializer.saveBitmap(preBitmap, File(work.fillBitmap))
            }
            // Evicted after the bitmap is written, so the next load reads the new file instead of
            // a stale cached image.
            ImageLoader.removeCache(work.fillBitmap)
            PictureRepository().update(pic)
            // Imported pictures count only toward the imported finish counter, with events at the
            // 1st and 3rd finish. They skip the subject bookkeeping.
            if (pic.isImported) {
                if (from == FINISH_SAVE) {
                    CoinPrefs.importedFinishCount().apply { set(get() + 1) }
                    when (CoinPrefs.importedFinishCount().get()) {
                        1 -> EwEventSDK.logEvent("2kewim")
                        3 -> EwEventSDK.logEvent("9w3mtf")
                    }
                }
            } else {
                subject?.let {
                    if (from == FINISH_SAVE && it.number == 10011) {
                        CoinPrefs.typedFinishCount().apply {
                            set(get() + 1)
                        }
                        when (CoinPrefs.typedFinishCount().get()) {
                            1 -> EwEventSDK.logEvent("gexgwg")
                            3 -> EwEventSDK.logEvent("30elmo")
                        }
                    }
                    // The subject gets the picture's fraction done, e.g. 7500 / 10000 = 0.75, at
                    // the picture's pos.
                    it.updateProgress(pic.pos, (total - stitchView.remainNum).toFloat() / total)
                    // A removed picture still updates the subject's progress but does not
                    // overwrite its preview image.
                    if (!pic.isRemoved) {
                        val dir = File(filesDir.absolutePath + File.separator + "subject_fill")
                        if (!dir.exists()) {
                            dir.mkdir()
                        }
                        // The subject's preview path is created once and reused. An existing one
                        // only needs its cached image evicted.
                        if (it.recentFill != null) {
                            ImageLoader.removeCache(it.recentFill)
                        } else {
                            it.recentFill = dir.absolutePath + File.separator + System.currentTimeMillis() + ".png"
                        }
                        val preBitmap = stitchView.subPreBitmap
                        if (preBitmap != null) {
                            DatabaseInitializer.saveBitmap(preBitmap, File(it.recentFill))
                        }
                    }
                    // The reward mark is set once, the first time a save sees the subject
                    // complete, together with the current user's uuid.
                    if (it.isCompleted && !it.isRewarded) {
                        it.uuid = UserManager.loadUser()?.uuid
                        it.markRewarded()
                    }
                    SubjectRepository().update(it)
                    addSendFlag(RESULT_SUBJECT_CHANGE, true)
                    addSendLongExtra(SUBJECT_ID, it.id, true)
                    // Category progress advances only on a finish, or on any back save in a debug
                    // build.
                    if (from == FINISH_SAVE || (EwUtils.isDebug() && from == BACK_SAVE)) {
                        val categoryDao = CategoryRepository()
                        categoryDao.findById(it.categoryId)?.let { category ->
                            var state = ((category.state and 6) shr 1) + 1
                            if (state <= 3) {
                                val event = when (category.number) {
                                    1 -> when (state) {
                                        1 -> "nrn0ur"
                                        3 -> "erntfb"
                                        else -> null
                                    }
                                    2 -> when (state) {
                                        1 -> "y28x0z"
                                        3 -> "jses3u"
                                        else -> null
                                    }
                                    3 -> when (state) {
                                        1 -> "45wkhi"
                                        3 -> "imn7o7"
                                        else -> null
                                    }
                                    4 -> when (state) {
                                        1 -> "durkc8"
                                        3 -> "km5rzd"
                                        else -> null
                                    }
                                    5 -> when (state) {
                                        1 -> "g5ecj3"
                                        3 -> "xlunbq"
                                        else -> null
                                    }
                                    6 -> when (state) {
                                        1 -> "zd20fb"
                                        3 -> "f2t612"
                                        else -> null
                                    }
                                    7 -> when (state) {
                                        1 -> "vahgd6"
                                        3 -> "wba2tg"
                                        else -> null
                                    }
                                    8 -> when (state) {
                                        1 -> "nhj8u3"
                                        3 -> "ry1m19"
                                        else -> null
                                    }
                                    9 -> when (state) {
                                        1 -> "4ksom9"
                                        3 -> "ctfzpb"
                                        else -> null
                                    }
                                    10 -> when (state) {
                                        1 -> "o7b700"
                                        3 -> "5fyozz"
                                        else -> null
                                    }
                                    11 -> when (state) {
                                        1 -> "d7subt"
                                        3 -> "q634gf"
                                        else -> null
                                    }
                                    12 -> when (state) {
                                        1 -> "hcpbtw"
                                        3 -> "vpc032"
                                        else -> null
                                    }
                                    else -> null
                                }
                                // Events exist only for steps 1 and 3 of categories numbered 1 to
                                // 12. Other steps just advance the counter.
                                event?.let { eventId -> EwEventSDK.logEvent(eventId) }
                                // Writes state back into bits 1 and 2 and keeps the other bits,
                                // e.g. old 2 and new state 2 give (4 and 6) or (2 and not 6) = 4.
                                category.state = state shl 1 and 6 or (category.state and 6.inv())
                                categoryDao.update(category)
                            }
                        }
                    }
                }
            }
            // Called only after every write above has finished.
            stitchView.onSaved()
            when (from) {
                FINISH_SAVE -> {
                    CoinPrefs.finishCount().apply {
                        set(get() + 1)
                    }
                    // Milestone events fire only at the exact finish counts listed.
                    when (CoinPrefs.finishCount().get()) {
                        1 -> EwEventSDK.logEvent("j27hz6")
                        3 -> EwEventSDK.logEvent("lisxlj")
                        5 -> EwEventSDK.logEvent("bf9ph4")
                        10 -> EwEventSDK.logEvent("am71zk")
                        30 -> EwEventSDK.logEvent("u6j4te")
                        60 -> EwEventSDK.logEvent("fqjtz6")
                        100 -> EwEventSDK.logEvent("2l8zj3")
                    }
                }

                BACK_SAVE -> {
                    // Called only when interstitials are enabled.
                    if (AppConfig.isInterstitialEnabled) {
                        stitchView.prepareExit()
                    }
                    // Keeps the loading dialog up for at least 500 ms from the start of the save,
                    // e.g. a 120 ms save sleeps another 380 ms.
                    val endTime = System.currentTimeMillis()
                    if (endTime - now < 500) {
                        SystemClock.sleep(now + 500 - endTime)
                    }
                    // The dialog is dismissed and the screen left on the main thread, only after
                    // the work is fully stored.
                    mHandler.post {
                        if (loadingDialog != null && loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        // FLAG_FROM_IMPORT means the screen was opened from the importer, outside
                        // the main flow, so go to MainActivity instead of returning to the previous
                        // screen.
                        if (receivedFlag(FLAG_FROM_IMPORT)) {
                            startSingleActivity(MainActivity::class.java)
                        } else {
                            super.onBackPressed()
                        }
                    }
                }
            }
        })
    }

    /**
     * Enters bomb mode. The tip block for flag 4 goes through
     * CoinPrefs.tipFlags().setFlagsIfUnset, then selection index -2 is set on the view and the
     * adapter. The previous selection is kept for subBombNum.
     */
    private fun selectedBomb(event: String) {
        // This block shows the bomb tip and returns false. subBombNum passes the same flag with a
        // block that returns true.
        CoinPrefs.tipFlags().setFlagsIfUnset(4L) {
            showTipCard(TIP_BOMB)
            false
        }

        EventTracker.logEvent("bomb", "type" to event)

        val oldPos = stitchView.selectColor(-2)
        // If bomb mode was already on, selectColor returns -2, and the color remembered earlier is
        // kept.
        if (oldPos != -2) this.beforeBombPos = oldPos
        bombView.isSelected = true
        adapter?.onSelectedChanged(oldPos, -2)
        updateShieldState()
    }

    /**
     * Clamps one segment's share to 0..1 and draws it. The package shows as selected when the work
     * already carries its reward flag. It is clickable only when the segment is full and the
     * reward is not claimed. Without a work, hasFlag is not true, so nothing counts as claimed.
     */
    private fun setProgressLevel(level: Float, pkg: View, progress: GameProgressInterface, reward: Int) {
        val v = Math.min(1f, Math.max(0f, level))
        progress.setProgress(v)
        pkg.isSelected = work?.hasFlag(reward) == true
        pkg.isEnabled = !(v < 1f || pkg.isSelected)
    }


    /**
     * Shows a custom toast above the control panel saying whether single-point mode is on. The
     * layout's default text is used for the off state.
     */
    private fun showSinglePointTipToast(singlePointOn: Boolean) {
        val view = View.inflate(this, R.layout.toast_single_point_tip, null)
        if (singlePointOn) {
            view?.findViewById<TextView>(R.id.single_point_state)?.let {
                it.isSelected = true
                it.setText(R.string.stitch_single_open)
            }
        }
        view.measure(0, 0)
        // Puts the toast's right edge at the single-point button's center. The Y offset clears the
        // control panel, the ad placeholder and 8 dp.
        val offsetX = singlePointView.left + singlePointView.width / 2 - view.measuredWidth
        // Without the control panel no toast is shown.
        val ctrlPanel = findViewById<View>(R.id.ctrl_panel) ?: return
        val offsetY = ctrlPanel.height + (findViewById<View>(R.id.ad_place_holder)?.height
            ?: 0) + (this@CrossStitchActivity2.resources.displayMetrics.density * 8).toInt()
        Toast(this).apply {
            setGravity(Gravity.BOTTOM or Gravity.LEFT, offsetX, offsetY)
            duration = Toast.LENGTH_SHORT
            setView(view)
            show()
        }
    }

    /**
     * Shows one kind of tip. TIP_CLEAR, TIP_MOVE and TIP_BOMB use the tip card in the layout;
     * TIP_USE_SHIELD and TIP_USE_CLEAR open a PopupWindow whose done button spends the item.
     * Nothing happens while the card is already visible. The idle timer stops, and the popup's
     * done button restarts it.
     */
    private fun showTipCard(type: Int) {
        val card = findViewById<View>(R.id.tip_card)
        if (card.visibility == View.VISIBLE) return
        clearTimer()
        // Updated for every type, so hideTipCard records a preference only when the last tip was
        // TIP_CLEAR or TIP_MOVE.
        tipType = type
        when (type) {
            TIP_CLEAR, TIP_MOVE -> {
                val targetView: View
                val msgRes: Int
                if (type == TIP_CLEAR) {
                    targetView = reviseView
                    msgRes = R.string.stitch_tip_clear
                } else {
                    targetView = singlePointView
                    msgRes = R.string.stitch_tip_move
                }
                card.visibility = View.VISIBLE
                findViewById<View>(R.id.tip_arrow).apply {
                    measure(0, 0)
                    visibility = View.VISIBLE
                    // Centers the arrow under the target, e.g. left 300, target 120 wide, arrow 40
                    // wide give 300 + (120 - 40) / 2 = 340.
                    translationX = (targetView.left + (targetView.measuredWidth - measuredWidth) / 2f)
                }
                findViewById<TextView>(R.id.tip_msg).setText(msgRes)
            }
            TIP_USE_SHIELD, TIP_USE_CLEAR -> {
                val popView = LayoutInflater.from(this).inflate(R.layout.pop_card, null)
                val anchorId: Int
                when (type) {
                    TIP_USE_SHIELD -> {
                        popView.findViewById<TextView>(R.id.tip_msg).setText(R.string.stitch_tip_use_shield)
                        popView.findViewById<ImageView>(R.id.tip_icon).setImageResource(R.drawable.ic_shield_big)
                        anchorId = R.id.shield
                    }
                    TIP_USE_CLEAR -> {
                        popView.findViewById<TextView>(R.id.tip_msg).setText(R.string.stitch_tip_use_clear)
                        popView.findViewById<ImageView>(R.id.tip_icon).setImageResource(R.drawable.ic_revise_all)
                        anchorId = R.id.revise_all
                    }
                    TIP_BOMB -> {
                        popView.findViewById<TextView>(R.id.tip_msg).setText(R.string.stitch_tip_use_bomb)
                        popView.findViewById<View>(R.id.tip_done).visibility = View.GONE
                        anchorId = R.id.bomb
                    }
                    else -> return
                }
                // The anchor is searched inside the control panel. If either one is missing, no
                // popup is shown.
                val root = findViewById<View>(R.id.ctrl_panel) ?: return
                val targetView = root.findViewById<View>(anchorId) ?: return

                popView.findViewById<View>(R.id.tip_arrow).apply {
                    visibility = View.INVISIBLE
                    measure(0, 0)
                    // Same centering as the card arrow, applied to the popup's own arrow, which is
                    // left INVISIBLE.
                    translationX = targetView.left + (targetView.measuredWidth - measuredWidth) / 2f
                }
                popView.measure(0, 0)
                // The popup spans the full width and is focusable, and touches outside it dismiss
                // it.
                val popWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                popWindow.isOutsideTouchable = true
                popWindow.setBackgroundDrawable(BitmapDrawable())
                // The done button restarts the timer, closes the popup and spends the matching
                // item.
                if (type != TIP_BOMB) popView.findViewById<View>(R.id.tip_done).setOnClickListener {
                    resetTimer()
                    if (popWindow.isShowing) {
                        popWindow.dismiss()
                    }
                    if (type == TIP_USE_SHIELD) {
                        useShield()
                    } else if (type == TIP_USE_CLEAR) {
                        useClear()
                    }
                }
                popWindow.animationStyle = R.style.dialogWindowAnim
                // Opened from the top of the window with a y offset of the panel's top minus the
                // popup's measured height.
                popWindow.showAtLocation(root, Gravity.TOP, 0, root.top - popView.measuredHeight)
            }
            TIP_BOMB -> {
                // The bomb tip reuses the card but leaves the arrow as it was.
                card.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip_msg).setText(R.string.stitch_tip_use_bomb)
            }
        }
    }

    /**
     * Changes the views only when the shield's usable state flips, dimming the button and its
     * count to 0.3 when it cannot be used.
     */
    private fun updateShieldState() {
        val canProtect = stitchView.canProtect()
        if (canProtect != shieldView.isEnabled) {
            shieldView.isEnabled = canProtect
            if (canProtect) {
                shieldView.alpha = 1f
                shieldNumText.alpha = 1f
            } else {
                shieldView.alpha = 0.3f
                shieldNumText.alpha = 0.3f
            }
        }
    }

    /**
     * reviseAll returns how many errors it fixed. A clear item is used up, logged and saved only
     * when at least one was fixed.
     */
    private fun useClear() {
        val errorCount = stitchView.reviseAll()
        if (errorCount > 0) {
            UserManager.removeClear()
            EventTracker.apply {
                logUse("revise", "free", "error_count" to errorCount)
                logEvent("revise", "type" to "free", "error_count" to errorCount)
            }
            save(TOOL_SAVE)
        }
    }

    private fun useShield() {
        // Returns the protected palette position, or 0 when nothing was protected, in which case
        // no shield item is used.
        val pos = stitchView.protectSelected()
        if (pos != 0) {
            UserManager.removeShield()

            EventTracker.apply {
                logUse("shield", "default")
                logEvent("shield", "type" to "free")
            }
            adapter?.onProtectItem(pos)
            updateShieldState()
            save(TOOL_SAVE)
        }
    }

    override fun fillWithMoving() {
        this.fillWithMoving = true
    }

    /**
     * When the received flag 131072 is present it is removed, so this runs once. Under a forced
     * update, a visible ad placeholder has its banner destroyed, the video bar reset, and the
     * placeholder hidden.
     */
    override fun handleActivityReceivedParam() {
        if (receivedFlag(131072)) {
            removeSendFlag(131072)
            if (AppConfig.isForceUpdate) {
                val adView = findViewById<View>(R.id.ad_place_holder)
                if (adView.visibility != View.GONE) {
                    mAdNotifierBanner.destroy()
                    videoBarHelper.resetVideoBar()
                    adView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * SHOW_INTERSTITIAL offers the ad through InterstitialTipDialog when one is ready, and
     * otherwise re-arms the timer. The zoom messages arrive 200 ms after a single click that no
     * second click cancelled. Returns false for other codes so they are not handled here.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            SHOW_INTERSTITIAL -> {
                if (AdManager.isInterstitialReady(true)) {
                    // Marks the pending ad as the idle one, which onReward ignores.
                    adTarget = -13
                    val dialog = InterstitialTipDialog(this)
                    dialog.show()
                    clearTimer()
                } else {
                    resetTimer()
                }
            }
            ZOOM_IN_CLICK -> {
                MobclickAgent.onEvent(this, "stitch_zoom_in")
                stitchView.zoomIn()
            }
            ZOOM_OUT_CLICK -> {
                MobclickAgent.onEvent(this, "stitch_zoom_out")
                stitchView.zoomOut()
            }
            else -> return false
        }
        return true
    }

    override fun hasVideoBar(): Boolean {
        return !AppConfig.isOfflineMode
    }

    /**
     * A closed interstitial counts as an interstitial reward (false). Otherwise a successful video
     * counts as a video reward (true).
     */
    override fun onAdClose(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, place: String?) {
        if (isInterstitial) {
            onReward(false)
        } else if (success && isVideo) {
            onReward(true)
        }
    }

    override fun onAutoSave() {
        save(AUTO_SAVE)
    }

    /**
     * Ignored while a leave is in progress or a custom dialog view is attached. A touched game, or
     * any game in a debug build, logs its state and leaves through BACK_SAVE once saved. An
     * untouched game leaves at once, going to MainActivity when opened from the importer.
     */
    override fun onBackPressed() {
        if (waitingBack) return
        if (findViewById<View>(R.id.custom_dialog_view) != null) return

        if (!stitchView.isUntouched() || EwUtils.isDebug()) {
            waitingBack = true
            // fill_count is the number of cells filled this session, e.g. startRemain 800 and
            // remainNum 650 give 150.
            EventTracker.logEvent("game_state",
                "smart_panel" to if (CoinPrefs.smartPanel().get()) "on" else "off",
                "thn_switch" to if (CoinPrefs.thumbnailSwitch().get()) "on" else "off",
                "lock_smart" to if (CoinPrefs.lockSmart().get()) "on" else "off",
                "fill_count" to (startRemain - stitchView.remainNum),
                "fill_with_moving" to if (fillWithMoving) "exist" else "non_existent"
            )
            save(BACK_SAVE)
        } else {
            if (receivedFlag(FLAG_FROM_IMPORT)) {
                waitingBack = true
                startSingleActivity(MainActivity::class.java)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.revise -> {
                // Tapping revise while the clear tip is the current one dismisses it and records
                // it as seen.
                if (!tippedError && tipType == TIP_CLEAR) hideTipCard()
                onItemClick(0, adapter!!)
            }
            R.id.undo -> {
                MobclickAgent.onEvent(this, "stitch_undo")
                // undo returns null when nothing was undone, which disables undo. Otherwise redo
                // becomes possible, and the returned value says whether more undo steps remain.
                val canUndo = stitchView.undo()
                if (canUndo == null) {
                    undoView.isEnabled = false
                } else {
                    redoView.isEnabled = true
                    undoView.isEnabled = canUndo
                }
            }
            R.id.redo -> {
                MobclickAgent.onEvent(this, "stitch_redo")
                // Mirrors undo: null disables redo; otherwise undo is re-enabled and the returned
                // value says whether more redo steps remain.
                val canRedo = stitchView.redo()
                if (canRedo == null) {
                    redoView.isEnabled = false
                } else {
                    undoView.isEnabled = true
                    redoView.isEnabled = canRedo
                }
            }
            R.id.zoom_out -> {
                val time = System.currentTimeMillis()
                // The first click records its time and queues ZOOM_OUT_CLICK for 200 ms later. A
                // second click inside that window cancels it and toggles zoom instead, e.g. clicks
                // at 1000 and 1150 ms. This applies only while zoomInOrOut is false.
                if (time - lastOutClickTime < 200L && !zoomInOrOut) {
                    mHandler.removeMessages(ZOOM_OUT_CLICK)
                    MobclickAgent.onEvent(this, "stitch_zoom", if (!stitchView.toggleZoom()) "out" else "in")
                } else {
                    lastOutClickTime = time
                    mHandler.sendEmptyMessageDelayed(ZOOM_OUT_CLICK, 200L)
                }
            }
            R.id.zoom_in -> {
                val time = System.currentTimeMillis()
                // Same double-click scheme as zoom_out, but the toggle applies only while
                // zoomInOrOut is true.
                if (time - lastInClickTime < 200L && zoomInOrOut) {
                    mHandler.removeMessages(ZOOM_IN_CLICK)
                    MobclickAgent.onEvent(this, "stitch_zoom", if (!stitchView.toggleZoom()) "out" else "in")
                } else {
                    lastInClickTime = time
                    mHandler.sendEmptyMessageDelayed(ZOOM_IN_CLICK, 200L)
                }
            }
            R.id.zoom -> {
                // toggleZoom returning false is logged as "out", true as "in".
                MobclickAgent.onEvent(this, "stitch_zoom", if (!stitchView.toggleZoom()) "out" else "in")
            }
            R.id.error_tip -> {
                stitchView.locateError()
            }
            R.id.remain_tip -> {
                stitchView.locateRemain()
            }
            R.id.single_point -> {
                if (!tippedMove && tipType == TIP_MOVE) hideTipCard()
                // The button's selected state is the source of truth and is pushed to the view and
                // the pref.
                singlePointView.isSelected = !singlePointView.isSelected
                val single = singlePointView.isSelected
                stitchView.setSinglePointMode(single)
                CoinPrefs.singlePoint().set(single)
                MobclickAgent.onEvent(this, "stitch_single_point", if (single) "single_finger" else "double_fingers")
                showSinglePointTipToast(singlePointView.isSelected)
            }
            R.id.turntable -> {
                clearTimer()
                TurntableDialog(this).setListener(this).show()
            }
            R.id.shield -> {
                MobclickAgent.onEvent(this, "stitch_shield")
                // With shields in stock, a popup offers to use one. Otherwise, for a selected
                // color, a purchase dialog opens. Its count of 20 matches the 20 coins that dialog
                // code 19 spends. Position 0 has no dialog.
                if (UserManager.getShields() > 0) {
                    showTipCard(TIP_USE_SHIELD)
                } else {
                    clearTimer()
                    val selectedPos = stitchView.curSelectedPos
                    if (selectedPos != 0) {
                        ToolDialog.Builder(this)
                            .setCharacter("" + StitchView.characters[selectedPos])
                            .setCount(20)
                            .setListener(this).show()
                    }
                }
            }
            R.id.bomb -> {
                MobclickAgent.onEvent(this, "stitch_boom")
                // Ignored while bomb mode is on. With no bombs, the dialog shows
                // ConfigSync.defaultInterval, the coin amount that code 31 checks.
                if (!bombView.isSelected) {
                    if (UserManager.getBombs() > 0) {
                        selectedBomb("free")
                        EventTracker.logUse("bomb", "default")
                    } else {
                        clearTimer()
                        ToolDialog.Builder(this).setCount(ConfigSync.defaultInterval).setToolType(3).setListener(this).show()
                    }
                }
            }
            R.id.thumbnail -> {
                // animateVisibility returns whether the preview is now open, and that result is
                // stored so onLoadingData can restore it.
                val open = thumView.animateVisibility()
                v.isSelected = open
                CoinPrefs.thumbnailSwitch().set(open)
                MobclickAgent.onEvent(this, "stitch_preview", if (open) "show" else "hide")
            }
            R.id.smart_panel -> {
                CoinPrefs.smartPanel().let {
                    val smart = !it.get()
                    it.set(smart)
                    v.isSelected = smart
                    // Turning smart mode on recomputes the smart data before showing the list.
                    // Turning it off just swaps back to the grid.
                    if (smart) {
                        recyclerView.layoutManager = linearManager
                        stitchView.updateSmartData()
                        adapter?.updateSmartDataSet()
                    } else {
                        recyclerView.layoutManager = gridManager
                    }
                }
            }
            R.id.revise_all -> {
                MobclickAgent.onEvent(this, "stitch_revise_all")
                val errorNum = stitchView.errorNum
                // Does nothing when there are no errors. The error count passed to the dialog is
                // the coin price that code 20 checks.
                if (errorNum <= 0) return
                if (UserManager.getClears() > 0) {
                    showTipCard(TIP_USE_CLEAR)
                } else {
                    clearTimer()
                    ToolDialog.Builder(this).setCount(errorNum).setListener(this).show()
                }
            }
            // The index is recorded for onReward target 29, which credits pkgRewards[index] and
            // sets that package's flag.
            R.id.reward_1 -> {
                PkgRewardDialog.Builder(this)
                    .setReward(pkgRewards[0])
                    .setListener(this)
                    .show()
                selectedProgressReward = 0
            }
            R.id.reward_2 -> {
                selectedProgressReward = 1
                PkgRewardDialog.Builder(this)
                    .setReward(pkgRewards[1])
                    .setListener(this)
                    .show()
            }
            // reward_3 and reward_4 respond only when levels includes them, matching what initPkg
            // left visible.
            R.id.reward_3 -> if (levels > 3) {
                PkgRewardDialog.Builder(this)
                    .setReward(pkgRewards[2])
                    .setListener(this)
                    .show()
                selectedProgressReward = 2
            }
            R.id.reward_4 -> if (levels == 5) {
                PkgRewardDialog.Builder(this)
                    .setReward(pkgRewards[3])
                    .setListener(this)
                    .show()
                selectedProgressReward = 3
            }
            R.id.tip_done -> {
                hideTipCard()
            }
            R.id.done -> {
                // The done package opens the gallery only once no cells remain.
                if (stitchView.remainNum == 0) {
                    startActivity(GalleryActivity::class.java)
                }
            }
            R.id.back -> {
                onBackPressed()
            }
        }
    }

    /**
     * In smart-panel mode the list is driven by onSmartVisibleChange instead, so only grid mode
     * updates finished colors here.
     */
    override fun onColorFinishStateChange(c: Int) {
        if (!CoinPrefs.smartPanel().get()) {
            adapter?.onFinishStateChangeItem(c)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cross_stitch)
        initOptViews()
        initData()
        // With no picture the screen has finished with an error, and there is nothing to set up.
        if (isFinishing) return
        initPkg()

        // The ad and item listeners registered here are removed again in onDestroy.
        AdManager.closeListeners().add(this)
        UserManager.bombsNotifier.register(this)
        UserManager.clearsNotifier.register(this)
        UserManager.shieldsNotifier.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.closeListeners().remove(this)
        UserManager.bombsNotifier.unregister(this)
        UserManager.clearsNotifier.unregister(this)
        UserManager.shieldsNotifier.unregister(this)
        // Stops the idle timer so no interstitial prompt fires on a destroyed screen.
        stitchView.release()
        videoBarHelper.unregister()
        clearTimer()
    }

    /**
     * Handles a dialog button code, restarting the idle timer first. 1 opens the turntable, 13 the
     * video bar, 17/18 the use-item tips, 19/20 coin purchases, 21/22/32 ads with interstitial
     * fallback, 29 video only, 30/31 free or paid bombs. The result is true for every code.
     */
    override fun onDialogClick(which: Int): Boolean {
        resetTimer()
        when (which) {
            1 -> {
                TurntableDialog(this).show()
            }
            13 -> {
                // Only when the video bar actually shows a video is 13 recorded, so onReward just
                // restarts the timer afterwards.
                if (videoBarHelper.tryShowVideo()) adTarget = which
            }
            17 -> {
                if (UserManager.getShields() > 0) {
                    showTipCard(TIP_USE_SHIELD)
                }
            }
            18 -> {
                if (UserManager.getClears() > 0) {
                    showTipCard(TIP_USE_CLEAR)
                }
            }
            // The shield costs 20 coins, charged only when a position was really protected. With
            // fewer coins the turntable opens.
            19 -> if (UserManager.getCoins() >= 20) {
                val pos = stitchView.protectSelected()
                if (pos != 0) {
                    UserManager.spendCoins(20)
                    EventTracker.apply {
                        logCoinsSpent("shield", 20)
                        logEvent("shield", "type" to "coins")
                    }
                    addSendFlag(RESULT_COINS_CHANGE, true)
                    adapter?.onProtectItem(pos)
                    save(TOOL_SAVE)
                }
            } else {
                TurntableDialog(this).show()
            }
            20 -> {
                val userPoints = UserManager.getCoins()
                val err = stitchView.errorNum
                // Coins must cover the current error count, e.g. 12 coins for 8 errors. What is
                // charged is the count reviseAll actually fixed.
                if (userPoints >= err) {
                    val errorCount = stitchView.reviseAll()
                    if (errorCount > 0) {
                        UserManager.spendCoins(errorCount)
                        EventTracker.logCoinsSpent("revise", errorCount)
                        addSendFlag(RESULT_COINS_CHANGE, true)
                        save(TOOL_SAVE)
                    }
                } else {
                    TurntableDialog(this).show()
                }
            }
            21, 22, 32 -> {
                // A rewarded video is preferred, with a non-video interstitial as fallback.
                // adTarget is set only when an ad is shown, otherwise nothing happens.
                if (AdManager.isVideoReady()) {
                    AdManager.showVideo(this@CrossStitchActivity2)
                    adTarget = which
                } else if (AdManager.isInterstitialReady(false)) {
                    AdManager.showInterstitial(this, false)
                    adTarget = which
                }
            }
            29 -> {
                // The package reward has no interstitial fallback, and onReward grants it only for
                // a video.
                if (AdManager.isVideoReady()) {
                    AdManager.showVideo(this@CrossStitchActivity2)
                    adTarget = which
                }
            }
            30 -> if (UserManager.getBombs() > 0) {
                selectedBomb("free")
                EventTracker.logUse("bomb", "default")
            }
            // Entering paid bomb mode charges nothing yet. subBombNum takes
            // ConfigSync.defaultInterval coins when a bomb without items is used.
            31 -> if (UserManager.getCoins() >= ConfigSync.defaultInterval) {
                selectedBomb("coins")
            } else {
                TurntableDialog(this).show()
            }
        }
        return true
    }

    /**
     * A new fill ends the redo history and makes undo available.
     */
    override fun onFillEnd() {
        redoView.isEnabled = false
        undoView.isEnabled = true
    }

    override fun onFinish() {
        reviseView.isSelected = false
        // -1 clears the selection. The returned previous position is used for the adapter below.
        val current = stitchView.selectColor(-1)
        // Without a saved work the completion reward is skipped, although undo and redo stay
        // visible.
        val work = this.work ?: return
        redoView.visibility = View.GONE
        undoView.visibility = View.GONE
        // Only the first completion pays: markCompleted is stored before FINISH_SAVE, so a later
        // onFinish on the same work skips this block.
        if (!work.isCompleted) {
            if (!CoinPrefs.smartPanel().get()) {
                adapter?.onSelectedChanged(current, 0)
            }
            stitchView.showFinish()
            clearTimer()
            val reward = 100
            CoinRewardDialog.Builder(this).setCoins(reward).setListener(this).show()
            UserManager.addCoins(reward)
            EventTracker.logCoinsEarned("finish_reward", reward)
            EventTracker.logFinish(pic)
            addSendFlag(RESULT_COINS_CHANGE, true)
            work.markCompleted()
            WorkRepository().update(work)
            save(FINISH_SAVE)
            EventTracker.logEvent("game_state",
                "smart_panel" to if (CoinPrefs.smartPanel().get()) "on" else "off",
                "thn_switch" to if (CoinPrefs.thumbnailSwitch().get()) "on" else "off",
                "lock_smart" to if (CoinPrefs.lockSmart().get()) "on" else "off",
                "fill_count" to startRemain,
                "fill_with_moving" to if (fillWithMoving) "exist" else "non_existent"
            )
        }
    }

    /**
     * Position -1 toggles the smart lock in the pref, the view and the adapter, and nothing else.
     * Other positions select that color. Any tap while in bomb mode leaves bomb mode and hides the
     * bomb tip.
     */
    override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
        resetTimer()
        if (position == -1) {
            CoinPrefs.lockSmart().apply {
                set(!get())
            }
            stitchView.toggleSmartLock()
            this.adapter?.updateSmartLockState()
            return
        } else {
            val current = stitchView.selectColor(position)
            // selectColor returns the previous position. If it equals the new one the same color
            // was tapped, and the views stay as they are.
            if (current != position) {
                this.reviseView.isSelected = position == 0
                this.adapter?.onSelectedChanged(current, position)
                updateShieldState()
            }
        }
        if (bombView.isSelected) {
            bombView.isSelected = false
            CoinPrefs.tipFlags().setFlagsIfUnset(4L) {
                hideTipCard()
                false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        clearTimer()
    }

    /**
     * Spreads overall progress across the segments. The done package (index 4, flag 8) always
     * takes the last one, e.g. 20000 cells, 4 levels, remain 5000: 0.75 * 4 = 3 gives segments 1,
     * 1, 1, and done gets 0. Packages use flags 16, 32, 64 and 128 in order.
     */
    override fun onProgressChange(remain: Int) {
        val total = pic.rows * pic.columns

        val percent = (total - remain).toFloat() / total
        setProgressLevel(percent * levels, pkgViews[0], progressViews[0], 16)
        setProgressLevel(percent * levels - 1, pkgViews[1], progressViews[1], 32)
        if (levels == 3) {
            setProgressLevel(percent * levels - 2, pkgViews[4], progressViews[4], 8)
        } else {
            setProgressLevel(percent * levels - 2, pkgViews[2], progressViews[2], 64)
        }
        if (levels == 4) {
            setProgressLevel(percent * levels - 3, pkgViews[4], progressViews[4], 8)
        } else if (levels == 5) {
            setProgressLevel(percent * levels - 3, pkgViews[3], progressViews[3], 128)
            setProgressLevel(percent * levels - 4, pkgViews[4], progressViews[4], 8)
        }
    }

    /**
     * Video bar reward: coins are credited at once, and the dialog appears 200 ms later with the
     * idle timer stopped.
     */
    override fun onReward() {
        val coins = AppConfig.coins
        UserManager.addCoins(coins)
        addSendFlag(RESULT_COINS_CHANGE)
        EventTracker.logCoinsEarned("video", coins)
        mHandler.postDelayed({
            CoinRewardDialog.Builder(this).setCoins(AppConfig.coins).setListener(this).show()
            clearTimer()
        }, 200)
    }

    override fun onSinglePointMoveUp() {
        // The move tip appears after a single-point gesture ends, until it has been seen once.
        if (!tippedMove) showTipCard(TIP_MOVE)
    }

    override fun onSmartVisibleChange(listChange: ArrayList<PieceVisibilityChange>) {
        adapter?.visiblePiecesChange(listChange)
    }

    override fun onTouched() {
        resetTimer()
    }

    /**
     * Enables or dims revise_all as errors appear or vanish. When errors appear, the error count
     * slides in, following the remain tip's slide-out if that was showing. When they vanish, the
     * error tip slides out, and the remain tip follows when 100 or fewer cells remain.
     */
    override fun onUpdateError(error: Int) {
        if (error > 0 && !reviseAllView.isEnabled) {
            reviseAllView.alpha = 1f
            reviseNumText.alpha = 1f
            reviseAllView.isEnabled = true
        } else if (error <= 0 && reviseAllView.isEnabled) {
            reviseAllView.alpha = 0.3f
            reviseNumText.alpha = 0.3f
            reviseAllView.isEnabled = false
        }
        val anim: ObjectAnimator
        if (error > 0) {
            if (!tippedError) showTipCard(TIP_CLEAR)
            errorTipView.text = error.toString()
            if (!errorTipShowing) {
                errorTipShowing = true
                anim = remainAndErrorAnimator(errorTipView, true)
                if (remainTipShowing) {
                    remainTipShowing = false
                    remainAndErrorAnimator(remainTipView, false).also {
                        AnimatorSet().apply {
                            // play(anim).after(it) runs the error tip's slide-in only after the
                            // remain tip has slid out.
                            play(anim).after(it)
                            play(it)
                            start()
                        }
                    }
                } else {
                    anim.start()
                }
            }
        } else if (errorTipShowing) {
            errorTipView.text = error.toString()
            errorTipShowing = false
            anim = remainAndErrorAnimator(errorTipView, false)
            val remain = stitchView.remainNum
            if (remain <= 100) {
                remainTipShowing = true
                remainAndErrorAnimator(remainTipView, true).also {
                    AnimatorSet().apply {
                        play(it).after(anim)
                        play(it)
                        start()
                    }
                }
            } else {
                anim.start()
            }
        }
    }

    /**
     * The remain tip covers counts from 1 to 100. At 0 or above 100 it slides out. It does not
     * slide in while the error tip holds the spot, e.g. remain 50 with no errors slides it in.
     */
    override fun onUpdateRemain(remain: Int) {
        if (remain > 100 || remain == 0) {
            if (remainTipShowing) {
                remainTipShowing = false
                remainTipView.text = getString(R.string.stitch_remain, remain)
                remainAndErrorAnimator(remainTipView, false).start()
            }
            return
        }
        remainTipView.text = getString(R.string.stitch_remain, remain)
        if (!remainTipShowing && !errorTipShowing) {
            remainTipShowing = true
            remainAndErrorAnimator(remainTipView, true).start()
        }
    }

    override fun onUpdateVideoBarContent(contentView: View) {
        contentView.findViewById<TextView>(R.id.ad_coins).text = "+" + AppConfig.coins
    }

    override fun onVideoBarCollapse() {
        super<RewardVideoListener>.onVideoBarCollapse()
    }

    override fun onVideoBarExpand() {
        super<RewardVideoListener>.onVideoBarExpand()
    }

    override fun onZoomStateChange(zoom: Boolean) {
        zoomView.isSelected = !zoom
        zoomInOrOut = zoom
    }

    /**
     * Shows its own reward dialog and stops the idle timer. Returning false tells the caller not
     * to show the video itself.
     */
    override fun readyShowVideo(): Boolean {
        VideoRewardDialog.Builder(this)
            .setListener(this)
            .show()
        clearTimer()
        return false
    }

    /**
     * Called when a bomb has been used. It ends bomb mode, pays with a bomb item or else
     * ConfigSync.defaultInterval coins, and reselects the color from before the bomb when position
     * 0 is selected and such a color exists.
     */
    override fun subBombNum() {
        CoinPrefs.tipFlags().setFlagsIfUnset(4L) {
            hideTipCard()
            true
        }
        this.bombView.isSelected = false
        if (UserManager.getBombs() >= 1) {
            UserManager.removeBomb()
        } else {
            UserManager.spendCoins(ConfigSync.defaultInterval)
        }
        if (this.stitchView.curSelectedPos == 0 && this.beforeBombPos > 0) {
            val oldPos = stitchView.selectColor(this.beforeBombPos)
            adapter?.onSelectedChanged(oldPos, this.beforeBombPos)
            this.updateShieldState()
        }
    }

    /**
     * what carries the new count. A positive count is shown. Zero or less hides the label with
     * INVISIBLE, so it keeps its place in the layout. Buckets and imports need no update here.
     */
    override fun onValueChange(what: Int, tag: Any, vararg extras: Any?) {
        when (tag) {
            UserManager.shieldsNotifier -> {
                if (what > 0) {
                    shieldNumText.text = UserManager.getShields().toString()
                    if (shieldNumText.visibility != View.VISIBLE) {
                        shieldNumText.visibility = View.VISIBLE
                    }
                } else {
                    shieldNumText.visibility = View.INVISIBLE
                }
            }
            UserManager.bombsNotifier -> {
                if (what > 0) {
                    bombNumText.text = UserManager.getBombs().toString()
                    if (bombNumText.visibility != View.VISIBLE) {
                        bombNumText.visibility = View.VISIBLE
                    }
                } else {
                    bombNumText.visibility = View.INVISIBLE
                }
            }
            UserManager.bucketsNotifier -> {
            }
            UserManager.clearsNotifier -> {
                if (what > 0) {
                    reviseNumText.text = UserManager.getClears().toString()
                    if (reviseNumText.visibility != View.VISIBLE) {
                        reviseNumText.visibility = View.VISIBLE
                    }
                } else {
                    reviseNumText.visibility = View.INVISIBLE
                }
            }
            UserManager.importsNotifier -> {
            }
        }
    }

    /**
     * Each zoom button is enabled and its alpha changed only when its state actually flips.
     */
    override fun onZoomStateChange(zoomIn: Boolean, zoomOut: Boolean) {
        if (zoomIn != zoomInView.isEnabled) {
            zoomInView.isEnabled = zoomIn
            zoomInView.alpha = if (zoomIn) 1f else 0.3f
        }
        if (zoomOut != zoomOutView.isEnabled) {
            zoomOutView.isEnabled = zoomOut
            zoomOutView.alpha = if (zoomOut) 1f else 0.3f
        }
    }

    /**
     * Routes a finished ad to the action stored in adTarget when the ad was requested. isVideo
     * is true for a rewarded video and false for an interstitial.
     */
    private fun onReward(isVideo: Boolean) {
        when (adTarget) {
            29 -> {
                // The package reward is paid only for a video, and only for a valid package index.
                if (!isVideo) return else {
                    EventTracker.logVideo("video_for_progress")
                    if (selectedProgressReward >= pkgRewards.size) return
                    work?.let {
                        // The flags match those in onProgressChange, so after the refresh the
                        // package shows as claimed.
                        when (selectedProgressReward) {
                            0 -> it.addFlag(16)
                            1 -> it.addFlag(32)
                            2 -> it.addFlag(64)
                            3 -> it.addFlag(128)
                        }
                    }
                    // The flag is saved before the coins and dialog, and onProgressChange runs
                    // after the dialog shows.
                    save(AUTO_SAVE)
                    val coins = pkgRewards[selectedProgressReward]
                    UserManager.addCoins(coins)
                    addSendFlag(RESULT_COINS_CHANGE)
                    EventTracker.logCoinsEarned("progress_reward", coins)
                    mHandler.postDelayed({
                        CoinRewardDialog.Builder(this).setCoins(coins).setIcon(R.drawable.img_pkg_reward)
                            .setListener(this).show()
                        clearTimer()
                        onProgressChange(stitchView.remainNum)
                    }, 200)
                }
            }
            32 -> {
                // The bomb is granted as an item and bomb mode starts, so subBombNum later uses
                // that item instead of coins.
                UserManager.addBombs(1)
                selectedBomb("video")
                if (isVideo) {
                    EventTracker.logVideo("video_for_bomb")
                } else {
                    EventTracker.logInterstitial("interstitial_for_bomb")
                }
            }
            21 -> {
                mHandler.post {
                    // If no item could be protected, the shield is given back as an item
                    // (addShields) so the reward is not lost.
                    val pos = stitchView.protectSelected()
                    if (pos != 0) {
                        adapter?.onProtectItem(pos)
                        save(TOOL_SAVE)
                        EventTracker.logEvent("shield", "type" to "video")
                    } else {
                        UserManager.addShields(1)
                        EventTracker.logCount("shield", "video_fail", 1)
                    }
                }
                if (isVideo) {
                    EventTracker.logVideo("video_for_shield")
                } else {
                    EventTracker.logInterstitial("interstitial_for_shield")
                }
            }
            13 -> {
                // The video bar reward is handled by onReward(). Here only the idle timer
                // restarts.
                resetTimer()
            }
            22 -> {
                mHandler.post {
                    val errorCount = stitchView.reviseAll()
                    // If nothing needed revising, a heart is given back instead so the reward is
                    // not lost; a revised board is saved.
                    if (errorCount <= 0) {
                        EventTracker.logCount("revise", "video_fail", 1)
                        UserManager.addClears(1)
                    } else {
                        save(TOOL_SAVE)
                    }
                    if (isVideo) {
                        EventTracker.logVideo("video_for_revise")
                    } else {
                        EventTracker.logInterstitial("interstitial_for_revise")
                    }
                    EventTracker.logEvent("revise",
                        "error_count" to errorCount,
                        "type" to if (isVideo) "video_for_revise" else "interstitial_for_revise")
                }
            }
        }
    }
}
