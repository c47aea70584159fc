/*
 * Application class that installs multidex at the earliest hook, then on create builds the
 * injection component from its four modules and hands itself to the config singleton.
 */
package com.sellalin.xpandedlibrary;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.sellalin.playboytvchat.analytics.AnalyticsModule;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.injection.AppComponent;
import com.sellalin.playboytvchat.injection.AppInjector;
import com.sellalin.playboytvchat.injection.AppModule;
import com.sellalin.playboytvchat.login.LoginModule;
import com.sellalin.playboytvchat.navigation.NavigationModule;

public class XpandedChatApplication extends MultiDexApplication
{

    private AppInjector component;

    /**
     * Null until onCreate has built the component.
     */
    public AppInjector getComponent() {
        return component;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, the earliest point, so classes in secondary dex files can
        // load before onCreate.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Each module is created fresh here. The built component is kept for getComponent.
        component = AppComponent.builder()
                .setAppModule(new AppModule(this))
                .setNavigationModule(new NavigationModule())
                .setLoginModule(new LoginModule())
                .setServiceModule(new AnalyticsModule())
                .build();
        // Services and receivers that run before any screen (push token, C2DM) read the key file through it.
        ConfigController.getInstance().setActivity(this);
    }

}
