/*
 * Runs the app's main screen: a left drawer that holds LeftMenuFragment, a three-tab host (home,
 * import, mine), and the startup prompts that follow policy consent. onCreate builds the drawer
 * and tabs, starts config sync, then calls realNameAuth, which either shows the consent prompt or
 * goes straight to onPolicyConfirmed. Image import goes through a permission check, then a camera
 * or gallery intent, and onActivityResult forwards the chosen URI to ImportActivity. Results left
 * by other pages arrive in handleActivityReceivedParam and refresh fragments looked up by their
 * tab tag. The daily bonus flow passes through onDialogClick, onAdClose and receiveDailyBonus,
 * linked by the adForDailyBonus flag.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.guoj.util.IntentHelper
import com.ixtafen.guoj.util.SnackbarHelper
import com.ixtafen.nativead.AdAppInfo
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.callback.AuthCallback
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.util.AppUtil
import com.ixtafen.util.PermissionUtil
import com.ixtafen.remote_config.runtime.MainThreadHandler
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.analytics.StartupTracker
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.dialog.BonusRewardDialog
import com.f518.ixtafen.crossstitch40.dialog.DailyBonusDialog
import com.f518.ixtafen.crossstitch40.dialog.FreeSubjectDialog
import com.f518.ixtafen.crossstitch40.enums.DailyReward
import com.f518.ixtafen.crossstitch40.fragment.HomeFragment
import com.f518.ixtafen.crossstitch40.fragment.ImportFragment
import com.f518.ixtafen.crossstitch40.fragment.LeftMenuFragment
import com.f518.ixtafen.crossstitch40.fragment.MineFragment
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.sync.ConfigSync
import com.f518.ixtafen.crossstitch40.sync.UpdateListener
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.f518.ixtafen.crossstitch40.widget.FragmentTabHost
import com.cross.stitch.color.by.number.cn.R
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.lang.ref.WeakReference

/**
 * Main Page
 *
 */
