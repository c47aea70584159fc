/*
 * Callbacks that the start-up presenter uses to drive the splash screen, from retry and upgrade
 * prompts through to the final navigation. SplashActivity implements it.
 */
package com.sellalin.playboytvchat.splash;

import com.sellalin.playboytvchat.base.ErrorView;

public interface SplashView extends ErrorView {


    void navigateToHome();

    void retryInitialise();

    void navigateToAutoLogin();

    void continueStartup();

    void showUpgradeDialog(InitialiseModel model);

    void onInitialised();

    void skipUpgrade();

    void showServerStatus();

    void navigateNext();

    void navigateToMaintenance();

    void showBlockedPage(String url);

    void loadSettings();
}
