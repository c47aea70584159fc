/*
 * Screen callbacks for showing loading, the main screen, and error or plain messages.
 */
package com.sellalin.playboytvchat.navigation;

import com.sellalin.playboytvchat.base.holder.Target;

public interface NavigationBottomView extends Target {

    void showLoading();

    void showMainScreen();

    void showError(String error);

    void showMessage(String message);


}
