/*
 * Writes debug and error lines to the Android log under one tag, only while debugEnabled is true,
 * which stays false until setDebugEnabled(true). Each line is prefixed with the caller's file,
 * line and method, captured into shared static fields just before formatting.
 */
package com.zenratra.sdk.dataacqu;

import android.util.Log;

public class SdkLogger {
    static String tag = "SDK_Vendor_EasPro";
    static boolean debugEnabled;

    private static String formatMessage(String msg) {
        return "(" + callerFile + ":" + callerLine + ")==>:" + callerMethod + " " + msg;
    }

    static String callerFile;
    static String callerMethod;
    static int callerLine;

    public static void logDebug(String str) {
        if(!isDebugEnabled()) {
            return;
        }
        // The Throwable is created here, so frame 1 of its trace is the code that called logDebug
        // or logError.
        captureCaller(new Throwable().getStackTrace());
        Log.d(tag, formatMessage(str));
    }

    public static void logError(String str) {
        if(!isDebugEnabled()) {
            return;
        }
        captureCaller(new Throwable().getStackTrace());
        Log.e(tag, formatMessage(str));
    }

    private static void captureCaller(StackTraceElement[] sts) {
        callerFile = sts[1].getFileName();
        callerMethod = sts[1].getMethodName();
        callerLine = sts[1].getLineNumber();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        SdkLogger.debugEnabled = debugEnabled;
    }
}
