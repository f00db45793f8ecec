/*
 * Exposes the public entry points as static methods that each forward to the AnalyticsTracker
 * singleton, so callers never hold the tracker; initSdk passes the Application and callback
 * through unchanged, and setUserProperties forwards to trackUserSet.
 */
package com.zenratra.sdk.dataacqu;

import android.app.Application;

import com.zenratra.sdk.dataacqu.callback.InitCallback;
import com.zenratra.sdk.dataacqu.tracking.AnalyticsTracker;

import java.util.Map;

public class SdkFacade {
    public static void initSdk(Application application, InitCallback initCallback) {
        AnalyticsTracker.getInstance().initSdk(application, initCallback);
    }
    public static void resumeTracking() {
        AnalyticsTracker.getInstance().onResume();
    }
    public static void pauseTracking() {
        AnalyticsTracker.getInstance().onPause();
    }
    public static void stopTracking() {
        AnalyticsTracker.getInstance().destroy();
    }
    public static void setDebugMode(boolean debug) {
        AnalyticsTracker.getInstance().setLogEnabled(debug);
    }
    public static void trackEvent(String eventName, Map<String, Object> properties) {
        AnalyticsTracker.getInstance().trackEvent(eventName, properties);
    }
    public static void setUserProperties(Map<String, Object> properties) {
        AnalyticsTracker.getInstance().trackUserSet(properties);
    }
}
