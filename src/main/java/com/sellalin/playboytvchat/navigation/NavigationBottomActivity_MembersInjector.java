/*
 * Fills the presenter field of a NavigationBottomActivity with a ProfilePresenter obtained from
 * the provider this injector was created with.
 */
package com.sellalin.playboytvchat.navigation;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NavigationBottomActivity_MembersInjector
    implements MembersInjector<NavigationBottomActivity> {
  private final Provider<ProfilePresenter> presenterProvider;

  public NavigationBottomActivity_MembersInjector(Provider<ProfilePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<NavigationBottomActivity> create(
      Provider<ProfilePresenter> presenterProvider) {
    return new NavigationBottomActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(NavigationBottomActivity instance) {
    // A null instance is rejected before the provider is touched; each injection asks the provider
    // again, so whether activities share a presenter depends on that provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
