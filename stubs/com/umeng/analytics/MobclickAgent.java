// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common 9.5.6, which cannot run under
// Robolectric: see UMConfigure). The members the app calls; nothing is sent. With logging switched
// on (UMConfigure.setLogEnabled) each call is written to the log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static boolean logEnabled;

    public static void onEvent(Context context, String eventId) {
        log("onEvent", eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent", eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        log("onEvent", eventId, params);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        log("onEventObject", eventId, params);
    }

    /**
     * No session state is kept, whereas Umeng times a session from paired onResume and onPause
     * calls.
     */
    public static void onResume(Context context) {
        log("onResume", context.getClass().getSimpleName(), null);
    }

    public static void onPause(Context context) {
        log("onPause", context.getClass().getSimpleName(), null);
    }

    public static void onPageStart(String page) {
        log("onPageStart", page, null);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd", page, null);
    }

    private static void log(String call, String name, Object value) {
        if (logEnabled) {
            Log.d("MobclickAgent", call + " " + name + (value == null ? "" : " " + value));
        }
    }
}
