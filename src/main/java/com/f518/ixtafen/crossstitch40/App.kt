/*
 * Runs once when the app process starts and sets up, in order, the remote config, event,
 * analytics, attribution and ad SDKs, then the local database and app config. It also registers a
 * lifecycle tracker that reports activity resume and pause to Adjust. Some steps read state set by
 * earlier ones: the Adjust environment uses EwUtils after EwUtils.init, and the version check runs
 * last. The companion instance is set first so later code can reach the application. daoSession is
 * readable only after initDatabase has run inside onCreate.
 */
package com.f518.ixtafen.crossstitch40

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.bytedance.hume.readapk.HumeSDK
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.nativead.AdAppInfo
import com.ixtafen.nativead.card.NativeAdCard
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.util.EwUtils
import com.f518.ixtafen.crossstitch40.analytics.AnalyticsEvents
import com.f518.ixtafen.crossstitch40.dailybonus.DailyBonus
import com.f518.ixtafen.crossstitch40.data.DatabaseHelper
import com.f518.ixtafen.crossstitch40.database.dao.DaoMaster
import com.f518.ixtafen.crossstitch40.database.dao.DaoSession
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.zenratra.sdk.dataacqu.SdkFacade
import com.umeng.commonsdk.UMConfigure

class App : Application() {
    /**
     * Reports only to Adjust, and only for activities whose class name starts with the app's
     * activity package; callbacks for other activities do nothing.
     */
    private class ActivityLifecycleTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity.javaClass.name.startsWith("com.f518.ixtafen.crossstitch40.activity")) {
                Adjust.onResume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity.javaClass.name.startsWith("com.f518.ixtafen.crossstitch40.activity")) {
                Adjust.onPause()
            }
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    /**
     * Assigned only in initDatabase, so reading it (or daoSession) before onCreate reaches that
     * call throws UninitializedPropertyAccessException.
     */
    lateinit var mDaoSession: DaoSession
    val daoSession: DaoSession get() = mDaoSession

    // Refreshes the daily coin rewards whenever the stored version differs from the current one.
    private fun checkVersionUpgrade() {
        val version = CoinPrefs.currentVersion()
        // The stored version is written before the refresh, so rewards refresh once per version
        // change and not on every launch.
        if (CoinPrefs.versionPref().get() != version) {
            CoinPrefs.versionPref().set(version)
            DailyBonus.refreshRewards()
        }
    }

    // Reads a system property; "true" (any case) or "1" counts as enabled.
    private fun isDebugEnabled(key: String): Boolean {
        try {
            // Calls the hidden SystemProperties.get(String) through reflection; any failure, such
            // as a missing class or method, is caught and yields false.
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getMethod("get", String::class.java)
            val value = method.invoke(null, key).toString()
            return "true".equals(value, ignoreCase = true) || "1" == value
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun getRemoteConfigValue(key: String): String {
        return EwConfigSDK.getRemoteConfig()[key].getString()
    }

    private fun initDatabase() {
        // Opening writableDatabase creates or upgrades the "cross_stitch" database synchronously
        // on the calling thread, before the session is built on it.
        val helper: DatabaseHelper = DatabaseHelper(this, "cross_stitch")
        val db = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        mDaoSession = daoMaster.newSession()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing MultiDex here lets classes from secondary dex files load before onCreate
        // runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // maxMemory() / 1024 is the heap limit in kilobytes, and / 8 takes an eighth of it; a 256
        // MB heap gives 262144 / 8 = 32768.
        ImageLoader.setMemoryCacheSize((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt())
        // Registered before EwConfigSDK.init so the first config update is seen; STATIC values are
        // skipped, so only non-static values reconfigure NativeAdCard.
        EwConfigSDK.addConfigListener {
            val config = EwConfigSDK.getRemoteConfig()["nativeAdCard"]
            if (config.getSource() != EwAnalyticsSDK.ValueSource.STATIC) {
                NativeAdCard.initConfig(this@App, config.getString())
            }
        }
        val debuggable = isDebugEnabled("ixtafen.debug")
        EwConfigSDK.init(this, remoteConfig = EwConfigSDK.getRemoteConfig())
        EwEventSDK.init(
            this,
            arrayOf(
                EwEventSDK.getPrimaryPlatform(),
                EwEventSDK.getSecondaryPlatform()
            )
        )
        EwAnalyticsSDK.setDebug(debuggable)
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        // The lambda looks the key up in remote config on each request rather than caching the
        // value.
        AdAppInfo.setConfigProvider { key -> getRemoteConfigValue(key) }
        // first_channel is set only on the first launch, while latest_channel on the next line is
        // written on every launch.
        if (EwUtils.isFirstLaunch()) {
            SdkFacade.setUserProperties(mapOf(
                "first_channel" to "tiktok"
            ))
        }
        EwEventSDK.getPrimaryPlatform().setUserProperty(this, "latest_channel", "tiktok")
        EwUtils.init(this, debuggable, "tiktok", false, { _, _ -> }) { _, _ -> }
        AdjustImei.readImei()
        AdjustOaid.readOaid(this)
        // EwUtils.isDebug is read only after EwUtils.init, which received the debuggable flag.
        val env = if (EwUtils.isDebug()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        Adjust.onCreate(AdjustConfig(this, getString(R.string.adjust_token), env))
        var channel = EwUtils.getChannel()
        // When the configured channel is "tiktok", the channel HumeSDK reports replaces it before
        // AdManager is initialised.
        if ("tiktok" == EwUtils.getChannel()) {
            channel = HumeSDK.getChannel(this)
        }
        AdManager.init(this, channel)
        initDatabase()
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        var packageName = App::class.java.getPackage()?.name
        // getPackage() can return null, so the known package name is used in its place.
        if (packageName == null) {
            packageName = "com.f518.ixtafen.crossstitch40"
        }
        AppConfig.start(this, packageName)
        EwPolicySDK.Builder(this)
            .setMode(1)
            .enable()
            .build()
        checkVersionUpgrade()
        AnalyticsEvents.init()
    }

    companion object {
        lateinit var instance: App
    }
}
