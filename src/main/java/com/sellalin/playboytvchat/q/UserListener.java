/*
 * Callbacks for user events: profile updates, loading a user with its DataModel and login flag,
 * and string results.
 */
package com.sellalin.playboytvchat.q;

import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;

public interface UserListener {
    void onUserUpdated(UserModel userModel);

    void onUserLoaded(UserModel userModel, DataModel data, boolean isLogin);

    void onCodeReceived(String code);

    void onLabelChanged(String str);

    void onQueryResult(String str);
}
