/*
 * Holds the capture activity for CameraKitView error callbacks; onCreate registers it on the
 * camera view.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

import com.camerakit.CameraKitView;

public final class CameraKitErrorListener implements CameraKitView.ErrorListener {
  private final CameraKitActivity activity;
  public CameraKitErrorListener(CameraKitActivity activity) {
    this.activity = activity;
  }
}
