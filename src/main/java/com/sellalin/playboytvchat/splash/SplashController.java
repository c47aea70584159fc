/*
 * Adds no members of its own to CallbackListener.
 */
package com.sellalin.playboytvchat.splash;

import com.sellalin.playboytvchat.controller.CallbackListener;

public interface SplashController extends CallbackListener {

}
