/*
 * Holds the Application and answers the AppModule factories used by AppComponent. The context it
 * returns is the Application itself, while the other three methods build a new object on every
 * call.
 */
package com.sellalin.playboytvchat.injection;

import android.app.Application;
import android.content.Context;

import com.sellalin.playboytvchat.navigation.NavigationLauncher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Supplies the application context, the disposable manager,
 * the navigation launcher and the scheduler provider
 */
public class AppModule {
    private Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Context provideContext() {
        return application;
    }

    public DisposableManager provideDisposableManager() {
        return new DisposableManager();
    }

    public NavigationLauncher provideNavigator() {
        return new NavigationLauncher();
    }

    /**
     * Work is subscribed on the RxJava io pool and observed on the Android main thread.
     */
    public SchedulerProvider provideSchedulerProvider() {
        return new SchedulerProvider(Schedulers.io(), AndroidSchedulers.mainThread());
    }

}
