package com.sellalin.playboytvchat.user_managment.profile;

/**
 * Holds the profile screen that a login flow started from it reports back to.
 */
class LoginFlowHandler
{
    final ProfileFragment outer;

    LoginFlowHandler(ProfileFragment outer)
    {
        this.outer = outer;
    }
}
