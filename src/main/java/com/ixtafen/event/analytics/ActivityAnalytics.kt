/*
 * Wires activity lifecycle callbacks and app-start tracking onto the shared event pipeline of
 * BaseAnalytics, adding Umeng and Yifan session calls and a per-screen duration event. User
 * properties are kept as strings in the inherited properties map and mirrored to a JSON object
 * saved under "properties_map", so they are reloaded on the next construction. Construction must
 * enable platforms before anything checks which platforms are active, then load properties, then
 * log the app-open event. onResume records a start time that onPause consumes to compute how long
 * a screen was shown.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.listener.EventListener
import com.ixtafen.event.log.EventLogger
import com.ixtafen.event.version.VersionTracker
import com.ixtafen.remote_config.listener.ListenerRegistry
import com.ixtafen.remote_config.prefs.PrefsHelper
import com.ixtafen.remote_config.runtime.AppInfo
import com.ixtafen.remote_config.runtime.MainThreadHandler
import com.zenratra.sdk.dataacqu.SdkFacade
import com.zenratra.sdk.dataacqu.callback.InitCallback
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import base.param.store.AdParamStore
import org.json.JSONObject

class ActivityAnalytics(
    context: Application,
    analyticsPlatforms: Array<EwEventSDK.EventPlatform>,
    listeners: ListenerRegistry<EventListener>
) : BaseAnalytics(listeners) {

    /**
     * Keyed by the activity's simple class name, so two instances of one activity class share a
     * slot and a later onResume overwrites the earlier start time.
     */
    private val activityStartTimes = HashMap<String, Long>()
    /**
     * Holds the same keys and values as properties, and is serialized back to prefs on each
     * changed setUserProperty call.
     */
    private val propertiesJson: JSONObject

    /**
     * enablePlatforms may throw EwAnalyticsException, which aborts construction before any
     * tracking starts.
     */
    init {
        enablePlatforms(analyticsPlatforms)
        // A missing pref yields "{}" and malformed JSON yields an empty object, so startup
        // continues with no saved properties.
        propertiesJson = try {
            JSONObject(PrefsHelper.from(context).getString("properties_map", "{}"))
        } catch (e: Exception) {
            JSONObject()
        }
        propertiesJson.keys().forEach {
            val value = propertiesJson.optString(it)
            properties[it] = value
        }

        // The app-open event is sent from both Yifan init callbacks, so it is logged whether or
        // not Yifan starts, but only after Yifan reports back.
        if (isYifanActive()) {
            SdkFacade.initSdk(context, object : InitCallback {
                override fun onInitSuccess() {
                    EventLogger.log("YFDataAgent---onInitSuccess")
                    trackAppOpen(context)
                }

                override fun onInitFailed(message: String?) {
                    EventLogger.log("YFDataAgent---onInitFailed")
                    trackAppOpen(context)
                }
            })
        } else {
            trackAppOpen(context)
        }

        // The version is read before saveVersionInfo runs later in this block.
        val current = VersionTracker.getCurrentVersion()
        // Below version 40 the saved properties are copied into AdParamStore
        if (current < 40) {
            properties.forEach {
                AdParamStore.putString(it.key, it.value)
            }
        }
        VersionTracker.saveVersionInfo(context)
    }

    /**
     * Posted to the main thread; ew_first_version is written only when no saved value exists, so
     * after the first run the persisted value keeps it unchanged.
     */
    private fun trackAppOpen(context: Context) {
        MainThreadHandler.postOnMain {
            if (!properties.containsKey(KEY_EW_FIRST_VERSION)) {
                setUserProperty(context, KEY_EW_FIRST_VERSION, AppInfo.firstVersionName)
            }
            logEvent(context, "ew_app_open")
        }
    }

    override fun onResume(activity: Activity) {
        EventLogger.log("onResume", activity.javaClass.simpleName)
        if (isUmengActive()) {
            MobclickAgent.onResume(activity)
        }
        if (isYifanActive()) {
            SdkFacade.resumeTracking()
        }
        activityStartTimes[activity.javaClass.simpleName] = System.currentTimeMillis()
    }

    override fun onPause(activity: Activity) {
        EventLogger.log("onPause", activity.javaClass.simpleName)
        if (isUmengActive()) {
            MobclickAgent.onPause(activity)
        }
        if (isYifanActive()) {
            SdkFacade.pauseTracking()
        }
        val name = activity.javaClass.simpleName
        val startTime = activityStartTimes[name]
        // A pause with no recorded resume for this class name logs nothing.
        if (startTime == null) return
        activityStartTimes.remove(name)
        val endTime = System.currentTimeMillis()
        // Milliseconds are truncated to whole seconds, e.g. 12,400 ms gives 12 and 4,999 ms gives
        // 4.
        val useTime = ((endTime - startTime).toInt()) / 1000
        // Only durations from 5 seconds to 3 hours (10,800 s) inclusive produce an ew_screen
        // event; shorter or longer visits are dropped silently.
        if (useTime in 5..3 * 3600) {
            logEventWithParams(
                activity,
                "ew_screen",
                hashMapOf<String, Any>(
                    "use_time" to useTime,
                    "view" to name,
                )
            )
        }
    }

    override fun onDestroy(activity: Activity) {
        EventLogger.log("onDestroy", activity.javaClass.simpleName)
        if (isYifanActive()) {
            SdkFacade.stopTracking()
        }
    }

    override fun setLogEnabled(enabled: Boolean) {
        if (isYifanActive()) {
            SdkFacade.setDebugMode(enabled)
        }
        if (isUmengActive()) {
            UMConfigure.setLogEnabled(enabled)
        }
    }

    override fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val valueString = propertyValue.toString()
        // Values are compared as strings, so setting 3 after "3" skips the prefs write, but the
        // base call below still pushes it to every platform.
        if (valueString != properties[propertyName]) {
            properties[propertyName] = valueString
            propertiesJson.put(propertyName, valueString)
            PrefsHelper.putString(context, "properties_map", propertiesJson.toString())
        }
        super.setUserProperty(context, propertyName, propertyValue)
    }

    companion object {

        private const val KEY_EW_FIRST_VERSION = "ew_first_version"

    }

}
