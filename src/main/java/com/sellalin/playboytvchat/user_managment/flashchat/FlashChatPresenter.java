/*
 * Fetches pages of the flash chat list for a FlashChatView and reports the result. The page
 * counter starts at 1; nextPage raises it, and reload returns it to 1 after emptying the shared
 * FlashChatsModel. onSessionRefresh builds the list request and sends it with a new
 * FlashChatLoader that fills that model, and onMessage or onFailure then report the outcome. Both
 * callbacks send authentication problems to onAuthenticationRequired and otherwise hand the view
 * the model's whole chat list or the error.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.AuthenticationException;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.ErrorParser;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;

public class FlashChatPresenter extends BasePresenter<FlashChatView> implements FlashChatPresenterContract {
    private FlashChatsModel chatsModel;
    private ErrorParser errorParser;
    /**
     * Page to request next; paged results build up in the model until reload.
     */
    private int page = 1;

    public FlashChatPresenter(FlashChatView mvpView) {
        super(mvpView);
    }

    @Override
    public void onAttach() {
        chatsModel = ApplicationModel.getInstance().getFlashChatsModel();
        // Takes the same model instance that the loaders write into, and empties it.
        chatsModel.reset();
    }


    /**
     * asSender true builds a UserModel from the chat's sender, false from its recipient; nothing
     * happens once the view is detached.
     */
    public void openChatProfile(FlashChatModel flashChat, boolean asSender) {
        if (isViewAttached()) {
            UserModel user = new UserModel();
            if (asSender) {
                user.setId(flashChat.getSenderId());
                user.setProfileName(flashChat.getSender());
            } else {
                user.setId(flashChat.getSentToId());
                user.setProfileName(flashChat.getSentTo());
            }
            view.showProfile(user, ApplicationModel.getInstance().getDataModel());
        }
    }

    public void nextPage() {
        page++;
    }


    public void reload() {
        page = 1;
        chatsModel.reset();
        this.onSessionRefresh();
    }

    @Override
    public void onSessionRefresh() {
        String url = "user/quick_chat/list?page=" + page;
        if (isViewAttached()) {
            view.showLoading();
            // Large screens go through DocumentController, with the loader wrapped in an
            // ErrorParser that onMessage then asks about authorisation; other screens use
            // ConfigController with the bare loader.
            if (BaseActivity.isLargeScreen(view.getHostActivity())) {
                errorParser = new ErrorParser(new FlashChatLoader());
                DocumentController.getInstance().fetchDocument(view.getHostActivity(), this, url, errorParser);
            } else {
                ConfigController.getInstance().requestWithContext(view.getHostActivity(), this, url, new FlashChatLoader());
            }
        }
    }

    @Override
    public void onMessage(String message) {
        if (isViewAttached()) {
            view.hideLoading();

            // errorParser is only assigned on the large-screen path in onSessionRefresh.
            if (errorParser != null && errorParser.isAuthorisationRequired()) {
                view.onAuthenticationRequired();
            } else {
                // Passes the whole accumulated list, not only the page just parsed.
                view.showChats(chatsModel.getChats());
            }
        }
    }

    @Override
    public void onFailure(String message, Exception ex) {
        if (isViewAttached()) {
            view.hideLoading();
            if (ex != null && ex instanceof AuthenticationException) {
                view.onAuthenticationRequired();
            } else {
                view.showError(ex, message);
            }
        }
    }


}
