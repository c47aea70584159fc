/*
 * Dagger module that supplies a new LoginStatusChecker each time one is requested.
 */
package com.sellalin.playboytvchat.login;

import dagger.Module;
import dagger.Provides;

@Module
public class LoginModule {

    @Provides
    public LoginStatusChecker provideLogin(){
        return new LoginStatusChecker();
    }
}
