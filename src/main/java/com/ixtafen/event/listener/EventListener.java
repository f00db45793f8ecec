/*
 * Contract for receiving named events with value maps and setting user properties.
 */
package com.ixtafen.event.listener;

import java.util.Map;

public interface EventListener {

    void logEvent(String eventType, Map<String, ? extends Object> valueMap);

    void setUserProperty(String key, String value);

}
