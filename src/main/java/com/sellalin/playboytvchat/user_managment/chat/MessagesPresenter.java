/*
 * Loads the inbox one page at a time and reports the result to the view. onAttach takes the shared
 * messages model and empties it, refreshMessages restarts at page 1, and loadNextPage followed by
 * loadMessages asks for the following page. Each load goes through onSessionRefresh, whose request
 * ends in onMessage or onFailure. buildThreadArguments packs a thread and the shared model into a
 * Bundle for the thread screen.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import android.os.Bundle;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.AuthenticationException;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.ErrorParser;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.ThreadModel;

import java.io.ByteArrayOutputStream;

/**
 * Loads the inbox threads page by page into the shared messages model and hands them to the view.
 */
public class MessagesPresenter extends BasePresenter<MessagesView> implements ChatBaseView {
    /**
     * The application-wide model, shared with other users of ApplicationModel; set only in
     * onAttach, so onAttach must run before any load.
     */
    private MessagesModel messagesModel;
    /**
     * Null until the large-screen path has run once; only then is the authorisation check in
     * onMessage made.
     */
    private ErrorParser errorParser;
    /**
     * 1-based page number sent as the page query parameter.
     */
    private int page = 1;

    public MessagesPresenter(MessagesView view) {
        super(view);
    }

    @Override
    public void onAttach() {
        messagesModel = ApplicationModel.getInstance().getMessagesModel();
        // Clears threads kept from an earlier visit.
        messagesModel.reset();
    }

    /**
     * Only advances the counter. The caller must then call loadMessages.
     */
    public void loadNextPage() {
        page++;
    }

    public void refreshMessages() {
        // Back to the first page, so the next load replaces the list instead of appending to it.
        page = 1;
        loadMessages();
    }

    public void loadMessages() {
        onSessionRefresh();
    }

    /**
     * Page 1 starts from an empty model, later pages are appended to it.
     */
    @Override
    public void onSessionRefresh() {
        if (isViewAttached()) {
            view.showLoading();
            // For example, after pages 1 and 2, refreshMessages resets the model and only page 1's
            // threads remain.
            if (page == 1) {
                messagesModel.reset();
            }
            // Large screens fetch through DocumentController with an ErrorParser, which can flag a
            // required login; other screens use ConfigController with a different path.
            if (BaseActivity.isLargeScreen(view.getHostActivity())) {
                errorParser = new ErrorParser(new MessagesController2());
                DocumentController.getInstance().fetchDocument(view.getHostActivity(), this, "messaging/threads?page=" + page, errorParser);
            } else {
                ConfigController.getInstance().requestWithContext(view.getHostActivity(), this, "mypage/messaging/threads?page=" + page, new MessagesController2());
            }
        }
    }

    @Override
    public void onMessage(String message) {
        if (isViewAttached()) {
            view.hideLoading();
            // A required login wins over showing threads.
            if (errorParser != null && errorParser.isAuthorisationRequired()) {
                view.onLoginRequired();
            } else {
                view.showThreads(messagesModel.getMessageThreads());
                // The count is passed on only when the response set it; reset leaves it null.
                if (messagesModel.getNewMessages() != null) {
                    view.onMessageCount(messagesModel.getNewMessages());
                }
            }
        }
    }

    @Override
    public void onFailure(String message, Exception ex) {
        if (isViewAttached()) {
            view.hideLoading();
            // An AuthenticationException sends the user to login instead of showing an error.
            if (ex != null && ex instanceof AuthenticationException) {
                view.onLoginRequired();
            } else {
                view.showError(ex, message);
            }
        }
    }

    /**
     * The extras MessageActivity reads: the thread and the paths of the inbox.
     */
    public Bundle buildThreadArguments(ThreadModel threadModel) {
        Bundle args = new Bundle();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The thread is written to bytes under MESSAGETHREAD.
            threadModel.write(baos);
            args.putByteArray("MESSAGETHREAD", baos.toByteArray());

            MessagesModel data = new MessagesModel();
            // A fresh MessagesModel is filled through setData from the shared one and written
            // under DATA.
            data.setData(messagesModel);
            baos = new ByteArrayOutputStream();
            data.write(baos);
            args.putByteArray("DATA", baos.toByteArray());
        } catch (Exception e) {
            // If writing fails, the Bundle holds only what was put before the failure, possibly
            // nothing.
            e.printStackTrace();
        }
        return args;
    }
}
