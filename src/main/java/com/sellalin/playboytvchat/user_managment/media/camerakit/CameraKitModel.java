/*
 * Declares the upload operations the presenter's sender calls: a profile photo upload and three
 * ways to send a picture file to a URL, each reporting back through a MediaLoadListener.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

import android.content.Context;

import com.sellalin.playboytvchat.user_managment.media.MediaLoadListener;

public interface CameraKitModel {

    public void uploadProfilePhoto(Context context, String dataPath, String filename, MediaLoadListener responseListener);

    public void sendMediaPicture(Context context, String url, String filePath, MediaLoadListener listener);

    void sendPhoto(Context context, String url, String picturePath, MediaLoadListener listener);

    void sendQuickPicture(Context context, String asString, String fileToSend, MediaLoadListener listener);
}
