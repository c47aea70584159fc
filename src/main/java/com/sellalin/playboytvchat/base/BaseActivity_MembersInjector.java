/*
 * Dagger member injector for BaseActivity: create wraps a Provider of AnalyticsLogger, and
 * injectMembers writes one value from it into the activity's sessionState field, throwing
 * NullPointerException for a null instance.
 */
package com.sellalin.playboytvchat.base;

import com.sellalin.playboytvchat.analytics.AnalyticsLogger;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
    private final Provider<AnalyticsLogger> dataModelProvider;

    public BaseActivity_MembersInjector(Provider<AnalyticsLogger> dataModelProvider) {
        this.dataModelProvider = dataModelProvider;
    }

    public static MembersInjector<BaseActivity> create(Provider<AnalyticsLogger> dataModelProvider) {
        return new BaseActivity_MembersInjector(dataModelProvider);
    }

    @Override
    public void injectMembers(BaseActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each injectMembers call asks the provider again, so whether activities share one
            // logger depends on how that provider is scoped.
            instance.sessionState = dataModelProvider.get();
        }
    }
}
