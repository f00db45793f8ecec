/*
 * Walks the app's screens end to end under Robolectric. Activities are built directly from the
 * intents the previous screen started, read with nextStartedActivity, and results are passed back
 * with receiveResult, so splash, main tabs, subject, game, gallery, share and import are chained
 * as the program chains them. Helpers drive the paused main looper: until() polls in 50 ms steps
 * of virtual time, and tap() first moves the clock past the click guard. Views are found by their
 * text or by the nearest click listener. Dialogs come from ShadowDialog, as the newest one or as
 * those shown since a count taken before the action. The catalogue loads lazily, once per test,
 * and setUp clears the state that lives outside activities.
 */
package com.f518.ixtafen.crossstitch40.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.content.ComponentName
import android.content.IntentFilter
import com.f518.ixtafen.crossstitch40.view.ImportView
import com.f518.ixtafen.crossstitch40.importer.ClickGuard
import androidx.appcompat.widget.SwitchCompat
import com.f518.ixtafen.crossstitch40.dailybonus.DailyBonus
import com.f518.ixtafen.crossstitch40.dialog.DailyBonusDialog
import com.f518.ixtafen.crossstitch40.dialog.FreeSubjectDialog
import com.f518.ixtafen.crossstitch40.dialog.RateDialog
import com.f518.ixtafen.crossstitch40.enums.DailyReward
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.UiTestKit
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.dialog.UnlockSubjectDialog
import com.f518.ixtafen.crossstitch40.fragment.HomeFragment
import com.f518.ixtafen.crossstitch40.fragment.ImportFragment
import com.f518.ixtafen.crossstitch40.fragment.LeftMenuFragment
import com.f518.ixtafen.crossstitch40.fragment.MineFragment
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.sync.ConfigSync
import com.f518.ixtafen.crossstitch40.view.StitchView
import com.f518.ixtafen.crossstitch40.widget.FragmentTabHost
import com.google.android.material.tabs.TabLayout
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.ixtafen.shared_preferences.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.security.Permission
import java.time.Duration

