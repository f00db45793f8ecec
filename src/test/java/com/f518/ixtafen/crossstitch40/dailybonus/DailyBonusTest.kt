/*
 * Drives DailyBonus.refreshRewards through a run of claims by writing the claim count and the last
 * claim day into CoinPrefs. After each step it reads back which DailyReward is today's, how many
 * are signed, and their coins and date labels.
 */
package com.f518.ixtafen.crossstitch40.dailybonus

import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.enums.DailyReward
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailyBonusTest {
    /**
     * Exactly one reward must be flagged as today; single fails the test if none or several are.
     */
    private fun today() = DailyReward.values().single { it.isToday }

    private fun signed() = DailyReward.values().count { it.isSigned }

    // As MainActivity records a claim.
    private fun claim() {
        CoinPrefs.bonusTimes().let { it.set(it.get() + 1) }
        CoinPrefs.lastBonusDay().set(CoinPrefs.today())
    }

    @Test
    fun aClaimAdvancesTheStreakDayByDayAndAGapRestartsIt() {
        DailyBonus.refreshRewards()
        assertEquals(DailyReward.DAILY_REWARD_1, today())
        assertEquals(0, signed())

        claim()
        DailyBonus.refreshRewards()
        assertEquals(DailyReward.DAILY_REWARD_1, today())
        assertEquals(1, signed())

        // The next day: the second reward is due.
        CoinPrefs.lastBonusDay().set(CoinPrefs.today() - 1)
        // With the last claim moved back one day, yesterday's claim counts, so reward 2 is due and
        // reward 3 is labelled two days ahead.
        DailyBonus.refreshRewards()
        assertEquals(DailyReward.DAILY_REWARD_2, today())
        assertEquals(120, today().coins)
        assertEquals("Today", today().dateString)
        assertEquals("Day 3", DailyReward.DAILY_REWARD_3.dateString)

        // Five days claimed: the next block of five starts, its coins cycling.
        CoinPrefs.bonusTimes().set(5)
        // With five claims the block restarts: reward 1 stands for the sixth day, so reward 2
        // reads "Day 7", its coins go back to 80, and nothing in the new block is signed.
        DailyBonus.refreshRewards()
        assertEquals(DailyReward.DAILY_REWARD_1, today())
        assertEquals("Day 7", DailyReward.DAILY_REWARD_2.dateString)
        assertEquals(80, today().coins)
        assertEquals(0, signed())

        // A day missed: the streak starts over.
        CoinPrefs.lastBonusDay().set(CoinPrefs.today() - 2)
        // A last claim two days back breaks the run, so refreshRewards sets the claim count to
        // zero and the labels count from the first day again.
        DailyBonus.refreshRewards()
        assertEquals(0, CoinPrefs.bonusTimes().get())
        assertEquals(DailyReward.DAILY_REWARD_1, today())
        assertEquals("Day 2", DailyReward.DAILY_REWARD_2.dateString)
    }
}
