/*
 * Base for the app's screens. It tracks whether the screen is visible, reports pause, resume and
 * destroy to the page analytics and event SDKs, and notifies AppConfig on creation. On resume, if
 * a subclass has set hasExtraCoins, it grants the pending coin amount saved in preferences. The
 * companion holds the extra keys, request codes and bit flags that screens pass to one another.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.app.Activity
import android.os.Bundle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.transmit.TransmitActivity
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.dialog.ExtraCoinsDialog
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.umeng.analytics.MobclickAgent
import java.lang.ref.WeakReference

abstract class BaseActivity : TransmitActivity() {
    /**
     * True only between onResume and onPause.
     */
    protected var isVisibleForUser: Boolean = false

    /**
     * Cleared by showExtraCoinsDialog whether or not any coins were pending.
     */
    protected var hasExtraCoins: Boolean = false

    protected val isFinishOrDestroyed: Boolean
        get() {
            return isFinishing || isDestroyed
        }

    /**
     * Returns a new weak reference on each call, so a holder does not keep the activity from being
     * collected.
     */
    fun getWeakActivity(): WeakReference<Activity> {
        return WeakReference<Activity>(this)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.onActivityCreate()
    }

    protected override fun onDestroy() {
        super.onDestroy()
        EwEventSDK.onDestroy(this)
    }

    protected override fun onPause() {
        super.onPause()
        isVisibleForUser = false
        MobclickAgent.onPageEnd(javaClass.getSimpleName())
        EwEventSDK.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        isVisibleForUser = true
        MobclickAgent.onPageStart(javaClass.getSimpleName())
        if (hasExtraCoins) {
            showExtraCoinsDialog()
        }
        EwEventSDK.onResume(this)
    }

    // Grants any pending extra coins, shows the dialog and clears the stored amount.
    protected fun showExtraCoinsDialog(): Boolean {
        val coins: Int = PreferenceUtil.getInt(this, "extra_coins", 0)
        hasExtraCoins = false
        if (coins > 0) {
            ExtraCoinsDialog.Builder(this)
                .setCoins(coins)
                .show()
            // Resetting the stored amount to 0 means later resumes grant nothing until a new
            // amount is saved.
            PreferenceUtil.put(this, "extra_coins", intValue = 0)
            UserManager.addCoins(coins)
            EventTracker.logEvent("extra_coins", coins)
            // Returns true only when coins were granted, after flagging the coin change for the
            // calling screen.
            addSendFlag(RESULT_COINS_CHANGE, true)
            return true
        }
        return false
    }

    companion object {
        const val SUBJECT_ID: String = "s_id"
        const val CATEGORY_ID: String = "c_id"
        const val PICTURE_ID: String = "p_id"
        const val WORK_ID: String = "w_id"
        const val WORK_IDS: String = "w_ids"

        const val REQUEST_FOR_GALLERY: Int = 3011
        const val REQUEST_FOR_CAMERA: Int = 3012

        /**
         * Each incoming flag is a separate bit, so several flags can be combined in one value.
         */
        const val FLAG_FROM_IMPORT: Int = 0x4000
        const val FLAG_BUY_COINS: Int = 0x10000
        const val FLAG_BECOME_SUBSCRIBER: Int = 0x20000

        const val FLAG_ALL_THEME: Int = 0x40000
        const val FLAG_ALL_ALL: Int = 0x80000

        /**
         * Result codes are bit masks: RESULT_SUBJECT_UNLOCK 0x180 is 0x100 | 0x80, so it includes
         * RESULT_SUBJECT_CHANGE (128), and RESULT_NEW_WORK 96 is 64 | 32, so it includes
         * RESULT_WORK_CHANGE.
         */
        const val RESULT_COINS_CHANGE: Int = 4
        const val RESULT_SUBSCRIBE_CHANGE: Int = 8
        const val RESULT_WORK_CHANGE: Int = 32
        const val RESULT_SUBJECT_CHANGE: Int = 128

        const val RESULT_NEW_IMPORT: Int = 0x200
        const val RESULT_SHARE_SUCCESS: Int = 0x400
        const val RESULT_RATE: Int = 0x800
        const val RESULT_CAN_SHOW_AD: Int = 0x1000
        const val RESULT_SUBJECT_UNLOCK: Int = 0x180

        const val RESULT_NEW_WORK: Int = 96
    }
}
