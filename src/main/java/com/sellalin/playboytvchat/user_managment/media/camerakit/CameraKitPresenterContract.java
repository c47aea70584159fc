/*
 * Presenter contract that declares no methods; CameraKitPresenter implements it.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

public interface CameraKitPresenterContract {
}
