/*
 * Runs the cross-stitch play screen. It loads a picture, or a saved work, into StitchView on
 * PriorityThreadPool, builds the ColorAdapter palette, and then reacts to StitchView callbacks
 * (fills, errors, remaining count, zoom, finish) by updating the tool buttons, the tip banners and
 * the reward progress bars. Shields, revise-all and bombs are paid for from stored counts, from
 * coins, or by watching an ad; pendingAction remembers which tool an ad was shown for, and
 * onAdClose brings control back through onAdRewarded. save() writes the work, picture, subject and
 * category records on the pool and posts UI steps back through mHandler. mHandler also runs
 * delayed zoom taps and an idle timer that offers an interstitial, while addSendFlag results tell
 * the calling screen what changed.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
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

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.BannerAdNotifier
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.ixtafen.guoj.util.ScreenUtils
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.notifier.ValueChangeListener
import com.ixtafen.util.EwUtils
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.activity.CrossStitchActivity2.Companion.AUTO_SAVE
import com.f518.ixtafen.crossstitch40.activity.CrossStitchActivity2.Companion.BACK_SAVE
import com.f518.ixtafen.crossstitch40.activity.CrossStitchActivity2.Companion.FINISH_SAVE
import com.f518.ixtafen.crossstitch40.activity.CrossStitchActivity2.Companion.TOOL_SAVE
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.sync.ConfigSync
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.UserDaoImpl
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.data.entity.PatternData
import com.f518.ixtafen.crossstitch40.dialog.ToolDialog
import com.f518.ixtafen.crossstitch40.dialog.ExitDialog
import com.f518.ixtafen.crossstitch40.dialog.InterstitialTipDialog
import com.f518.ixtafen.crossstitch40.dialog.LoadingDialog
import com.f518.ixtafen.crossstitch40.dialog.CoinRewardDialog
import com.f518.ixtafen.crossstitch40.dialog.PkgRewardDialog
import com.f518.ixtafen.crossstitch40.dialog.TutorialDialog
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.render.VideoBarController
import com.ixtafen.img_loader.ImageLoader
import com.f518.ixtafen.crossstitch40.listener.GameProgressInterface
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.listener.StitchListener
import com.f518.ixtafen.crossstitch40.listener.RewardVideoListener
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.model.PieceVisibilityChange
import com.f518.ixtafen.crossstitch40.model.ColorBlock
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.ColorAdapter
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.f518.ixtafen.crossstitch40.view.StitchView
import com.f518.ixtafen.crossstitch40.view.ThumbnailView
import com.f518.ixtafen.crossstitch40.widget.LayoutChangeListener
import com.umeng.analytics.MobclickAgent

import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Acts as the listener for StitchView, for palette item clicks, for tool and reward dialog clicks,
 * for ad close and video bar callbacks, and for its own Handler messages. As
 * ValueChangeListener<Int> it receives the shield, clear and bomb count notifiers registered in
 * onCreate.
 */
