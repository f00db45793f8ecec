/*
 * Singleton logger with a fixed tag whose debug flag is set once, when the class loads, from a
 * named property read through the base class.
 */
package com.ixtafen.event.log;

import com.ixtafen.remote_config.log.BaseLogger;

public final class EventLogger extends BaseLogger {

    public static final EventLogger instance = new EventLogger();
    private static String tag = "EwAnalyticsLog-Event";

    static {
        instance.setDebug(instance.readDebugProperty("debug.ewanalytics.event.log"));
    }

    private EventLogger() {
    }

    @Override
    public String getTag() {
        return tag;
    }
}
