package com.f518.ixtafen.crossstitch40.dailybonus

import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.bonus.base.BonusBase
import com.f518.ixtafen.crossstitch40.enums.DailyReward

object DailyBonus : BonusBase() {
    private var oldModeKey: String = "old_daily_bonus_mode"

    private var allowCyclicCoins: Boolean = true

    private fun isCyclicCoins(): Boolean {
        // Without state 2 and without the override, coins always cycle and fallbackFlag is
        // ignored.
        return if (!CoinPrefs.states().runIfFlagsSet(2L, null) && !bonusOverride) {
            true
        } else fallbackFlag
    }

    private var coinRewards = intArrayOf(80, 120, 180, 300, 600)

    private fun resolveCoinTable(): IntArray {
        // Same condition as isCyclicCoins: the fixed default table is used unless state 2 or the
        // override applies.
        return if (!CoinPrefs.states().runIfFlagsSet(2L, null) && !bonusOverride) {
            intArrayOf(80, 120, 180, 300, 600)
        } else coinRewards
    }

    /**
     * Days 0-4 index the table directly. Later days either repeat the five-day table (day 7 gives
     * index 2) or stay at the last entry.
     */
    fun getCoins(relativeDay: Int): Int {
        return if (relativeDay < 5) {
            resolveCoinTable()[relativeDay]
        } else if (isCyclicCoins()) {
            resolveCoinTable()[relativeDay % 5]
        } else {
            resolveCoinTable().last()
        }
    }

    fun refreshRewards() {
        var claimedToday = false
        with(CoinPrefs) {
            if (today() <= lastBonusDay().get()) {
                claimedToday = true
            }
            // More than one day since the last claim breaks the streak, so counting restarts from 0.
            if (today() - lastBonusDay().get() > 1) {
                bonusTimes().set(0)
            }
            // If today is already claimed, bonusTimes already counts today. Subtracting 1 keeps
            // today's block in view. With bonusTimes 5, claimed gives block 0 (days 1-5) and
            // unclaimed gives block 1 (days 6-10).
            val block = if (claimedToday) ((bonusTimes().get()) - 1) / 5 else bonusTimes().get() / 5
            // First day of the current block of five
            val base = block * 5 + 1
            val rewards = DailyReward.values()
            for (index in 0..4) {
                val reward = rewards[index]
                val day = base + index
                reward.isSigned = day <= bonusTimes().get()
                reward.coins = getCoins(day - 1)
                // If today is claimed, today is bonusTimes. Otherwise today is the next day to
                // claim.
                if (day == bonusTimes().get() + if (claimedToday) 0 else 1) {
                    reward.isToday = true
                    reward.dateString = App.instance.getString(R.string.daily_bonus_today)
                } else {
                    reward.isToday = false
                    reward.dateString = App.instance.getString(R.string.daily_bonus_day, day)
                }
            }
        }
    }

    private var bonusOverride = false
    private var fallbackFlag = true
}
