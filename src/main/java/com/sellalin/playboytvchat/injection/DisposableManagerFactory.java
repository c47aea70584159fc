/*
 * Adapts AppModule.provideDisposableManager to a Dagger factory. AppComponent does not cache this
 * provider, so every get() yields a new DisposableManager with its own composite, and a null from
 * the module throws.
 */
package com.sellalin.playboytvchat.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DisposableManagerFactory implements Factory<DisposableManager> {
  private final AppModule module;

  public DisposableManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DisposableManager get() {
    return Preconditions.<DisposableManager>checkNotNull(module.provideDisposableManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DisposableManager> create(AppModule module) {
    return new DisposableManagerFactory(module);
  }
}
