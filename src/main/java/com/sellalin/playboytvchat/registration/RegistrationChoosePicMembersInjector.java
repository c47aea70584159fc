package com.sellalin.playboytvchat.registration;

import c.a_2;
import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;

/**
 * Fills RegistrationChoosePic's ScreenTracker and navigator fields. Each injection calls get() on
 * both providers again.
 */
public final class RegistrationChoosePicMembersInjector implements a_2<RegistrationChoosePic> {

    private final e.a.a_2<AnalyticsLogger> dataProvider;
    private final e.a.a_2<NavigationLauncher> navigatorProvider;

    public RegistrationChoosePicMembersInjector(e.a.a_2<AnalyticsLogger> dataProvider,
                                                e.a.a_2<NavigationLauncher> navigatorProvider) {
        this.dataProvider = dataProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public static a_2<RegistrationChoosePic> create(e.a.a_2<AnalyticsLogger> dataProvider,
                                                     e.a.a_2<NavigationLauncher> navigatorProvider) {
        return new RegistrationChoosePicMembersInjector(dataProvider, navigatorProvider);
    }


    @Override
    public void a(RegistrationChoosePic instance) {
        // Fails fast with a clear message instead of failing on the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.ScreenTracker = dataProvider.get();
        instance.navigator = navigatorProvider.get();
    }
}
