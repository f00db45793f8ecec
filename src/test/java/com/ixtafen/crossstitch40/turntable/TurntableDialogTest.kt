/*
 * Exercises the turntable. A spin through TurntableDialog takes SpinCostConfig.cost from
 * UserManager and lets the wheel run on the main looper. It then credits the prize slice and shows
 * it in a new dialog, while a spin with too few coins changes nothing. The second test calls
 * TurnTableItem.arrangeItems and distributeWeights directly and checks that the weighted slice
 * values average out to the requested worth.
 */
package com.ixtafen.crossstitch40.turntable

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.ixtafen.crossstitch40.turntable_backup.SpinCostConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TurntableDialogTest {
    @Test
    fun aPaidSpinTakesItsCostAndGrantsTheSliceItLandsOnUnlessCoinsAreShort() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // reset gives a known starting balance; the cost is taken at the click, before the wheel
        // stops.
        UserManager.reset()
        val start = UserManager.getCoins()
        val wheel = TurntableDialog(activity).apply { show() }
        wheel.findViewById<View>(R.id.spin).performClick()
        assertEquals(start - SpinCostConfig.cost, UserManager.getCoins())

        // The wheel turns for 5 to 10 seconds; where it stops, that prize is granted and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        val reward = ShadowDialog.getLatestDialog()
        // The prize is read from the digits in the reward dialog's coins text, so any label around
        // the number is ignored.
        val won = reward.findViewById<TextView>(R.id.coins_text).text.toString().filter { it.isDigit() }.toInt()
        assertTrue(won in listOf(20, 40, 120, 200, 999, 9999))
        assertEquals(start - SpinCostConfig.cost + won, UserManager.getCoins())

        // Too few coins: no spin.
        reward.dismiss()
        // Leaves exactly 100 coins. The click after it neither charges nor opens a dialog, so the
        // latest dialog is still the earlier reward.
        UserManager.spendCoins(UserManager.getCoins() - 100)
        wheel.findViewById<View>(R.id.spin).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(100, UserManager.getCoins())
        assertSame(reward, ShadowDialog.getLatestDialog())
    }

    @Test
    fun weightsMakeASpinWorthWhatItIsCountedAt() {
        val items = arrayListOf(SpinItem(TurnTableItem.COINS_1, 40), SpinItem(TurnTableItem.COINS_2, 120),
            SpinItem(TurnTableItem.SHIELD, 5), SpinItem(TurnTableItem.COINS_3, 999))
        TurnTableItem.arrangeItems(items, 30)
        // Each slice is worth more than 30, so a 20-coin slice is added to balance them.
        assertEquals(5, items.size)
        for (worth in listOf(260, 60)) {
            // Each target needs all weights positive, their sum within 4 of 0x100000, and the
            // average within 0.1 of the target. The average is the sum of weight times unitValue
            // times count, divided by the total weight.
            TurnTableItem.distributeWeights(items, worth)
            val total = items.sumOf { it.weight }
            assertTrue(items.all { it.weight > 0 } && Math.abs(total - 0x100000) < 4)
            assertEquals(worth.toDouble(), items.sumOf { it.weight.toDouble() * it.unit.unitValue * it.count } / total, 0.1)
        }
    }
}
