/*
 * Dagger members injector that sets LoginActivity's sessionState and navigator fields, asking each
 * of the two providers for a value once per injection.
 */
package com.sellalin.playboytvchat.login;

import com.sellalin.playboytvchat.analytics.AnalyticsLogger;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginActivityMembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<AnalyticsLogger> analyticsProvider;

  private final Provider<NavigationLauncher> navigatorProvider;

  public LoginActivityMembersInjector(
      Provider<AnalyticsLogger> analyticsProvider,
      Provider<NavigationLauncher> navigatorProvider) {
    this.analyticsProvider = analyticsProvider;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Static factory that passes the providers straight to the constructor.
   */
  public static MembersInjector<LoginActivity> create(
      Provider<AnalyticsLogger> analyticsProvider,
      Provider<NavigationLauncher> navigatorProvider) {
    return new LoginActivityMembersInjector(analyticsProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null instance fails fast with a NullPointerException before either provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sessionState = analyticsProvider.get();
    instance.navigator = navigatorProvider.get();
  }
}
