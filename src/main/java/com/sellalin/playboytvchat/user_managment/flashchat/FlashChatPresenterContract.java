/*
 * Adds no members of its own to LoggedInView; FlashChatPresenter implements it.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import com.sellalin.playboytvchat.base.LoggedInView;

public interface FlashChatPresenterContract extends LoggedInView {
}
