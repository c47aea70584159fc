/*
 * Builds the analytics objects: the FirebaseAnalytics instance for a Context, and an
 * AnalyticsLogger that is a FirebaseTracker wrapped around that instance.
 */
package com.sellalin.playboytvchat.analytics;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsModule {

  public AnalyticsLogger provideLogger(FirebaseAnalytics analytics) {
    return new FirebaseTracker(analytics);
  }

  @SuppressLint("MissingPermission")
  public FirebaseAnalytics provideFirebaseAnalytics(Context context) {
    return FirebaseAnalytics.getInstance(context);
  }

}
