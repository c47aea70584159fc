package com.sellalin.playboytvchat.user_managment.chat;

import android.app.Activity;

import com.sellalin.playboytvchat.base.ErrorView;
import com.sellalin.playboytvchat.model.ThreadModel;

import java.util.List;

/**
 * What the inbox screen must provide to MessagesPresenter.
 */
public interface MessagesView extends ErrorView {

    Activity getHostActivity();

    /**
     * Every thread loaded so far, across pages.
     */
    void showThreads(List<ThreadModel> threads);

    void onMessageCount(int newMessageCount);

    /**
     * Called when the server demands a new login.
     */
    void onLoginRequired();
}
