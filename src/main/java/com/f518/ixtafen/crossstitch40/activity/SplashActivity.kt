/*
 * Runs the launch screen. Two delayed handler messages start one-off setup work and mark a minimum
 * display time, and a shared bitmask records which steps are done. Once both bits are set and no
 * dialog holds the gate bit, the screen asks for policy acceptance or shows the splash ad, then
 * opens MainActivity. Bitmask checks and navigation run on the main looper, while setup runs in a
 * thread pool.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.AdNotifier
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.listener.PolicyListener
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.sp_state_notifier.state.StateBitmask
import com.ixtafen.util.AppUtil
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.DataImporter
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import kotlin.system.exitProcess

class SplashActivity : BaseActivity(), Handler.Callback {

    /**
     * The state bits are: thread done 1, timeout 2, dialog gate 4, thread started 8 and navigated
     * 16. The message codes 1, 4 and 6 are a separate set, matched only in handleMessage.
     */
    companion object {
        private var opened=false
        private const val STATE_THREAD_STARTED = 1L shl 3
        private const val STATE_THREAD = 1L

        private const val STATE_SCHOOL_AGE = 1L shl 2

        private const val STATE_TIME_OUT = 1L shl 1

        private const val STATE_GOTO_MAIN = 1L shl 4

        private const val START_THREAD = 1

        private const val TIME_OUT = 4

        private const val CHECK_ALL_IS_READY = 6
    }

    private val mHandler = Handler(Looper.getMainLooper(), this)

    private lateinit var schoolAgeView: View

    private val state= StateBitmask()

    private var openWithSid=-1L
    private var openWithInviteLink=false

    private var adNotifierSplash: AdNotifier?=null

    private fun gotoMain() {
        // Sets the navigated bit before leaving, so onResume can tell that this screen has already
        // handed off.
        state.setBits(STATE_GOTO_MAIN)
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("openWithInviteLink", openWithInviteLink)
        intent.putExtra("openWidthSid", openWithSid)
        startSingleActivity(intent)
        finish()
        opened=true
    }

    private fun onUpgrade(oldVersion :Int){

    }

    private fun initDatabase(){
        // Seeding runs once per install. The init_data flag is written only after endTransaction,
        // so if initialize throws, the flag stays false and the next launch tries again.
        if (!PreferenceUtil.getBoolean(this, "init_data",false)){
            val db = App.instance
                .daoSession
                .database
            db.beginTransaction()
            DatabaseInitializer.initialize(this, "cross_stitch", db)
            db.setTransactionSuccessful()
            db.endTransaction()
            PreferenceUtil.put(this, "init_data", true)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when(msg.what){
            START_THREAD-> {
                // The started bit makes START_THREAD idempotent, so a repeated message never posts
                // the setup work twice.
                if (state.hasState(STATE_THREAD_STARTED)) return true
                state.setBits(STATE_THREAD_STARTED)
                PriorityThreadPool.post{
                    // When rewards are enabled, the work stops after the import and never sets the
                    // thread-done bit, so checkAllisReady never passes.
                    if (AppConfig.isRewardEnabled){
                        DataImporter.rebuildAndShare(this)
                        return@post
                    }
                    val now = System.currentTimeMillis()
                    initDatabase()
                    onUpgrade(AppUtil.getSavedVersion())
                    AppUtil.markLaunched(this)
                    // Pads the work to at least 2000 ms. If setup took 500 ms, it sleeps 1500 ms;
                    // if it took 2500 ms, interval is -500 and there is no sleep. Since the task
                    // starts one second after onCreate, the thread-done bit comes about three
                    // seconds in or later, after the timeout.
                    val interval = 2000 - (System.currentTimeMillis() - now)
                    if (interval > 0) SystemClock.sleep(interval)
                    state.setBits(STATE_THREAD)
                    // The bit is set on the pool thread, and the check is posted back to the main
                    // looper so that dialogs and navigation run on the UI thread.
                    mHandler.sendEmptyMessage(CHECK_ALL_IS_READY)
                }
            }
            TIME_OUT-> {
                //最短展示时间已到
                state.setBits(STATE_TIME_OUT)
                checkAllisReady()
            }
            CHECK_ALL_IS_READY->{
                checkAllisReady()
            }
        }
        return true
    }

    fun checkAllisReady() {
        // The gate bit works as a lock. The setBitsIfClear call must return true, so while a
        // dialog holds the bit, or after an earlier pass, later calls do nothing.
        if (state.hasBits(STATE_THREAD, null) &&
            state.hasBits(STATE_TIME_OUT, null) &&
            state.setBitsIfClear(STATE_SCHOOL_AGE, null)) {
            // Disables the school-age entry so it can no longer take the gate once the flow moves
            // on.
            schoolAgeView.isEnabled=false
            if (!PreferenceUtil.getBoolean(this, "acceptPolicy", false)) {
                EwPolicySDK.policyDialog(this)
                    .setType(1)
                    .setListener(object : PolicyListener {
                        override fun onDecline() {
                            finish()
                            exitProcess(0)
                        }

                        override fun onAccept() {
                            PreferenceUtil.put(this@SplashActivity,"acceptPolicy",true)
                            // Releasing the gate and calling again re-enters with acceptPolicy now
                            // true. adNotifierSplash is still null, because onCreate creates it
                            // only for users who had already accepted, so this path goes straight
                            // to gotoMain.
                            state.clearBits(STATE_SCHOOL_AGE)
                            checkAllisReady()
                        }
                    }).show()
            }else {
                val notifier = adNotifierSplash
                // With an ad, navigation waits for the ad callback given in onCreate.
                if (notifier != null) notifier.show() else gotoMain()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        EventTracker.trackEvent(1L)
        // Both messages must be handled before checkAllisReady can pass.
        mHandler.sendEmptyMessageDelayed(START_THREAD, 1000)
        mHandler.sendEmptyMessageDelayed(TIME_OUT, 2000)
        if (PreferenceUtil.getBoolean(this, "acceptPolicy", false)) {
            val root = findViewById<ViewGroup>(R.id.root)
            adNotifierSplash = AdManager.showSplash(this, root, false){
                gotoMain()
            }
        }
        schoolAgeView=findViewById(R.id.school_age)
        // Tapping takes the gate bit and holds back navigation until dismissal releases the bit
        // and rechecks.
        schoolAgeView.setOnClickListener {
            state.setBits(STATE_SCHOOL_AGE)
            EwPolicySDK.schoolAgeDialog(this)
                .setAge(12)
                .setOnDismissListener {
                    state.clearBits(STATE_SCHOOL_AGE)
                    checkAllisReady()
                }
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // If this screen resumes after navigation has started, it finishes and ends the whole
        // process.
        if (state.hasBits(STATE_GOTO_MAIN, null)){
            finish()
            exitProcess(0)
        }
    }

}
