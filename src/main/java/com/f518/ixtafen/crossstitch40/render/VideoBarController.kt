/*
 * Drives a side bar that slides in from the right edge to offer a rewarded video, with a ring that
 * counts down while the bar is open. Scheduling runs through the handler: message 1 asks whether
 * the bar should show, and message 3 hides it. Each cooldown sets rewardDeadline and posts message
 * 1 for that uptime. startCooldown registers this object with AdManager and schedules the first
 * check, and unregister removes it again. A tap or tryShowVideo plays the video, and onAdClose
 * grants the reward and schedules the next appearance; a countdown that runs out hides the bar
 * until the timeout cooldown ends.
 */
package com.f518.ixtafen.crossstitch40.render

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.AdStateListener
import com.f518.ixtafen.crossstitch40.dailybonus.VideoAdConfig
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.listener.AnimatorCallbackAdapter
import com.f518.ixtafen.crossstitch40.listener.RewardVideoListener
import com.f518.ixtafen.crossstitch40.widget.CircleProgressBar
import com.cross.stitch.color.by.number.cn.R

class VideoBarController(
    private val activity: Activity,
    private val contentView: View,
    private val listener: RewardVideoListener
) : AdCloseListener, AdStateListener, Handler.Callback {
    companion object {
        /**
         * Kept in the companion, so one deadline is shared by every controller and outlives any
         * single instance; zero means none has been set.
         */
        private var rewardDeadline = 0L
    }

    /**
     * Built with the calling thread's looper, so the controller must be created on a thread that
     * has one.
     */
    private val handler = Handler(this)
    private var showAnimator: ValueAnimator? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * Set from the moment an ad is shown until a video close arrives; while it is set, message 1
     * is ignored.
     */
    private var adShowing = false
    private var rewardGranted = false

    init {
        contentView.setOnClickListener {
            // isVideoReady returns a nullable value, and comparing it to true treats null as not
            // ready. The listener can still refuse the tap.
            if (AdManager.isVideoReady() == true && listener.readyShowVideo()) {
                rewardGranted = true
                adShowing = true
                AdManager.showVideo(activity)
            }
        }
    }

    private fun checkCooldown() {
        // Fires a check only when a deadline exists and has already passed; a future deadline is
        // left to the message posted when it was set.
        if (rewardDeadline < SystemClock.uptimeMillis() && rewardDeadline != 0L) {
            handler.sendEmptyMessage(1)
        }
    }

    private fun hideVideoBar() {
        val animator = progressAnimator
        if (animator != null && animator.isRunning) {
            animator.cancel()
        }
        ObjectAnimator.ofFloat(
            contentView,
            "translationX",
            contentView.translationX,
            contentView.measuredWidth.toFloat()
        ).apply {
            interpolator = DecelerateInterpolator(2f)
            addListener(object : AnimatorCallbackAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    contentView.visibility = View.INVISIBLE
                    listener.onVideoBarCollapse()
                }
            })
            start()
        }
    }

    fun resetVideoBar() {
        handler.removeMessages(1)
        handler.sendEmptyMessage(3)
    }

    // Message 1 re-evaluates whether the bar is shown, message 3 hides it
    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            1 -> {
                // While an ad is up the check is dropped; onAdClose may queue a fresh one.
                if (adShowing) {
                    return true
                }

                if (listener.hasVideoBar() && VideoAdConfig.isEnabled()) {
                    if (AdManager.isVideoReady() == true) {
                        showVideoBar()
                    } else if (contentView.visibility == View.VISIBLE) {
                        hideVideoBar()

                    }

                } else if (contentView.visibility == View.VISIBLE) {
                    val animator = showAnimator
                    if (animator != null && animator.isRunning) {
                        // Cancelling the slide-in runs its onAnimationCancel, which calls
                        // hideVideoBar, so the bar still leaves.
                        animator.cancel()
                    } else {
                        hideVideoBar()
                    }
                }
            }
            3 -> {
                hideVideoBar()
            }
        }
        return true
    }

    fun unregister() {
        AdManager.closeListeners().remove(this)
        AdManager.stateListeners().remove(this)
    }

    fun resetCooldown() {
        handler.removeMessages(1)
        handler.sendEmptyMessage(3)
        // For example, a 30-second timeout cooldown at uptime 100000 sets the deadline to 130000,
        // when message 1 tries to show the bar again.
        rewardDeadline = SystemClock.uptimeMillis() + VideoAdConfig.timeoutCooldownSeconds() * 1000
        VideoAdConfig.markTimedOut()
        handler.sendEmptyMessageAtTime(1, rewardDeadline)
    }

    fun tryShowVideo(): Boolean {
        if (AdManager.isVideoReady() == true) {
            adShowing = true
            rewardGranted = true
            AdManager.showVideo(activity)
            return true
        }
        return false
    }

    private fun showVideoBar() {
        // Only a hidden bar is animated in, so repeated checks while it is visible do not restart
        // the slide, the event or the countdown.
        if (contentView.visibility != View.VISIBLE) {
            EventTracker.logEvent("show_video_sidebar")
            listener.onUpdateVideoBarContent(contentView)
            ObjectAnimator.ofFloat(
                contentView,
                "translationX",
                contentView.measuredWidth.toFloat(),
                0f
            ).apply {
                interpolator = DecelerateInterpolator(2f)
                addListener(object : AnimatorCallbackAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        hideVideoBar()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        listener.onVideoBarExpand()
                        startRewardProgress()
                    }
                })
                contentView.visibility = View.VISIBLE
                start()
                // Kept so that message 1 can cancel an unfinished slide-in.
                showAnimator = this
            }
        }
    }

    fun startCooldown(cooldownSeconds: Int = VideoAdConfig.defaultCooldownSeconds()) {
        // Never moves an existing later deadline earlier: with 80000 pending, uptime 10000 and 30
        // seconds, the result is max(40000, 80000) = 80000.
        rewardDeadline = maxOf(
            SystemClock.uptimeMillis() + cooldownSeconds * 1000,
            rewardDeadline
        )
        handler.sendEmptyMessageAtTime(1, rewardDeadline)
        AdManager.closeListeners().add(this)
        AdManager.stateListeners().add(this)
    }

    private fun startRewardProgress() {
        val progressView = contentView.findViewById<CircleProgressBar>(R.id.reward_progress)
            ?: return
        val duration = VideoAdConfig.progressSeconds()
        // A value of -1 means no countdown: the ring is given -1 and no animation runs, so this
        // path never calls resetCooldown.
        if (duration == -1) {
            progressView.setProgress(-1f)
            return
        }
        ValueAnimator.ofFloat(1f, 0f).apply {
            // The ring falls from 1 to 0, so 5 seconds means 5000 ms from full to empty, after
            // which resetCooldown hides the bar.
            this.duration = duration * 1000L
            addUpdateListener {
                progressView.setProgress(it.animatedValue as Float)
            }
            addListener(object : AnimatorCallbackAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    resetCooldown()
                }
            })
            start()
            progressAnimator = this
        }
    }

    override fun onAdClose(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, place: String) {
        when {
            // Rewarding and re-scheduling happen only for a video and only when this controller
            // started it and it was watched to the end.
            isVideo -> {
                if (rewardGranted && success) {
                    // Posted so the reward work runs on the handler's thread after this callback
                    // returns.
                    handler.post {
                        listener.onReward()
                        EventTracker.logVideo("video_for_popup_coins")
                        EventTracker.logEvent("video_for_popup_coins")
                        if (listener.hasVideoBar()) {
                            handler.removeMessages(1)
                            VideoAdConfig.markRewarded()
                            rewardDeadline =
                                SystemClock.uptimeMillis() + VideoAdConfig.rewardCooldownSeconds() * 1000
                            handler.sendEmptyMessageAtTime(1, rewardDeadline)
                        }
                        val rewardCount = VideoAdConfig.rewardCountPref()
                        rewardCount.set(rewardCount.get() + 1)
                    }
                } else {
                    // For a failed video, or one this controller did not start, the bar is
                    // re-checked at once if the deadline has already passed.
                    checkCooldown()
                }
                rewardGranted = false
                adShowing = false
            }
        }
    }

    override fun onAdLoadFail(normalLoadFail: Boolean, videoLoadFail: Boolean, place: String) {
        super<AdStateListener>.onAdLoadFail(normalLoadFail, videoLoadFail, place)
    }

    override fun onAdLoadSuccess(normalLoadSuccess: Boolean, videoLoadSuccess: Boolean, place: String) {
        // Only a normal ad load triggers a check; the video flag is not examined here.
        if (normalLoadSuccess) {
            checkCooldown()
        }
    }

    override fun onAdShow(normalShow: Boolean, videoShow: Boolean, place: String) {
        when {
            normalShow -> {
                // A non-video ad takes the screen, so pending checks are dropped and the bar is
                // hidden.
                adShowing = true
                handler.removeMessages(1)
                handler.sendEmptyMessage(3)
            }
        }
    }
}
