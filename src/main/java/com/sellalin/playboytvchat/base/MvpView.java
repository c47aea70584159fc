/*
 * Contract for presenter views: show or hide loading and supply the host activity.
 */
package com.sellalin.playboytvchat.base;

import android.app.Activity;

public abstract interface MvpView
{
    void showLoading();

    void hideLoading();

    Activity getActivity();
}
