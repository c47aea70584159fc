/*
 * Dagger members injector for BaseFragment: create wraps a provider of AnalyticsLogger, and each
 * injectMembers call takes a value from that provider and assigns it to the fragment's public
 * analytics field. A null fragment is rejected with a NullPointerException instead of being
 * skipped.
 */
package com.sellalin.playboytvchat.base;

import com.sellalin.playboytvchat.analytics.AnalyticsLogger;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BaseFragmentMembersInjector implements MembersInjector<BaseFragment> {
    private final Provider<AnalyticsLogger> analyticsProvider;

    public BaseFragmentMembersInjector(Provider<AnalyticsLogger> analyticsProvider) {
        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<BaseFragment> create(Provider<AnalyticsLogger> analyticsProvider) {
        return new BaseFragmentMembersInjector(analyticsProvider);
    }

    @Override
    public void injectMembers(BaseFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.analytics = analyticsProvider.get();
        }
    }
}
