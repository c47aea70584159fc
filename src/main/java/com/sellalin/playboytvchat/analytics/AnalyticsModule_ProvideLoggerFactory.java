/*
 * Supplies AnalyticsLogger on demand by asking its FirebaseAnalytics provider for an instance and
 * passing it to AnalyticsModule.provideLogger.
 */
package com.sellalin.playboytvchat.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AnalyticsModule_ProvideLoggerFactory
    implements Factory<AnalyticsLogger> {
  private final AnalyticsModule module;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  public AnalyticsModule_ProvideLoggerFactory(AnalyticsModule module,
      Provider<FirebaseAnalytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public AnalyticsLogger get() {
    // Nothing is cached, so each get() asks the module again and receives a new FirebaseTracker; a
    // null from the module raises an error here.
    return Preconditions.checkNotNull(module.provideLogger(
        analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsLogger> create(AnalyticsModule module,
      Provider<FirebaseAnalytics> analyticsProvider) {
    return new AnalyticsModule_ProvideLoggerFactory(module, analyticsProvider);
  }
}
