package com.sellalin.playboytvchat.analytics;

/**
 * Event-logging contract. In logEventWithParams the event name comes last, after the key and
 * value.
 */
public interface AnalyticsLogger {
    public void logEvent(String event);
    public void logEventWithParams(String key, String value, String event);

}
