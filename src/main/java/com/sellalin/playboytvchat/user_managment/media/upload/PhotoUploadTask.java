/*
 * Server request BasePhotoView uses for the profile-photo upload; on status 1 it evicts the cached
 * small photo, marks the login model dirty, logs the event and finishes the view with RESULT_OK.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.app.Activity;
import android.content.Context;

import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.request.ServerRequest;
import app.cache.ImageLoader;

class PhotoUploadTask extends ServerRequest {
	final BasePhotoView photoView;

	PhotoUploadTask(BasePhotoView photoView, Context context, boolean showProgress) {
	  super(context, showProgress);
	  this.photoView = photoView;
	}

	@Override
	protected void notifyStatus(int code) {
		String lab = "photo upload complete "+code;
		if(code == 1) {
	  		LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
			String path = loginModel.getPhotosPath() + "/" + loginModel.getUserModel().getPhotos().getSmall();

	  		ImageLoader.getInstance().evict(path);
			loginModel.setDirty(true);
			photoView.sessionState.trackEvent("Upload_Photos", "upload_photo", "successful");
			photoView.setResult(Activity.RESULT_OK);
			photoView.finish();
		}
		else
		{
			// Any other status shows the request's message as a short toast, posted to the
			// activity's UI thread.
			photoView.runOnUiThread(new ToastRunnable(this));
		}
	}
	
}
