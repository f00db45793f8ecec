package com.ixtafen.event

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ixtafen.event.analytics.ActivityAnalytics
import com.ixtafen.event.listener.EventListener
import com.ixtafen.event.version.VersionTracker
import com.ixtafen.remote_config.listener.ListenerRegistry
import com.ixtafen.remote_config.runtime.AppInfo

/**
 * The event SDK the app calls: events, user properties and activity lifecycle go to the platforms
 * given to init through ActivityAnalytics. Calls made before init are dropped.
 */
object EwEventSDK {

    /** A platform events can go to; one marked onlyThisPlatform gets them alone. */
    enum class EventPlatform {
        FIREBASE, UMENG, YIFAN;

        /**
         * Enum entries are single shared instances, so setting this changes the platform for every
         * caller.
         */
        var onlyThisPlatform = false

        /** Sets a user property for the platforms in use, and keeps it for the next start. */
        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            // Does nothing until init has run, because analytics is null before then.
            analytics?.setUserProperty(context, propertyName, propertyValue)
        }
    }

    /** Hears each event logged, with the parameters the platforms got. */
    fun interface RemoteEventListener {
        fun onEvent(eventName: String, params: Map<String, Any?>?)
    }

    private val listeners = ListenerRegistry<EventListener>()
    private var analytics: ActivityAnalytics? = null
    private lateinit var application: Application
    private var remoteEventListener: RemoteEventListener? = null

    fun getFirebasePlatform() = EventPlatform.FIREBASE

    fun getUmengPlatform() = EventPlatform.UMENG

    fun getYifanPlatform() = EventPlatform.YIFAN

    /** The app's first platform: Yifan, the one that also keeps user properties. */
    fun getPrimaryPlatform() = EventPlatform.YIFAN

    fun getSecondaryPlatform() = EventPlatform.UMENG

    fun init(application: Application, platforms: Array<EventPlatform>) {
        // Assigned before analytics. logEvent reads application only when analytics is non-null,
        // so it never sees application uninitialized.
        this.application = application
        AppInfo.initialize(application)
        VersionTracker.initialize(application)
        // Calling init again replaces the analytics object. The same listener registry is handed
        // over each time.
        analytics = ActivityAnalytics(application, platforms, listeners)
    }

    fun onResume(activity: Activity) {
        analytics?.onResume(activity)
    }

    fun onPause(activity: Activity) {
        analytics?.onPause(activity)
    }

    fun onDestroy(activity: Activity) {
        analytics?.onDestroy(activity)
    }

    fun logEvent(eventName: String) {
        analytics?.logEvent(application, eventName)
    }

    fun logEvent(eventName: String, params: Map<String, Any>) {
        analytics?.logEventWithParams(application, eventName, params)
    }

    /** Turns the platforms' own logging on or off. */
    fun setLogEnabled(enabled: Boolean) {
        analytics?.setLogEnabled(enabled)
    }

    fun getRemoteEventListener() = remoteEventListener

    fun setRemoteEventListener(listener: RemoteEventListener?) {
        // Null clears the listener.
        remoteEventListener = listener
    }
}
