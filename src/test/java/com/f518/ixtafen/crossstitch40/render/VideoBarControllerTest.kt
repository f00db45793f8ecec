/*
 * Drives VideoBarController with a stub RewardVideoListener and moves the Robolectric main
 * looper's clock forward. The listener records when the bar expands and how many rewards it gets.
 * The test first marks a reward and starts the cooldown, then waits for the first offer. It next
 * has the bar start a video, then checks the reward and the next offer. Finally it uses up today's
 * count and checks that a video shown straight through AdManager pays nothing.
 */
package com.f518.ixtafen.crossstitch40.render

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.dailybonus.VideoAdConfig
import com.f518.ixtafen.crossstitch40.listener.RewardVideoListener
import com.f518.ixtafen.crossstitch40.widget.CircleProgressBar
import com.ixtafen.abstractadlib.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoBarControllerTest {
    @Test
    fun theBarOffersAVideoAfterTheCooldownPaysItsOwnAndCoolsDownAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The bar holds a CircleProgressBar under reward_progress and starts INVISIBLE; the test
        // expects it to stay INVISIBLE even after an expansion.
        val bar = FrameLayout(activity).apply {
            addView(CircleProgressBar(activity).apply { id = R.id.reward_progress })
            visibility = View.INVISIBLE
        }
        activity.setContentView(bar)
        var rewards = 0
        val expanded = ArrayList<Long>()
        val controller = VideoBarController(activity, bar, object : RewardVideoListener {
            override fun hasVideoBar() = true
            override fun onUpdateVideoBarContent(contentView: View) {}
            // Reporting a video as always ready means the offer depends only on the cooldown and
            // the daily count.
            override fun readyShowVideo() = true
            override fun onVideoBarExpand() {
                // Records the uptime of each expansion, so the delay from the last reward can be
                // measured.
                expanded.add(SystemClock.uptimeMillis())
            }

            override fun onReward() {
                rewards++
            }
        })
        val looper = shadowOf(Looper.getMainLooper())
        // A video watched a moment ago, on another screen: the bar waits out the interval, then
        // offers one until its countdown runs out.
        val start = SystemClock.uptimeMillis()
        // A reward recorded just now, as if on another screen, so the cooldown counts from start.
        VideoAdConfig.markRewarded()
        controller.startCooldown()
        looper.idleFor(Duration.ofSeconds(45))
        assertEquals(1, expanded.size)
        // Within the 45 idled seconds the bar expands once, 30 to 31 seconds after the reward.
        assertTrue(expanded[0] - start in 30_000..31_000)
        assertEquals(View.INVISIBLE, bar.visibility)

        looper.idleFor(Duration.ofSeconds(10))
        val watched = SystemClock.uptimeMillis()
        // tryShowVideo returns true when it starts a video; the idling that follows delivers the
        // reward and restarts the cooldown from watched.
        assertTrue(controller.tryShowVideo())
        looper.idleFor(Duration.ofSeconds(45))
        // The listener and the stored daily count each see exactly one reward.
        assertEquals(listOf(1, 1), listOf(rewards, VideoAdConfig.rewardCountPref().get()))
        assertEquals(2, expanded.size)
        assertTrue(expanded[1] - watched in 30_000..31_000)

        // Today's videos used up: no more offers.
        VideoAdConfig.rewardCountPref().set(3)
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(2, expanded.size)
        // A video the bar did not start pays nothing.
        AdManager.showVideo(activity)
        looper.idle()
        assertEquals(1, rewards)
        controller.unregister()
    }
}
