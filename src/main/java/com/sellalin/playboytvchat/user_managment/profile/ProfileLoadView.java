/*
 * Contract for a profile loading screen: progress, the loaded profile, or a load error.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import com.sellalin.playboytvchat.base.LoggedInView;

public interface ProfileLoadView extends LoggedInView {
    void showLoading();
    void hideLoading();
    void showProfile();
    void showLoadError();
}
