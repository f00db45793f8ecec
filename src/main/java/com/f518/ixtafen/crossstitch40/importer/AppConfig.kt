/*
 * Keeps process-wide settings: localized subject and category title maps, the language and country
 * they were parsed for, and reward-video coin values from remote config. start runs setup only in
 * the main process and sends initConfig through PriorityThreadPool, which loads titles before coin
 * values. loadLanguage parses filesDir/config/language.json, copying it from assets when it is
 * missing or forced, and falls back to the bundled asset on failure.
 */
package com.f518.ixtafen.crossstitch40.importer

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.guoj.util.LocalizationLoader
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.util.EwUtils
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.dailybonus.DailyBonus
import com.f518.ixtafen.crossstitch40.sync.ConfigSync
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.ixtafen.img_loader.thread.PriorityThreadPool
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import java.util.Locale

object AppConfig {
    /**
     * Null until the first successful parse; each parse fills a fresh map and swaps it in whole,
     * so a reader sees either the old or the new complete map.
     */
    @Volatile private var subjects: HashMap<Int, Array<String>>? = null
    @Volatile private var categories: HashMap<Int, Array<String>>? = null
    /**
     * Set at the start of loadLanguage, before any parsing, so they hold the locale last attempted
     * even when parsing fails.
     */
    @Volatile private var language: String = "en"
    @Volatile private var country: String = "US"
    var defaultCoins = 100
        private set
    var dataVersion = 101
        private set
    var videoTimes = 3
        private set
    var videoInterval = 30
        private set
    var coins = 100
        private set

    /**
     * Only true when EwUtils.isDebug() is true. The flags below derive from it, so they are all
     * off outside debug.
     */
    private var enabled = true and EwUtils.isDebug()
    private var forceUpdate = EwUtils.isDebug() and false
    val featureOn: Boolean get() = enabled and true
    val testMode: Boolean get() = enabled and false
    val isOfflineMode: Boolean get() = enabled and false
    val isForceUpdate: Boolean get() = forceUpdate
    val isRewardEnabled: Boolean get() = enabled
    val isInterstitialEnabled: Boolean get() = false
    val isBannerEnabled: Boolean get() = false

    private fun initConfig(application: Application) {
        loadLanguage(application)
        loadVideoCoinConfig()
    }

    fun start(application: Application, pkgName: String) {
        // Secondary processes skip all setup, including the day offset and the daily bonus
        // refresh.
        if (!isMainProcess(application)) return

        // The offset is the days since the start day. For example, day 120 against a stored start
        // day of 100 gives 20.
        UserManager.offset = CoinPrefs.today() - CoinPrefs.startDayPref.get()

        // Loading is handed to the pool after the offset is set, and DailyBonus.refreshRewards is
        // called right after posting rather than from inside initConfig.
        PriorityThreadPool.post({ initConfig(application) })

        DailyBonus.refreshRewards()
    }

    /** Reloads the titles when the device language changed since they were loaded. */
    fun onActivityCreate() {
        val locale = Locale.getDefault()
        // Both sides use the same case rules as loadLanguage; for example a device switched to
        // fr_CA against stored en and US reloads, while an unchanged en_US does nothing.
        if (locale.language.lowercase(locale) != language || locale.country.uppercase(locale) != country) {
            val context = App.instance
            PriorityThreadPool.post({ loadLanguage(context) })
        }
    }

    /**
     * Matches this pid in the running-process list and treats it as main only when the entry's
     * name equals the package name; no ActivityManager, no list or no match gives false.
     */
    private fun isMainProcess(context: Context): Boolean {
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val runningProcesses = manager?.runningAppProcesses ?: return false
        for (process in runningProcesses) {
            if (process.pid == pid) return context.packageName == process.processName
        }
        return false
    }

    fun loadVideoCoinConfig() {
        val config = EwConfigSDK.getRemoteConfig().get("video_coins")
        // Only non-STATIC values are applied. Each key falls back to the current value, so
        // {"times":5} sets videoTimes to 5 and leaves 30 and 100; malformed JSON throws before any
        // field changes and is ignored.
        if (config.getSource() != EwAnalyticsSDK.ValueSource.STATIC) try {
            val jsonConfig = JSONObject(config.getString())
            videoTimes = jsonConfig.optInt("times", videoTimes)
            videoInterval = jsonConfig.optInt("timeinterval", videoInterval)
            coins = jsonConfig.optInt("coins", coins)
        } catch (ignored: Exception) {
        }
    }

    fun loadLanguage(context: Context, force: Boolean = false) {
        language = Locale.getDefault().language.lowercase(Locale.getDefault())
        country = Locale.getDefault().country.uppercase(Locale.getDefault())

        val configDir = File(context.filesDir, "config")
        val languageFile = File(configDir, "language.json")

        // Put language.json into the config folder when it is missing or a refresh is forced
        if (!languageFile.exists() || force) {
            DatabaseInitializer.copyAssetFile(context, "language.json", "config")
        }

        // A null result from the file leads to parsing the bundled asset directly, marked as
        // fromAssets.
        val config = LocalizationLoader.loadJsonFile(languageFile)
        if (config != null) {
            parseConfig(config, false, context)
        } else {
            parseConfig(LocalizationLoader.loadJsonAsset(context, "language.json"), true, context)
        }
    }

    /**
     * The version is stored first, then subjects and categories are each replaced after their own
     * parse. A JSONException on file data retries once from the bundled asset, overwriting
     * anything already set; on asset data it is only printed, which ends the recursion.
     */
    private fun parseConfig(config: JSONObject, fromAssets: Boolean, context: Context) {
        try {
            ConfigSync.lngVersionPref.set(config.getInt("version"))
            run {
                // subjects
                val subjectsObj = config.getJSONObject("subjects")
                val loaded = HashMap<Int, Array<String>>()
                LocalizationLoader.parseStringPairs(subjectsObj, loaded, language, country)
                this@AppConfig.subjects = loaded
            }

            run {
                // categories
                val categoriesObj = config.getJSONObject("categories")
                val loaded = HashMap<Int, Array<String>>()
                LocalizationLoader.parseStrings(categoriesObj, loaded, language, country)
                this@AppConfig.categories = loaded
            }
        } catch (e: JSONException) {
            if (!fromAssets) {
                val fallback = LocalizationLoader.loadJsonAsset(context, "language.json")
                parseConfig(fallback, true, context)
            } else {
                e.printStackTrace()
            }
        }
    }

    fun getCategories(): HashMap<Int, Array<String>>? = categories

    fun getSubjects(): HashMap<Int, Array<String>>? = subjects
}
