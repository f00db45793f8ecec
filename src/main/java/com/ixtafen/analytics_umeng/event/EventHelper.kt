/*
 * Reports analytics events through Umeng's MobclickAgent or, when AnalyticsConfig.isDebug is set,
 * only writes them to Logcat. trackAdEvent turns ad enums into string parameters and hands them to
 * logEvent. The list and vararg overloads of logEvent run the same steps. Each reported event's
 * attributes start as a copy of commonParams and are then overlaid with the call's own pairs, so
 * logging never changes the shared map.
 */
package com.ixtafen.analytics_umeng.event

import android.os.Bundle
import android.util.Log
import com.ixtafen.analytics_umeng.AnalyticsConfig
import com.ixtafen.shared_preferences.PreferenceValue
import com.umeng.analytics.MobclickAgent

object EventHelper {

    // Parameters merged into every reported event
    private val commonParams = HashMap<String, Any>()

    /**
     * Persisted value under the "event_state" key with default 0L, built from
     * AnalyticsConfig.context when EventHelper is first accessed, so that context must be set by
     * then.
     */
    private val eventState = PreferenceValue(AnalyticsConfig.context, "event_state",0L)

    /**
     * Sends an "ad" event; for example AD_SHOWED with AD_BANNER and platform "p" gives
     * result=onAdShow, ad_type=banner, ad_platform=p.
     */
    fun trackAdEvent(result: AdState, adType: AdType, adPlatform: String) {

        logEvent("ad",
                "result" to result.value,
                "ad_type" to adType.value,
                "ad_platform" to adPlatform
        )

    }

    fun logEvent(event: String, pairs: ArrayList<Pair<String, Any>>) {
        // In debug mode nothing reaches the analytics service; the event and each pair are logged
        // under the onEvent tag instead.
        if (AnalyticsConfig.isDebug) {
            val sb = StringBuilder()
            sb.append(event).append("-->\n")
            for (pair in pairs) {
                sb.append('[').append(pair.first).append(':').append(pair.second).append(']').append('\n')
            }
            Log.i("onEvent", sb.toString())
        } else if (pairs.isEmpty() && commonParams.isEmpty()) {
            // With no pairs and no common parameters there is nothing to attach, so the event is
            // sent by name alone.
            MobclickAgent.onEvent(AnalyticsConfig.context, event)
        } else {
            val bundle = Bundle()
            val map = HashMap<String, Any>()
            // Common parameters go in first so a pair with the same key replaces them; among
            // duplicate pairs the last one wins.
            map.putAll(commonParams)
            for (pair in pairs) {
                val v = pair.second
                // Int and String values are kept as they are; any other type is sent as its
                // toString, e.g. a Double 2.5 becomes "2.5".
                if (v is Int) {
                    bundle.putInt(pair.first, v)
                    map[pair.first] = v
                } else if (v is String) {
                    bundle.putString(pair.first, v)
                    map[pair.first] = v
                } else {
                    bundle.putString(pair.first, v.toString())
                    map[pair.first] = v.toString()
                }
            }
            MobclickAgent.onEventObject(AnalyticsConfig.context, event, map)
        }
    }

    /**
     * Vararg form with the same behaviour as the list overload above.
     */
    fun logEvent(event: String, vararg pairs: Pair<String, Any>) {
        if (AnalyticsConfig.isDebug) {
            val sb = StringBuilder()
            sb.append(event).append("-->\n")
            for (pair in pairs) {
                sb.append('[').append(pair.first).append(':').append(pair.second).append(']').append('\n')
            }
            Log.i("onEvent", sb.toString())
        } else if (pairs.isEmpty() && commonParams.isEmpty()) {
            MobclickAgent.onEvent(AnalyticsConfig.context, event)
        } else {
            val bundle = Bundle()
            val map = HashMap<String, Any>()
            map.putAll(commonParams)
            for (pair in pairs) {
                val v = pair.second
                if (v is Int) {
                    bundle.putInt(pair.first, v)
                    map[pair.first] = v
                } else if (v is String) {
                    bundle.putString(pair.first, v)
                    map[pair.first] = v
                } else {
                    bundle.putString(pair.first, v.toString())
                    map[pair.first] = v.toString()
                }
            }
            MobclickAgent.onEventObject(AnalyticsConfig.context, event, map)
        }
    }

    /**
     * Each value is the string sent as the ad_type attribute.
     */
    enum class AdType(val value:String) {
        AD_VIDEO("video"),
        AD_INTERSTITIAL("interstitial"),
        AD_BANNER("banner")
    }

    /**
     * Each value is the string sent as the result attribute.
     */
    enum class AdState(val value:String) {
        AD_LOADED("onAdLoadSucceeded"),
        AD_SHOWED("onAdShow"),
        AD_CLOSED("onAdClosed"),
        AD_CLICKED("onAdClicked"),
        AD_REWARDED("onRewarded")
    }

    enum class AdDisplay(val value: String) {
        BTN_ENABLE("btn_enable"),
        BTN_DISABLE("btn_disable"),
        BTN_CLICK("btn_click"),
        INTERSTITIAL_ENABLE("interstitial_enable"),
        INTERSTITIAL_DISABLE("interstitial_disable"),
        VIDEO_DISPLAY("video_display"),
        INTERSTITIAL_DISPLAY("interstitial_display")
    }

    enum class PurchaseDisplay(val value: String) {
        PURCHASE_BTN("purchase_btn"),
        PURCHASE_BTN_CLICK("purchase_btn_click")
    }

    enum class LaunchPurchase(val value: String) {
        LAUNCH_PURCHASE("launch_purchase"),
        PURCHASE_SUCCESS("purchase_success")
    }

}
