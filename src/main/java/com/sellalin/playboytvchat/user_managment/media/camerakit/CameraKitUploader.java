/*
 * Implements CameraKitModel with network requests that post a picture file as a multipart file
 * parameter and turn the outcome into MediaLoadListener calls. Each method builds a request
 * subclass whose notifyStatus maps the status code to onLoadFinished or onLoadFailed, wires upload
 * progress to onLoadProgress, and executes it. If opening the file or setting up the request
 * throws, onLoadFailed(null) is called, and the view then shows its generic error text.
 * sendMediaPicture and sendQuickPicture accept status 1 or 200 as success and check the listener
 * for null, while uploadProfilePhoto and sendPhoto accept only 1.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

import android.content.Context;

import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.user_managment.media.MediaLoadListener;

import java.io.File;
import java.io.FileInputStream;

public class CameraKitUploader implements CameraKitModel {

    private static final String TAG = "q";

    @Override
    public void uploadProfilePhoto(Context context, String url, String filename, MediaLoadListener responseListener) {

        // Posts the file as the "photo" field to the fixed path mypage/edit/photo, with the
        // request's default handler added.
        final File file = new File(filename);

        com.sellalin.playboytvchat.request.ServerRequest request = new com.sellalin.playboytvchat.request.ServerRequest(context, false) {

            @Override
            protected void notifyStatus(int statusCode) {
                String debugMessage = "photo upload complete " + statusCode;

                // Only status 1 counts as success; on failure the request's own message field is
                // passed on.
                if (statusCode == 1) {
                    responseListener.onLoadFinished();
                } else {
                    responseListener.onLoadFailed(message);
                }
            }

        };

        try {
            request.addDefaultHandler();
            request.setFullUrl("mypage/edit/photo");
            // The file is opened here, so a missing file throws and lands in the catch, which
            // reports onLoadFailed(null).
            request.addFileParam(new FileInputStream(file), "photo", "filename.jpg", "image/jpeg");
            request.setListener(responseListener::onLoadProgress);
            request.execute();
        } catch (Exception e) {
            responseListener.onLoadFailed(null);
        }
    }

    @Override
    public void sendMediaPicture(final Context context, String url, String filename, final MediaLoadListener listener) {

        SimpleRequest request = new SimpleRequest(context) {

            @Override
            protected void notifyError(Exception e) {
                // Transport errors reach the listener after the base class has handled them, using
                // the request's message.
                super.notifyError(e);

                if (listener != null) {
                    listener.onLoadFailed(message);
                }
            }

            @Override
            protected void notifyStatus(int statusCode) {
                String debugMessage = "handleTransactionCompleted " + statusCode;

                // Either status 1 or HTTP-style 200 counts as success for this endpoint.
                if (statusCode == 1 || statusCode == 200) {
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadFailed(message);
                    }
                }
            }
        };

        try {
            request.setFullUrl(url);

            // Sends the file as the "media" field named quickPic.jpg, to the URL the caller passes
            // in.
            request.addFileParam(new FileInputStream(filename), "media", "quickPic.jpg", "content-type: image/jpeg");
            request.setListener(listener::onLoadProgress);
            request.execute();
        } catch (Exception e) {
            if (listener != null) {
                listener.onLoadFailed(null);
            }
        }
    }

    @Override
    public void sendPhoto(final Context context, String url, String filename, final MediaLoadListener listener) {

        final File file = new File(filename);

        SimpleRequest request = new SimpleRequest(context) {

            @Override
            protected void notifyError(Exception e) {
                super.notifyError(e);

                // Unlike the media senders, this method does not check the listener for null.
                listener.onLoadFailed(message);
            }

            @Override
            protected void notifyStatus(int statusCode) {
                // Only status 1 counts as success here.
                if (statusCode == 1) {
                    listener.onLoadFinished();
                } else {
                    listener.onLoadFailed(message);
                }
            }
        };

        try {
            request.setFullUrl(url);
            request.addFileParam(new FileInputStream(file), "photo", "filename.jpg", "image/jpeg");
            request.setListener(listener::onLoadProgress);

            request.execute();
        } catch (Exception e) {
            listener.onLoadFailed(null);
        }
    }

    @Override
    public void sendQuickPicture(final Context context, final String url, String filename, final MediaLoadListener listener) {

        com.sellalin.playboytvchat.request.ServerRequest request = new com.sellalin.playboytvchat.request.ServerRequest(context) {

            @Override
            protected boolean handleException(Exception e) {
                // Reports the failure to the listener after base handling and returns true to the
                // request base class.
                super.handleException(e);

                if (listener != null) {
                    listener.onLoadFailed(message);
                }
                return true;
            }

            @Override
            protected void notifyStatus(int statusCode) {
                String debugMessage = "handleTransactionCompleted " + statusCode;

                // Same success rule as sendMediaPicture: status 1 or 200.
                if (statusCode == 1 || statusCode == 200) {
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadFailed(message);
                    }
                }
            }
        };

        try {
            request.setFullUrl(url);

            request.addFileParam(new FileInputStream(filename), "media", "quickPic.jpg", "content-type: image/jpeg");
            request.setListener(listener::onLoadProgress);
            request.execute();
        } catch (Exception e) {
            if (listener != null) {
                listener.onLoadFailed(null);
            }
        }
    }
}
