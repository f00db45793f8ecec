/*
 * Fans analytics events and user properties out to Firebase, Umeng, Yifan, registered listeners
 * and a remote event listener, and logs which platforms received each event. Each platform's
 * active state depends on whether it is available, enabled through enablePlatforms, and the
 * onlyThisPlatform flags from EwEventSDK. Default event parameters are kept in one map that is
 * merged under every event's own parameters for Umeng, Yifan and listeners, while Firebase gets
 * them separately through setDefaultEventParameters. User properties are also written to
 * AdParamStore with their value type kept where possible. Subclasses override the lifecycle and
 * log hooks, which do nothing here.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.listener.EventListener
import com.ixtafen.event.log.EventLogger
import com.ixtafen.remote_config.listener.ListenerRegistry
import com.ixtafen.remote_config.exception.EwAnalyticsException
import com.zenratra.sdk.dataacqu.SdkFacade
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import base.param.store.AdParamStore

open class BaseAnalytics(
    private val listeners: ListenerRegistry<EventListener>
) {

    private var firebaseAvailable = false
    private var umengAvailable = false
    private var yifanAvailable = false

    private var firebaseEnabled = false
    private var umengEnabled = false
    private var yifanEnabled = false

    /**
     * String form of every user property set so far; subclasses read it and may seed it from
     * storage.
     */
    protected val properties = HashMap<String, String>()

    /**
     * Mutated only by add/removeDefaultEventParameter, which also resend the whole remaining map
     * to Firebase when it is active.
     */
    private val defaultParams = HashMap<String, Any>()

    init {
        checkDependencies()
    }

    private fun checkDependencies() {
        try {
            // Referencing the class throws when the Firebase library is not on the classpath,
            // which leaves firebaseAvailable false.
            FirebaseAnalytics::class.java
            firebaseAvailable = true
        } catch (e: Throwable) {
        }
        try {
            umengAvailable = true
        } catch (e: Throwable) {
        }
        try {
            yifanAvailable = true
        } catch (e: Throwable) {
        }
    }

    /**
     * An exclusive flag on Firebase wins, an exclusive flag on another platform turns Firebase
     * off, and otherwise the enable flag decides; e.g. Firebase enabled but Umeng onlyThisPlatform
     * gives false.
     */
    private fun isFirebaseActive(): Boolean {
        return when {
            !firebaseAvailable -> false
            EwEventSDK.getFirebasePlatform().onlyThisPlatform -> true
            EwEventSDK.getUmengPlatform().onlyThisPlatform || EwEventSDK.getYifanPlatform().onlyThisPlatform -> false
            else -> firebaseEnabled
        }
    }

    private fun logFirebaseEvent(context: Context, eventName: String, params: Bundle?): Boolean {
        if (!isFirebaseActive()) return false
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(eventName, params)
        return true
    }

    private fun logUmengEvent(
        context: Context,
        eventName: String,
        params: Map<String, Any?>?
    ): Boolean {
        if (!isUmengActive()) return false
        if (params == null) {
            MobclickAgent.onEvent(context, eventName)
        } else {
            MobclickAgent.onEventObject(context, eventName, params)
        }
        return true
    }

    private fun logYifanEvent(
        eventName: String,
        params: Map<String, Any?>?
    ): Boolean {
        if (!isYifanActive()) return false
        SdkFacade.trackEvent(eventName, params)
        return true
    }

    /**
     * Types without a matching put method are stored as their toString, so a List arrives in
     * Firebase as text.
     */
    private fun toBundle(params: Map<String, Any>): Bundle {
        return Bundle().apply {
            params.entries.forEach { (key, value) ->
                when (value) {
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Boolean -> putBoolean(key, value)
                    is String -> putString(key, value)
                    is Float -> putFloat(key, value)
                    is Double -> putDouble(key, value)
                    else -> putString(key, value.toString())
                }
            }
        }
    }

    /**
     * Copies non-null bundle values into the given map, replacing entries with the same key, and
     * returns that same map.
     */
    private fun Bundle.putBundleEntries(
        hashMap: HashMap<String, Any?>
    ): HashMap<String, Any?> {
        keySet().forEach {
            get(it)?.let { value ->
                hashMap[it] = value
            }
        }
        return hashMap
    }

    /**
     * Asking for a platform whose library is not available throws EwAnalyticsException instead of
     * enabling it; platforms left out of the array keep their current flag.
     */
    fun enablePlatforms(platforms: Array<EwEventSDK.EventPlatform>) {
        if (platforms.contains(EwEventSDK.EventPlatform.FIREBASE)) {
            if (!firebaseAvailable) {
                throw EwAnalyticsException("未集成com.google.firebase:firebase-analytics依赖库")
            }
            firebaseEnabled = true
        }
        if (platforms.contains(EwEventSDK.EventPlatform.UMENG)) {
            if (!umengAvailable) {
                throw EwAnalyticsException("未集成com.umeng.umsdk:common依赖库")
            }
            umengEnabled = true
        }
        if (platforms.contains(EwEventSDK.EventPlatform.YIFAN)) {
            if (!yifanAvailable) {
                throw EwAnalyticsException("未集成com.zenratra.sdk:dataacqu依赖库")
            }
            yifanEnabled = true
        }
    }

    /**
     * Same priority rules as isFirebaseActive, applied to Umeng.
     */
    protected fun isUmengActive(): Boolean {
        return when {
            !umengAvailable -> false
            EwEventSDK.getUmengPlatform().onlyThisPlatform -> true
            EwEventSDK.getFirebasePlatform().onlyThisPlatform || EwEventSDK.getYifanPlatform().onlyThisPlatform -> false
            else -> umengEnabled
        }
    }

    /**
     * Same priority rules as isFirebaseActive, applied to Yifan.
     */
    protected fun isYifanActive(): Boolean {
        return when {
            !yifanAvailable -> false
            EwEventSDK.getYifanPlatform().onlyThisPlatform -> true
            EwEventSDK.getFirebasePlatform().onlyThisPlatform || EwEventSDK.getUmengPlatform().onlyThisPlatform -> false
            else -> yifanEnabled
        }
    }

    open fun onResume(activity: Activity) {
    }

    open fun onPause(activity: Activity) {
    }

    open fun onDestroy(activity: Activity) {
    }

    open fun setLogEnabled(enabled: Boolean) {

    }

    /**
     * Firebase is sent no parameters because it already has the defaults, while the other targets
     * get a copy of the defaults, or null when there are none.
     */
    fun logEvent(context: Context, eventName: String) {
        val params = if (defaultParams.isEmpty()) null else HashMap(defaultParams)
        // The summary keeps a trailing comma, e.g. "platform:[firebase,umeng,]" when Yifan is
        // inactive.
        val builder = StringBuilder("platform:[")
        if (logFirebaseEvent(context, eventName, null)) {
            builder.append("firebase,")
        }
        if (logUmengEvent(context, eventName, params)) {
            builder.append("umeng,")
        }
        if (logYifanEvent(eventName, params)) {
            builder.append("yifan")
        }
        listeners.notifyListeners {
            logEvent(eventName, params)
        }
        builder.append(']')
        EventLogger.log("logEvent", eventName, builder.toString())
        EwEventSDK.getRemoteEventListener()?.onEvent(eventName, params)
    }

    fun logEventWithBundle(context: Context, eventName: String, params: Bundle) {
        val builder = StringBuilder("platform:[")
        if (logFirebaseEvent(context, eventName, params)) {
            builder.append("firebase,")
        }
        // Defaults go in first, so a bundle entry with the same key overrides the default value.
        val allParams = HashMap<String, Any?>(defaultParams).run {
            params.putBundleEntries(this)
        }
        if (logUmengEvent(context, eventName, allParams)) {
            builder.append("umeng,")
        }
        if (logYifanEvent(eventName, allParams)) {
            builder.append("yifan")
        }
        builder.append(']')
        EventLogger.log("logEvent", eventName, allParams, builder.toString())
        listeners.notifyListeners {
            logEvent(eventName, allParams)
        }
        EwEventSDK.getRemoteEventListener()?.onEvent(eventName, allParams)
    }

    /**
     * Firebase gets only the caller's params converted to a Bundle; the merged map with defaults
     * goes to Umeng, Yifan, listeners and the remote listener.
     */
    fun logEventWithParams(context: Context, eventName: String, params: Map<String, Any>) {
        val builder = StringBuilder("platform:[")
        if (isFirebaseActive()) {
            logFirebaseEvent(context, eventName, toBundle(params))
            builder.append("firebase,")
        }
        // Caller params overwrite defaults with the same key, e.g. defaults {a=1} and params {a=2,
        // b=3} give {a=2, b=3}.
        val allParams = HashMap(defaultParams).apply {
            putAll(params)
        }
        if (logUmengEvent(context, eventName, allParams)) {
            builder.append("umeng,")
        }
        if (logYifanEvent(eventName, allParams)) {
            builder.append("yifan")
        }
        listeners.notifyListeners {
            logEvent(eventName, allParams)
        }
        builder.append(']')
        EventLogger.log("logEvent", eventName, allParams, builder.toString())
        EwEventSDK.getRemoteEventListener()?.onEvent(eventName, allParams)
    }

    fun getProperty(name: String): String? {
        return properties[name]
    }

    fun removeDefaultEventParameter(context: Context, key: String) {
        // A missing key makes oldValue null, which is logged as "value:null".
        val oldValue = defaultParams.remove(key)
        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultParams))
        }
        EventLogger.log("removeDefaultEventParameters", "key:$key", "value:$oldValue")
    }

    fun addDefaultEventParameter(context: Context, key: String, value: Any) {
        defaultParams[key] = value
        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultParams))
        }
        EventLogger.log("addDefaultEventParameters", "key:$key", "value:$value")
    }

    /**
     * Firebase and listeners get the string form, Yifan gets the original object, and AdParamStore
     * keeps the type, except that a Double is narrowed to Float.
     */
    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val valueString = propertyValue.toString()
        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, valueString)
        }
        if (isYifanActive()) {
            SdkFacade.setUserProperties(mapOf(propertyName to propertyValue))
        }
        when (propertyValue) {
            is Boolean -> AdParamStore.putBoolean(propertyName, propertyValue)
            is Int -> AdParamStore.putInt(propertyName, propertyValue)
            is Long -> AdParamStore.putLong(propertyName, propertyValue)
            is Float -> AdParamStore.putFloat(propertyName, propertyValue)
            is String -> AdParamStore.putString(propertyName, propertyValue)
            is Double -> AdParamStore.putFloat(propertyName, propertyValue.toFloat())
            else -> AdParamStore.putString(propertyName, propertyValue.toString())
        }
        listeners.notifyListeners { setUserProperty(propertyName, valueString) }
        EventLogger.log("setUserProperty", "propertyName:$propertyName", "propertyValue:$valueString")
    }
}
