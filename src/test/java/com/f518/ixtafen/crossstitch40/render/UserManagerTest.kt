/*
 * Checks that UserManager keeps coins and bombs within the balance, tells its listeners, and
 * stores the result. The test resets the manager and takes the stored balance as its starting
 * point. It then registers a DialogTracker and a bombs listener and makes four calls. After the
 * notifications run, it counts them and unregisters both listeners in a finally block. A second
 * reset shows that a fresh load reads the same balance.
 */
package com.f518.ixtafen.crossstitch40.render

import android.os.Looper
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.observer.DialogTracker
import com.ixtafen.notifier.ValueChangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    @Test
    fun coinsAddAndSpendWithinTheBalanceAndTellListeners() {
        // Taking start after a reset means it is the stored balance, which the final check also
        // reads back after its own reset.
        UserManager.reset()
        val start = UserManager.getCoins()
        var told = 0
        val tracker = object : DialogTracker {
            override fun onCoinsChange() {
                told++
            }
        }
        val bombs = ArrayList<Int>()
        val bombListener = object : ValueChangeListener<Int> {
            override fun onValueChange(what: Int, tag: Any, vararg extras: Any?) {
                bombs.add(what)
            }
        }
        DialogTracker.notifier().register(tracker)
        UserManager.bombsNotifier.register(bombListener)
        try {
            assertTrue(UserManager.addCoins(100))
            // The balance here is start + 100, so asking for one more coin is refused, and since
            // told ends at 2 the refusal tells no tracker.
            assertFalse(UserManager.spendCoins(start + 101))
            assertTrue(UserManager.spendCoins(60))
            assertTrue(UserManager.addBombs(2))
            // Runs what is queued on the main looper so notifications posted there arrive before
            // the counts are checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(2, told)
            // The bomb listener is called exactly once, and the value it gets is the bomb count
            // now held.
            assertEquals(listOf(UserManager.getBombs()), bombs)
        } finally {
            DialogTracker.notifier().unregister(tracker)
            UserManager.bombsNotifier.unregister(bombListener)
        }
        // Stored: a fresh load reads the same balance; the install day is today.
        UserManager.reset()
        // 100 added and 60 spent: start + 40.
        assertEquals(start + 40, UserManager.getCoins())
        assertEquals(CoinPrefs.today(), CoinPrefs.startDayPref.get())
        assertEquals(0, UserManager.offset)
    }
}
