package com.sellalin.playboytvchat.user_managment.media.upload;

import android.widget.Toast;

// Shows the upload task's message as a toast
class ToastRunnable implements Runnable {
	final PhotoUploadTask uploadTask;

	ToastRunnable(PhotoUploadTask uploadTask) {
		this.uploadTask = uploadTask;
	}

	@Override
	public void run() {
		// The toast is posted through runOnUiThread, so it appears on the activity's UI thread.
		Toast.makeText(this.uploadTask.photoView, this.uploadTask.message, Toast.LENGTH_SHORT).show();
	}
}
