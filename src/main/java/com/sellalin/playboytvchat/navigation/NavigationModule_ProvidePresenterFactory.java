/*
 * Supplies ProfilePresenter on demand: get() pulls an AuthSession, a DisposableManager and a
 * SchedulerProvider from three providers and passes them to NavigationModule.providePresenter.
 */
package com.sellalin.playboytvchat.navigation;

import com.sellalin.playboytvchat.injection.DisposableManager;
import com.sellalin.playboytvchat.injection.SchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NavigationModule_ProvidePresenterFactory
    implements Factory<ProfilePresenter> {
  private final NavigationModule module;

  private final Provider<AuthSession> authSessionProvider;

  private final Provider<DisposableManager> stateProvider;

  private final Provider<SchedulerProvider> configProvider;

  public NavigationModule_ProvidePresenterFactory(NavigationModule module,
      Provider<AuthSession> authSessionProvider, Provider<DisposableManager> stateProvider,
      Provider<SchedulerProvider> configProvider) {
    this.module = module;
    this.authSessionProvider = authSessionProvider;
    this.stateProvider = stateProvider;
    this.configProvider = configProvider;
  }

  @Override
  public ProfilePresenter get() {
    // The providers are read in argument order (session, state, config) on every call and nothing
    // is cached, so each get() yields a new ProfilePresenter; a null from the module fails here.
    return Preconditions.checkNotNull(module.providePresenter(
        authSessionProvider.get(), stateProvider.get(), configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor, taking the same four arguments.
   */
  public static Factory<ProfilePresenter> create(NavigationModule module,
      Provider<AuthSession> authSessionProvider, Provider<DisposableManager> stateProvider,
      Provider<SchedulerProvider> configProvider) {
    return new NavigationModule_ProvidePresenterFactory(module, authSessionProvider, stateProvider, configProvider);
  }
}
