/*
 * Callbacks the blocked-users presenter uses to deliver the fetched list and unblock results;
 * error display comes from ErrorView.
 */
package com.sellalin.playboytvchat.user_managment.blocked;

import com.sellalin.playboytvchat.base.ErrorView;
import com.sellalin.playboytvchat.model.UserModel;

import java.util.List;

public interface UserBlockedView extends ErrorView {
    public void showBlockedUsers(List<UserModel> blockedUsers);
    public void onUserUnblocked(UserModel userModel);
    public void onUnblockError(Exception e, UserModel userModel);
}
