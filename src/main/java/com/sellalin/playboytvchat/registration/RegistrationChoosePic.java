/*
 * Photo step after registration. The thumbnail and the take-photo and gallery buttons each open a
 * photo activity for result with request code 14, and an OK result for that code starts the main
 * navigation and closes this screen. Skip and Back both go through refreshOnResume, which also
 * starts navigation and closes the screen but logs the photo as skipped. The navigator is filled
 * by dependency injection in onCreate before any listener can run.
 */
package com.sellalin.playboytvchat.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.navigation.NavigationLauncher;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraPhotoUpload;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadPhotoView;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.XpandedChatApplication;

public class RegistrationChoosePic extends BaseActivity {

	/**
	 * Assigned by RegistrationChoosePicMembersInjector; package-private so the injector can set it
	 * directly.
	 */
	NavigationLauncher navigator;


	/**
	 * The skip path: start navigation, close this screen, then log the skip; finish only schedules
	 * the close, so the event is still logged.
	 */
	private void refreshOnResume() {
		navigator.startNavigation(this, null);
		finish();
		ScreenTracker.trackEvent("Create_Account", "skip_photo_upload", "from_join");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		String message = "onActivityResult() requestCode "+requestCode+" resultCode "+resultCode;

		// A cancelled result or another request code leaves the user here to try again or skip.
		if (requestCode==14
				&& resultCode==RESULT_OK) {
			navigator.startNavigation(this, null);
			ScreenTracker.trackEvent("Create_Account", "upload_photo", "confirm_upload");
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as skipping the photo and leaves for navigation instead of returning to
		// registration.
		refreshOnResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToLauncherIfNotReady()) {
			return;
		}
		requestNoTitleWindow();
		setContentView(LayoutIds.registration_choose_pic);
		((XpandedChatApplication) getApplication()).getComponent().injectRegistrationChoosePic(this);

		TextView thumbText = (TextView) findViewById(IdIds.thumb_text);
		AppUtils.applyTypeface(this, thumbText, 1);
		thumbText = (TextView) findViewById(IdIds.skip_text);
		AppUtils.applyTypeface(this, thumbText, 0);

		// Injection above must happen before these listeners, because the skip and result paths
		// use navigator.
		LinearLayout takePhotoBtn = (LinearLayout) findViewById(IdIds.btn_take_photo);
		LinearLayout galleryBtn = (LinearLayout) findViewById(IdIds.btn_upload_album);
		LinearLayout skipBtn = (LinearLayout) findViewById(IdIds.btn_skip);

		ImageView userImageView = (ImageView) findViewById(IdIds.thumb);
		// Tapping the thumbnail opens the camera activity with no extras under the same request
		// code, so its OK result also completes the step.
		userImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				openActivityForResult(CameraKitActivity.class, 14,  b);
			}
		});
		BaseActivity.isLoggedIn2();
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both upload buttons send the same registration and analytics extras and differ
				// only in LAUNCHCAMERA and the target activity.
				Bundle b = new Bundle();
				b.putBoolean("LAUNCHCAMERA", true);
				b.putBoolean("EXTRAS_REGISTRATION", true);
				b.putString("EXTRA_ANALYTICS_ACTION", "update_photo");
				b.putString("EXTRA_ANALYTICS_LABEL", "from_join");
				openActivityForResult(UploadPhotoView.class, 14, b);
				ScreenTracker.trackEvent("Create_Account", "upload_photo", "from_join");
			}
		});

		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putBoolean("LAUNCHCAMERA", false);
				b.putBoolean("EXTRAS_REGISTRATION", true);
				b.putString("EXTRA_ANALYTICS_ACTION", "update_photo");
				b.putString("EXTRA_ANALYTICS_LABEL", "from_join");
				openActivityForResult(CameraPhotoUpload.class, 14, b);
				ScreenTracker.trackEvent("Create_Account", "upload_photo", "from_join");
			}
		});


		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshOnResume();
			}
		});

		ScreenTracker.trackScreen("join_complete_profile");
	}
}
