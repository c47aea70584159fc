package com.sellalin.playboytvchat.user_managment.chat;

import android.net.Uri;

import com.sellalin.playboytvchat.base.ErrorView;

import java.util.List;

/**
 * What the conversation screen must provide to ConversationPresenter.
 */
public interface ConversationView extends ErrorView {

    void showMessages(List<MessageModel> messages);

    /**
     * A send failed with this status and the server's message.
     */
    void showAttachment(int status, String message);

    void showRetry();

    void hideRetry();

    void showError(String tag);

    void showFailure(Exception e);

    /**
     * The thread is loaded; true when it holds new messages to mark as read.
     */
    void setRefreshing(boolean markAsRead);

    void showEmptyMessageError();

    void dismissDialog();

    void refreshList();

    void showEmptyState();

    void onReplyClicked();

    void onSendClicked();

    String resolveUriPath(Uri uri);

    /**
     * A send succeeded; doRefresh asks for the thread to be loaded again.
     */
    void handleSendSuccess(boolean doRefresh);

    void setAnalyticsLabel(String analyticsLabel);
}
