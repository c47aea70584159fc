/*
 * Wires the app's object graph by hand. A Builder collects four modules, and the private
 * constructor runs initialize once to chain the factory providers together. Each inject method
 * then hands a screen to the members injector built for it. The AppModule providers for the
 * disposable manager, scheduler provider and navigation launcher call their module method on every
 * get(), so each injection receives new objects; the context provider is cached instead. All
 * analytics-based injectors share one logger provider, which reaches the cached context through
 * the Firebase analytics provider.
 */
package com.sellalin.playboytvchat.injection;

import android.content.Context;

import com.sellalin.playboytvchat.SettingsActivity;
import com.sellalin.playboytvchat.SettingsActivityInjector;
import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.analytics.AnalyticsModule;
import com.sellalin.playboytvchat.analytics.AnalyticsModule_ProvideFirebaseAnalyticsFactory;
import com.sellalin.playboytvchat.analytics.AnalyticsModule_ProvideLoggerFactory;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseActivity_MembersInjector;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.base.BaseFragmentMembersInjector;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginActivityMembersInjector;
import com.sellalin.playboytvchat.login.LoginModule;
import com.sellalin.playboytvchat.login.LoginModule_ProvideLoginFactory;
import com.sellalin.playboytvchat.login.LoginStatusChecker;
import com.sellalin.playboytvchat.navigation.AuthSession;
import com.sellalin.playboytvchat.navigation.NavigationBottomActivity;
import com.sellalin.playboytvchat.navigation.NavigationBottomActivity_MembersInjector;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;
import com.sellalin.playboytvchat.navigation.NavigationModule;
import com.sellalin.playboytvchat.navigation.NavigationModule_ProvideAuthSessionFactory;
import com.sellalin.playboytvchat.navigation.NavigationModule_ProvidePresenterFactory;
import com.sellalin.playboytvchat.navigation.ProfilePresenter;
import com.sellalin.playboytvchat.registration.RegistrationChoosePic;
import com.sellalin.playboytvchat.registration.RegistrationChoosePicMembersInjector;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.splash.SplashActivityMembersInjector;
import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * Implements AppInjector. Instances come only from Builder.build(), because the constructor is
 * private.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponent implements AppInjector {
  private Provider<LoginStatusChecker> loginProvider;

  private Provider<AuthSession> navigationProvider;

  private Provider<DisposableManager> disposableManagerProvider;

  private Provider<SchedulerProvider> schedulerProvider;

  private Provider<ProfilePresenter> navigatorProvider;

  // NavigationBottomActivity is the only screen fed by the login, auth session and presenter
  // chain. The other screens take the analytics logger, and three of them also take the navigation
  // launcher.
  private MembersInjector<NavigationBottomActivity> navigationBottomMembersInjector;

  private Provider<Context> contextProvider;

  private Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private Provider<AnalyticsLogger> serviceProvider;

  private Provider<NavigationLauncher> navigationHelperProvider;

  private MembersInjector<LoginActivity> loginActivityInjector;

  private MembersInjector<RegistrationChoosePic> registrationChoosePicInjector;

  private MembersInjector<SplashActivity> splashActivityInjector;

  private MembersInjector<BaseActivity> baseActivityInjector;

  private MembersInjector<SettingsActivity> settingsActivityInjector;

  private MembersInjector<BaseFragment> baseViewInjector;

  // By this point the builder has replaced any missing optional module with a default and has
  // checked the app module, so initialize can read all four builder fields directly.
  private AppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Assignments run in dependency order: each create call receives provider fields that are
  // already assigned above it. Moving a line below its consumer would pass null into that factory.
  // The AppModule factories shown only store the module here; the module methods run later, when
  // get() is called.
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.loginProvider = LoginModule_ProvideLoginFactory.create(builder.loginModule);

    this.navigationProvider =
        NavigationModule_ProvideAuthSessionFactory.create(
            builder.navigationModule, loginProvider);

    this.disposableManagerProvider = DisposableManagerFactory.create(builder.appModule);

    this.schedulerProvider = SchedulerProviderFactory.create(builder.appModule);

    this.navigatorProvider =
        NavigationModule_ProvidePresenterFactory.create(
            builder.navigationModule,
            navigationProvider,
            disposableManagerProvider,
            schedulerProvider);

    this.navigationBottomMembersInjector =
        NavigationBottomActivity_MembersInjector.create(navigatorProvider);

    // DoubleCheck wraps the factory so that AppModule.provideContext is called once and the same
    // Context is returned on every later get().
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));

    this.firebaseAnalyticsProvider =
        AnalyticsModule_ProvideFirebaseAnalyticsFactory.create(
            builder.serviceModule, contextProvider);

    this.serviceProvider =
        AnalyticsModule_ProvideLoggerFactory.create(
            builder.serviceModule, firebaseAnalyticsProvider);

    // The login, registration-picture and splash injectors share this provider, and each get()
    // yields a new NavigationLauncher from AppModule.
    this.navigationHelperProvider = NavigatorFactory.create(builder.appModule);

    this.loginActivityInjector =
        LoginActivityMembersInjector.create(serviceProvider, navigationHelperProvider);

    this.registrationChoosePicInjector =
        RegistrationChoosePicMembersInjector.create(serviceProvider, navigationHelperProvider);

    this.splashActivityInjector =
        SplashActivityMembersInjector.create(serviceProvider, navigationHelperProvider);

    // BaseActivity, SettingsActivity and BaseFragment receive only the analytics logger.
    this.baseActivityInjector = BaseActivity_MembersInjector.create(serviceProvider);

    this.settingsActivityInjector = SettingsActivityInjector.create(serviceProvider);

    this.baseViewInjector = BaseFragmentMembersInjector.create(serviceProvider);
  }

  // Each inject method delegates to the injector prepared in initialize. A component cannot exist
  // before initialize has run, so these injectors are always set.
  @Override
  public void injectNavigationBottomActivity(NavigationBottomActivity navigationBottomActivity) {
    navigationBottomMembersInjector.injectMembers(navigationBottomActivity);
  }

  @Override
  public void injectLoginActivity(LoginActivity loginActivity) {
    loginActivityInjector.injectMembers(loginActivity);
  }

  @Override
  public void injectRegistrationChoosePic(RegistrationChoosePic registrationChoosePic) {
    registrationChoosePicInjector.injectMembers(registrationChoosePic);
  }

  @Override
  public void injectSplashActivity(SplashActivity splashActivity) {
    splashActivityInjector.injectMembers(splashActivity);
  }

  @Override
  public void injectBaseActivity(BaseActivity baseActivity) {
    baseActivityInjector.injectMembers(baseActivity);
  }

  @Override
  public void injectSettingsActivity(SettingsActivity settingsActivity) {
    settingsActivityInjector.injectMembers(settingsActivity);
  }

  @Override
  public void injectBaseView(BaseFragment baseFragment) {
    baseViewInjector.injectMembers(baseFragment);
  }

  public static final class Builder {
    private LoginModule loginModule;

    private NavigationModule navigationModule;

    private AppModule appModule;

    private AnalyticsModule serviceModule;

    private Builder() {}

    /**
     * Optional modules get default instances. AppModule has no default because it wraps an
     * Application, so building without setAppModule throws IllegalStateException naming that
     * class.
     */
    public AppInjector build() {
      if (loginModule == null) {
        this.loginModule = new LoginModule();
      }
      if (navigationModule == null) {
        this.navigationModule = new NavigationModule();
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (serviceModule == null) {
        this.serviceModule = new AnalyticsModule();
      }
      return new AppComponent(this);
    }

    /**
     * Setters reject null through Preconditions.checkNotNull instead of leaving the field for
     * build() to default. Calling a setter again replaces the earlier module.
     */
    public Builder setAppModule(AppModule appModule) {
      this.appModule = Preconditions.<AppModule>checkNotNull(appModule);
      return this;
    }

    public Builder setNavigationModule(NavigationModule navigationModule) {
      this.navigationModule = Preconditions.<NavigationModule>checkNotNull(navigationModule);
      return this;
    }

    public Builder setLoginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.<LoginModule>checkNotNull(loginModule);
      return this;
    }

    public Builder setServiceModule(AnalyticsModule serviceModule) {
      this.serviceModule = Preconditions.<AnalyticsModule>checkNotNull(serviceModule);
      return this;
    }
  }
}
