package com.f518.ixtafen.crossstitch40.dailybonus

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.ixtafen.shared_preferences.SharedPreferencesValue

/**
 * The game's video bar: offered AppConfig.videoTimes times a day, each offer shown for
 * PROGRESS_SECONDS, and AppConfig.videoInterval seconds between a watched or lapsed offer and the
 * next.
 */
object VideoAdConfig {
    private const val PROGRESS_SECONDS = 10
    private val context get() = App.instance
    private val dayPref get() = SharedPreferencesValue(context, "video_bar_day", 0)
    /**
     * Milliseconds of the last watched or lapsed offer, 0 before any. For example, with a 60 s
     * interval, an offer 45 s ago leaves 15 s and one 90 s ago leaves 0. A clock set back is
     * clamped to the full interval.
     */
    private val lastPref get() = SharedPreferencesValue(context, "video_bar_last", 0L)

    fun isEnabled() = rewardCountPref().get() < AppConfig.videoTimes

    /** Videos watched from the bar today. */
    fun rewardCountPref(): SharedPreferencesValue<Int> {
        val count = SharedPreferencesValue(context, "video_bar_rewards", 0)
        // The count is reset by the first read on a new local day, so isEnabled opens the bar
        // again each day.
        if (dayPref.get() != CoinPrefs.today()) {
            dayPref.set(CoinPrefs.today())
            count.set(0)
        }
        return count
    }

    fun progressSeconds() = PROGRESS_SECONDS

    fun rewardCooldownSeconds() = AppConfig.videoInterval

    fun timeoutCooldownSeconds() = AppConfig.videoInterval

    fun markRewarded() = lastPref.set(System.currentTimeMillis())

    /**
     * Both outcomes stamp the same time, so the interval runs the same way after either.
     */
    fun markTimedOut() = lastPref.set(System.currentTimeMillis())

    /** What is left of the interval since the last watched or lapsed offer. */
    fun defaultCooldownSeconds() =
        (AppConfig.videoInterval - (System.currentTimeMillis() - lastPref.get()) / 1000).coerceIn(0, AppConfig.videoInterval.toLong()).toInt()
}
