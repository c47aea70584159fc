/*
 * Operations the single-thread message screen offers: retry, refresh and empty states, showing
 * messages and attachments, errors and toasts, and turning picked URIs into paths.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import android.net.Uri;

import com.sellalin.playboytvchat.base.ErrorView;

import java.util.List;

public interface MessageThreadView extends ErrorView {

    void onReplyClicked();

    void onSendClicked();

    String resolveUriPath(Uri uri);

    void showAttachment(int row, String uri);

    void setRetryVisible(boolean visible);

    void showRetry();

    void hideRetry();

    void showEmptyState();

    void setRefreshing(boolean refreshing);

    void hideProgress();

    void showMessages(List<MessageModel> messages);

    void showError(String message);

    void showFailure(Exception e);

    void showToast(String msg);

    void dismissDialog();

    void refreshList();
}