/** The jobs of the screens, each through the activities as the program joins them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The shipped catalogue, loaded once a test. */
    private val catalogue by lazy { UiTestKit.activity() }

    @Before
    fun setUp() {
        UserManager.reset()
        // These listener lists belong to AdManager, not to any activity, so entries added during
        // an earlier test would otherwise still be called.
        AdManager.closeListeners().clear()
        AdManager.stateListeners().clear()
        // The clock starts again each test; a click of the last test must not block this one's.
        ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(ClickGuard, 0L)
        // Both base URLs point at a loopback address, so any fetch the screens start stays on the
        // test machine.
        ConfigSync.contentBaseUrl = "http://127.0.0.1:9/"
        ConfigSync.pixelsBaseUrl = "http://127.0.0.1:9/"
    }

    /**
     * Real time bounds the loop, by default 20 s of wall clock, while each round advances the
     * looper's virtual clock by 50 ms so delayed posts run. The first non-null value is returned.
     */
    private fun <T : Any> until(seconds: Int = 20, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /** A tap, after the double-tap guard's half second. */
    private fun tap(view: View) {
        // 600 ms of virtual time is more than the guard's half second, so the click is not dropped
        // as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search in child order for a TextView whose text matches exactly; the first match
     * wins.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** The view itself or the first of its descendants that takes clicks. */
    private fun View.clickable(): View? =
        if (hasOnClickListeners()) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).clickable() } }

    /** Taps what takes the clicks nearest to the view showing text (an item's mask, a button). */
    private fun tapText(root: View, text: String) {
        // Climbs ancestors until one has a click listener on itself or below it. For example, an
        // item title with no listener leads up to its card, where clickable() finds the mask. If
        // the root is reached without one, the cast of its parent to View throws.
        var view: View = root.withText(text) ?: throw AssertionError("no \"$text\"")
        while (view.clickable() == null) view = view.parent as View
        tap(view.clickable()!!)
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * The latest dialog must be a platform AlertDialog, or the cast throws.
     */
    private fun answer(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setClass overrides any component, so an intent read from nextStartedActivity, or a bare
     * Intent(), opens the given class.
     */
    private fun <A : Activity> start(type: Class<A>, intent: Intent = Intent(app, type)): A =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /**
     * Robolectric hands out started intents in order and removes each one it returns, so two calls
     * give two different starts.
     */
    private fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /** The main screen of a player who accepted the policy, after the real-name check (asked once). */
    private fun main(): MainActivity {
        catalogue
        PreferenceUtil.put(app, "acceptPolicy", true)
        // The count taken before the start separates this start's dialogs from earlier ones.
        val seen = ShadowDialog.getShownDialogs().size
        val main = start(MainActivity::class.java)
        // Only a platform AlertDialog is answered; another kind of dialog, or none at all, is left
        // alone.
        if (ShadowDialog.getShownDialogs().drop(seen).firstOrNull() is AlertDialog) answer(AlertDialog.BUTTON_POSITIVE)
        return main
    }

    private fun tab(main: MainActivity, tag: String) {
        main.findViewById<FragmentTabHost>(android.R.id.tabhost).setCurrentTabByTag(tag)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * requireView throws if the tagged fragment has no view yet.
     */
    private fun FragmentActivity.content(tag: String) = supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    /** The game on the picture or work the intent names, loaded, past its tutorial, palette as a grid. */
    private fun game(intent: Intent): CrossStitchActivity2 {
        val game = start(CrossStitchActivity2::class.java, intent)
        // The control panel becomes visible only once the board has loaded.
        until { game.findViewById<View>(R.id.ctrl_panel).takeIf { it.visibility == View.VISIBLE } }
        // The tutorial overlay may be absent; when it is present, its confirm button is tapped.
        game.findViewById<View>(R.id.custom_dialog_view)?.let { tap(it.findViewById(R.id.confirm)) }
        // When the smartPanel preference is on, one tap on smart_panel gives the grid palette that
        // stitch() indexes by adapter position.
        if (CoinPrefs.smartPanel().get()) tap(game.findViewById(R.id.smart_panel))
        return game
    }

    /** Picks colour k from the palette and drags along every row: each cell it crosses is stitched. */
    private fun CrossStitchActivity2.stitch(k: Int, rows: Int, columns: Int) {
        // Colour k sits at adapter position k − 1. The holder is null if that position is not laid
        // out.
        tap(findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(k - 1)!!.itemView.clickable()!!)
        val board = findViewById<StitchView>(R.id.stitch_view)
        fun f(name: String) = StitchView::class.java.getDeclaredField(name).apply { isAccessible = true }.getFloat(board)
        val size = f("cellSize")
        val x = f("offsetX") + size / 2
        for (r in 0 until rows) {
            val y = f("offsetY") + size * (r + 0.5f)
            // Each row is one drag: DOWN at column 0's centre, MOVE and UP at the last column's
            // centre. With 16 columns, cellSize 20 and offsetX 0, that is x = 10 then x = 310.
            for ((action, to) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x + size * (columns - 1), MotionEvent.ACTION_UP to x + size * (columns - 1)))
                board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, to, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val CrossStitchActivity2.board get() = findViewById<StitchView>(R.id.stitch_view)

    /** A work of the first cat picture with its first colour stitched, saved by going back. */
    private fun savedWork(): Work {
        catalogue
        val picture = PictureRepository().getBySubjectId(SubjectRepository().findByNumber(1)!!.id)[0]
        val game = game(Intent().putExtra("p_id", picture.id))
        game.stitch(1, picture.rows, picture.columns)
        game.onBackPressed()
        until { game.takeIf { it.isFinishing } }
        // single() fails unless exactly one work is stored.
        return WorkRepository().allWorks().single()
    }

    @Test
    fun startShowsThePolicyThenTheMainScreenAndDecliningEnds() {
        // Starts a splash and waits for the first AlertDialog shown after it.
        fun policy(): Pair<SplashActivity, AlertDialog> {
            val seen = ShadowDialog.getShownDialogs().size
            return start(SplashActivity::class.java) to until { ShadowDialog.getShownDialogs().drop(seen).firstOrNull() as AlertDialog? }
        }
        // Declining: the splash finishes, then the process would end (the exit is stopped here).
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            val (splash, dialog) = policy()
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            // The exception surfaces from the looper and may be wrapped, so the whole cause chain
            // is searched.
            val error = runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
            assertTrue(generateSequence(error) { it.cause }.any { it is SecurityException })
            assertTrue(splash.isFinishing)
        } finally {
            System.setSecurityManager(null)
        }
        // Declining stores nothing: the preference stays at its false default.
        assertFalse(PreferenceUtil.getBoolean(app, "acceptPolicy", false))

        // Accepting opens the main screen: three tabs and the drawer's menu.
        val (splash, dialog) = policy()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The splash's next started intent opens MainActivity, which then asks the real-name
        // question answered below.
        val main = start(MainActivity::class.java, until { shadowOf(splash).nextStartedActivity })
        assertTrue(splash.isFinishing)
        answer(AlertDialog.BUTTON_POSITIVE)
        // Ends on the home tab, after each tag has been checked to hold its fragment type.
        for ((tag, type) in listOf("import" to ImportFragment::class.java, "mine" to MineFragment::class.java, "home" to HomeFragment::class.java)) {
            tab(main, tag)
            assertTrue(type.isInstance(main.supportFragmentManager.findFragmentByTag(tag)))
        }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.drawer) is LeftMenuFragment)

        // Started again, the accepted policy is not asked for: the splash goes on to the main screen.
        val again = start(SplashActivity::class.java)
        // The second splash shows no dialog and starts the main screen by itself.
        assertEquals(MainActivity::class.java.name, until { shadowOf(again).nextStartedActivity }.component!!.className)
    }

    @Test
    fun homeListsTheCatalogueAndOpensASubjectAndAll() {
        val main = main()
        val home = main.content("home")
        // "Cats" is subject number 1, as the s_id check shows.
        tapText(home, "Cats")
        val subject = next(main)
        assertEquals(SubjectActivity::class.java.name, subject.component!!.className)
        assertEquals(SubjectRepository().findByNumber(1)!!.id, subject.getLongExtra("s_id", -1))
        // A cancelled result goes back to main, as when the subject screen closes without change.
        shadowOf(main).receiveResult(subject, Activity.RESULT_CANCELED, null)

        tapText(home, "More")
        val all = start(AllActivity::class.java, next(main))
        val tabs = all.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("All", "Themes", "Animals", "Flowers"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The pager opens on index 1, the "Themes" tab.
        assertEquals(1, all.findViewById<ViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun aSubjectIsBoughtWithCoinsOrOffersTheTurntableAndOpensItsPictures() {
        catalogue
        val fish = SubjectRepository().findByNumber(2)!!
        val coins = UserManager.getCoins()
        val screen = start(SubjectActivity::class.java, Intent().putExtra("s_id", fish.id))
        tap(screen.findViewById(R.id.confirm))
        tap(dialog().findViewById(R.id.use_coins))
        // bottom_info hides once the unlock is done.
        until { screen.findViewById<View>(R.id.bottom_info).takeIf { it.visibility == View.GONE } }
        assertEquals(coins - fish.price, UserManager.getCoins())
        assertTrue(SubjectRepository().findById(fish.id)!!.isUnlocked)
        assertTrue(PictureRepository().getBySubjectId(fish.id).all { it.isUnlocked })

        // Too few coins for the tulips: the unlock offers the turntable and nothing is bought.
        UserManager.spendCoins(UserManager.getCoins() - 10)
        val tulips = SubjectRepository().findByNumber(4)!!
        val locked = start(SubjectActivity::class.java, Intent().putExtra("s_id", tulips.id))
        tap(locked.findViewById(R.id.confirm))
        assertTrue(dialog() is UnlockSubjectDialog)
        tap(dialog().findViewById(R.id.use_coins))
        assertTrue(dialog() is TurntableDialog)
        assertEquals(10, UserManager.getCoins())
        assertFalse(SubjectRepository().findById(tulips.id)!!.isUnlocked)

        // The first screen, whose fish subject is now unlocked, opens its first picture in the
        // game.
        val pictures = screen.findViewById<RecyclerView>(R.id.recycler_view)
        tap(pictures.findViewHolderForAdapterPosition(0)!!.itemView.clickable()!!)
        val game = next(screen)
        assertEquals(CrossStitchActivity2::class.java.name, game.component!!.className)
        assertEquals(PictureRepository().getBySubjectId(fish.id)[0].id, game.getLongExtra("p_id", -1))
    }

    @Test
    fun theOwnedListHoldsTheBoughtSubjectAloneAfterAFreeOneIsPlayedAndAfterARestart() {
        val main = main()
        /** Opens a subject from the home list, acts there, and goes back as the program does. */
        fun visit(title: String, act: (SubjectActivity) -> Unit) {
            tapText(main.content("home"), title)
            val request = next(main)
            val screen = start(SubjectActivity::class.java, request)
            act(screen)
            screen.onBackPressed()
            // The subject screen's own result code and intent are passed back to main.
            shadowOf(main).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        }
        visit("Fish") { screen ->
            tap(screen.findViewById(R.id.confirm))
            tap(dialog().findViewById(R.id.use_coins))
            until<View> { screen.findViewById<View>(R.id.bottom_info).takeIf { it.visibility == View.GONE } }
        }
        // Mine is open while the free subject is played, so what the game reports reaches it.
        tab(main, "mine")
        tab(main, "home")
        visit("Cats") { screen ->
            tap(screen.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.clickable()!!)
            val request = next(screen)
            val game = game(request)
            // Drags 16 rows of 16 cells with colour 1.
            game.stitch(1, 16, 16)
            game.onBackPressed()
            until { game.takeIf { it.isFinishing } }
            // The game's result goes back to the subject screen, which then returns to main
            // through visit().
            shadowOf(screen).receiveResult(request, shadowOf(game).resultCode, shadowOf(game).resultIntent)
        }
        fun owned(main: MainActivity): List<String> {
            tab(main, "mine")
            // Page 1 of Mine's pager holds the owned subjects; their names are read from each row.
            val list = main.content("mine").findViewById<ViewPager>(R.id.pager).getChildAt(1).findViewById<RecyclerView>(R.id.recycler_view)
            return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString() }
        }
        assertEquals(listOf("Fish"), owned(main))
        // A new MainActivity rebuilds the list from storage, and the played Cats subject is still
        // absent.
        assertEquals(listOf("Fish"), owned(main()))
    }

    @Test
    fun aSubjectCopiesEveryShippedPatternOfItsPictures() {
        catalogue
        val cats = SubjectRepository().findByNumber(1)!!
        // More than one picture, so the wait covers several copies.
        assertTrue(PictureRepository().getBySubjectId(cats.id).size > 1)
        start(SubjectActivity::class.java, Intent().putExtra("s_id", cats.id))
        // Polls for at most 5 s until every picture of the subject has a pixelsBitmap path.
        until(5) { PictureRepository().getBySubjectId(cats.id).takeIf { list -> list.all { it.pixelsBitmap != null } } }
    }

    @Test
    fun theGameAndTheGalleryOpenedOnNothingFinishWithAnError() {
        catalogue
        assertTrue(start(CrossStitchActivity2::class.java, Intent().putExtra("p_id", -5L)).isFinishing)
        // The gallery is started with no w_id extra.
        assertTrue(start(GalleryActivity::class.java).isFinishing)
    }

    @Test
    fun aFirstWorkShowsInMineInPlaceOfTheEmptyMessage() {
        val main = main()
        tab(main, "mine")
        // Page 0 of Mine lists works; its list and empty message swap visibility.
        val works = main.content("mine").findViewById<ViewPager>(R.id.pager).getChildAt(0)
        fun shown() = listOf(R.id.recycler_view, R.id.empty_msg).map { works.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(false, true), shown())
        // The game ran as its own activity and main was not told, so updateWorks is called
        // directly.
        val work = savedWork()
        (main.supportFragmentManager.findFragmentByTag("mine") as MineFragment).updateWorks(work.id, work)
        assertEquals(listOf(true, false), shown())
    }

    @Test
    fun backOnTheMainScreenAsksToExit() {
        val main = main()
        val shown = ShadowDialog.getShownDialogs().size
        main.onBackPressed()
        // An androidx AlertDialog, not the platform one answer() expects. Its getButton takes the
        // same DialogInterface constants.
        val exit = ShadowDialog.getShownDialogs().drop(shown).single() as androidx.appcompat.app.AlertDialog
        assertTrue(exit.window!!.decorView.withText("Leave the game?") != null)
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(exit.isShowing)
        assertFalse(main.isFinishing)
    }

    @Test
    fun aStitchedPictureIsSavedOnBackRestoredFromMineAndPaidWhenFinished() {
        val work = savedWork()
        val picture = PictureRepository().findById(work.picId)!!
        // The stored fills are read before reopening, to compare afterwards.
        val board = WorkRepository().findData(work.dataId)!!
        // At least one cell, but not every cell, was stitched.
        assertTrue(work.remainNum in 1 until picture.rows * picture.columns)

        val main = main()
        tab(main, "mine")
        val works = main.content("mine").findViewById<ViewPager>(R.id.pager).getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view)
        tap(works.findViewHolderForAdapterPosition(0)!!.itemView.clickable()!!)
        tap(dialog().findViewById(R.id.continue_work))
        val game = game(next(main))
        assertEquals(work.remainNum, game.board.remainNum)
        // Reopening without stitching leaves the stored fills unchanged.
        assertEquals(board.fills.toList(), WorkRepository().findData(work.dataId)!!.fills.toList())

        val coins = UserManager.getCoins()
        // The palette holds one item per colour, so every colour is dragged across the whole
        // board.
        val colours = game.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount
        for (k in 1..colours) game.stitch(k, picture.rows, picture.columns)
        assertEquals(0, game.board.remainNum)
        // Polls until the finish count reaches 1.
        until { CoinPrefs.finishCount().get().takeIf { it == 1 } }
        assertEquals(coins + 100, UserManager.getCoins())
        assertTrue(WorkRepository().findById(work.id)!!.isCompleted)
        tap(game.findViewById(R.id.done))
        val gallery = next(game)
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertEquals(work.id, gallery.getLongExtra("w_id", -1))
    }

    @Test
    fun everyCellOfAShippedPictureIsOneStitchOfItsTotal() {
        catalogue
        val picture = PictureRepository().getBySubjectId(SubjectRepository().findByNumber(1)!!.id)[0]
        val game = game(Intent().putExtra("p_id", picture.id))
        // Rows 1 and columns 1 make DOWN, MOVE and UP land on cell (0, 0), so the count falls from
        // rows × columns by exactly one.
        game.stitch(1, 1, 1)
        assertEquals(picture.rows * picture.columns - 1, game.board.remainNum)
    }

    @Test
    fun theGalleryUnlocksAFrameByVideoAndSharesAnImageAndAVideo() {
        val work = savedWork()
        val gallery = start(GalleryActivity::class.java, Intent().putExtra("w_id", work.id))
        val pager = gallery.findViewById<ViewPager>(R.id.view_pager)
        fun item(page: Int, list: Int, position: Int) =
            tap(pager.getChildAt(page).findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.clickable()!!)
        // item(page, list, position) taps one row in a list on a pager page.
        item(0, R.id.recycler_view, 3)
        item(0, R.id.color_recycler, 2)
        tap(gallery.findViewById(R.id.share_wall))
        item(1, R.id.recycler_view, 1)
        item(1, R.id.color_recycler, 4)
        // The third frame is locked: sharing offers the video that unlocks every frame of the work.
        tap(gallery.findViewById(R.id.to_share))
        tap(dialog().findViewById(R.id.watch_ad))
        // Waits until the stored work carries flag 256.
        until { WorkRepository().findById(work.id)!!.takeIf { it.hasFlag(256) } }
        tap(gallery.findViewById(R.id.to_share))
        val intent = next(gallery)
        // The chosen positions arrive as extras: frame 3 and wall 1, from the taps above.
        assertEquals(listOf(3, 1), listOf(intent.getIntExtra("framePos", -1), intent.getIntExtra("wallPos", -1)))

        val share = start(ShareActivity::class.java, intent)
        val folder = java.io.File(share.cacheDir, "share")
        // For image and then video: download, pick the target, and wait for a non-empty file with
        // that suffix in the cache's share folder.
        for ((target, type) in listOf(R.id.share_image to ".png", R.id.share_video to ".mp4")) {
            tap(share.findViewById(R.id.share_download))
            tap(dialog().findViewById(target))
            until { folder.listFiles()?.firstOrNull { it.name.endsWith(type) && it.length() > 0 } }
        }
    }

    @Test
    fun theDailyBonusIsClaimedOncePerDayAndTheFreeSubjectOpens() {
        catalogue
        val coins = UserManager.getCoins()
        main()
        // The first main screen of the day shows the bonus dialog.
        assertTrue(dialog() is DailyBonusDialog)
        tap(dialog().findViewById(R.id.confirm))
        // 300 ms of virtual time lets the reward's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(coins + DailyReward.DAILY_REWARD_1.coins, UserManager.getCoins())
        assertEquals(1, CoinPrefs.bonusTimes().get())
        // Recomputes the rewards' signed and today states from what was stored.
        DailyBonus.refreshRewards()
        assertEquals(listOf(true, false), DailyReward.values().take(2).map { it.isSigned })
        assertTrue(DailyReward.DAILY_REWARD_1.isToday)

        // The same day, a free subject is offered instead of the bonus; taking it opens its subject.
        val free = SubjectRepository().findByNumber(4)!!.apply { id = null; number = 10011 }
        SubjectRepository().insert(free)
        val main = main()
        assertTrue(dialog() is FreeSubjectDialog)
        tap(dialog().findViewById(R.id.confirm))
        val subject = next(main)
        assertEquals(SubjectActivity::class.java.name, subject.component!!.className)
        // This relies on the insert writing the new id back into free.
        assertEquals(free.id, subject.getLongExtra("s_id", -1))
        // The second visit the same day does not add a bonus claim.
        assertEquals(1, CoinPrefs.bonusTimes().get())
    }

    @Test
    fun aGalleryPictureIsImportedIntoMineAndOpensInTheGame() {
        val main = main()
        tab(main, "import")
        tap(main.content("import").findViewById(R.id.gallery))
        val pick = next(main)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val photo = java.io.File(app.cacheDir, "photo.png")
        // A 40 × 30 image: the left 20 columns blue, the rest red.
        photo.outputStream().use { out ->
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED); for (x in 0 until 20) for (y in 0 until 30) setPixel(x, y, Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        // The pick returns the file's uri, and main then starts the import screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(Looper.getMainLooper()).idle()
        val request = next(main)
        val screen = start(ImportActivity::class.java, request)
        // Waits until the import view has produced its bitmap.
        until { screen.findViewById<ImportView>(R.id.import_view).getImportBitmap() }
        tap(screen.findViewById(R.id.next))
        val game = next(screen)
        assertTrue(screen.isFinishing)

        shadowOf(main).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        tab(main, "mine")
        // Page 2 of Mine lists imported pictures; exactly one is expected.
        val imported = main.content("mine").findViewById<ViewPager>(R.id.pager).getChildAt(2).findViewById<RecyclerView>(R.id.recycler_view)
        val picture = PictureRepository().findById(game.getLongExtra("p_id", -1))!!
        assertTrue(picture.isImported)
        assertEquals(1, imported.adapter!!.itemCount)
        // The started game opens on the imported picture with cells left to stitch.
        assertTrue(game(game).board.remainNum > 0)
    }

    @Test
    fun theDrawerOpensItsDialogsScreensAndFeedbackAndSwitchesVibration() {
        val main = main()
        val menu = main.supportFragmentManager.findFragmentById(R.id.drawer)!!.requireView()
        val mail = ComponentName("mail", "mail.Compose")
        // Registers an activity for SENDTO with a mailto scheme, so the feedback intent has a
        // handler.
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        for ((item, type) in listOf(R.id.menu_turntable to TurntableDialog::class.java, R.id.menu_daily_reward to DailyBonusDialog::class.java, R.id.menu_rate to RateDialog::class.java)) {
            val seen = ShadowDialog.getShownDialogs().size
            tap(menu.findViewById(item))
            // Passes if any dialog shown since the tap has the expected type.
            assertTrue(type.name, ShadowDialog.getShownDialogs().drop(seen).any { type.isInstance(it) })
        }
        tap(menu.findViewById(R.id.menu_feedback))
        val feedback = next(main)
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertEquals("mailto", feedback.data!!.scheme)
        for ((item, type) in listOf(R.id.menu_tutorial to TutorialActivity::class.java, R.id.menu_terms to TermActivity::class.java, R.id.menu_policy to PolicyActivity::class.java)) {
            tap(menu.findViewById(item))
            // Each screen opened from the menu must show non-empty text.
            assertTrue(start(type, next(main)).findViewById<TextView>(R.id.text).text.isNotEmpty())
        }
        // A tap on the switch turns vibration off, a second one on again; a tap on the row flips it.
        val switch = menu.findViewById<SwitchCompat>(R.id.vibrate_switch)
        for ((view, on) in listOf(switch to false, switch to true, menu.findViewById<View>(R.id.menu_vibrate) to false)) {
            tap(view)
            // The stored preference, read with a default of true, and the switch's state must
            // match after each tap: off, on, then off.
            assertEquals(on to on, PreferenceUtil.getBoolean(app, "vibrate_open", true) to switch.isChecked)
        }
    }
}
