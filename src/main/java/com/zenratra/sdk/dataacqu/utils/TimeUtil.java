package com.zenratra.sdk.dataacqu.utils;

import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.tracking.AnalyticsTracker;

/**
 * The SDK's clock: an elapsed-realtime reading is turned into wall-clock milliseconds from a base
 * pair (the wall clock and elapsed realtime read together), so a later change of the device clock
 * does not move event times.
 */
public class TimeUtil {
    /**
     * The base pair is taken when the class loads. Example: base elapsed 1000 plus a reading of
     * 5000 gives baseTime + 4000.
     */
    public static long baseElapsedRealtime = SystemClock.elapsedRealtime();
    public static long baseTime = System.currentTimeMillis();

    public static long elapsedToTimeMillis(long elapsedRealtime) {
        return elapsedRealtime - baseElapsedRealtime + baseTime;
    }

    /**
     * Takes a new base pair and marks the SDK's times as calibrated, which lets stored rows be
     * uploaded. No time server is named, so the device clock is the reference.
     */
    public static void syncTime() {
        // The two readings are taken back to back, so the pair matches to within the time between
        // two calls.
        baseElapsedRealtime = SystemClock.elapsedRealtime();
        baseTime = System.currentTimeMillis();
        // Set after the new base is in place, so rows uploaded from here on use calibrated times.
        AnalyticsTracker.storage.putBoolean("is_calibration_time", true);
    }
}
