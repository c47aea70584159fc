/*
 * Adapts AppModule.provideNavigator to a Dagger factory, so each get() creates a new
 * NavigationLauncher. A null from the module throws rather than being passed on to the login,
 * registration-picture or splash injectors.
 */
package com.sellalin.playboytvchat.injection;

import com.sellalin.playboytvchat.navigation.NavigationLauncher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NavigatorFactory implements Factory<NavigationLauncher> {
  private final AppModule module;

  public NavigatorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public NavigationLauncher get() {
    return Preconditions.<NavigationLauncher>checkNotNull(module.provideNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NavigationLauncher> create(AppModule module) {
    return new NavigatorFactory(module);
  }
}
