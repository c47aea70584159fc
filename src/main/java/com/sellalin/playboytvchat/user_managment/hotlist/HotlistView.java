package com.sellalin.playboytvchat.user_managment.hotlist;

import android.app.Activity;

import com.sellalin.playboytvchat.base.ErrorView;
import com.sellalin.playboytvchat.model.UserModel;

import java.util.List;

/**
 * User hotlist view, handles callbacks from presenter responsible for business logic
 */
public interface HotlistView extends ErrorView {
    Activity getHostActivity();

    void onAuthenticationRequired();

    /**
     * admirers are users hotlisting the member; favourites are the member's own hotlist.
     */
    void showHotlists(List<UserModel> admirers, List<UserModel> favourites);

    /**
     * Called on resume while the session cache is enabled; the view reloads.
     */
    void onDataChanged();
}
