/*
 * Shows a finished work in its chosen frame and wallpaper, and lets the user save it to the album
 * or share it as a video or a picture. onCreate reads the style and work id from the intent and
 * loads the preview. A share button opens ShareDialog, and the choice made there in onDialogClick
 * builds a cache path from the work and style. That file is either reused or rendered by
 * PatternRenderer, which reports back through onUpdateProgress and onFinish. onFinish then hands
 * the file to onHandleShareFile, which relies on shareId, isShareVideo and cachePath having been
 * set in that order beforehand.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.guoj.util.SnackbarHelper
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.util.MediaStoreSaver
import com.ixtafen.util.PermissionUtil
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.dialog.ShareDialog
import com.f518.ixtafen.crossstitch40.enums.Frame
import com.f518.ixtafen.crossstitch40.enums.Wallpaper
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.ClickGuard
import com.f518.ixtafen.crossstitch40.importer.ShareUtil
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.listener.ProgressListener
import com.f518.ixtafen.crossstitch40.render.PatternRenderer
import com.f518.ixtafen.crossstitch40.view.ShareAnimatorView
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.google.android.material.snackbar.Snackbar
import com.umeng.analytics.MobclickAgent
import java.io.File
import kotlin.random.Random

class ShareActivity : BaseActivity(), View.OnClickListener, DialogClickListener, ProgressListener, DialogInterface.OnDismissListener {

    private lateinit var shareAnimatorView: ShareAnimatorView
    private var videoHelper: PatternRenderer? = null

    private var mVideoDialog: ShareDialog? = null

    private lateinit var frame: Frame
    private lateinit var wall: Wallpaper
    /**
     * -1 when the intent carries no "frameColor" extra; wallColor below follows the same rule.
     */
    private var frameColor = 0
    private var wallColor = 0
    private lateinit var work: Work
    /**
     * Null until onDialogClick picks video or picture; onHandleShareFile's `!!` depends on that
     * having happened first.
     */
    private var cachePath: String? = null
    /**
     * Replaced by onClick with the tapped button's id, so the handler knows the target once
     * rendering ends.
     */
    private var shareId = R.id.share_download
    private var isShareVideo = true


    private fun finishError() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share)
        shareAnimatorView = findViewById(R.id.share_animator)

        // The extras are used as enum ordinals, so they must be in range; a missing extra falls
        // back to the first constant.
        frame = enumValues<Frame>()[receivedInt("framePos") ?: 0]
        wall = enumValues<Wallpaper>()[receivedInt("wallPos") ?: 0]
        frameColor = receivedInt("frameColor") ?: -1
        wallColor = receivedInt("wallColor") ?: -1
        val workId = receivedLong(WORK_ID)
        // A missing id or an unknown work both end in finishError, so the lateinit work is
        // assigned only for a real record.
        val w: Work? = if (workId == null) null else WorkRepository().findById(workId)
        if (w == null) {//无作品
            finishError()
            return
        }
        work = w

        if (!shareAnimatorView.loadPattern(frame, wall, frameColor, wallColor, w.dataId))
            finish()

        findViewById<View>(R.id.share_download).setOnClickListener(this)
        findViewById<View>(R.id.share_wechat).setOnClickListener(this)
        findViewById<View>(R.id.share_sina).setOnClickListener(this)
        findViewById<View>(R.id.share_tiktok).setOnClickListener(this)
        findViewById<View>(R.id.share_more).setOnClickListener(this)
        findViewById<View>(R.id.done).setOnClickListener(this)
        findViewById<View>(R.id.back).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        shareAnimatorView.stop()
    }

    private fun onHandleShareFile() {
        val shareTo: Int = when (shareId) {
            R.id.share_download -> {//保存相册
                // Only result 0 saves here and 2 explains a permanent denial. Other results do
                // nothing now; a later grant reaches onRequestPermissionsResult, whose case 1
                // saves with the same cachePath.
                when (PermissionUtil.checkWritePermission(this)) {
                    0 -> saveToAlbum(cachePath!!, isShareVideo)
                    2 -> SnackbarHelper.showPermissionSnackbar(this, findViewById(R.id.root), R.string.permission_never_write)
                }
                return
            }
            // These numbers are the target codes ShareUtil.share receives; "more" and any unknown
            // id both map to 5.
            R.id.share_wechat -> 6
            R.id.share_sina -> 7
            R.id.share_tiktok -> 8
            R.id.share_more -> 5
            else -> 5
        }
        // A video path goes in ShareUtil's fourth argument and a picture path in its third; only a
        // true result counts as success.
        if (if (isShareVideo) ShareUtil.share(shareTo, this, null, cachePath) else ShareUtil.share(shareTo, this, cachePath)) {
            addSendFlag(RESULT_SHARE_SUCCESS)
            // The reward is once per picture. The first successful share adds 200 to "extra_coins"
            // (50 becomes 250), and markShareRewarded is persisted so later shares skip this
            // block.
            val picture = PictureRepository().findById(work.picId) ?: return
            if (!picture.isShareRewarded()) {
                hasExtraCoins = true
                PreferenceUtil.put(this, "extra_coins", intValue = PreferenceUtil.getInt(this, "extra_coins", 0) + 200)
                picture.markShareRewarded()
                PictureRepository().update(picture)
            }
            // Only the "more" target logs its success event here; album saves log theirs in
            // saveToAlbum.
            if (shareId == R.id.share_more)
                MobclickAgent.onEvent(this, "share_success", mapOf("shareType" to if (isShareVideo) "video" else "photo", "shareTo" to "more"))
        }
    }

    private fun saveToAlbum(path: String, isVideo: Boolean) {
        // The event uses the isShareVideo field, while the file extension and MIME type below use
        // the isVideo argument.
        MobclickAgent.onEvent(this, "share_success", mapOf("shareType" to if (isShareVideo) "video" else "photo", "shareTo" to "album"))

        val picture = PictureRepository().findById(work.picId) ?: return

        val name: String
        val extension = if (isVideo) ".mp4" else ".png"
        val subject = SubjectRepository().findById(picture.subjectId)
        if (picture.isImported || subject == null) {
            // Custom works, or works without a subject, are named by their code plus a random
            // number from 0 to 99, so repeated saves seldom overwrite each other.
            name = picture.number.toString() + Random(System.currentTimeMillis()).nextInt(100) + extension
        } else {
            // A subject whose category is gone stops the save entirely, after the analytics event
            // has already been sent.
            val category = CategoryRepository().findById(subject.categoryId) ?: return
            // Joins the first category name and first subject name, with spaces turned into
            // underscores, then the picture number and a random 0–99. For example, "Home Decor",
            // "Big Cats", 12 and 7 give Home_Decor-Big_Cats127.mp4. A null lookup is written as
            // the text "null".
            name = """${AppConfig.getCategories()?.get(category.number)?.get(0)?.replace(" ", "_")}-${AppConfig.getSubjects()?.get(subject.number)?.get(0)?.replace(" ", "_")}${picture.number}${Random(System.currentTimeMillis()).nextInt(100)}$extension"""
        }

        MediaStoreSaver.save(this, path, "ColorByLetter", name, if (isVideo) "video/mp4" else "image/png")
        addSendFlag(RESULT_SHARE_SUCCESS)
        // setDuration(2000) below overrides LENGTH_LONG, so the message stays two seconds.
        val snackbar = Snackbar.make(findViewById<View>(R.id.root), R.string.save_success, Snackbar.LENGTH_LONG)
        snackbar.setAction("OK") { }
        snackbar.setActionTextColor(0xff3190ff.toInt())
        snackbar.getView().setBackgroundColor(0xfff0f0f0.toInt())
        val tv = snackbar.getView().findViewById<TextView>(R.id.snackbar_text)
        tv.setMaxLines(3)
        tv.setTextColor(0xff222222.toInt())
        snackbar.setDuration(2000)
        snackbar.show()
    }

    /**
     * 返回键
     */
    override fun onBackPressed() {
        // RESULT_SHARE_SUCCESS is set after any successful share or save, so back then opens
        // MainActivity instead of simply returning.
        if (existSendFlag(RESULT_SHARE_SUCCESS))
            startSingleActivity(MainActivity::class.java)
        else
            super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // ClickGuard throttles taps, so quick repeats never open a second dialog.
        if (!ClickGuard.canClick())
            return

        when (v?.id) {
            //返回
            R.id.back -> onBackPressed()
            //分享
            R.id.share_download,
            R.id.share_wechat,
            R.id.share_sina,
            R.id.share_tiktok,
            R.id.share_more -> {
                shareId = v!!.id
                // The dialog reports back through onDialogClick, and its dismissal goes to
                // onDismiss, which cancels any rendering in progress.
                mVideoDialog = ShareDialog.Builder(this).setOnDialogClickListener(this).show().also {
                    it?.setOnDismissListener(this)
                }
            }
            R.id.done -> startSingleActivity(MainActivity::class.java)
        }
    }

    /**
     * 分享动作
     */
    override fun onDialogClick(which: Int): Boolean {
        // All generated files live in cacheDir/share, which is created on first use.
        val file = File(cacheDir, "share")
        if (!file.exists()) file.mkdir()
        when (which) {
            1 -> {
                TurntableDialog(this).show()
            }
            15 -> {//分享视频
                // The name is the creation time in seconds plus the frame index, wallpaper index
                // and both colors, all in hex. For example, 1700000000000 ms with frame 2,
                // wallpaper 0, frameColor -1 and wallColor 255 gives 6553f10020-1ff.mp4.
                cachePath = file.absolutePath + File.separator +
                        (work.createTime / 1000).toString(16) +
                        enumValues<Frame>().indexOf(frame).toString(16) +
                        enumValues<Wallpaper>().indexOf(wall).toString(16) +
                        frameColor.toString(16) +
                        wallColor.toString(16) + ".mp4"
                isShareVideo = true
                // The same work and style map to the same file, so an existing one is shared at
                // once without rendering.
                if (File(cachePath).exists())
                    onFinish()
                else {
                    // Stored so onDismiss can cancel it; the renderer reports progress and
                    // completion to this activity as its listener.
                    videoHelper = PatternRenderer.Builder()
                            .setResources(resources)
                            .setPatternId(work.dataId)
                            .setStyle(frame, wall)
                            .setColors(frameColor, wallColor)
                            .setOutputPath(cachePath!!)
                            .setListener(this)
                            .buildStreaming()
                }
            }
            16 -> {//分享图片
                cachePath = file.absolutePath + File.separator +
                        (work.createTime / 1000).toString(16) +
                        enumValues<Frame>().indexOf(frame).toString(16) +
                        enumValues<Wallpaper>().indexOf(wall).toString(16) +
                        frameColor.toString(16) +
                        wallColor.toString(16) + ".png"
                isShareVideo = false

                if (File(cachePath).exists())
                    onFinish()
                else {
                    videoHelper = PatternRenderer.Builder()
                            .setResources(resources)
                            .setPatternId(work.dataId)
                            .setStyle(frame, wall)
                            .setColors(frameColor, wallColor)
                            .setOutputPath(cachePath!!)
                            .setListener(this)
                            .build()
                }
            }
            else -> {
            }
        }
        // Always true, whatever was chosen, including unknown values that do nothing.
        return true
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Only this screen's share dialog cancels rendering; other dialogs, such as
        // TurntableDialog, do not.
        if (dialog == mVideoDialog)
            videoHelper?.cancel()
    }

    override fun onUpdateProgress(progress: Int) {
        // Progress has nowhere to go before the dialog exists, so it is dropped.
        if (mVideoDialog != null)
            mVideoDialog!!.updateProgress(progress)
    }

    /**
     * 文件生成完成
     */
    override fun onFinish() {
        // View.post runs the sharing on the main thread, after the dialog is told the file is
        // ready.
        shareAnimatorView.post {//分享
            mVideoDialog?.onGenerateFinished()
            onHandleShareFile()
        }

        // After one second the dialog closes, but only if it still shows, allows dismissal and the
        // activity is alive.
        shareAnimatorView.postDelayed({
            //关闭视频分享弹框
            if (mVideoDialog != null && mVideoDialog!!.isShowing) {
                if (mVideoDialog!!.isDismissible() && !isFinishOrDestroyed)
                    mVideoDialog!!.dismiss()
            }
        }, 1000)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Result 0 goes to the base class, 1 means write access was granted, so the pending save
        // runs, and 2 and 3 explain a refusal.
        when (PermissionUtil.parseResult(requestCode, grantResults)) {
            0 -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
            2 -> SnackbarHelper.showSnackbar(findViewById(R.id.root), R.string.permission_confirm_write)
            3 -> SnackbarHelper.showPermissionSnackbar(this, findViewById(R.id.root), R.string.permission_never_write)
            1 -> cachePath?.let { saveToAlbum(it, isShareVideo) }
        }
    }
}
