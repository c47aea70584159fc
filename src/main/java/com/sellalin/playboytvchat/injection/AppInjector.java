/*
 * Declares one method per screen type, each filling that screen's injected fields. AppComponent,
 * built by its Builder, is the implementation, and callers pass the screen instance to the
 * matching method.
 */
package com.sellalin.playboytvchat.injection;

import com.sellalin.playboytvchat.SettingsActivity;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.navigation.NavigationBottomActivity;
import com.sellalin.playboytvchat.registration.RegistrationChoosePic;
import com.sellalin.playboytvchat.splash.SplashActivity;

public interface AppInjector {

    void injectNavigationBottomActivity(NavigationBottomActivity navigationBottomActivity);

    void injectLoginActivity(LoginActivity loginActivity);

    void injectRegistrationChoosePic(RegistrationChoosePic registrationChoosePic);

    void injectSplashActivity(SplashActivity splashActivity);

    /**
     * BaseActivity and BaseFragment have their own entry points, separate from the
     * subclass-specific methods.
     */
    void injectBaseActivity(BaseActivity baseActivity);

    void injectSettingsActivity(SettingsActivity settingsActivity);

    void injectBaseView(BaseFragment baseFragment);
}
