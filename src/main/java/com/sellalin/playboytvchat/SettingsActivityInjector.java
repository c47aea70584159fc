/*
 * Dagger members injector for SettingsActivity: it holds an AnalyticsLogger provider, and each
 * injectMembers call sets the activity's analyticsTracker from a fresh provider get.
 */
package com.sellalin.playboytvchat;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.sellalin.playboytvchat.analytics.AnalyticsLogger;

public final class SettingsActivityInjector implements MembersInjector<SettingsActivity> {
    private final Provider<AnalyticsLogger> repositoryProvider;

    public SettingsActivityInjector(Provider<AnalyticsLogger> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<SettingsActivity> create(Provider<AnalyticsLogger> repositoryProvider) {
        return new SettingsActivityInjector(repositoryProvider);
    }

    @Override
    public void injectMembers(SettingsActivity instance) {
        // A null activity is rejected with NullPointerException before the provider is asked.
        if (instance == null) {
            throw new NullPointerException(
                    "Cannot inject members into a null reference");
        }
        instance.analyticsTracker = repositoryProvider.get();
    }
}
