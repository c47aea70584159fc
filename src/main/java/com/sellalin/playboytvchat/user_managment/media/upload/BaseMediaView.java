/*
 * Starts the camera or the gallery picker for a photo and leaves the result to onActivityResult,
 * with request code 200 for the camera and 100 for the gallery.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;

public class BaseMediaView extends BasePhotoView {

	/**
	 * Returns the path the camera is asked to write to, a time-stamped file in the camera_shots
	 * folder, or null when no SD card is mounted; if building that path throws it returns null
	 * without launching. With no camera app it shows a toast and finishes.
	 */
	public String takePhoto() {
		String absolutePath;
		Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");

		try {
			absolutePath = null;

			if (SdcardImages.isSdcardMounted()) {
				String str = System.currentTimeMillis() + "_original.jpg";
				Uri uri = Uri.fromFile(
									new File(SdcardImages.getImagesDir(this, getString(
										StringIds.sdcard_directory_path) + "/camera_shots/"), str));
				intent1.putExtra("output", uri);
				File file = new File(uri.getPath());
				absolutePath = file.getAbsolutePath();
			}
		}
		catch (Exception ext1) {
			ext1.printStackTrace();
			return null;
		}

		try {
			startActivityForResult(intent1, 200);
		}
		catch (ActivityNotFoundException e) {
			showToast(getString(StringIds.camera_support_not_available), 1);
			finish();
		}
		catch (Exception e) {
			finish();
		}

		return absolutePath;
	}

	public void pickFromGallery() {
		try {
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			startActivityForResult(intent, 100);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
