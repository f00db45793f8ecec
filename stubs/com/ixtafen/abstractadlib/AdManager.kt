// Stand-in for the maker's ad-mediation library (com.ixtafen.abstractadlib, absent from the first
// commit): no ad SDK and no network. Every ad is ready; showing one tells the state listeners it
// shows, finishes at once and tells the close listeners, then the state listeners that the next
// one has loaded.
package com.ixtafen.abstractadlib

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.ixtafen.remote_config.runtime.MainThreadHandler

object AdManager {
    private val closeListeners = LinkedHashSet<AdCloseListener>()
    private val stateListeners = LinkedHashSet<AdStateListener>()

    /** Nothing to load: the stand-in's ads are always ready. */
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context, channel: String? = null) {
    }

    fun closeListeners(): MutableSet<AdCloseListener> = closeListeners

    fun stateListeners(): MutableSet<AdStateListener> = stateListeners

    fun isVideoReady(): Boolean = true

    @Suppress("UNUSED_PARAMETER")
    fun isInterstitialReady(auto: Boolean = false): Boolean = true

    /** The splash ad: showing it ends it at once, and onFinish opens what follows. */
    @Suppress("UNUSED_PARAMETER")
    fun showSplash(activity: Activity, container: ViewGroup, hotStart: Boolean, onFinish: () -> Unit): AdNotifier? =
        AdNotifier { onFinish() }

    @Suppress("UNUSED_PARAMETER")
    fun showVideo(activity: Activity) {
        finish(true, true, false, "reward_video")
    }

    @Suppress("UNUSED_PARAMETER")
    fun showInterstitial(activity: Activity, auto: Boolean = false): Boolean {
        finish(false, false, true, "interstitial")
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    fun createBanner(activity: Activity, container: ViewGroup): BannerAdNotifier = BannerAdNotifier(container)

    /** Posted, as an ad closes after it was shown: a listener added just after show still hears it. */
    private fun finish(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, place: String) {
        MainThreadHandler.postOnMain {
            stateListeners.toList().forEach { it.onAdShow(true, isVideo, place) }
            closeListeners.toList().forEach { it.onAdClose(success, isVideo, isInterstitial, place) }
            stateListeners.toList().forEach { it.onAdLoadSuccess(true, isVideo, place) }
        }
    }
}
