package com.sellalin.playboytvchat.analytics;

/**
 * Event-logging contract. In logEventWithParams the event name comes last, after the key and
 * value.
 */
public interface AnalyticsLogger {
    public void logEvent(String event);
    public void logEventWithParams(String key, String value, String event);

    /** An event of a category with its action and label. */
    public void trackEvent(String category, String action, String label);

    public void logEvent(String category, String action, String label);

    public void track(String category, String action, String label);

    /** A screen or page shown, by name. */
    public void trackEvent(String name);

    public void track(String name);

    public void trackScreen(String name);

    public void trackView(String name);

    public void logScreen(String name);

}
