/*
 * Drives capture and upload for the camera screen. onPictureTaken writes the captured bytes to a
 * fixed file and asks the view to preview it. uploadPhoto records the path, shows the progress
 * dialog and compresses the file on an AsyncTask. Back on the main thread, it builds a
 * QuickChatPhotoSender that either sends a quick chat to userModel in flashchat mode or uploads
 * the photo. photoUploadResponse receives the outcome, clamps progress, refreshes the cached small
 * photo and reports success or failure to the view.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

import android.os.AsyncTask;

import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.media.MediaLoadListener;
import com.sellalin.playboytvchat.utils.FilePathResolver;
import com.sellalin.playboytvchat.utils.PhotoCompressor;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.Serializable;

import app.cache.ImageLoader;

public class CameraKitPresenter extends BasePresenter<CameraKitViewContract> implements CameraKitPresenterContract, Serializable {

    private static final String LOG_TAG = CameraKitPresenter.class.getSimpleName();
    private CameraKitModel model;
    private UserModel userModel;
    private String filename;
    private boolean isFlashchat;
    private boolean isPrivateUpload;

    public CameraKitPresenter(CameraKitViewContract view, CameraKitModel model) {
        super(view);
        this.model = model;
    }

    @Override
    public void onDetach() {
        view = null;
    }

    public void uploadPhoto(String picturePath) {
        // filename holds the path that the background task compresses and the sender then sends.
        filename = picturePath;
        view.showProgressDialog();

        new UploadPhotoTask().execute();
    }

    private MediaLoadListener photoUploadResponse = new MediaLoadListener() {

        @Override
        public void onLoadFinished() {
            // On success, the cached small photo URL, built from the login model's photo path, is
            // invalidated and the login model is marked dirty before the view is told.
            final LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
            String smallLogo = loginModel.getPhotosPath() + "/" + loginModel.getUserModel().getPhotos().getSmall();
            ImageLoader.getInstance().invalidate(smallLogo);

            loginModel.setDirty(true);

            if (isViewAttached()) {
                if (isFlashchat) {
                    // In flashchat mode, the confirmation text is followed by the recipient's
                    // profile name.
                    String message = view.getActivity().getString(StringIds.flashchat_confirmation) + " " + userModel.getProfileName();
                    view.showMessage(message);
                }
                view.onUploadSuccess();
            }
        }

        @Override
        public void onLoadProgress(int progress) {
            // Values above 100 become 100, exactly 100 becomes 95, and 91..99 become 90. For
            // example, 97 shows as 90 and 100 shows as 95, so a plain 100 does not fill the bar
            // before success closes the dialog.
            if (progress > 100) {
                progress = 100;
            } else if (progress == 100) {
                progress = 95;
            } else if (progress > 90) {
                progress = 90;
            }

            view.setUploadProgress(progress);
        }

        @Override
        public void onLoadFailed(String errorMessage) {
            view.onUploadError(errorMessage);
        }
    };

    public void onPictureTaken(final byte[] bytes) {
        // Each capture overwrites pic.jpg in the app's external files directory; this is why the
        // view's image loading skips caches.
        final File file = new File(view.getActivity().getExternalFilesDir(null), "pic.jpg");
        FilePathResolver.writeBytes(bytes, file);

        if (isViewAttached()) {
            view.showPreview(file.getAbsolutePath());
        }
    }

    public void restoreFromConfigurationChanged(CameraKitViewContract view, String filename) {
        // Rebinds a new view and the pending filename, for use after the view has been recreated.
        this.view = view;
        this.filename = filename;
    }

    public void setFlashchat(boolean flashchat) {
        isFlashchat = flashchat;
    }

    public void setPrivateUpload(boolean privateUpload) {
        isPrivateUpload = privateUpload;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    private class UploadPhotoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Compression runs off the main thread; onPostExecute then hands the same filename to
            // the sender.
            PhotoCompressor.compressPhoto(view.getActivity(), filename);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            QuickChatPhotoSender.Builder builder = new QuickChatPhotoSender.Builder();
            builder.setFilename(filename);
            builder.setPrivateGallery(isPrivateUpload);
            builder.setListener(photoUploadResponse);

            QuickChatPhotoSender messageSender = builder.build();

            // The flashchat flag decides between a quick chat to userModel and a plain photo
            // upload, both reporting to photoUploadResponse.
            if (isFlashchat) {
                messageSender.sendQuickChat(view, model, userModel);
            } else {
                messageSender.uploadPhoto(view, model);
            }
        }
    }
}
