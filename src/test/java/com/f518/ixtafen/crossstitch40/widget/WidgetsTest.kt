/*
 * Runs three Robolectric widget checks on a FragmentActivity. FragmentTabHost must attach the
 * fragment of the selected tab and detach the previous one. HomeFooterConstraintLayout must end up
 * visible when showView follows an immediate hideView. SlideBar must report a non-decreasing run
 * of progress values while it animates to a slot. Each test drives the main looper by hand through
 * shadowOf, because tab switches and animations are only delivered when that looper is idled.
 */
package com.f518.ixtafen.crossstitch40.widget

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.f518.ixtafen.crossstitch40.listener.OnSlideProgressListener
import com.f518.ixtafen.crossstitch40.view.HomeFooterConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * Empty fragment types: the test tells the tabs apart only by the class found under each tag.
     */
    class Home : Fragment()

    class Mine : Fragment()

    @Test
    fun tabHostShowsTheFragmentOfTheCurrentTab() {
        // Set up in onCreate, as the main screen does; the first tab shows once the window is up.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val activity = controller.get()
        val content = FrameLayout(activity).apply { id = View.generateViewId() }
        val host = FragmentTabHost(activity).apply { id = android.R.id.tabhost }
        activity.setContentView(LinearLayout(activity).apply { addView(host); addView(content) })
        /**
         * setup is given content.id as the container for tab fragments, and both addTab calls come
         * after it.
         */
        host.setup(activity, activity.supportFragmentManager, content.id)
        host.addTab(host.newTabSpec("home").setIndicator("Home"), Home::class.java, null)
        host.addTab(host.newTabSpec("mine").setIndicator("Mine"), Mine::class.java, null)
        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentByTag("home") is Home)

        /**
         * Switching to index 1 keeps the home fragment in the manager but detached, so the asserts
         * check isDetached rather than absence.
         */
        host.currentTab = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("mine", host.currentTabTag)
        assertTrue(fragments.findFragmentByTag("mine")!!.let { it.isAdded && !it.isDetached })
        assertTrue(fragments.findFragmentByTag("home")!!.isDetached)
    }

    @Test
    fun theHomeFooterShownWhileHidingAtOnceStaysShown() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val footer = HomeFooterConstraintLayout(activity)
        activity.setContentView(footer)
        // hideView(true) asks for an immediate hide, and the showView straight after must win.
        // After a second of idle time the footer is visible, with translationY equal to 10 times
        // the screen density (for example 20 px at density 2).
        footer.hideView(true)
        footer.showView()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE to 10 * activity.resources.displayMetrics.density, footer.visibility to footer.translationY)
    }

    @Test
    fun slideBarReportsWhereItsIndicatorStands() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val seen = ArrayList<Float>()
        val bar = SlideBar(activity, null).apply {
            onSlideProgressListener = object : OnSlideProgressListener {
                override fun OnSlideProgressChanged(progress: Float) {
                    seen += progress
                }
            }
        }
        // The first reported value must equal this starting position, 0.4.
        bar.position = 0.4f
        // The animated move to slot 2 must report more than two values, never going backwards and
        // ending exactly at 2. The non-animated move to 0 afterwards sets position with no looper
        // idle.
        bar.setOnSelectPos(2, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0.4f, seen.first())
        assertEquals(2f, seen.last())
        assertTrue(seen.size > 2 && seen.zipWithNext().all { (a, b) -> a <= b })
        bar.setOnSelectPos(0, false)
        assertEquals(0f, bar.position)
    }
}
