package com.sellalin.playboytvchat.user_managment.profile;

import b.a.a.c.d_2;

import com.sellalin.playboytvchat.base.ErrorView;

/**
 * Profile editing screen covering photo upload, saving and error reporting.
 */
public interface ProfileEditView extends ErrorView {
    void showPhotoPicker();
    void uploadPhoto(String path, d_2 listener);
    void showSaving();
    void hideSaving();
    void finishEditing();
    void clearPhoto();
    void loadProfile();
    void showSaveSuccess();
    void showMessage(String message);
}
