/*
 * Defines the callbacks the presenter uses to drive the capture screen: the preview, the progress
 * dialog and its value, messages, the slider value and the upload result.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

import com.sellalin.playboytvchat.base.MvpView;

public interface CameraKitViewContract extends MvpView {

    public void showPreview(String picturePath);

    public void setUploadProgress(int value);

    public void showMessage(String message);

    public void showProgressDialog();

    public int getSliderValue();

    public void onUploadSuccess();

    public void onUploadError(String errorMessage);
}
