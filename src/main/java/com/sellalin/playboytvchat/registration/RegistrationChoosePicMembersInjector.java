/*
 * Dagger members injector for RegistrationChoosePic: it keeps two providers and, on each
 * injectMembers call, sets the screen's analytics tracker and navigator from them.
 */
package com.sellalin.playboytvchat.registration;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;

public final class RegistrationChoosePicMembersInjector implements MembersInjector<RegistrationChoosePic> {

    private final Provider<AnalyticsLogger> dataProvider;
    private final Provider<NavigationLauncher> navigatorProvider;

    public RegistrationChoosePicMembersInjector(Provider<AnalyticsLogger> dataProvider,
                                                Provider<NavigationLauncher> navigatorProvider) {
        this.dataProvider = dataProvider;
        this.navigatorProvider = navigatorProvider;
    }

    /**
     * Static factory that does the same as the constructor.
     */
    public static MembersInjector<RegistrationChoosePic> create(Provider<AnalyticsLogger> dataProvider,
                                                     Provider<NavigationLauncher> navigatorProvider) {
        return new RegistrationChoosePicMembersInjector(dataProvider, navigatorProvider);
    }


    /**
     * Throws on a null instance; otherwise it calls get on both providers on every call, so the
     * providers' scoping decides whether instances are shared.
     */
    @Override
    public void injectMembers(RegistrationChoosePic instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.ScreenTracker = dataProvider.get();
        instance.navigator = navigatorProvider.get();
    }
}