class CrossStitchActivity : BaseActivity(), View.OnClickListener, StitchListener,
    OnItemClickListener, RewardVideoListener, AdCloseListener, DialogClickListener, Handler.Callback,
    ValueChangeListener<Int> {

    private lateinit var thumView: ThumbnailView

    private lateinit var errorTipView: TextView
    private lateinit var remainTipView: TextView

    private lateinit var recyclerView: RecyclerView
    private lateinit var shieldNumText: TextView
    private lateinit var reviseNumText: TextView
    private lateinit var bombNumText: TextView

    private lateinit var stitchView: StitchView

    private lateinit var zoomView: View
    private lateinit var zoomInView: View
    private lateinit var zoomOutView: View
    private lateinit var reviseView: View
    private lateinit var reviseAllView: View
    private lateinit var bombView: View
    private lateinit var shieldView: View
    private lateinit var smartCtrlView: View
    private lateinit var undoView: View
    private lateinit var redoView: View
    private lateinit var singlePointView: View
    private lateinit var turntableView: View

    private lateinit var videoBarHelper: VideoBarController

    private lateinit var linearManager: LinearLayoutManager
    private lateinit var gridManager: GridLayoutManager

    /**
     * Five reward slots in screen order. Index 4 is the done button, which is always the last
     * stage whatever rewardCount is; onProgressChange pairs it with flag 8.
     */
    private lateinit var pkgViews: Array<View>
    /**
     * Progress bars paired by index with pkgViews. Bar i fills as stage i advances.
     */
    private lateinit var progressViews: Array<GameProgressInterface>
    /**
     * Number of reward stages, set to 3, 4 or 5 from the cell total in initRewards.
     * onProgressChange also uses it as the multiplier that spreads overall progress across the
     * stages.
     */
    private var rewardCount = 5
    /**
     * The slot whose PkgRewardDialog was opened last. When a video for tool 29 is rewarded,
     * rewardCoins[rewardIndex] is paid and the matching stage flag is set.
     */
    private var rewardIndex = 0
    /**
     * Coins paid per stage; its length equals rewardCount.
     */
    private lateinit var rewardCoins: IntArray

    /**
     * Stays null for a picture that has never been saved; the first save() inserts a Work and
     * stores it here, so later saves take the update path.
     */
    private var work: Work? = null
    /**
     * Pattern data of the saved work. save() reloads it after inserting new data, and the update
     * path requires it to be non-null.
     */
    private var workData: PatternData? = null

    private lateinit var pic: Picture
    private var subject: Subject? = null

    /**
     * Pixel bitmap decoded for a picture with no saved work; loadStitchView hands it to
     * StitchView.loadBitmap.
     */
    private var fillBitmap: Bitmap? = null

    private var stitchAdapter: ColorAdapter? = null

    /**
     * When set, leaving opens MainActivity instead of finishing, and the result extras announce
     * the new import.
     */
    private var fromImport = false
    /**
     * Width limit handed to ColorAdapter, computed from the grid layout in bindViews.
     */
    private var maxDisplayWidth = 8

    /**
     * Read from the intent with a default of 3000, and passed on to GalleryActivity when the done
     * button is used.
     */
    private var requestCode = 3000

    /**
     * Remaining cells just after loading. The back path logs initialRemain minus the current
     * remaining count as fill_count.
     */
    private var initialRemain = 0

    /**
     * These two flags track which banner is slid in. onUpdateRemain will not slide the remain
     * banner in while the error banner is showing.
     */
    private var remainTipShown = false
    private var errorTipShown = false

    /**
     * Both start true, which suppresses the tips. loadIntentData then replaces them with stored
     * preferences, and dismissTip writes true back once a tip has been seen.
     */
    private var tippedError = true
    private var tippedMove = true

    /**
     * The kind of tip on the in-layout tip card. dismissTip reads it to decide which "tipped"
     * preference to record.
     */
    private var tipType = TYPE_SINGLE_POINT

    private lateinit var mAdNotifierBanner: BannerAdNotifier

    /**
     * Time of the last single tap on each zoom button; a second tap within 200 ms counts as a
     * double tap.
     */
    private var lastZoomInTime = 0L
    private var lastZoomOutTime = 0L

    private lateinit var mHandler: Handler

    /**
     * Set through the StitchView callback and reported in the game_state event as exist or
     * non_existent.
     */
    private var fillWithMoving = false
    /**
     * Set when a leave has started, so later back presses are ignored while the save runs.
     */
    private var exiting = false

    // The tool whose ad reward is awaited
    private var pendingAction = 13
    /**
     * Palette position selected before bomb mode was entered. subBombNum reselects it after the
     * bomb is used; it starts at 1.
     */
    private var bombPos = 1
    /**
     * Last zoom state reported by onZoomStateChange. It decides which zoom button's double tap
     * toggles the zoom.
     */
    private var zoomInMode = true

    /**
     * Order matters. Views and mHandler must exist before loadIntentData starts the background
     * load, whose posted block touches views. initRewards reads pic, which loadIntentData assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cross_stitch)

        // The banner is attached to the root view here, but it is shown only in online mode inside
        // loadIntentData.
        mAdNotifierBanner =
            AdManager.createBanner(this, findViewById(R.id.root))

        bindViews()

        loadIntentData()
        // With no picture the screen has finished with an error, and there is nothing to set up.
        if (isFinishing) return
        // Needs pic, so it must follow loadIntentData.
        initRewards()

        // These registrations feed onAdClose and onValueChange; onDestroy removes the same four.
        AdManager.closeListeners().add(this)
        UserManager.bombsNotifier.register(this)
        UserManager.clearsNotifier.register(this)
        UserManager.shieldsNotifier.register(this)
    }

    /**
     * Looks up views and routes their clicks to onClick. It restores the smart-panel and
     * single-point toggles from CoinPrefs, shows tool count badges, sizes the palette grid,
     * creates mHandler, and either shows the tutorial or starts the idle timer.
     */
    private fun bindViews() {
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
        reviseView = findViewById(R.id.revise)
        reviseAllView = findViewById(R.id.revise_all)
        bombView = findViewById(R.id.bomb)
        shieldView = findViewById(R.id.shield)
        smartCtrlView = findViewById(R.id.smart_panel)
        undoView = findViewById(R.id.undo)
        redoView = findViewById(R.id.redo)
        singlePointView = findViewById(R.id.single_point)
        turntableView = findViewById(R.id.turntable)

        val videoView = findViewById<View>(R.id.watch_ad)
        videoBarHelper = VideoBarController(this, videoView, this)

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
        // Shows the coins a video bar watch pays, the same amount onReward adds.
        findViewById<TextView>(R.id.ad_coins).text = "+" + AppConfig.coins

        smartCtrlView.isSelected = CoinPrefs.smartPanel().get()
        // Undo and redo stay disabled until onFillEnd reports the first fill.
        undoView.isEnabled = false
        redoView.isEnabled = false

        stitchView.setSinglePointMode(CoinPrefs.singlePoint().get())
        singlePointView.isSelected = CoinPrefs.singlePoint().get()

        // A badge is made visible only for a positive count here; onValueChange keeps the badges
        // current afterwards.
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

        // One LayoutChangeListener instance is shared by the four views below.
        val layoutChange = LayoutChangeListener()
        findViewById<View>(R.id.ctrl_panel).addOnLayoutChangeListener(layoutChange)
        thumView.addOnLayoutChangeListener(layoutChange)
        errorTipView.addOnLayoutChangeListener(layoutChange)
        reviseNumText.addOnLayoutChangeListener(layoutChange)

        stitchView.setStitchListener(this)
        // The thumbnail view receives StitchView's updates directly, without passing through this
        // activity.
        stitchView.setThumbnailListener(thumView)

        // Fit a whole number of color cells across the screen width
        val sidePadding: Int
        // Large screens use 30 dp padding and 66 dp cells; other screens use 12 dp and 44 dp.
        val itemSize: Int
        if (ScreenUtils.isLargeScreen(this)) {
            sidePadding = 30
            itemSize = 66
        } else {
            sidePadding = 12
            itemSize = 44
        }

        val density = resources.displayMetrics.density
        val contentWidth = resources.displayMetrics.widthPixels - sidePadding * 2 * density
        // Example: a 1080 px wide screen at density 3 that is not large gives contentWidth = 1080
        // - 12*2*3 = 1008. Then spanCount = round(1008 / 132) = round(7.64) = 8, itemWidth = 126,
        // gridWidth = 1008, and each side gets (1080 - 1008) / 2 = 36 px of padding.
        val spanCount = (contentWidth / (density * itemSize)).roundToInt()
        val itemWidth = (contentWidth / spanCount).roundToInt()
        val gridWidth = itemWidth * spanCount
        val displayPadding = (resources.displayMetrics.widthPixels - gridWidth) / 2

        // The side padding centres the whole-cell grid, so the leftover width from rounding is
        // split evenly on both sides.
        with(recyclerView) {
            setPadding(displayPadding, paddingTop, displayPadding, paddingBottom)
        }

        // Continuing the example: 1008 / 7.5 = 134.4, which rounds to 134 px, a little wider than
        // one cell.
        maxDisplayWidth = (gridWidth / (spanCount - .5f)).roundToInt()

        linearManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Orientation 1 is RecyclerView.VERTICAL, so the grid scrolls vertically with spanCount
        // columns. The linear manager shows a single horizontal row for the smart panel.
        gridManager = GridLayoutManager(this, spanCount, 1, false)

        // The smart-panel preference picks the starting layout manager; the smart_panel click
        // swaps it later.
        if (CoinPrefs.smartPanel().get()) {
            recyclerView.layoutManager = linearManager
        } else {
            recyclerView.layoutManager = gridManager
        }

        // Handler(this) delivers messages to handleMessage on the main thread. It is created
        // before scheduleIdleTimer below and before loadStitchView posts to it.
        mHandler = Handler(this)

        // The tutorial shows while the stored flag is true, its default. The idle timer starts
        // only on the path that shows no tutorial.
        if (PreferenceUtil.getBoolean(this, "tutorial_show", true)) {
            TutorialDialog.Builder(this)
                .setParent(findViewById(R.id.root))
                .show()
        } else {
            scheduleIdleTimer()
        }
    }

    /**
     * Resolves the picture and work from intent extras, loads the board, and sets the result
     * extras, tip flags and banner visibility. If no picture can be found, it finishes with an
     * error and returns before pic is assigned.
     */
    private fun loadIntentData() {
        fromImport = receivedFlag(FLAG_FROM_IMPORT)

        // -1 is used when an extra is absent or the intent is null.
        val picId = intent?.getLongExtra(PICTURE_ID, -1L) ?: -1L
        val workId = intent?.getLongExtra(WORK_ID, -1L) ?: -1L
        requestCode = intent?.getIntExtra("requestCode", 3000) ?: 3000

        // Both ids are looked up, and the work is kept even when the picture came from its own id.
        val picRes = PictureRepository().findById(picId)
        val workRes = WorkRepository().findById(workId)
        work = workRes

        // The picture id wins. Without it, the work's picId is used; if both fail, the screen
        // finishes with an error.
        pic = when {
            picRes != null -> picRes
            workRes != null -> PictureRepository().findById(workRes.picId)
            else -> null
        } ?: run {
            finishWithError()
            return
        }

        // May stay null; save() and the subject updates then skip the subject branch.
        subject = SubjectRepository().findById(pic.subjectId)

        // Returns at once, because the loading runs on PriorityThreadPool.
        loadStitchView()

        // Tells the caller that a new import was opened, and which picture it was.
        if (fromImport) {
            addSendFlag(RESULT_NEW_IMPORT, true)
            addSendLongExtra(PICTURE_ID, picId, true)
        }

        tippedError = PreferenceUtil.getBoolean(this, "tipped_error", false)
        tippedMove = PreferenceUtil.getBoolean(this, "tipped_move", false)

        // In offline mode the placeholder and banner stay hidden. handleActivityReceivedParam can
        // also hide them later.
        if (!AppConfig.isOfflineMode) {
            findViewById<View>(R.id.ad_place_holder).visibility = View.VISIBLE
            mAdNotifierBanner.show()
        }
    }

    /**
     * On a worker thread, resumes a saved work from its pattern data when the work has a size and
     * a dataId, and otherwise builds the board from the picture's pixel bitmap. On the first use
     * of a picture, the pixels are copied from pixelsUri into the picture_pixels directory and the
     * path is recorded. The adapter is built off the main thread and attached in a posted block.
     */
    private fun loadStitchView() {
        PriorityThreadPool.post(Runnable {
            // A blank Work stands in only for the size and dataId test when there is no saved
            // work.
            val currentWork = work ?: Work()
            val points: Array<ColorBlock>
            // A zero width or height, or a missing dataId, means there is no saved progress to
            // resume.
            if (currentWork.width * currentWork.height != 0 && currentWork.dataId != null) {
                val data = WorkRepository().findData(currentWork.dataId)
                if (data == null) {
                    finishWithError()
                    return@Runnable
                }
                workData = data
                points = stitchView.loadData(data, currentWork)
            } else {
                val pixelsPath = pic.pixelsBitmap
                val pixelsDir = File(filesDir.absolutePath + File.separator + "picture_pixels")
                if (!pixelsDir.exists()) {
                    pixelsDir.mkdirs()
                }
                // The timestamped target file is used only when the pixels have to be copied.
                val pixelsFile = File(pixelsDir, System.currentTimeMillis().toString() + ".png")
                // A previously copied pixel file is reused when it still exists on disk.
                if (pixelsPath != null && File(pixelsPath).exists()) {
                    fillBitmap = BitmapFactory.decodeFile(pixelsPath)
                } else {
                    val savedPath = DatabaseInitializer.copyPixels(this, pic.pixelsUri, pixelsFile)
                    fillBitmap = BitmapFactory.decodeFile(savedPath)
                    // The path is stored on the picture only after a successful decode, so a
                    // failed copy is attempted again on the next open.
                    if (fillBitmap != null) {
                        pic.pixelsBitmap = savedPath
                        PictureRepository().update(pic)
                    }
                }
                val bitmap = fillBitmap
                if (bitmap == null) {
                    finishWithError()
                    return@Runnable
                }
                points = stitchView.loadBitmap(bitmap)
            }

            // Read after loadData or loadBitmap, so it reflects the starting board.
            initialRemain = stitchView.remainNum
            stitchAdapter = ColorAdapter(this, points, maxDisplayWidth)
            stitchAdapter?.onItemClickListener = this@CrossStitchActivity

            EventTracker.onGameStart()
            videoBarHelper.startCooldown()

            // Runs on the main thread. The adapter is attached last, after the smart data has been
            // refreshed for the initial selection.
            mHandler.post {
                findViewById<View>(R.id.ctrl_panel).visibility = View.VISIBLE

                // Position 0 is the slot the revise button selects through onItemClick(0). The
                // revise button is marked selected when the board opens on that slot with cells
                // still left.
                if (stitchView.curSelectedPos == 0 && stitchView.remainNum != 0) {
                    reviseView.isSelected = true
                }

                // Same logic as refreshShieldState. The shield is dimmed to 0.3 alpha when the
                // current selection cannot be protected.
                val shield = stitchView.canProtect()
                if (shield != shieldView.isEnabled) {
                    shieldView.isEnabled = shield
                    if (shield) {
                        shieldView.alpha = 1f
                        shieldNumText.alpha = 1f
                    } else {
                        shieldView.alpha = 0.3f
                        shieldNumText.alpha = 0.3f
                    }
                }

                // Reuses the thumbnail click, which toggles thumView and writes the preference
                // again with the resulting state.
                if (CoinPrefs.thumbnailSwitch().get()) {
                    onClick(findViewById<View>(R.id.thumbnail))
                }

                stitchView.updateSmartData()
                stitchAdapter?.updateSmartDataSet()

                recyclerView.adapter = stitchAdapter
            }
        })
    }

    /**
     * Chooses the number of reward stages and their coin amounts from the cell total, hides the
     * unused slots, and lays out the bar offsets. It then draws the bars for the current progress.
     */
    private fun initRewards() {
        val total = pic.columns * pic.rows

        pkgViews = arrayOf(
            findViewById(R.id.reward_1),
            findViewById(R.id.reward_2),
            findViewById(R.id.reward_3),
            findViewById(R.id.reward_4),
            findViewById(R.id.done)
        )
        progressViews = arrayOf(
            findViewById<View>(R.id.progress_1) as GameProgressInterface,
            findViewById<View>(R.id.progress_2) as GameProgressInterface,
            findViewById<View>(R.id.progress_3) as GameProgressInterface,
            findViewById<View>(R.id.progress_4) as GameProgressInterface,
            findViewById<View>(R.id.progress_5) as GameProgressInterface
        )

        // measure(0, 0) is an unspecified measure, used to get the slot width before layout.
        // Example: a 100 px slot gives halfWidth 50, inner offsets of 32.5 px, and a right offset
        // of 40 px on the last bar.
        pkgViews[0].measure(0, 0)
        val halfWidth = pkgViews[0].measuredWidth / 2f
        val offset = 0.65f * halfWidth
        progressViews[0].setRightOffset(offset)
        for (index in 1..3) {
            progressViews[index].setLeftOffset(offset)
            progressViews[index].setRightOffset(offset)
        }
        progressViews[4].setLeftOffset(offset)
        progressViews[4].setRightOffset(halfWidth * 0.8f)

        pkgViews.forEach { it.setOnClickListener(this) }

        when {
            total >= 30000 -> {
                rewardCount = 5
                rewardCoins = intArrayOf(80, 80, 90, 90, 100)
            }
            total >= 10000 -> {
                pkgViews[3].visibility = View.GONE
                progressViews[3].setVisibility(View.GONE)

                rewardCount = 4
                rewardCoins = intArrayOf(80, 80, 90, 100)
            }
            else -> {
                pkgViews[3].visibility = View.GONE
                progressViews[3].setVisibility(View.GONE)
                pkgViews[2].visibility = View.GONE
                progressViews[2].setVisibility(View.GONE)

                rewardCount = 3
                rewardCoins = intArrayOf(80, 90, 100)
            }
        }

        // With no saved work, the cells remaining equal the cell total, and the bars start empty.
        onProgressChange(work?.remainNum ?: total)
    }

    /**
     * Dispatches on the tool that started the ad. isVideo is true when a video was watched and
     * false for the interstitial path, which changes the analytics event logged and pays no
     * progress reward.
     */
    private fun onAdRewarded(isVideo: Boolean) {
        when (pendingAction) {
            // For the video bar code only the idle timer restarts here. The -13 that the idle
            // interstitial sets matches no branch, so that ad close does nothing in this method.
            13 -> scheduleIdleTimer()
            32 -> {
                // One bomb is granted and bomb mode entered at once. subBombNum later takes that
                // bomb from stock when it is used.
                UserManager.addBombs(1)
                useBomb("video")

                if (isVideo) {
                    EventTracker.logVideo("video_for_bomb")
                } else {
                    EventTracker.logInterstitial("interstitial_for_bomb")
                }
            }
            21 -> {
                // Posted, so the board change runs on the handler's thread after the ad callback
                // returns.
                mHandler.post {
                    val pos = stitchView.protectSelected()
                    // A result of 0 means nothing was protected. The shield is then added to stock
                    // instead, so the ad still leaves the player with a shield.
                    if (pos != 0) {
                        stitchAdapter?.onProtectItem(pos)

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
            22 -> {
                mHandler.post {
                    val count = stitchView.reviseAll()

                    // When nothing was revised, a clear is added to stock instead of saving.
                    if (count <= 0) {
                        EventTracker.logCount("revise", "video_fail", 1)
                        UserManager.addClears(1)
                    } else {
                        save(TOOL_SAVE)
                    }

                    val type = when {
                        isVideo -> "video_for_revise"
                        else -> "interstitial_for_revise"
                    }

                    if (isVideo) {
                        EventTracker.logVideo("video_for_revise")
                    } else {
                        EventTracker.logInterstitial("interstitial_for_revise")
                    }

                    EventTracker.logEvent(
                        "revise",
                        "error_count" to count,
                        "type" to type
                    )
                }
            }
            29 -> {
                // An interstitial pays no progress reward; only a completed video does.
                if (!isVideo) return

                EventTracker.logVideo("video_for_progress")

                // Guards the coin lookup, since rewardIndex is set by slot clicks.
                if (rewardIndex >= rewardCoins.size) return

                // Records that this stage was claimed, so updateRewardProgress marks its slot as
                // selected and disables it. The flag values match those passed in
                // onProgressChange.
                when (rewardIndex) {
                    0 -> work?.addFlag(16)
                    1 -> work?.addFlag(32)
                    2 -> work?.addFlag(64)
                    3 -> work?.addFlag(128)
                }

                // Persists the stage flag. The flag is set only when a work already exists.
                save(AUTO_SAVE)

                // Example: in a 4-stage tier, claiming slot 1 pays rewardCoins[1] = 80 coins.
                val coins = rewardCoins[rewardIndex]
                UserManager.addCoins(coins)
                addSendFlag(RESULT_COINS_CHANGE, true)
                EventTracker.logCoinsEarned("progress_reward", coins)

                // The dialog appears 200 ms later. onProgressChange then redraws the bars, so the
                // claimed slot shows as selected and disabled.
                mHandler.postDelayed({
                    CoinRewardDialog.Builder(this)
                        .setCoins(coins)
                        .setIcon(R.drawable.img_pkg_reward)
                        .setListener(this)
                        .show()
                    cancelIdleTimer()

                    onProgressChange(stitchView.remainNum)
                }, 200)
            }
        }
    }

    /**
     * Converts the filled fraction into per-stage progress: stage i gets percent * rewardCount -
     * i, clamped to 0..1. Example: 20000 cells in 4 stages with 11000 remaining gives 0.45 * 4 =
     * 1.8, so slot 0 is full, slot 1 is at 0.8, and slot 2 and done are empty.
     */
    override fun onProgressChange(remain: Int) {
        val total = pic.rows * pic.columns
        val percent = (total - remain) / total.toFloat()

        val scale = rewardCount
        updateRewardProgress(
            percent * scale,
            pkgViews[0], progressViews[0], 16
        )
        updateRewardProgress(
            percent * scale - 1,
            pkgViews[1], progressViews[1], 32
        )
        // With three stages the done button is the third stage, at offset 2, and slots 2 and 3
        // stay hidden.
        if (rewardCount == 3) {
            updateRewardProgress(
                percent * scale - 2,
                pkgViews[4], progressViews[4], 8
            )
        } else {
            updateRewardProgress(
                percent * scale - 2,
                pkgViews[2], progressViews[2], 64
            )
        }

        // With four stages the done button is the fourth stage. With five, slot 3 is the fourth
        // stage and the done button the fifth.
        if (rewardCount == 4) {
            updateRewardProgress(
                percent * scale - 3,
                pkgViews[4], progressViews[4], 8
            )
        } else if (rewardCount == 5) {
            updateRewardProgress(
                percent * scale - 3,
                pkgViews[3], progressViews[3], 128
            )
            updateRewardProgress(
                percent * rewardCount - 4,
                pkgViews[4], progressViews[4], 8
            )
        }
    }

    /**
     * Clamps and draws one stage. A slot is selected when the work carries its flag. It is enabled
     * only when its bar is full and it has not been claimed. Example: progress 1.3 draws as 1, and
     * with flag unset the slot becomes clickable. Without a work nothing shows as claimed.
     */
    private fun updateRewardProgress(
        progress: Float,
        itemView: View,
        progressView: GameProgressInterface,
        flag: Int
    ) {
        val prog = min(1f, max(0f, progress))
        progressView.setProgress(prog)

        itemView.isSelected = work?.hasFlag(flag) == true
        itemView.isEnabled = !(prog < 1f) && !itemView.isSelected
    }

    /** Leaving with nothing to save asks first: the ExitDialog's quit closes the screen. */
    private fun onQuitRequested(): Boolean {
        // The idle timer is paused while the exit dialog is up; onDialogClick restarts it.
        ExitDialog.Builder(this)
            .setListener(this)
            .show()
        cancelIdleTimer()
        // Always false, so the caller never reaches super.onBackPressed() through this path.
        return false
    }

    /**
     * Ignores back while a leave is in progress or while an in-layout custom dialog is present.
     */
    override fun onBackPressed() {
        if (exiting) return

        when {
            findViewById<View>(R.id.custom_dialog_view) != null -> return
            // An unchanged board, outside a debug build, skips the save and leaves once the quit is
            // confirmed. A changed board goes through the save path with BACK_SAVE.
            stitchView.isUntouched() && !EwUtils.isDebug() -> {
                // An import that was left unchanged goes straight to MainActivity without saving.
                if (fromImport) {
                    exiting = true

                    val intent = Intent(this, MainActivity::class.java)
                    startSingleActivity(intent)
                } else if (onQuitRequested()) {
                    super.onBackPressed()
                }
            }
            else -> {
                // Set before the asynchronous save, so repeated back presses during the save are
                // ignored.
                exiting = true

                EventTracker.logEvent(
                    "game_state",
                    "smart_panel" to if (CoinPrefs.smartPanel().get()) "on" else "off",
                    "thn_switch" to if (CoinPrefs.thumbnailSwitch().get()) "on" else "off",
                    "lock_smart" to if (CoinPrefs.lockSmart().get()) "on" else "off",
                    "fill_count" to initialRemain - stitchView.remainNum,
                    "fill_with_moving" to if (fillWithMoving) "exist" else "non_existent"
                )
                save(BACK_SAVE)
            }
        }
    }

    /**
     * Persists the board on PriorityThreadPool. A first save inserts pattern data and a Work built
     * by the view; later saves fill the existing ones from the view. Each save then updates the
     * picture's recent fill and progress, the subject and, for FINISH_SAVE, the category stage.
     * Only BACK_SAVE shows a loading dialog and leaves the screen afterwards.
     */
    private fun save(from: Int) {
        var loadingDialog: Dialog? = null
        // Only leaving blocks the screen with a loading dialog, and it also stops the idle timer.
        if (from == BACK_SAVE) {
            cancelIdleTimer()
            loadingDialog = LoadingDialog.Builder(this).show()
        }

        // A val copy, so the worker lambda can smart-cast and dismiss it later.
        val dialog = loadingDialog
        PriorityThreadPool.post(Runnable {
            // One timestamp serves as the create and update time, as the fill file name, and as
            // the start of the 500 ms minimum for BACK_SAVE.
            val start = System.currentTimeMillis()
            val workRepo = WorkRepository()
            val current = work
            val update: Work
            if (current == null) {
                val newWork = stitchView.createWork()

                // If the view has no work data yet, nothing is saved, and with BACK_SAVE the exit
                // flow never finishes.
                val newData = stitchView.workData ?: return@Runnable

                // The data row is inserted first, so its id can be stored on the new work.
                val workDataId = workRepo.insertData(newData)
                newWork.dataId = workDataId
                newWork.updateTime = start
                newWork.createTime = start
                newWork.picId = pic.id

                // The subject's uuid is used first, and the loaded user's uuid only as a fallback.
                var uuid = subject?.uuid
                if (uuid == null) {
                    uuid = UserManager.loadUser()?.uuid
                }
                newWork.uuid = uuid

                val fillsDir = File(filesDir.absolutePath + File.separator + "fills")
                if (!fillsDir.exists()) {
                    fillsDir.mkdirs()
                }
                // Only the path is chosen here; the file itself is written from preBitmap further
                // down.
                newWork.fillBitmap = fillsDir.absolutePath + File.separator + start + ".png"

                // Re-reading after the insert gives the stored record with its generated id; the
                // !! throws if the row cannot be found.
                update = workRepo.findById(workRepo.insert(newWork))!!

                // The stored data is reloaded, so the next save can take the update path with a
                // non-null workData.
                workData = workRepo.findData(workDataId)
                addSendFlag(RESULT_NEW_WORK, true)
            } else {
                update = current
                update.updateTime = start
                update.markChanged()

                val user = UserManager.loadUser()
                // A user's uuid that matches this work is cleared once the work is saved over it.
                if (user?.uuid != null && user.uuid == update.uuid) {
                    user.uuid = null
                    UserDaoImpl().update(user)

                    UserManager.reset()
                }

                stitchView.fillWork(update)
                // A null from fillData ends the save before anything is written. With BACK_SAVE
                // the loading dialog then stays up and the screen does not leave.
                if (stitchView.fillData(workData!!) == null) return@Runnable

                workRepo.updateData(workData!!)
                workRepo.update(update)

                addSendFlag(RESULT_WORK_CHANGE, true)
            }

            // From here on work holds the stored record, so onFinish, the done button and later
            // saves can use its id.
            work = update
            addSendFlag(RESULT_CAN_SHOW_AD, true)
            addSendLongExtra(WORK_ID, update.id, true)
            addSendLongExtra(PICTURE_ID, update.picId, true)

            // The cached image of the old recent fill is dropped before the picture points at the
            // new file.
            pic.recentFill?.let { ImageLoader.removeCache(it) }
            pic.recentFill = update.fillBitmap
            pic.recentWorkId = update.id
            val total = pic.columns * pic.rows
            // Integer percent, truncated. Example: 10000 cells with 2500 remaining gives 7500 *
            // 100 / 10000 = 75.
            pic.recentProgress = (total - stitchView.remainNum) * 100 / total

            stitchView.preBitmap?.let { DatabaseInitializer.saveBitmap(it, File(update.fillBitmap)) }

            ImageLoader.removeCache(update.fillBitmap)
            PictureRepository().update(pic)

            val sub = subject
            // The imported counter grows on every save of an imported picture, whatever from is.
            // Adjust events fire when the count reaches 1 and when it reaches 3.
            if (pic.isImported) {
                val presetSavedCount = CoinPrefs.importedFinishCount()
                presetSavedCount.set(presetSavedCount.get() + 1)

                when (CoinPrefs.importedFinishCount().get()) {
                    1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PRESET_SAVED_1"))
                    3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PRESET_SAVED_3"))
                }
            } else if (sub != null) {
                // Subjects whose number is 10011 keep a separate counter, with Adjust events at
                // counts 1 and 3.
                if (sub.number == 10011) {
                    val freeSavedCount = CoinPrefs.typedFinishCount()
                    freeSavedCount.set(freeSavedCount.get() + 1)

                    when (CoinPrefs.typedFinishCount().get()) {
                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FREE_SAVED_1"))
                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FREE_SAVED_3"))
                    }
                }

                // The subject records this picture's progress at its pos as a fraction. Example:
                // 7500 of 10000 cells filled gives 0.75.
                sub.updateProgress(pic.pos, (total - stitchView.remainNum).toFloat() / total)
                // The subject preview path is created once, with a timestamp name, and reused
                // afterwards; only its cached image is dropped on later saves.
                if (!pic.isRemoved) {
                    val dir = File(filesDir.absolutePath + File.separator + "subject_fill")
                    if (!dir.exists()) {
                        dir.mkdir()
                    }

                    if (sub.recentFill != null) {
                        ImageLoader.removeCache(sub.recentFill)
                    } else {
                        val bodyPath =
                            dir.absolutePath + File.separator + System.currentTimeMillis() + ".png"
                        sub.recentFill = bodyPath
                    }

                    stitchView.subPreBitmap?.let { DatabaseInitializer.saveBitmap(it, File(sub.recentFill)) }
                }
                // A completed subject that has not been rewarded takes the user's uuid and is
                // marked rewarded, so this happens once.
                if (sub.isCompleted && !sub.isRewarded) {
                    sub.uuid = UserManager.loadUser()?.uuid
                    sub.markRewarded()
                }

                SubjectRepository().update(sub)

                addSendFlag(RESULT_SUBJECT_CHANGE, true)
                addSendLongExtra(SUBJECT_ID, sub.id, true)

                // Category stages advance only on FINISH_SAVE. Example: state 0 gives finish 1,
                // fires the stage 1 event and writes 2. State 2 gives finish 2 and writes 4. State
                // 4 gives finish 3, fires the stage 3 event and writes 6. State 6 gives finish 4,
                // which is over 3, so nothing changes after that.
                if (from == FINISH_SAVE) {
                    val category = CategoryRepository().findById(sub.categoryId)
                    if (category != null) {
                        // Bits 1-2 of the flags hold the finished stage
                        val finish = ((category.state and 6) shr 1) + 1
                        // Events exist only for stage 1 and stage 3, and only for category numbers
                        // 1 to 12. The state is written back for any category.
                        if (finish <= 3) {
                            when (category.number) {
                                1 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_1_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_1_STAGE_3"))
                                    }
                                }
                                2 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_2_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_2_STAGE_3"))
                                    }
                                }
                                3 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_3_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_3_STAGE_3"))
                                    }
                                }
                                4 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_4_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_4_STAGE_3"))
                                    }
                                }
                                5 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_5_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_5_STAGE_3"))
                                    }
                                }
                                6 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_6_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_6_STAGE_3"))
                                    }
                                }
                                7 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_7_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_7_STAGE_3"))
                                    }
                                }
                                8 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_8_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_8_STAGE_3"))
                                    }
                                }
                                9 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_9_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_9_STAGE_3"))
                                    }
                                }
                                10 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_10_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_10_STAGE_3"))
                                    }
                                }
                                11 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_11_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_11_STAGE_3"))
                                    }
                                }
                                12 -> {
                                    when (finish) {
                                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_12_STAGE_1"))
                                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_PATTERN_12_STAGE_3"))
                                    }
                                }
                            }
                            // The stage is written back into bits 1-2, so the next finish reaches the next.
                            category.state = finish shl 1 and 6 or (category.state and 6.inv())
                            CategoryRepository().update(category)
                        }
                    }
                }
            }

            // Called once every record and file has been written.
            stitchView.onSaved()

            when (from) {
                BACK_SAVE -> {
                    // The view is prepared for the exit only when interstitials are enabled.
                    if (AppConfig.isInterstitialEnabled) {
                        stitchView.prepareExit()
                    }

                    // The loading dialog stays for at least 500 ms. Example: a save that took 120
                    // ms sleeps the worker for another 380 ms.
                    val now = System.currentTimeMillis()
                    if (now - start < 500) {
                        SystemClock.sleep(start + 500 - now)
                    }
                    // Back on the main thread to dismiss the dialog and leave.
                    mHandler.post {
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }

                        if (fromImport) {
                            val intent = Intent(this, MainActivity::class.java)
                            startSingleActivity(intent)
                        } else {
                            finish()
                        }
                    }
                }
                FINISH_SAVE -> {
                    // A lifetime finish counter; Adjust events fire at the milestones listed.
                    val finishedCount = CoinPrefs.finishCount()
                    finishedCount.set(finishedCount.get() + 1)

                    when (CoinPrefs.finishCount().get()) {
                        1 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FINISHED_1"))
                        3 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FINISHED_3"))
                        5 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FINISHED_5"))
                        10 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FINISHED_10"))
                        30 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FINISHED_30"))
                        60 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FINISHED_60"))
                        100 -> Adjust.trackEvent(AdjustEvent("ADJUST_TOKEN_FINISHED_100"))
                    }
                }
            }
        })
    }

    /**
     * No interstitial is offered while the screen is in the background. The timer restarts on the
     * next touch or dialog click.
     */
    override fun onPause() {
        super.onPause()
        cancelIdleTimer()
    }

    /**
     * Undoes the registrations made in onCreate, releases the board view and video bar, and drops
     * any pending idle message.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdManager.closeListeners().remove(this)
        UserManager.bombsNotifier.unregister(this)
        UserManager.clearsNotifier.unregister(this)
        UserManager.shieldsNotifier.unregister(this)

        stitchView.release()

        videoBarHelper.unregister()

        cancelIdleTimer()
    }

    /**
     * Dispatches every click wired in bindViews and initRewards. Tool clicks either use stock at
     * once, through a tip popup, or open a ToolDialog whose choice returns through onDialogClick.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.revise_all -> {
                MobclickAgent.onEvent(this, "stitch_revise_all")

                // With no errors on the board, revise-all does nothing.
                if (stitchView.errorNum <= 0) return

                // With clears in stock, the tip popup offers a free use. Otherwise a dialog shows
                // the error count, and the choice returns through onDialogClick.
                if (UserManager.getClears() > 0) {
                    showTip(TYPE_USE_REVISE)
                } else {
                    cancelIdleTimer()
                    ToolDialog.Builder(this)
                        .setCount(stitchView.errorNum)
                        .setListener(this)
                        .show()
                }
            }
            R.id.single_point -> {
                // The single-point tip is dismissed, and recorded as seen, when the player uses
                // this button while it is showing.
                if (!tippedMove && tipType == TYPE_SINGLE_POINT) {
                    dismissTip()
                }

                // The toggle is applied to the view and persisted, so bindViews restores it next
                // time.
                singlePointView.isSelected = !singlePointView.isSelected

                val singlePointMode = singlePointView.isSelected
                stitchView.setSinglePointMode(singlePointMode)
                CoinPrefs.singlePoint().set(singlePointMode)

                MobclickAgent.onEvent(
                    this,
                    "stitch_single_point",
                    if (singlePointMode) "single_finger" else "double_fingers"
                )

                showSinglePointToast(singlePointView.isSelected)
            }
            R.id.error_tip -> {
                stitchView.locateError()
            }
            R.id.remain_tip -> {
                stitchView.locateRemain()
            }
            R.id.zoom_in -> {
                val now = System.currentTimeMillis()
                // A second tap within 200 ms cancels the queued single-tap zoom and toggles the
                // zoom instead. A single tap's zoom runs in handleMessage after the delay.
                if (now - lastZoomInTime < 200 && zoomInMode) {
                    // Example: a tap at 0 ms records the time and queues a zoom for 200 ms; a
                    // second tap at 150 ms removes that queued zoom and toggles instead. This
                    // works only when the view is zoomed in; zoom-out mirrors it for the
                    // zoomed-out state.
                    mHandler.removeMessages(MSG_ZOOM_IN)

                    MobclickAgent.onEvent(
                        this,
                        "stitch_zoom",
                        if (stitchView.toggleZoom()) "in" else "out"
                    )
                } else {
                    lastZoomInTime = now
                    mHandler.sendEmptyMessageDelayed(MSG_ZOOM_IN, 200)
                }
            }
            R.id.zoom_out -> {
                val now = System.currentTimeMillis()
                if (now - lastZoomOutTime < 200 && !zoomInMode) {
                    mHandler.removeMessages(MSG_ZOOM_OUT)

                    MobclickAgent.onEvent(
                        this,
                        "stitch_zoom",
                        if (stitchView.toggleZoom()) "in" else "out"
                    )
                } else {
                    lastZoomOutTime = now
                    mHandler.sendEmptyMessageDelayed(MSG_ZOOM_OUT, 200)
                }
            }
            R.id.zoom -> {
                MobclickAgent.onEvent(
                    this,
                    "stitch_zoom",
                    if (stitchView.toggleZoom()) "in" else "out"
                )
            }
            R.id.smart_panel -> {
                // The preference is flipped first and read back; the new layout and the button
                // state follow it.
                CoinPrefs.smartPanel().set(!CoinPrefs.smartPanel().get())
                v.isSelected = CoinPrefs.smartPanel().get()

                if (CoinPrefs.smartPanel().get()) {
                    recyclerView.layoutManager = linearManager
                    // Smart data is refreshed only when switching to the single-row layout.
                    stitchView.updateSmartData()
                    stitchAdapter?.updateSmartDataSet()
                } else {
                    recyclerView.layoutManager = gridManager
                }
            }
            R.id.thumbnail -> {
                // animateVisibility returns the new visibility, which is persisted so
                // loadStitchView can restore it.
                val enabled = thumView.animateVisibility()
                v.isSelected = enabled
                CoinPrefs.thumbnailSwitch().set(enabled)

                MobclickAgent.onEvent(this, "stitch_preview", if (enabled) "show" else "hide")
            }
            // Each reward slot opens a dialog for its coins and sets rewardIndex for the tool 29
            // ad reward that may follow.
            R.id.reward_1 -> {
                PkgRewardDialog.Builder(this)
                    .setCoins(rewardCoins[0])
                    .setListener(this)
                    .show()

                rewardIndex = 0
            }
            R.id.reward_2 -> {
                rewardIndex = 1
                PkgRewardDialog.Builder(this)
                    .setCoins(rewardCoins[1])
                    .setListener(this)
                    .show()
            }
            R.id.reward_3 -> {
                // Slot reward_3 pays only when there are more than three stages; with three,
                // rewardCoins has no separate entry for it.
                if (rewardCount > 3) {
                    PkgRewardDialog.Builder(this)
                        .setCoins(rewardCoins[2])
                        .setListener(this)
                        .show()

                    rewardIndex = 2
                }
            }
            R.id.reward_4 -> {
                // Slot reward_4 exists only in the five-stage tier.
                if (rewardCount == 5) {
                    PkgRewardDialog.Builder(this)
                        .setCoins(rewardCoins[3])
                        .setListener(this)
                        .show()

                    rewardIndex = 3
                }
            }
            R.id.revise -> {
                if (!tippedError && tipType == TYPE_REMOVE_ERROR) {
                    dismissTip()
                }
                // Selecting the revise slot goes through the same path as palette position 0. The
                // !! requires the adapter that loadStitchView attaches.
                onItemClick(0, stitchAdapter!!)
            }
            R.id.shield -> {
                MobclickAgent.onEvent(this, "stitch_shield")
                if (UserManager.getShields() > 0) {
                    showTip(TYPE_USE_SHIELD)
                } else {
                    cancelIdleTimer()
                    // Without shields in stock, the dialog opens only when a color other than
                    // position 0 is selected. It shows that color's character and a count of 20,
                    // matching the coin cost handled by tool 19.
                    val old = stitchView.curSelectedPos
                    if (old != 0) {
                        ToolDialog.Builder(this)
                            .setCharacter("" + StitchView.characters[old])
                            .setCount(20)
                            .setListener(this)
                            .show()
                    }
                }
            }
            R.id.bomb -> {
                MobclickAgent.onEvent(this, "stitch_boom")
                // Ignored while bomb mode is already on. With no bombs in stock, the dialog offers
                // one for ConfigSync.defaultInterval coins, the same amount subBombNum charges.
                if (!bombView.isSelected) {
                    if (UserManager.getBombs() > 0) {
                        useBomb("free")
                        EventTracker.logUse("bomb", "default")
                    } else {
                        cancelIdleTimer()
                        ToolDialog.Builder(this)
                            .setCount(ConfigSync.defaultInterval)
                            .setToolType(3)
                            .setListener(this)
                            .show()
                    }
                }
            }
            R.id.undo -> {
                MobclickAgent.onEvent(this, "stitch_undo")

                // A null from undo disables undo. Otherwise redo becomes available, and the
                // returned value becomes undo's enabled state.
                val undo = stitchView.undo()
                if (undo == null) {
                    undoView.isEnabled = false
                } else {
                    redoView.isEnabled = true
                    undoView.isEnabled = undo
                }
            }
            R.id.redo -> {
                MobclickAgent.onEvent(this, "stitch_redo")

                // Mirror of undo: a null disables redo, and any other value enables undo and sets
                // redo's state.
                val redo = stitchView.redo()
                if (redo == null) {
                    redoView.isEnabled = false
                } else {
                    undoView.isEnabled = true
                    redoView.isEnabled = redo
                }
            }
            R.id.done -> {
                // Opens the gallery only once every cell is filled and the work has been saved
                // with an id.
                if (stitchView.remainNum != 0) return

                val workId = work?.id ?: return
                val intent = Intent(this, GalleryActivity::class.java)
                intent.putExtra("requestCode", requestCode)
                intent.putExtra(WORK_ID, workId)
                startActivity(intent, true)
            }
            R.id.turntable -> {
                cancelIdleTimer()
                TurntableDialog(this).show()
            }
            R.id.tip_done -> {
                dismissTip()
            }
        }
    }

    /**
     * Acts only while the tip card is visible. It records the current tip as seen so it is not
     * shown again, then hides the card and its arrow.
     */
    private fun dismissTip() {
        val tipCard = findViewById<View>(R.id.tip_card)
        if (tipCard.visibility != View.VISIBLE) return

        when (tipType) {
            TYPE_REMOVE_ERROR -> {
                tippedError = true
                PreferenceUtil.put(this, "tipped_error", true)
            }
            TYPE_SINGLE_POINT -> {
                tippedMove = true
                PreferenceUtil.put(this, "tipped_move", true)
            }
        }

        if (tipCard.visibility == View.VISIBLE) {
            tipCard.visibility = View.GONE
            findViewById<View>(R.id.tip_arrow).visibility = View.GONE
        }
    }

    /**
     * Handles the delayed single-tap zooms and the idle timer. When the idle timer fires with an
     * interstitial ready, pendingAction becomes -13 and the tip dialog opens. Otherwise the timer
     * is rescheduled to check again after another interval. Unknown messages return false.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_ZOOM_IN -> {
                MobclickAgent.onEvent(this, "stitch_zoom_in")
                stitchView.zoomIn()
            }
            MSG_ZOOM_OUT -> {
                MobclickAgent.onEvent(this, "stitch_zoom_out")
                stitchView.zoomOut()
            }
            MSG_IDLE -> {
                if (AdManager.isInterstitialReady()) {
                    pendingAction = -13
                    InterstitialTipDialog(this).show()
                    cancelIdleTimer()
                } else {
                    scheduleIdleTimer()
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Shows a custom toast above the single-point button. The text is switched to the open state
     * when single-point mode was just turned on.
     */
    private fun showSinglePointToast(enabled: Boolean) {
        val toastView = View.inflate(this, R.layout.toast_single_point_tip, null)
        if (enabled) {
            val stateView = toastView.findViewById<TextView>(R.id.single_point_state)
            stateView?.isSelected = true
            stateView?.setText(R.string.stitch_single_open)
        }
        toastView.measure(0, 0)

        // The toast's right edge sits at the button's centre. Example: a button at left 300 and
        // width 100 with a 250 px toast gives x = 100.
        val x = singlePointView.left + singlePointView.width / 2 - toastView.measuredWidth
        val ctrlPanel = findViewById<View>(R.id.ctrl_panel) ?: return
        val adPlaceHolder = findViewById<View>(R.id.ad_place_holder)
        // Measured up from the bottom: over the control panel and the ad placeholder, plus 8 dp.
        val y = ctrlPanel.height + (adPlaceHolder?.height ?: 0) +
                (resources.displayMetrics.density * 8).toInt()

        val toast = Toast(this)
        toast.setGravity(Gravity.BOTTOM or Gravity.LEFT, x, y)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastView
        toast.show()
    }

    /**
     * Shows one of two kinds of tip. Error, single-point and bomb tips use the in-layout tip card;
     * shield and revise use a PopupWindow whose done button spends the free tool. Nothing happens
     * while the tip card is visible, and the idle timer is paused.
     */
    private fun showTip(type: Int) {
        if (findViewById<View>(R.id.tip_card).visibility == View.VISIBLE) return
        cancelIdleTimer()

        tipType = type

        when (type) {
            TYPE_REMOVE_ERROR, TYPE_SINGLE_POINT -> {
                val clickView: View
                val tipMsgId: Int
                if (type == TYPE_REMOVE_ERROR) {
                    clickView = reviseView
                    tipMsgId = R.string.stitch_tip_clear
                } else {
                    clickView = singlePointView
                    tipMsgId = R.string.stitch_tip_move
                }
                findViewById<View>(R.id.tip_card).visibility = View.VISIBLE
                val tipArrow = findViewById<View>(R.id.tip_arrow)
                tipArrow.measure(0, 0)
                tipArrow.visibility = View.VISIBLE
                // Centres the arrow under the button. Example: left 200, width 120 and a 24 px
                // arrow give 200 + 48 = 248.
                tipArrow.translationX =
                    clickView.left + (clickView.measuredWidth - tipArrow.measuredWidth) / 2f

                findViewById<TextView>(R.id.tip_msg).setText(tipMsgId)
            }
            TYPE_USE_SHIELD, TYPE_USE_REVISE -> {
                val popupView = LayoutInflater.from(this).inflate(R.layout.pop_card, null)

                val resId = when (type) {
                    TYPE_USE_SHIELD -> {
                        popupView.findViewById<TextView>(R.id.tip_msg)
                            .setText(R.string.stitch_tip_use_shield)
                        popupView.findViewById<ImageView>(R.id.tip_icon)
                            .setImageResource(R.drawable.ic_shield_big)
                        R.id.shield
                    }
                    TYPE_USE_REVISE -> {
                        popupView.findViewById<TextView>(R.id.tip_msg)
                            .setText(R.string.stitch_tip_use_clear)
                        popupView.findViewById<ImageView>(R.id.tip_icon)
                            .setImageResource(R.drawable.ic_revise_all)
                        R.id.revise_all
                    }
                    TYPE_USE_BOMB -> {
                        popupView.findViewById<TextView>(R.id.tip_msg)
                            .setText(R.string.stitch_tip_use_bomb)
                        popupView.findViewById<View>(R.id.tip_done).visibility = View.GONE
                        R.id.bomb
                    }
                    else -> return
                }

                val parent = findViewById<View>(R.id.ctrl_panel) ?: return
                // The target button is looked up inside the control panel; if either is missing,
                // no popup is shown.
                val clickView = parent.findViewById<View>(resId) ?: return

                val arrowPop = popupView.findViewById<View>(R.id.tip_arrow)
                arrowPop.visibility = View.INVISIBLE
                arrowPop.measure(0, 0)
                arrowPop.translationX =
                    clickView.left + (clickView.measuredWidth - arrowPop.measuredWidth) / 2f

                popupView.measure(0, 0)

                // A focusable popup that can be touched outside, with a background drawable, so a
                // touch outside it dismisses it.
                val popup = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true)
                popup.isOutsideTouchable = true
                popup.setBackgroundDrawable(BitmapDrawable())
                if (type != TYPE_USE_BOMB) {
                    // Confirming restarts the idle timer, closes the popup and spends one free
                    // shield or clear.
                    popupView.findViewById<View>(R.id.tip_done).setOnClickListener {
                        scheduleIdleTimer()
                        if (popup.isShowing) popup.dismiss()
                        when (type) {
                            TYPE_USE_SHIELD -> shieldFree()
                            TYPE_USE_REVISE -> reviseFree()
                        }
                    }
                }

                popup.animationStyle = R.style.dialogWindowAnim
                // Placed above the control panel by taking the popup's measured height from the
                // panel's top.
                popup.showAtLocation(
                    parent,
                    Gravity.TOP,
                    0,
                    parent.top - popupView.measuredHeight
                )
            }
            // The bomb tip uses the tip card without positioning an arrow.
            TYPE_USE_BOMB -> {
                findViewById<View>(R.id.tip_card).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip_msg).setText(R.string.stitch_tip_use_bomb)
            }
            else -> return
        }
    }

    /**
     * protectSelected returns the protected position, or 0. A shield is taken from stock and the
     * work saved only when something was protected.
     */
    private fun shieldFree() {
        val pos = stitchView.protectSelected()
        if (pos != 0) {
            UserManager.removeShield()

            EventTracker.logUse("shield", "default")
            EventTracker.logEvent("shield", "type" to "free")

            stitchAdapter?.onProtectItem(pos)

            refreshShieldState()
            save(TOOL_SAVE)
        }
    }

    /**
     * A clear is consumed and the work saved only when reviseAll revised at least one cell.
     */
    private fun reviseFree() {
        val count = stitchView.reviseAll()
        if (count > 0) {
            UserManager.removeClear()

            EventTracker.logUse("revise", "free", *arrayOf<Pair<String, Any>>("error_count" to count))
            EventTracker.logEvent("revise", "type" to "free", "error_count" to count)

            save(TOOL_SAVE)
        }
    }

    /**
     * Touches the views only when the enabled state changes. A shield that cannot be used is
     * dimmed to 0.3 alpha together with its badge.
     */
    private fun refreshShieldState() {
        val canShield = stitchView.canProtect()
        if (canShield != shieldView.isEnabled) {
            shieldView.isEnabled = canShield
            if (canShield) {
                shieldView.alpha = 1f
                shieldNumText.alpha = 1f
            } else {
                shieldView.alpha = 0.3f
                shieldNumText.alpha = 0.3f
            }
        }
    }

    /**
     * Handles choices made in tool, reward and exit dialogs, identified by the codes as they
     * stand. Every click first restarts the idle timer, and the method always returns true.
     */
    override fun onDialogClick(tool: Int): Boolean {
        scheduleIdleTimer()
        when (tool) {
            1 -> {
                TurntableDialog(this).show()
            }
            13 -> {
                if (videoBarHelper.tryShowVideo()) {
                    // pendingAction changes only when the video bar actually started a video.
                    pendingAction = tool
                }
            }
            17 -> {
                if (UserManager.getShields() > 0) {
                    showTip(TYPE_USE_SHIELD)
                }
            }
            18 -> {
                if (UserManager.getClears() > 0) {
                    showTip(TYPE_USE_REVISE)
                }
            }
            19 -> {
                val coins = UserManager.getCoins()
                // The 20 coins are charged only after a color was really protected. Without enough
                // coins, the turntable opens instead.
                if (coins >= 20) {
                    val pos = stitchView.protectSelected()
                    if (pos != 0) {
                        UserManager.spendCoins(20)

                        EventTracker.logCoinsSpent("shield", 20)
                        EventTracker.logEvent("shield", "type" to "coins")

                        addSendFlag(RESULT_COINS_CHANGE, true)
                        stitchAdapter?.onProtectItem(pos)

                        save(TOOL_SAVE)
                    }
                } else {
                    TurntableDialog(this).show()
                }
            }
            20 -> {
                val coins = UserManager.getCoins()
                // Affordability is checked against the total error count, but the charge is the
                // count that reviseAll() actually revised.
                if (coins >= stitchView.errorNum) {
                    // Example: with 15 coins and 12 errors, all 12 are revised and 12 coins are
                    // spent. With 10 coins and 12 errors, the turntable opens instead.
                    val count = stitchView.reviseAll()
                    if (count > 0) {
                        UserManager.spendCoins(count)

                        EventTracker.logCoinsSpent("revise", count)
                        EventTracker.logEvent("revise", "type" to "coins", "error_count" to count)

                        addSendFlag(RESULT_COINS_CHANGE, true)
                        save(TOOL_SAVE)
                    }
                } else {
                    TurntableDialog(this).show()
                }
            }
            21, 22, 32 -> {
                // A video is preferred over an interstitial. If neither is ready, nothing is shown
                // and pendingAction keeps its old value.
                if (AdManager.isVideoReady()) {
                    AdManager.showVideo(this)
                    pendingAction = tool
                } else if (AdManager.isInterstitialReady()) {
                    AdManager.showInterstitial(this)
                    pendingAction = tool
                }
            }
            29 -> {
                // The progress reward is offered only as a video, matching onAdRewarded, which
                // ignores interstitials for it.
                if (AdManager.isVideoReady()) {
                    AdManager.showVideo(this)
                    pendingAction = tool
                }
            }
            30 -> {
                if (UserManager.getBombs() > 0) {
                    useBomb("free")
                    EventTracker.logUse("bomb", "default")
                }
            }
            31 -> {
                // The affordability check happens here, but useBomb only enters bomb mode;
                // subBombNum takes the coins when the bomb is actually used.
                if (UserManager.getCoins() >= ConfigSync.defaultInterval) {
                    useBomb("coins")
                } else {
                    TurntableDialog(this).show()
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Position -1 toggles the smart lock in the preference, the view and the adapter. Any other
     * position selects that palette color.
     */
    override fun onItemClick(pos: Int, adapter: RecyclerView.Adapter<*>) {
        scheduleIdleTimer()

        if (pos == -1) {
            CoinPrefs.lockSmart().set(!CoinPrefs.lockSmart().get())
            stitchView.toggleSmartLock()

            stitchAdapter?.updateSmartLockState()
        } else {
            val select = stitchView.selectColor(pos)
            // selectColor returns the previous selection; the UI updates only when the selection
            // changed.
            if (select != pos) {
                // The revise button mirrors whether position 0 is selected; the shield state is
                // rechecked for the new color.
                reviseView.isSelected = pos == 0
                stitchAdapter?.onSelectedChanged(select, pos)
                refreshShieldState()
            }

            // Picking a color while bomb mode is on turns the bomb button off, and may dismiss the
            // bomb tip through the tip flag check.
            if (bombView.isSelected) {
                bombView.isSelected = false
                CoinPrefs.tipFlags().setFlagsIfUnset(4L) {
                    dismissTip()
                    false
                }
            }
        }
    }

    /**
     * Saves triggered by the board itself use AUTO_SAVE, which has no follow-up step at the end of
     * save.
     */
    override fun onAutoSave() {
        save(AUTO_SAVE)
    }

    /**
     * A new fill makes undo available and clears redo.
     */
    override fun onFillEnd() {
        redoView.isEnabled = false
        undoView.isEnabled = true
    }

    override fun onZoomStateChange(isZoomedIn: Boolean) {
        // The zoom button is selected while zoomed out, and zoomInMode tells onClick which zoom
        // button's double tap toggles.
        zoomView.isSelected = !isZoomedIn
        zoomInMode = isZoomedIn
    }

    override fun onZoomStateChange(canZoomIn: Boolean, canZoomOut: Boolean) {
        // Each zoom button changes only when its state differs, and is dimmed to 0.3 alpha when
        // unavailable.
        if (canZoomIn != zoomInView.isEnabled) {
            zoomInView.isEnabled = canZoomIn
            zoomInView.alpha = if (canZoomIn) 1f else 0.3f
        }
        if (canZoomOut != zoomOutView.isEnabled) {
            zoomOutView.isEnabled = canZoomOut
            zoomOutView.alpha = if (canZoomOut) 1f else 0.3f
        }
    }

    override fun onFinish() {
        reviseView.isSelected = false

        // -1 clears the palette selection; the previous selection is kept for the adapter update
        // below.
        val old = stitchView.selectColor(-1)

        // Without a saved work, only the selection is cleared and no finish reward is paid here.
        val work = work ?: return
        redoView.visibility = View.GONE
        undoView.visibility = View.GONE
        // An already completed work keeps undo and redo hidden but pays nothing again.
        if (work.isCompleted) return
        if (!CoinPrefs.smartPanel().get()) {
            stitchAdapter?.onSelectedChanged(old, 0)
        }
        stitchView.showFinish()
        cancelIdleTimer()

        CoinRewardDialog.Builder(this)
            .setCoins(100)
            .setListener(this)
            .show()
        // The work is marked completed and updated before the FINISH_SAVE below, so a later
        // onFinish returns at the completion check.
        UserManager.addCoins(100)

        EventTracker.logCoinsEarned("finish_reward", 100)

        EventTracker.logFinish(pic)

        addSendFlag(RESULT_COINS_CHANGE, true)
        work.markCompleted()
        val workRepo = WorkRepository()
        workRepo.update(work)

        // FINISH_SAVE saves and also counts the finish for the pattern and finished-count events.
        save(FINISH_SAVE)

        EventTracker.logEvent(
            "game_state",
            "smart_panel" to if (CoinPrefs.smartPanel().get()) "on" else "off",
            "thn_switch" to if (CoinPrefs.thumbnailSwitch().get()) "on" else "off",
            "lock_smart" to if (CoinPrefs.lockSmart().get()) "on" else "off",
            "fill_count" to initialRemain,
            "fill_with_moving" to if (fillWithMoving) "exist" else "non_existent"
        )
    }

    /**
     * Called when a bomb is used on the board. It takes one bomb from stock, or
     * ConfigSync.defaultInterval coins when none are left, turns bomb mode off, and reselects the
     * color saved in bombPos if the view has fallen back to position 0.
     */
    override fun subBombNum() {
        CoinPrefs.tipFlags().setFlagsIfUnset(4L) {
            dismissTip()
            true
        }

        bombView.isSelected = false
        if (UserManager.getBombs() >= 1) {
            UserManager.removeBomb()
        } else {
            UserManager.spendCoins(ConfigSync.defaultInterval)
        }

        if (stitchView.curSelectedPos == 0 && bombPos > 0) {
            val select = stitchView.selectColor(bombPos)
            stitchAdapter?.onSelectedChanged(select, bombPos)
            refreshShieldState()
        }
    }

    /**
     * Enters bomb mode and remembers the previous selection. The bomb tip may be shown through the
     * tip flag check. No bomb or coins are taken here.
     */
    private fun useBomb(type: String) {
        CoinPrefs.tipFlags().setFlagsIfUnset(4L) {
            showTip(TYPE_USE_BOMB)
            false
        }

        EventTracker.logEvent("bomb", "type" to type)

        val select = stitchView.selectColor(-2)
        // -2 selects bomb mode. The previous selection is kept so subBombNum can restore it.
        if (select != -2) {
            bombPos = select
        }

        bombView.isSelected = true
        stitchAdapter?.onSelectedChanged(select, -2)
        refreshShieldState()
    }

    override fun handleActivityReceivedParam() {
        // A subscription change reported by the screen returned from hides the banner and video
        // bar, but only once while the placeholder is still shown.
        if (receivedFlag(RESULT_SUBSCRIBE_CHANGE) && AppConfig.isForceUpdate) {
            val adPlaceHolder = findViewById<View>(R.id.ad_place_holder)
            if (adPlaceHolder.visibility != View.GONE) {
                mAdNotifierBanner.hide()
                videoBarHelper.resetVideoBar()

                adPlaceHolder.visibility = View.GONE
            }
        }
    }

    /**
     * Pays AppConfig.coins for a video bar watch. The dialog opens 200 ms later, and the idle
     * timer is paused while it is up.
     */
    override fun onReward() {
        UserManager.addCoins(AppConfig.coins)
        addSendFlag(RESULT_COINS_CHANGE, true)
        EventTracker.logCoinsEarned("video", AppConfig.coins)

        mHandler.postDelayed({
            CoinRewardDialog.Builder(this)
                .setCoins(AppConfig.coins)
                .setListener(this)
                .show()
            cancelIdleTimer()
        }, 200)
    }

    override fun onUpdateVideoBarContent(contentView: View) {
        contentView.findViewById<TextView>(R.id.ad_coins).text = "+" + AppConfig.coins
    }

    /** The video bar plays its video at once: this screen asks no confirmation first. */
    override fun readyShowVideo() = true

    /**
     * An interstitial reports isVideo = false to onAdRewarded and a video watched to the end
     * reports true; a video closed early rewards nothing.
     */
    override fun onAdClose(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, place: String) {
        if (isInterstitial) {
            onAdRewarded(false)
        } else if (isVideo && success) {
            onAdRewarded(true)
        }
    }

    /**
     * Badges read the fresh count from UserManager. A count of 0 hides the badge as INVISIBLE,
     * which keeps its layout space. Bucket and import notifiers are not registered by this screen
     * and are ignored.
     */
    override fun onValueChange(value: Int, tag: Any, vararg extras: Any?) {
        when (tag) {
            UserManager.shieldsNotifier -> {
                if (value > 0) {
                    shieldNumText.text = UserManager.getShields().toString()
                    if (shieldNumText.visibility != View.VISIBLE) {
                        shieldNumText.visibility = View.VISIBLE
                    }
                } else {
                    shieldNumText.visibility = View.INVISIBLE
                }
            }
            UserManager.bombsNotifier -> {
                if (value > 0) {
                    bombNumText.text = UserManager.getBombs().toString()
                    if (bombNumText.visibility != View.VISIBLE) {
                        bombNumText.visibility = View.VISIBLE
                    }
                } else {
                    bombNumText.visibility = View.INVISIBLE
                }
            }
            UserManager.bucketsNotifier -> {}
            UserManager.clearsNotifier -> {
                if (value > 0) {
                    reviseNumText.text = UserManager.getClears().toString()
                    if (reviseNumText.visibility != View.VISIBLE) {
                        reviseNumText.visibility = View.VISIBLE
                    }
                } else {
                    reviseNumText.visibility = View.INVISIBLE
                }
            }
            UserManager.importsNotifier -> {}
        }
    }

    override fun onSmartVisibleChange(listChange: ArrayList<PieceVisibilityChange>) {
        stitchAdapter?.visiblePiecesChange(listChange)
    }

    override fun fillWithMoving() {
        fillWithMoving = true
    }

    /**
     * The single-point tip appears after a move until it has been dismissed once.
     */
    override fun onSinglePointMoveUp() {
        if (!tippedMove) {
            showTip(TYPE_SINGLE_POINT)
        }
    }

    override fun onColorFinishStateChange(index: Int) {
        // Finish markers are updated only in grid mode, not in the smart row.
        if (!CoinPrefs.smartPanel().get()) {
            stitchAdapter?.onFinishStateChangeItem(index)
        }
    }

    /**
     * The remain banner covers 1 to 100 remaining cells. Example: at 101 a shown banner slides
     * out; at 100 it slides in unless the error banner is showing. At 0 it slides out.
     */
    override fun onUpdateRemain(remainNum: Int) {
        if (remainNum > 100 || remainNum == 0) {
            if (remainTipShown) {
                remainTipShown = false
                remainTipView.text = getString(R.string.stitch_remain, remainNum)
                createSlideAnimator(remainTipView, false).start()
            }
        } else {
            remainTipView.text = getString(R.string.stitch_remain, remainNum)
            if (!remainTipShown && !errorTipShown) {
                remainTipShown = true
                createSlideAnimator(remainTipView, true).start()
            }
        }
    }

    /**
     * Enables revise-all while errors exist and dims it otherwise. It also swaps the error and
     * remain banners so that at most one is slid in: new errors slide the remain banner out and
     * then the error banner in, and cleared errors reverse this when 100 or fewer cells remain.
     */
    override fun onUpdateError(errorCount: Int) {
        if (errorCount > 0 && !reviseAllView.isEnabled) {
            reviseAllView.alpha = 1f
            reviseNumText.alpha = 1f
            reviseAllView.isEnabled = true
        } else if (errorCount <= 0 && reviseAllView.isEnabled) {
            reviseAllView.alpha = 0.3f
            reviseNumText.alpha = 0.3f
            reviseAllView.isEnabled = false
        }

        // Captured before the branches change errorTipShown, so the clearing branch knows whether
        // the banner was up.
        val hadError = errorTipShown
        if (errorCount > 0) {
            if (!tippedError) {
                showTip(TYPE_REMOVE_ERROR)
            }

            errorTipView.text = errorCount.toString()
            if (!errorTipShown) {
                errorTipShown = true
                val animator = createSlideAnimator(errorTipView, true)
                if (remainTipShown) {
                    remainTipShown = false
                    val remainAnimator = createSlideAnimator(remainTipView, false)
                    val set = AnimatorSet()
                    // Chains the two animations so the error banner slides in only after the
                    // remain banner has slid out.
                    set.play(animator).after(remainAnimator)
                    set.play(remainAnimator)
                    set.start()
                } else {
                    animator.start()
                }
            }
        } else {
            if (hadError) {
                errorTipView.text = errorCount.toString()
                errorTipShown = false
                val animator = createSlideAnimator(errorTipView, false)
                if (stitchView.remainNum <= 100) {
                    remainTipShown = true
                    val remainAnimator = createSlideAnimator(remainTipView, true)
                    val set = AnimatorSet()
                    // Here the error banner slides out first and the remain banner follows.
                    set.play(remainAnimator).after(animator)
                    set.play(remainAnimator)
                    set.start()
                } else {
                    animator.start()
                }
            }
        }
    }

    /**
     * Each touch on the board restarts the idle countdown.
     */
    override fun onTouched() {
        scheduleIdleTimer()
    }

    override fun hasVideoBar(): Boolean {
        return !AppConfig.isOfflineMode
    }

    /**
     * Slides a banner between 40 dp below its place and its place. Example: at density 3 that is
     * 120 px. Sliding up decelerates in and sliding down accelerates out, each over 200 ms.
     */
    private fun createSlideAnimator(
        target: View,
        slideUp: Boolean
    ): ObjectAnimator {
        val start: Float
        val end: Float
        val interpolator: BaseInterpolator
        if (slideUp) {
            start = resources.displayMetrics.density * 40
            end = 0f
            interpolator = DecelerateInterpolator(2f)
        } else {
            start = 0f
            end = resources.displayMetrics.density * 40
            interpolator = AccelerateInterpolator(2f)
        }
        val animator = ObjectAnimator.ofFloat(target, "translationY", start, end)
        animator.interpolator = interpolator
        animator.duration = 200
        animator.addListener(VisibilityAnimatorListener(target, start, slideUp))
        return animator
    }

    /**
     * Removes any pending idle message first, so at most one is queued. Each call restarts the
     * countdown of ConfigSync.interstitialWaitTime seconds.
     */
    private fun scheduleIdleTimer() {
        mHandler.removeMessages(MSG_IDLE)
        mHandler.sendEmptyMessageDelayed(MSG_IDLE, ConfigSync.interstitialWaitTime * 1_000L)
    }

    /**
     * Drops only the pending idle message; queued zoom messages are left alone.
     */
    private fun cancelIdleTimer() {
        mHandler.removeMessages(MSG_IDLE)
    }

    companion object {
        /**
         * Message codes handled by handleMessage.
         */
        private const val MSG_ZOOM_IN = 0x1a
        private const val MSG_ZOOM_OUT = 0x1b
        private const val MSG_IDLE = 0x18

        /**
         * Tip kinds stored in tipType and passed to showTip; showTip ignores any other value.
         */
        private const val TYPE_REMOVE_ERROR = 20
        private const val TYPE_SINGLE_POINT = 21
        private const val TYPE_USE_SHIELD = 22
        private const val TYPE_USE_REVISE = 23
        private const val TYPE_USE_BOMB = 25
    }
}
