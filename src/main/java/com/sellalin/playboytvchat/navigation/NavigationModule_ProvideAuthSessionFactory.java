/*
 * Supplies AuthSession on demand by taking a LoginStatusChecker from its provider and passing it
 * to NavigationModule.provideAuthSession.
 */
package com.sellalin.playboytvchat.navigation;

import com.sellalin.playboytvchat.login.LoginStatusChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NavigationModule_ProvideAuthSessionFactory
    implements Factory<AuthSession> {
  private final NavigationModule module;

  private final Provider<LoginStatusChecker> loginProvider;

  public NavigationModule_ProvideAuthSessionFactory(NavigationModule module,
      Provider<LoginStatusChecker> loginProvider) {
    this.module = module;
    this.loginProvider = loginProvider;
  }

  @Override
  public AuthSession get() {
    // No result is kept, so each call builds a new CurrentUserProvider; a null from the module
    // fails with the message below.
    return Preconditions.checkNotNull(module.provideAuthSession(
        loginProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthSession> create(NavigationModule module,
      Provider<LoginStatusChecker> loginProvider) {
    return new NavigationModule_ProvideAuthSessionFactory(module, loginProvider);
  }
}
