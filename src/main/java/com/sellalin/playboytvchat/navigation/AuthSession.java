/*
 * Gives the signed-in user's token and user model, throwing AuthenticationException when either
 * cannot be supplied.
 */
package com.sellalin.playboytvchat.navigation;

import com.sellalin.playboytvchat.controller.AuthenticationException;
import com.sellalin.playboytvchat.model.UserModel;

public interface AuthSession {

  String getToken() throws AuthenticationException;

  UserModel getUser() throws AuthenticationException;

}
