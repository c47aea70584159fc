/*
 * Dagger factory that gets a LoginStatusChecker from LoginModule on every get call and rejects a
 * null result, so consumers never receive null.
 */
package com.sellalin.playboytvchat.login;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoginModule_ProvideLoginFactory implements Factory<LoginStatusChecker> {
  private final LoginModule module;

  public LoginModule_ProvideLoginFactory(LoginModule module) {
    this.module = module;
  }

  @Override
  public LoginStatusChecker get() {
    LoginStatusChecker result = module.provideLogin();
    // Throws with this message if provideLogin returns null.
    Preconditions.checkNotNull(
        result,
        "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<LoginStatusChecker> create(LoginModule module) {
    return new LoginModule_ProvideLoginFactory(module);
  }
}
