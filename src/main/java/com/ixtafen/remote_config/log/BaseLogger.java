package com.ixtafen.remote_config.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A library logger with its own tag and debug switch. The static log writes through every logger
 * whose switch is on.
 */
public abstract class BaseLogger {

    /**
     * Every logger adds itself on construction and is never removed.
     */
    private static final List<BaseLogger> loggers = new CopyOnWriteArrayList<>();

    private boolean debug;

    protected BaseLogger() {
        loggers.add(this);
    }

    public abstract String getTag();

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /** True when the system property is "true" (any case) or "1". */
    public boolean readDebugProperty(String key) {
        try {
            // Read through reflection because SystemProperties is not public API. Any failure to
            // read counts as false.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(value);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setDebugAll(boolean debug) {
        for (BaseLogger logger : loggers) logger.setDebug(debug);
    }

    public static void log(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined with single spaces, and a null part prints as "null".
            if (message.length() > 0) message.append(' ');
            message.append(part);
        }
        for (BaseLogger logger : loggers) {
            // One message goes out once under each enabled logger's tag, and not at all when none
            // is enabled.
            if (logger.debug) Log.d(logger.getTag(), message.toString());
        }
    }
}
