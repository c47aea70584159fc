package com.sellalin.playboytvchat;

import c.a_2;

import com.sellalin.playboytvchat.analytics.AnalyticsLogger;

/**
 * Fills SettingsActivity's analyticsTracker from the provider given at construction.
 */
public final class SettingsActivityInjector implements a_2<SettingsActivity> {
    private final e.a.a_2<AnalyticsLogger> repositoryProvider;

    public SettingsActivityInjector(e.a.a_2<AnalyticsLogger> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static a_2<SettingsActivity> create(e.a.a_2<AnalyticsLogger> repositoryProvider) {
        return new SettingsActivityInjector(repositoryProvider);
    }

    @Override
    public void a(SettingsActivity instance) {
        // A null instance fails here with an explicit message instead of on the field write.
        if (instance == null) {
            throw new NullPointerException(
                    "Cannot inject members into a null reference");
        }
        instance.analyticsTracker = repositoryProvider.get();
    }
}
