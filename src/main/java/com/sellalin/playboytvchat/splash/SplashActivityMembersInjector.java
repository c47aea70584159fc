package com.sellalin.playboytvchat.splash;

import c.a_2;

import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;

public final class SplashActivityMembersInjector implements a_2<SplashActivity> {

    private final e.a.a_2<AnalyticsLogger> trackerProvider;
    private final e.a.a_2<NavigationLauncher> navigatorProvider;

    public SplashActivityMembersInjector(e.a.a_2<AnalyticsLogger> trackerProvider, e.a.a_2<NavigationLauncher> navigatorProvider) {
        this.trackerProvider = trackerProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public static a_2<SplashActivity> create(e.a.a_2<AnalyticsLogger> trackerProvider, e.a.a_2<NavigationLauncher> navigatorProvider) {
        return new SplashActivityMembersInjector(trackerProvider, navigatorProvider);
    }

    @Override
    public void a(SplashActivity instance) {
        // A null instance fails with an explicit message here rather than on the first field
        // write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // tracker and screenTracker each take a separate get() from the same provider; whether
        // that yields one object depends on the provider.
        instance.tracker = trackerProvider.get();
        instance.navigator = navigatorProvider.get();
        instance.screenTracker = trackerProvider.get();
    }



}
