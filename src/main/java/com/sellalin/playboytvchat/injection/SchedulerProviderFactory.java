/*
 * Adapts AppModule.provideSchedulerProvider to a Dagger factory that builds a new
 * SchedulerProvider on each get() and throws if the module returns null. AppComponent passes it
 * into the navigation presenter factory.
 */
package com.sellalin.playboytvchat.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SchedulerProviderFactory implements Factory<SchedulerProvider> {
  private final AppModule module;

  public SchedulerProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    return Preconditions.<SchedulerProvider>checkNotNull(module.provideSchedulerProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SchedulerProvider> create(AppModule module) {
    return new SchedulerProviderFactory(module);
  }
}
