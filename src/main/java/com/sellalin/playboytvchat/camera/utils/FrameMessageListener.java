/*
 * Callback interface with one method that receives a String message when a photo is saved.
 */
package com.sellalin.playboytvchat.camera.utils;

public interface FrameMessageListener {
  public void onPhotoSaved(String message);
}
