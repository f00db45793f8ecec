/*
 * Shows one subject's pictures in a two-column staggered grid under a header sized from the screen
 * width, and routes item taps and dialog choices to unlocking, work options or the stitching
 * screen. onCreate loads the subject from the received id, builds the adapter over the shared list
 * and starts loadPixels. loadPixels fills in missing pixel images on a pool thread and posts item
 * refreshes through the main-looper handler. Dialog callbacks and returned results replace entries
 * of that same list and update the adapter, while send flags and extras carry changes back to the
 * caller. clickPos links an item tap to the later dialog choice that acts on it.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.guoj.util.IntentHelper
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.util.AppUtil
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.UserDaoImpl
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.dialog.OptionsDialog
import com.f518.ixtafen.crossstitch40.dialog.UnlockDialog
import com.f518.ixtafen.crossstitch40.dialog.UnlockSubjectDialog
import com.f518.ixtafen.crossstitch40.dialog.WorkOptionsDialog
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.BitmapUtils
import com.f518.ixtafen.crossstitch40.importer.ClickGuard
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.f518.ixtafen.crossstitch40.importer.HttpFetcher
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.listener.OnItemClickListener
import com.f518.ixtafen.crossstitch40.image.request.SubjectImageRequest
import com.f518.ixtafen.crossstitch40.recycler_view.adapter.PicsAdapter
import com.f518.ixtafen.crossstitch40.sync.ConfigSync
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.f518.ixtafen.crossstitch40.widget.OptList
import com.umeng.analytics.MobclickAgent
import java.io.File
import kotlin.math.roundToInt

class SubjectActivity : BaseActivity(), OnItemClickListener, DialogClickListener, View.OnClickListener {
	private var adapter: PicsAdapter? = null
	/**
	 * Rows shown by the adapter; also read from the loadPixels worker thread, and replaced whole
	 * on reloads.
	 */
	private var list: OptList<Picture>? = null
	private var postHandle: Handler? = null
	private lateinit var subject: Subject
	/**
	 * Set in onDestroy and checked before each picture in the loadPixels loop, so the worker takes
	 * no new pictures once the screen is gone.
	 */
	private var activityDestroy = false
	/**
	 * Stays -1 until an item with a recent work is tapped; the work-related dialog branches read
	 * the picture at this index through opt.
	 */
	private var clickPos = -1
	/**
	 * Returns at once when every picture already has an existing pixel file; otherwise it creates
	 * the picture_pixel folder and queues one HTTP_IMG_TASK that walks all pictures in order.
	 */
	private fun loadPixels() {

		val list = list!!
		val needLoad = list.any { it.pixelsBitmap == null || !File(it.pixelsBitmap).exists() }
		if (!needLoad) return
		val pixFolder = File(filesDir.absolutePath + File.separator + "picture_pixel")
		if (!pixFolder.exists()) {
			pixFolder.mkdirs()
		}
		// File names are position plus this time, e.g. position 3 at time 1000 gives 1003.png.
		val timestamp = System.currentTimeMillis()
		PriorityThreadPool.post(Runnable {
			val size = this.list!!.size
			for (pos in 0 until size) {
				if (activityDestroy) return@Runnable
				val picture = this.list!![pos]
				if (picture.pixelsBitmap != null && File(picture.pixelsBitmap).exists()) continue//已经下载
				val picFile = File(pixFolder, "${pos + timestamp}.png")
				if (picture.isBuiltIn) {
					//尝试从包内copy
					val copy = DatabaseInitializer.copyPixels(this, picture.pixelsUri, picFile)
					if (File(copy).exists()) {
						//copy成功
						picture.pixelsBitmap = copy
						PictureRepository().update(picture)
						// A successful copy from the package refreshes its item; the batch goes on.
						postHandle?.post {
							adapter?.notifyItemChanged(pos)
						}
						continue
					}
				}
				// Built-in pictures whose copy failed, and all other pictures, are downloaded; a
				// failed download skips the picture and leaves its pixelsBitmap unchanged.
				if (!HttpFetcher.downloadFile(ConfigSync.pixelsBaseUrl + picture.pixelsUri, picFile, this)) continue
				picture.pixelsBitmap = picFile.absolutePath
				if (File(picture.pixelsBitmap).exists()) {
					val point = Point()
					// readFileSize fills point with width in x and height in y, so a 40x30 image
					// gives 30 rows and 40 columns.
					if (BitmapUtils.readFileSize(picture.pixelsBitmap, point)) {
						picture.rows = point.y
						picture.columns = point.x
					}
				}
				// Adapter updates are posted to the main looper because they must not run on the
				// pool thread.
				postHandle?.post {
					adapter?.notifyItemChanged(pos)
				}
				PictureRepository().update(picture)
			}
		}, Priority.HTTP_IMG_TASK)
	}

	private fun measureView() {
		val w = this.resources.displayMetrics.widthPixels
		// The header is 5/7 of the screen width with integer division: 1080 px wide gives 771.
		val h = w * 5 / 7
		findViewById<View>(R.id.img).layoutParams.height = h
		findViewById<View>(R.id.img_mask).layoutParams.height = h
		// The spacer is 8 dp shorter and the text block 40 dp shorter than the header; at density
		// 3 these are 747 and 651 px.
		findViewById<View>(R.id.space_holder).layoutParams.height = h - (8 * resources.displayMetrics.density).roundToInt()
		findViewById<View>(R.id.text_linear).layoutParams.height = h - (40 * resources.displayMetrics.density).roundToInt()
	}

	override fun handleActivityReceivedParam() {
		// RESULT_WORK_CHANGE means pictures or works changed elsewhere; the work id is passed on so
		// the previous screen also refreshes.
		if (receivedFlag(RESULT_WORK_CHANGE)) {
			receivedLong(WORK_ID)?.let {
				addSendLongExtraToArray(WORK_IDS, it, true)
			}
			val picUpdate = receivedLong(PICTURE_ID)?.let { PictureRepository().findById(it) }
			// With no single changed picture, or no list yet, the whole subject list is reloaded;
			// otherwise only the row with the matching id is swapped and redrawn.
			if (picUpdate == null || list == null) {
				list = PictureRepository().getBySubjectId(subject.id)
				adapter?.updateList(list!!)
			} else for (pos in 0 until list!!.size) {
				if (list?.get(pos)?.id == picUpdate.id) {
					//找到啦
					list?.set(pos, picUpdate)
					adapter?.notifyItemChanged(pos)
					break
				}
			}
		}
		if (receivedFlag(RESULT_CAN_SHOW_AD)) {
			// The flag is cleared before the ad attempt, so one received result leads to at most
			// one interstitial try.
			removeSendFlag(RESULT_CAN_SHOW_AD)
			if (!AppConfig.isOfflineMode) {
				if (AdManager.showInterstitial(this, true)) {
					EventTracker.logInterstitial("interstitial_for_page_switch")
				}
			}
		}
	}

	override fun onClick(v: View?) {
		// Taps that ClickGuard.canClick refuses are dropped.
		if (!ClickGuard.canClick()) {
			return
		}
		when (v?.id) {
			R.id.confirm -> UnlockSubjectDialog.Builder(this).setListener(this).setSubject(subject).build()
			R.id.close -> onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_subject)
		measureView()
		val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
		// The grid is made 8 dp taller than the screen, e.g. 2340 + 24 = 2364 px at density 3.
		recyclerView.layoutParams.height = resources.displayMetrics.heightPixels + (8 * resources.displayMetrics.density).toInt()

		// With no received id or no stored subject, the screen closes and returns before subject
		// is set, so nothing below uses the lateinit field.
		val subject = receivedLong(SUBJECT_ID)?.let { SubjectRepository().findById(it) } ?: run {
			onBackPressed()
			return
		}
		this.subject = subject
		// Created before loadPixels so that the worker has a handler to post refreshes to.
		postHandle = Handler(Looper.getMainLooper())
		list = PictureRepository().getBySubjectId(subject.id)
		adapter = PicsAdapter(this, list!!, subject)
		adapter?.onItemClickListener = this
		recyclerView.adapter = adapter
		recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
		val img = findViewById<ImageView>(R.id.img)
		ImageLoader.load(SubjectImageRequest(subject, img, false))
		// The title and description are entries 0 and 1 of this subject's AppConfig entry; if that
		// data is missing, the text is set to null.
		findViewById<TextView>(R.id.title).text = AppConfig.getSubjects()?.get(subject.number)?.get(0)
		findViewById<TextView>(R.id.desc).text = AppConfig.getSubjects()?.get(subject.number)?.get(1)
		// The first visit marks the subject as viewed and passes RESULT_SUBJECT_CHANGE with its id
		// back to the caller.
		if (!subject.isViewed) {
			subject.markViewed()
			SubjectRepository().update(subject)
			addSendFlag(RESULT_SUBJECT_CHANGE, true)
			addSendLongExtra(SUBJECT_ID, subject.id, true)
		}
		// Bought subjects, or force-update mode, hide the unlock bar and give the grid a 15 dp
		// bottom padding instead.
		if (subject.isBought || AppConfig.isForceUpdate) {
			recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, (15 * resources.displayMetrics.density).toInt())
			findViewById<View>(R.id.bottom_info).visibility = View.GONE
		} else {
			findViewById<View>(R.id.bottom_info).visibility = View.VISIBLE
			findViewById<TextView>(R.id.bottom_title).text = getString(R.string.subject_like, AppConfig.getSubjects()?.get(subject.number)?.get(0) ?: "")
			findViewById<View>(R.id.confirm).setOnClickListener(this)
		}
		findViewById<View>(R.id.close).setOnClickListener(this)
		loadPixels()
		addSendFlag(RESULT_CAN_SHOW_AD)
	}

	override fun onDestroy() {
		super.onDestroy()
		activityDestroy = true
	}

	/**
	 * Dispatches on dialog click ids; the result is true except when branch 6 finds its work
	 * locked, and missing data also ends a branch early with true.
	 */
	override fun onDialogClick(clickId: Int): Boolean {
		when (clickId) {
			4 -> {
				OptionsDialog.Builder(this).setListener(this).show()
			}
			3 -> {
				// buy the subject with coins
				val send = UserManager.getCoins()
				// The purchase stops when coins are below the price or spending fails; e.g. 80
				// coins against a price of 100 never reaches spendCoins.
				if (send < subject.price || !UserManager.spendCoins(subject.price)) {
					return true
				}
				EventTracker.logEvent("group", subject.price)
				AppConfig.getSubjects()?.get(subject.number)?.let { it.joinToString() }?.let {
					MobclickAgent.onEvent(this, "subject_purchase", it)
				}
				addSendFlag(4, true)
				EventTracker.logSubjectPurchase(subject)
				subject.unlock()
				subject.unlockTime = System.currentTimeMillis()
				// The loaded user's uuid moves onto the subject and is cleared on the user, which
				// is saved before UserManager is reset.
				UserManager.loadUser()?.also {
					subject.uuid = it.uuid
					it.uuid = null
					UserDaoImpl().update(it)
					UserManager.reset()
				}
				SubjectRepository().update(subject)
				// Pictures are unlocked in storage before the list is reread, so the adapter gets
				// their unlocked state.
				PictureRepository().unlockBySubjectId(subject.id)
				addSendFlag(384, true)
				addSendLongExtra("s_id", subject.id, true)
				list = PictureRepository().getBySubjectId(subject.id)
				adapter?.updateList(list!!)
				findViewById<RecyclerView>(R.id.recycler_view).let {
					it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, (15 * resources.displayMetrics.density).toInt())
				}
				findViewById<View>(R.id.bottom_info).visibility = View.GONE
			}
			6 -> {
				// Reads the picture at clickPos; a missing picture or a missing recent work ends
				// quietly.
				val workId = list?.opt(clickPos)?.recentWorkId ?: return true
				val work = WorkRepository().findById(workId) ?: return true
				// Any nonzero lockState shows the unlock dialog instead of the gallery.
				if (work.lockState != 0) {
					UnlockDialog.Builder(this).show()
					return false
				}
				addSendLongExtra(WORK_ID, workId)
				startActivity(GalleryActivity::class.java)
			}
			14 -> {
				val workId = list?.opt(clickPos)?.recentWorkId ?: return true
				// Deleting the work raises RESULT_WORK_CHANGE and reloads this picture so its
				// recent work reference is refreshed.
				WorkRepository.delete(workId)
				addSendFlag(RESULT_WORK_CHANGE)
				// The row at clickPos is replaced with a fresh copy from the repository; if the id
				// or the stored picture is missing, the branch returns before the adapter update.
				list?.set(clickPos, PictureRepository().findById(list?.opt(clickPos)?.id ?: return true) ?: return true)
				adapter?.updateList(list!!)
			}
			7 -> {
				val workId = list?.opt(clickPos)?.recentWorkId ?: return true
				addSendLongExtra(WORK_ID, workId)
				removeSendExtra(PICTURE_ID)
				startActivity(CrossStitchActivity2::class.java)
			}
			1 -> {
				TurntableDialog(this).show()
			}
			24 -> {
				// Sets the rate_counter preference to 10000, then opens the store page for this
				// package.
				PreferenceUtil.put(this, "rate_counter", intValue = 10000)
				IntentHelper.openAppStore(this, AppUtil.getPackageName())
			}
			8 -> {
				// Opens the editor for the picture itself, dropping any work id so that a new work
				// is started from the picture.
				addSendLongExtra(PICTURE_ID, list?.opt(clickPos)?.id ?: return true)
				removeSendExtra(WORK_ID)
				startActivity(CrossStitchActivity2::class.java)
			}
		}
		return true
	}

	override fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>) {
		// Negative positions close the screen instead of selecting an item.
		if (position < 0) {
			onBackPressed()
			return
		}
		val picture = list?.opt(position) ?: return
		val work = picture.recentWorkId?.let { WorkRepository().findById(it) }
		// A picture with a stored recent work opens work options and remembers its position; a
		// non-free picture in an unbought subject asks to unlock unless force update is on;
		// otherwise the editor opens with the picture id.
		if (work != null) {
			WorkOptionsDialog.Builder(this).setListener(this).setWork(work).show()
			clickPos = position
		} else if (!picture.isFree && !subject.isBought && !AppConfig.isForceUpdate) {
			UnlockSubjectDialog.Builder(this).setSubject(subject).setListener(this).build()
		} else {
			addSendLongExtra(PICTURE_ID, picture.id)
			removeSendExtra(WORK_ID)
			startActivity(CrossStitchActivity2::class.java)
		}
	}
}
