/*
 * Presenter type that adds nothing beyond LoggedInView.
 */
package com.sellalin.playboytvchat.user_managment.blocked;

import com.sellalin.playboytvchat.base.LoggedInView;

public interface UserBlockedPresenter extends LoggedInView {
}
