/*
 * Callbacks FlashChatPresenter uses to drive the flash chat screen; getHostActivity supplies the
 * activity used for requests and for the screen-size check.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import android.app.Activity;

import com.sellalin.playboytvchat.base.ErrorView;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;

import java.util.List;

public interface FlashChatView extends ErrorView {

    Activity getHostActivity();

    void showChats(List<FlashChatModel> chats);

    void showProfile(UserModel user, DataModel dataModel);

    void onAuthenticationRequired();

}
