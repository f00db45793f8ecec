/*
 * Opens each dialog's builder on a test activity, clicks its buttons and records, in order, the
 * codes its DialogClickListener receives. The listener returns the answer field, and that result
 * decides whether a dialog stays open after a click. Taps idle the main looper so posted work
 * finishes before the next check. The coin balance is shared across dialogs within a test: it is
 * reset, topped up and spent along the way.
 */
package com.f518.ixtafen.crossstitch40.dialog

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.UiTestKit
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.shared_preferences.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = UiTestKit.activity()
    private val codes = ArrayList<Int>()
    private var answer = true
    /**
     * Every click id is appended before answer is returned, so codes keeps the click order even
     * when a dialog stays open.
     */
    private val listener = object : DialogClickListener {
        override fun onDialogClick(id: Int): Boolean {
            codes += id
            return answer
        }
    }

    /**
     * Robolectric keeps the most recently shown dialog, which is how dialogs from builders whose
     * result is not kept are reached.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Returns the same dialog, so a tap can chain straight into isShowing or a text read.
     */
    private fun Dialog.tap(id: Int) = apply {
        findViewById<View>(id).performClick()
        UiTestKit.idle()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Dialog.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun toolAndSubjectDialogsReportTheirCodes() {
        UserManager.reset()
        // A shield is held: the dialog offers it (17) or a video (21).
        ToolDialog.Builder(activity).setCharacter("A").setCount(20).setListener(listener).show()
        assertEquals("1", latest().text(R.id.coins_text))
        // Using the held shield closes the dialog, since the listener answers true.
        assertFalse(latest().tap(R.id.use_coins).isShowing)
        ToolDialog.Builder(activity).setCharacter("A").setListener(listener).show().also { latest().tap(R.id.watch_ad) }
        // No eraser held: erasing costs a coin a stitch (20); more coins (1) keeps the dialog open,
        // and the balance follows the coins.
        repeat(5) { UserManager.removeClear() }
        // After five removeClear calls no eraser is left, so 7 stitches show as a cost of 7 coins.
        val revise = ToolDialog.Builder(activity).setCount(7).setListener(listener).show()
        assertEquals("-7", latest().text(R.id.coins_text))
        assertTrue(revise.tap(R.id.add_coins).isShowing)
        // After the reset the balance is 2,000, so adding 100 shows as "2,100" with grouping, and
        // the open dialog's balance follows it.
        UserManager.addCoins(100)
        UiTestKit.idle()
        assertEquals("2,100", revise.text(R.id.coins_balance))
        revise.tap(R.id.use_coins)
        // The bomb at count 60 and the video reward dialog report 30 and 13, ending the list of
        // six codes.
        ToolDialog.Builder(activity).setCount(60).setToolType(ToolDialog.TOOL_BOMB).setListener(listener).show().tap(R.id.use_coins)
        VideoRewardDialog.Builder(activity).setListener(listener).show().tap(R.id.watch_ad)
        assertEquals(listOf(17, 21, 1, 20, 30, 13), codes)

        // A subject dearer than the balance asks for coins (1) and stays open; one within it
        // counts the price off and then reports it unlocked (3).
        codes.clear()
        // The same fish entity is reused, with its price changed in memory before each build;
        // build() is used here and its result is the dialog tapped.
        val fish = SubjectRepository().findByNumber(2)!!
        val dear = UnlockSubjectDialog.Builder(activity).setSubject(fish.apply { price = 5000 }).setListener(listener).build()!!
        assertTrue(dear.tap(R.id.use_coins).isShowing)
        dear.tap(R.id.close)
        // Once the purchase completes, 2,100 minus the price of 30 leaves 2,070.
        val unlock = UnlockSubjectDialog.Builder(activity).setSubject(fish.apply { price = 30 }).setListener(listener).build()!!
        assertEquals("-30" to "2,100", unlock.text(R.id.price_text) to unlock.text(R.id.coins_balance))
        unlock.tap(R.id.use_coins)
        // The unlock reports after a delay: fifty rounds of a 20 ms real sleep and 200 ms of
        // looper time give it time to finish before codes are read.
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        assertEquals(listOf(1, 0, 3), codes)
        assertEquals("2,070", unlock.text(R.id.coins_balance))
        assertFalse(unlock.isShowing)
    }

    @Test
    fun choiceDialogsReportTheirCodes() {
        // A fresh daily bonus opens with the first bag selected, worth 80 coins and labelled
        // Today, as in DailyReward's first day.
        DailyBonusDialog.Builder(activity).setListener(listener).show()
        assertEquals("+80" to "Today", latest().text(R.id.coins_1) to latest().text(R.id.date_1))
        assertTrue(latest().findViewById<View>(R.id.bag_1).isSelected)
        latest().tap(R.id.confirm)
        val cats = SubjectRepository().findByNumber(1)!!
        FreeSubjectDialog.Builder(activity).setSubject(cats).setListener(listener).show()
        assertEquals("Cats", latest().text(R.id.title))
        latest().tap(R.id.confirm)
        OptionsDialog.Builder(activity).setListener(listener).show().tap(R.id.delete)
        RateDialog.Builder(activity).setListener(listener).show().tap(R.id.confirm)
        assertEquals(listOf(23, 27, 14, 24), codes)

        // A listener that answers false keeps the work's options open under its next dialog.
        codes.clear()
        answer = false
        // With answer false every button still reports its code, but the dialog stays shown after
        // each one.
        val options = WorkOptionsDialog.Builder(activity).setListener(listener).setWork(Work()).show()
        listOf(R.id.gallery, R.id.continue_work, R.id.restart, R.id.more).forEach { options.tap(it) }
        assertTrue(options.isShowing)
        assertEquals(listOf(6, 7, 8, 4), codes)
        // A picture with no work can only be started or deleted.
        val picture = WorkOptionsDialog.Builder(activity).setPicture(PictureRepository().findById(1)!!).show()
        assertEquals(listOf(false, true, false, true), listOf(R.id.continue_work, R.id.restart, R.id.gallery, R.id.more).map { picture.shown(it) })
    }

    @Test
    fun rewardShareAndTipDialogsReportTheirCodes() {
        // The coins show with a plus sign and thousands grouping, and this dialog has no video
        // button.
        CoinRewardDialog.Builder(activity).setCoins(1200).setIcon(R.drawable.ic_coin_lot_32).setListener(listener).show()
        assertEquals("+1,200" to false, latest().text(R.id.coins_text) to latest().shown(R.id.watch_ad))
        latest().tap(R.id.confirm)
        PkgRewardDialog.Builder(activity).setReward(80).setListener(listener).show().tap(R.id.watch_ad)

        // Sharing stays open while the file is made, and may be dismissed once it is.
        val share = ShareDialog.Builder(activity).setOnDialogClickListener(listener).show()
        // ShareDialog is kept from show(), so onGenerateFinished and isDismissible can be called
        // on it directly.
        share.tap(R.id.share_video)
        assertTrue(share.isShowing && share.shown(R.id.progress) && !share.isDismissible())
        share.onGenerateFinished()
        assertTrue(share.isDismissible())
        share.tap(R.id.add_coins)
        LockedShareDialog.Builder(activity).setListener(listener).show().tap(R.id.watch_ad)
        // In order: the coin reward's confirm, the package reward's video, share video, add coins,
        // then the locked share's video.
        assertEquals(listOf(0, 29, 15, 1, 33), codes)

        // The idle tip shows the interstitial a second later.
        val closed = ArrayList<Boolean>()
        // Collects the interstitial flag of each ad close; the listener is removed right after, so
        // later tests are not affected.
        val ads = AdCloseListener { _, _, isInterstitial, _ -> closed += isInterstitial }
        AdManager.closeListeners().add(ads)
        val tip = InterstitialTipDialog(activity).apply { show() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AdManager.closeListeners().remove(ads)
        // One second of looper time brings one interstitial close and leaves the tip dismissed.
        assertEquals(false to listOf(true), tip.isShowing to closed)

        // The tutorial lies over the game screen until OK, once.
        val screen = FrameLayout(activity)
        // The tutorial's view is added to the given layout, so it is found there by id and its OK
        // button is clicked directly.
        TutorialDialog.Builder(activity).setParent(screen).show()
        screen.findViewById<View>(R.id.custom_dialog_view).findViewById<View>(R.id.confirm).performClick()
        assertEquals(0, screen.childCount)
        // Confirming removes the view from the layout and stores false under "tutorial_show", so
        // it is not shown again.
        assertFalse(PreferenceUtil.prefs(activity).getBoolean("tutorial_show", true))
    }
}
