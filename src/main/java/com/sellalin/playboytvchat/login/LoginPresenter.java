/*
 * The two actions the login screen hands to its presenter: logging in and requesting a forgotten
 * password.
 */
package com.sellalin.playboytvchat.login;

public interface LoginPresenter {

    public void requestPassword(String username);

    public void login(String username, String password);
}
