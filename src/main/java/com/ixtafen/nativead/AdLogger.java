package com.ixtafen.nativead;

import android.util.Log;

/**
 * Debug log of the native ad cards.
 */
final class AdLogger {
    private static final String TAG = "NativeAd";

    private AdLogger() {
    }

    static void log(String message) {
        // Every message is written at debug level. Nothing here turns it off.
        Log.d(TAG, message);
    }
}
