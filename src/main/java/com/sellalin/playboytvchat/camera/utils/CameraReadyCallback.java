package com.sellalin.playboytvchat.camera.utils;

/**
 * Told by CameraView once the camera preview is running.
 */
public interface CameraReadyCallback {
  public void onReady();
}