class MainActivity : BaseActivity(
) , UpdateListener, DialogClickListener, AdCloseListener,
    DrawerLayout.DrawerListener {

    private var mDrawerLayout: DrawerLayout? = null
    /**
     * The tab tags "home", "import" and "mine" given to this host are the same tags later passed
     * to findFragmentByTag, so renaming a tab breaks the fragment lookups in
     * handleActivityReceivedParam and onFirebaseDataUpdate.
     */
    private var mTabHost: FragmentTabHost? = null

    private var exitTime: Long = -1

    private var initSDk = false
    /**
     * Output URI handed to the camera app; it is kept because a capture result may carry no data,
     * in which case onActivityResult falls back to this value.
     */
    private var cameraUri: Uri? = null

    /**
     * True only between starting a daily-bonus ad in onDialogClick and the next onAdClose for a
     * video or interstitial, which reads it and then clears it so later ad closes grant nothing.
     */
    private var adForDailyBonus: Boolean = false

    private var loggingDialog: AlertDialog? = null

    /**
     * Kept so receiveDailyBonus can refresh the drawer's bonus state after coins are added.
     */
    private var mMenuFragment: LeftMenuFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Ad configuration keys are answered from remote config; the provider is registered before
        // AdManager.init so it is already in place when ads initialize.
        AdAppInfo.setConfigProvider { key ->
            EwConfigSDK.getRemoteConfig()[key].getString()
        }
        AdManager.init(this)

        val menuFragment = LeftMenuFragment().also { mMenuFragment = it }
        // The menu is committed allowing state loss, so the commit does not throw if instance
        // state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.drawer, menuFragment)
                .commitAllowingStateLoss()
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mDrawerLayout?.addDrawerListener(this)

        mTabHost = findViewById(android.R.id.tabhost)
        // setup must run before any addTab call; tab fragments are placed into R.id.content.
        mTabHost?.setup(this, supportFragmentManager, R.id.content)
        mTabHost?.tabWidget?.showDividers = LinearLayout.SHOW_DIVIDER_NONE
        // Each tab inflates its own indicator view, because one view cannot be attached to two
        // parents.
        val homeIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null)
        homeIndicator.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.selector_tab_home)
        mTabHost?.addTab(mTabHost!!.newTabSpec("home").setIndicator(homeIndicator), HomeFragment::class.java, null)
        val importIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null)
        importIndicator.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.selector_tab_import)
        mTabHost?.addTab(mTabHost!!.newTabSpec("import").setIndicator(importIndicator), ImportFragment::class.java, null)
        val mineIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null)
        mineIndicator.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.selector_tab_mine)
        mTabHost?.addTab(mTabHost!!.newTabSpec("mine").setIndicator(mineIndicator), MineFragment::class.java, null)
        // Index 0 is the home tab, the same index switchToHomeTab uses.
        mTabHost?.setCurrentTab(0)

        StartupTracker.onLaunch()

        // The activity is passed as a weak reference, which does not keep it from being collected;
        // as the UpdateListener it gets onFirebaseDataUpdate back.
        ConfigSync.checkUpdates(WeakReference(this))

        // Consent handling comes last; onPolicyConfirmed then runs either immediately or from the
        // consent callbacks.
        realNameAuth()
    }

    /**
     * Builds one fixed output file, stores its URI in cameraUri and starts the capture, so each
     * capture overwrites the previous temp file. On Lollipop and newer the file is
     * cache/camera/temp.jpg, exposed through FileProvider, whose authority string must match the
     * provider declared for the app; older versions use a file URI to temp.png in an
     * external-storage folder.
     */
    private fun jumpToCamera() {
        val intentFromCapture = Intent()
        intentFromCapture.action = MediaStore.ACTION_IMAGE_CAPTURE
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val pathUrl = cacheDir
            // mkdir creates only this last folder, which is enough because cacheDir itself already
            // exists.
            File(pathUrl, "camera").also { if (!it.exists()) it.mkdir() }
                .let {
                    FileProvider.getUriForFile(
                        this,
                        "com.cross.stitch.color.by.number.cn.fileprovider",
                        File(it, "temp.jpg")
                    )
                }
        } else {
            val pathUrl = Environment.getExternalStorageDirectory()
            // Spaces in the app name become hyphens, so a name like "Cross Stitch" would give the
            // folder "Cross-Stitch".
            File(pathUrl, getString(R.string.app_name).replace(" ", "-")).also { if (!it.exists()) it.mkdir() }
                .let { Uri.fromFile(File(it, "temp.png")) }
        }).let { cameraUri = it }

        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        startActivityForResult(intentFromCapture, REQUEST_CODE_IMPORT_FROM_CAMERA)
    }

    private fun jumpToGallery() {
        val intent = Intent()
        intent.action = "android.intent.action.GET_CONTENT"
        intent.type = "image/*"
        // The pick comes back to onActivityResult under REQUEST_CODE_IMPORT_FROM_GALLERY.
        startActivityForResult(intent, REQUEST_CODE_IMPORT_FROM_GALLERY)
    }

    /**
     * Both import results open ImportActivity with the image URI set as intent data and log an
     * import event; any other request code goes to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_IMPORT_FROM_CAMERA ->
                if (resultCode == Activity.RESULT_OK) {
                    val importIntent = Intent(this, ImportActivity::class.java)
                    // Prefers the URI from the result data and falls back to cameraUri; if both
                    // are null, return leaves onActivityResult without launching or logging.
                    val uri = data?.data ?: cameraUri ?: return
                    importIntent.data = uri
                    MainThreadHandler.postOnMain {
                        startActivity(importIntent, true)
                    }
                    MobclickAgent.onEvent(this, "import_camera")
                }
            REQUEST_CODE_IMPORT_FROM_GALLERY ->
                if (resultCode == Activity.RESULT_OK && data?.dataString != null) {
                    val importIntent = Intent(this, ImportActivity::class.java)
                    importIntent.data = data.data
                    MainThreadHandler.postOnMain {
                        startActivity(importIntent, true)
                    }
                    MobclickAgent.onEvent(this, "import_gallery")
                }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the close listener that onDialogClick adds before showing a bonus ad, so the
        // shared listener list stops holding this activity.
        AdManager.closeListeners().remove(this)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it offer the exit
        // dialog, whose positive button ends the process.
        if (mDrawerLayout?.isDrawerOpen(Gravity.LEFT) == true) {
            mDrawerLayout?.closeDrawer(Gravity.LEFT)
        } else {
            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_msg)
                .setPositiveButton(R.string.exit_confirm) { _, _ ->
                    System.exit(0)
                }
                .setNegativeButton(R.string.exit_cancel, null)
                .create()
            dialog.show()
            // Buttons exist only after show(), so the colors must be set after dialog.show();
            // getButton before that returns null.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#FF009688"))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#FFB4B4B4"))
        }
    }

    /**
     * Reads flags and ids left by the page that returned here, then updates the fragments found by
     * tab tag; a tab that was never opened has no fragment, and its update is skipped. After the
     * updates it either shows a deferred daily dialog or an interstitial, never both, and always
     * clears the received data.
     */
    override fun handleActivityReceivedParam() {
        val mineFragment = supportFragmentManager.findFragmentByTag("mine") as? MineFragment?
        val homeFragment = supportFragmentManager.findFragmentByTag("home") as? HomeFragment?

        if (receivedFlag(RESULT_WORK_CHANGE)) {
            val dao = WorkRepository()
            var work: Work? = null
            // Without a work id, -1 and a null work are passed, but workIds is still forwarded.
            val workId = receivedLong(WORK_ID)
            val workIds = receivedLongArray(WORK_IDS)
            if (workId != null) {
                work = dao.findById(workId)
            }
            mineFragment?.updateWorks(workId ?: -1L, work, workIds)
        }
        if (receivedFlag(RESULT_SUBJECT_CHANGE)) {
            val dao = SubjectRepository()
            // A missing id or an id with no stored row does nothing; otherwise both home and mine
            // get the reloaded subject.
            receivedLong(SUBJECT_ID)?.let { dao.findById(it) }?.let {
                homeFragment?.updateSubject(it)
                mineFragment?.updateSubject(it)
                    }
        }

        if (receivedFlag(RESULT_NEW_IMPORT)) {
            receivedLong(PICTURE_ID)?.let { PictureRepository().findById(it) }?.let {
                mineFragment?.addImport(it)
                    }
        }


        // The deferral is set by showGetFreeSubDialog; if the daily dialog now shows, the method
        // returns early so no interstitial follows on the same return, but received data is still
        // cleared.
        if (DailyBonusDialog.isDeferred() && showDailyDialog()) {
            clearSendData()
            return
            }

        // An interstitial needs the sender's flag, online mode and a result compared with == true,
        // so only an explicit true logs the event.
        if (receivedFlag(RESULT_CAN_SHOW_AD)
                && !AppConfig.isOfflineMode
                && AdManager.showInterstitial(
                    this,
                    true
                ) == true) {
            EventTracker.logInterstitial("interstitial_for_page_switch")
        }
        // Clearing after handling keeps the same flags from being acted on again.
        clearSendData()
    }

    override fun onFirebaseDataUpdate() {
        // The refresh goes through MainThreadHandler.postOnMain because fragment views must be
        // touched on the main thread.
        MainThreadHandler.postOnMain {
            val mineFragment =
                supportFragmentManager.findFragmentByTag("mine") as? MineFragment?
            mineFragment?.updateAll()
            val homeFragment =
                supportFragmentManager.findFragmentByTag("home") as? HomeFragment?
            homeFragment?.updateAll(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first permission in the request decides the branch.
        val permission = if (permissions.isNotEmpty()) permissions[0] else null
        // Result 1 continues into the picker that matches the permission, 2 and 3 show different
        // snackbars per permission (3 through showPermissionSnackbar), and 0 goes to super; other
        // values or permissions do nothing.
        when (PermissionUtil.parseResult(requestCode, grantResults)) {
            1 -> {
                if (permission == Manifest.permission.READ_EXTERNAL_STORAGE)
                    jumpToGallery()
                else if (permission == Manifest.permission.CAMERA)
                    jumpToCamera()
            }
            2 -> when(permission) {
                Manifest.permission.READ_EXTERNAL_STORAGE ->
                    SnackbarHelper
                        .showSnackbar(findViewById(R.id.drawer_layout), R.string.permission_confirm_read)
                Manifest.permission.CAMERA ->
                    SnackbarHelper
                        .showSnackbar(findViewById(R.id.drawer_layout), R.string.permission_confirm_camera)
            }
            3 ->
                when (permission) {
                    Manifest.permission.READ_EXTERNAL_STORAGE ->
                        SnackbarHelper.showPermissionSnackbar(this,
                            findViewById(R.id.drawer_layout), R.string.permission_never_read)
                    Manifest.permission.CAMERA ->
                        SnackbarHelper.showPermissionSnackbar(this,
                            findViewById(R.id.drawer_layout), R.string.permission_never_camera)
                }
            0 -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun onRequestImportFromCamera() {
        // Result 0 opens the camera at once and 2 shows a snackbar; other results do nothing here,
        // and a later grant for CAMERA reaches jumpToCamera through onRequestPermissionsResult.
        when (PermissionUtil.checkCamera(this)) {
            0 -> jumpToCamera()
            2 -> SnackbarHelper
                .showPermissionSnackbar(this, findViewById(R.id.drawer_layout), R.string.permission_never_camera)
        }
    }

    fun onRequestImportFromGallery() {
        // Same pattern as the camera path, using read-storage results and jumpToGallery.
        when (PermissionUtil.checkReadStorage(this)) {
            0 -> jumpToGallery()
            2 -> SnackbarHelper
                .showPermissionSnackbar(this, findViewById(R.id.drawer_layout), R.string.permission_never_read)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // On return to the activity an invite extra is handled first, and the daily dialog is
        // tried only if no invite was consumed.
        if (!showInviteDialog())
            showDailyDialog()
    }

    private fun realNameAuth() {
        // Only the UnAuth mode shows the consent prompt; both onAgree and onAuthSuccess lead to
        // onPolicyConfirmed, and success also registers PolicyAuthListener.
        if (EwPolicySDK.getAuthMode() == EwPolicySDK.AuthMode.UnAuth) {
            EwPolicySDK.builder(this)
                .setPolicyListener(PolicyListener())
                .setAuthCallback(object : AuthCallback {
                    override fun onRefuse() {
                        onBackPressed()
                        System.exit(0)
                    }

                    override fun onAgree() {
                        onPolicyConfirmed()
                    }

                    override fun onAuthSuccess(authMode: EwPolicySDK.AuthMode) {
                        EwPolicySDK.registerAuthListener(this@MainActivity,
                            PolicyAuthListener(this@MainActivity)
                        )
                        onPolicyConfirmed()
                    }

                })
                .show()
        } else {
            onPolicyConfirmed()
        }
    }

    fun onPolicyConfirmed() {
        initSDk = true
        EventTracker.trackEvent(4L)
        // Each helper returns true once it has handled something, and the && chain stops at the
        // first true. For example, with an invite extra present, showInviteDialog returns true,
        // the subject and free-subject steps are skipped, and showDailyDialog is not called on
        // this pass.
        if (!showExtraCoinsDialog() && !showInviteDialog() && !showFollowGetSubj() && !showGetFreeSubDialog()) {
            showDailyDialog()
        }
    }

    /**
     * Shows nothing itself: it stores the localized inviter name under "invitedName" and removes
     * the extra so it is handled once per intent.
     */
    private fun showInviteDialog(): Boolean {
        if (intent.getBooleanExtra("openWithInviteLink", false)) {
            val friendName = getString(R.string.inviter_friend)
            PreferenceUtil.put(this, "invitedName", stringValue = friendName)
            intent.removeExtra("openWithInviteLink")
            return true
        }
        return false
    }

    private fun showFollowGetSubj(): Boolean {
        // The extra key is "openWidthSid" exactly as spelled, and it must match the sender's key.
        // If no subject has that id, the extra stays and false is returned.
        val subjectId = intent.getLongExtra("openWidthSid", -1)
        if (subjectId != -1L) {
            val subj = SubjectRepository().findById(subjectId)
            if (subj != null) {
                subj.unlock()
                SubjectRepository().update(subj)
                intent.removeExtra("openWidthSid")
                return true
            }
        }
        return false
    }

    private fun showGetFreeSubDialog(): Boolean {
        // When the preference is missing, the default is true for version codes below 16, so those
        // builds never show it; for example, version code 15 gives isViewed true and the method
        // returns false.
        val isViewed = PreferenceUtil.getBoolean(this, "viewed_free_book", AppUtil.getVersionCode() < 16)
        if (!isViewed) {
            val subj = SubjectRepository().findByNumber(10011)
            if (subj != null && subj.isLocked()) {
                FreeSubjectDialog.Builder(this)
                    .setSubject(subj)
                    .setListener(this)
                    .show()
                // Once shown, the dialog is marked as viewed and the daily bonus is deferred, so
                // handleActivityReceivedParam shows the daily dialog later instead.
                PreferenceUtil.put(this, "viewed_free_book", true)
                DailyBonusDialog.setDeferred(true)
                return true
            }
        }
        return false
    }

    fun closeDrawer() {
        // Does nothing when the drawer is already closed.
        mDrawerLayout?.let {
            if (it.isDrawerOpen(Gravity.LEFT)) {
                it.closeDrawer(Gravity.LEFT)
            }
        }

    }

    fun openDrawer() {
        if (mDrawerLayout?.isDrawerOpen(Gravity.LEFT) == false) {
            mDrawerLayout?.openDrawer(Gravity.LEFT)
        }
    }

    fun switchToHomeTab() {
        mTabHost?.setCurrentTab(0)
    }

    /**
     * These drawer callbacks are required by DrawerListener and do nothing.
     */
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    /**
     * For a video the bonus is granted only when success is true; for an interstitial it is
     * granted whenever the flag is set, whatever success says. Both grants run after a 200 ms
     * delay, and a close that is neither kind leaves the flag unchanged.
     */
    override fun onAdClose(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, adName: String?) {
        if (isVideo) {
            if (adForDailyBonus && success) {
                EventTracker.logVideo("video_for_daily_bonus")
                MainThreadHandler.postOnMainDelayed({
                    receiveDailyBonus("video")
                }, 200)
            }
            adForDailyBonus = false
        } else if (isInterstitial) {
            if (adForDailyBonus) {
                EventTracker.logInterstitial("interstitial_for_daily_bonus")
                MainThreadHandler.postOnMainDelayed({
                    receiveDailyBonus("interstitial")
                }, 200)
            }
            adForDailyBonus = false
        }
    }

    private fun receiveDailyBonus(adTag: String) {
        // Looks for the DailyReward entry whose isToday is true; no entry gives 0 coins.
        val todayReward =
            DailyReward.values().firstOrNull { it.isToday }
        val todayCoins = todayReward?.let {
            // isSigned is set before the zero check, so it is already true even when coins is 0.
            it.isSigned = true
            it.coins
        } ?: 0
        // Zero coins returns before any counter, coin total or dialog changes.
        if (todayCoins == 0) return

        CoinPrefs.bonusTimes().let { it.set(it.get() + 1) }
        // Setting lastBonusDay to today makes showDailyDialog's hasEarnedTime false until a later
        // day.
        CoinPrefs.lastBonusDay().set(CoinPrefs.today())

        UserManager.addCoins(todayCoins)
        EventTracker.logCoinsEarned("daily_bonus", todayCoins)
        BonusRewardDialog.Builder(this)
            .setCoins(todayCoins)
            .setListener(this)
            .show()
        mMenuFragment?.updateDailyBonusState()
        // Milestone events are logged only at claim counts 1, 3 and 5; for example, the third
        // claim logs the event mapped to 3, and other counts log none here.
        when (CoinPrefs.bonusTimes().get()) {
            1 -> "fwvx9h"
            3 -> "4vnpgp"
            5 -> "3zjhfm"
            else -> null
        }?.let {
            EwEventSDK.logEvent(it)
        }
        EventTracker.logEvent("daily_bonus",
            "type" to adTag,
            "times" to CoinPrefs.bonusTimes().get(),
            "coins" to todayCoins)
    }

    override fun onDialogClick(clickId: Int): Boolean {
        // Every click id returns true, including ids with no branch here.
        when (clickId) {
            // Claims today's reward only if it is not already signed. A ready video is preferred,
            // then a ready interstitial, and with either one the grant waits for onAdClose; when
            // there is no ad, or the reward has hasAd false, coins are granted at once with tag
            // "no_ad".
            23 -> DailyReward.values().firstOrNull { it.isToday }?.let {
                if (!it.isSigned) {
                    var hasAd = false
                    if (it.hasAd && AdManager.isVideoReady()) {
                        hasAd = true
                        adForDailyBonus = true
                        // The close listener is added before the ad is shown, so the close event
                        // reaches onAdClose.
                        AdManager.closeListeners().add(this)
                        AdManager.showVideo(this)
                    } else if (it.hasAd && AdManager.isInterstitialReady(false)) {
                        hasAd = true
                        adForDailyBonus = true
                        AdManager.closeListeners().add(this)
                        AdManager.showInterstitial(this, false)
                    }
                    if (!hasAd) {
                        receiveDailyBonus("no_ad")
                    }
                }
            }
            ID_PLAY_GAME -> TurntableDialog(this).show()
            24 -> {
                // Sets rate_counter to 10000 before opening the store listing.
                PreferenceUtil.put(this, "rate_counter", intValue = 10000)
                IntentHelper
                    .openAppStore(this, AppUtil.getPackageName())
            }
            27 -> {
                // Opens the subject screen for subject number 10011 via SUBJECT_ID; if that
                // subject is missing, it returns true without navigating.
                val subj = SubjectRepository().findByNumber(10011) ?: return true
                addSendLongExtra(SUBJECT_ID, subj.id)
                startActivity(SubjectActivity::class.java)
            }
        }
        return true
    }

    private fun showDailyDialog(): Boolean {
        // True only when today is later than the last bonus day; for example, today 20 and last 19
        // gives true, while the same day gives false.
        val hasEarnedTime = CoinPrefs.today() > CoinPrefs.lastBonusDay().get()
        // 128 is the state bit recording that the daily dialog was shown
        val isFirst = !CoinPrefs.states().runIfFlagsSet(128L, null)
        var show = false

        // Ads count as available when a video is ready, when autoDailyBonus is 0, or when it is 1
        // and an interstitial is ready; any other value needs a ready video.
        val adEnable = AdManager.isVideoReady()
                || ConfigSync.autoDailyBonus == 0
                || (ConfigSync.autoDailyBonus == 1
                && AdManager.isInterstitialReady(false))
        if (hasEarnedTime && isFirst && adEnable) {
            show = true
            DailyBonusDialog.Builder(this)
                .setListener(this)
                .show()
            // The flag is set right after showing, so later calls skip the dialog while the flag
            // stays set.
            CoinPrefs.states().addFlags(128L)
        }
        return show
    }


    companion object {
        /**
         * These request codes route results in onActivityResult and must differ from other request
         * codes this activity handles.
         */
        const val REQUEST_CODE_IMPORT_FROM_GALLERY = 3011
        const val REQUEST_CODE_IMPORT_FROM_CAMERA = 3012

        /**
         * The click id that onDialogClick maps to opening TurntableDialog.
         */
        const val ID_PLAY_GAME = 1
    }


}
