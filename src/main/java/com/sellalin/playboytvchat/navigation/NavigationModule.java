/*
 * Wires the navigation layer: a CurrentUserProvider built on the LoginStatusChecker serves as the
 * AuthSession, which, with a DisposableManager and SchedulerProvider, constructs the
 * ProfilePresenter.
 */
package com.sellalin.playboytvchat.navigation;

import com.sellalin.playboytvchat.injection.DisposableManager;
import com.sellalin.playboytvchat.injection.SchedulerProvider;
import com.sellalin.playboytvchat.login.LoginStatusChecker;

public class NavigationModule {

  public ProfilePresenter providePresenter(AuthSession session, DisposableManager state, SchedulerProvider config) {
    return new ProfilePresenter(session, state, config);
  }

  public AuthSession provideAuthSession(LoginStatusChecker loginStatus) {
    return new CurrentUserProvider(loginStatus);
  }

}
