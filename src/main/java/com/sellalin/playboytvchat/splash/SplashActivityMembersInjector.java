/*
 * Sets the injected fields of SplashActivity from two providers: the tracker provider supplies
 * both tracker and screenTracker, and the navigator provider supplies navigator.
 */
package com.sellalin.playboytvchat.splash;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;

public final class SplashActivityMembersInjector implements MembersInjector<SplashActivity> {

    private final Provider<AnalyticsLogger> trackerProvider;
    private final Provider<NavigationLauncher> navigatorProvider;

    public SplashActivityMembersInjector(Provider<AnalyticsLogger> trackerProvider, Provider<NavigationLauncher> navigatorProvider) {
        this.trackerProvider = trackerProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public static MembersInjector<SplashActivity> create(Provider<AnalyticsLogger> trackerProvider, Provider<NavigationLauncher> navigatorProvider) {
        return new SplashActivityMembersInjector(trackerProvider, navigatorProvider);
    }

    @Override
    public void injectMembers(SplashActivity instance) {
        if (instance == null) {
            // A null target fails at once with a NullPointerException, before any provider is
            // asked.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.tracker = trackerProvider.get();
        instance.navigator = navigatorProvider.get();
        // get() is called a second time, so this matches tracker only when the provider returns
        // the same instance on each call.
        instance.screenTracker = trackerProvider.get();
    }



}
