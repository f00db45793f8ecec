package com.f518.ixtafen.crossstitch40

import com.ixtafen.guoj.util.ScreenUtils
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.shared_preferences.SharedPreferencesValue
import com.ixtafen.sp_state_notifier.LongFlagNotifier
import java.util.TimeZone

/**
 * The app's preferences. Days are counted from the epoch in local time; the start day is the day
 * of the install (moved back by a content file's "skipDays"), so today() minus it is the days
 * since install.
 */
object CoinPrefs {
    private val context get() = App.instance

    private fun int(key: String, default: Int = 0) = SharedPreferencesValue(context, key, default)

    private fun boolean(key: String, default: Boolean) = SharedPreferencesValue(context, key, default)

    /**
     * Local midnight starts a new day because the zone offset, daylight saving included, is added
     * before dividing. For example, 23:00 UTC on 1 January 1970 at UTC+2 is 01:00 local, which
     * gives day 1 and not day 0.
     */
    fun today(): Int {
        val now = System.currentTimeMillis()
        return ((now + TimeZone.getDefault().getOffset(now)) / 86_400_000L).toInt()
    }

    /** Written as today the first time it is read. */
    val startDayPref: SharedPreferencesValue<Int>
        get() {
            val prefs = PreferenceUtil.prefs(context)
            // Only the first read writes the day, so later reads never move the start. apply()
            // updates the in-memory values at once, so the read below already sees the new value.
            if (!prefs.contains("start_day")) prefs.edit().putInt("start_day", today()).apply()
            return int("start_day", today())
        }

    /** Days in a row with the daily bonus claimed. */
    fun bonusTimes() = int("bonus_times")

    /** The day the daily bonus was last claimed. */
    fun lastBonusDay() = int("last_bonus_day")

    /** State bits of the app (128: the daily bonus dialog was shown). */
    fun states() = LongFlagNotifier(context, "app_states")

    /** Game tips already shown, as bits. */
    fun tipFlags() = LongFlagNotifier(context, "tip_flags")

    fun currentVersion(): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** The version code of the last start. */
    fun versionPref() = int("app_version")

    fun smartPanel() = boolean("smart_panel", true)

    fun singlePoint() = boolean("single_point", false)

    fun thumbnailSwitch() = boolean("thumbnail_switch", true)

    fun lockSmart() = boolean("lock_smart", false)

    fun importedFinishCount() = int("imported_finish_count")

    fun typedFinishCount() = int("typed_finish_count")

    fun finishCount() = int("finish_count")

    /** Free turntable spins left. */
    val freeSpin get() = int("free_spin")

    /** Coins won on the turntable. */
    val spinCoin get() = int("spin_coin")

    /** The paid spin is offered until spinCoin reaches this. */
    const val spinMaxCoin = 10

    /** Pixels per unit of the drawn UI (the turntable's wheel): the density, half as much again on large screens. */
    val ui: Float get() = ScreenUtils.getScaledDensity(context)
}
