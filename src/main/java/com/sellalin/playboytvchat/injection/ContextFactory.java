/*
 * Adapts AppModule.provideContext to a Dagger factory and throws a NullPointerException if the
 * module returns null. AppComponent wraps this factory in DoubleCheck, so the module is asked only
 * once.
 */
package com.sellalin.playboytvchat.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.<Context>checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new ContextFactory(module);
  }
}
