/*
 * Sends a saved photo file through CameraKitModel, either as a gallery or profile photo or as a
 * quick chat picture for another user. The Builder collects the file name, private-gallery flag
 * and listener, and build() rejects a missing file name. For quick chat, buildEncryptedPayload
 * packs the recipient, slider value and device UUID into JSON and encrypts it. sendQuickChat then
 * puts the result into the request URL.
 */
package com.sellalin.playboytvchat.user_managment.media.camerakit;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.media.MediaLoadListener;
import com.sellalin.xpandedlibrary.StringIds;

import app.util.AesEncryptor;
import app.util.DeviceIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickChatPhotoSender {
	private String filename;
	private boolean privateGallery;
	private MediaLoadListener listener;

	/**
	 * Checked after copying the builder's values, so build() throws IllegalStateException for a
	 * null or empty file name and no sender exists without one.
	 */
	private QuickChatPhotoSender(Builder builder) {
		filename = builder.filename;
		privateGallery = builder.privateGallery;
		listener = builder.listener;

		if (filename == null || filename.isEmpty()) {
			throw new IllegalStateException("Filename can't be empty.");
		}
	}

	/**
	 * When NetworkState reports enabled, the photo goes through sendPhoto to the private-photos or
	 * gallery URL according to privateGallery; otherwise uploadProfilePhoto sends it to the
	 * profile-photo URL and privateGallery plays no part.
	 */
	public void uploadPhoto(CameraKitViewContract contract, CameraKitModel cameraKitModel) {
		if (NetworkState.Accessor.get(contract.getActivity()).isEnabled()) {
			String url;

			if (privateGallery) {
				url = "mypage/private/photos/add";
			}
			else {
				url = "edit_profile/gallery/add";
			}

			cameraKitModel.sendPhoto(contract.getActivity(), url, filename, listener);
		}
		else {
			cameraKitModel.uploadProfilePhoto(
				contract.getActivity(),
				"mypage/edit/photo",
				filename,
				listener
			);
		}
	}

	public void sendQuickChat(CameraKitViewContract contract, CameraKitModel cameraKitModel, UserModel userModel) {
		String encryptedQueryParam = buildEncryptedPayload(contract, userModel);

		// A null or empty payload means the JSON or encryption step failed; the listener gets
		// onLoadFailed(null) and no request is made.
		if (
			encryptedQueryParam == null || encryptedQueryParam.isEmpty()
		) {
			listener.onLoadFailed(null);
		}
		else {
			String url = "user/quick_chat/add?e="+encryptedQueryParam;

			// The same URL and file go to sendMediaPicture on large screens and to
			// sendQuickPicture otherwise.
			if (BaseActivity.isLargeScreen(contract.getActivity())) {
				cameraKitModel.sendMediaPicture(
					contract.getActivity(), url, filename, listener
				);
			}
			else {
				cameraKitModel.sendQuickPicture(
					contract.getActivity(), url, filename, listener
				);
			}
		}
	}

	/**
	 * Every value is stored as a string, e.g. user id 42 and slider value 10 give to_id 42, ttl 10
	 * and type 1 as text, plus the fixed media name and the device UUID. Returns null if building
	 * the JSON or encrypting throws.
	 */
	private String buildEncryptedPayload(CameraKitViewContract contract, UserModel userModel) {
		int ttl = contract.getSliderValue();

		DeviceIdHelper uuid = new DeviceIdHelper(contract.getActivity());
		String udid = uuid.getDeviceUuid().toString();

		JSONObject data = new JSONObject();
		String s = null;

		try {
			data.put("to_id", userModel.getId() + "");
			data.put("ttl", ttl + "");
			data.put("type", 1 + "");
			data.put("media", "quickPic.jpg");
			data.put("udid", udid);

			s = data.toString();

			String  msg = "JSON: " + s;
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}


		// The platform resource, compared ignoring case, selects the dev, test or default key and
		// init-vector resource pair that AesEncryptor.encrypt gets with the JSON text.
		try {
			if (
				contract.getActivity().getString( StringIds.platform ).equalsIgnoreCase( "dev." )
				) {
				s = AesEncryptor.encrypt( s, true, contract.getActivity().getString( StringIds.aes_key_dev ), contract.getActivity()
					.getString( StringIds.aes_init_vector_dev ) );

			}
			else if (
				contract.getActivity().getString( StringIds.platform ).equalsIgnoreCase( "test." )
				) {
				s = AesEncryptor.encrypt( s, true, contract.getActivity().getString( StringIds.aes_key_test ), contract.getActivity()
					.getString( StringIds.aes_init_vector_test ) );

			}
			else {
				s = AesEncryptor.encrypt( s, true, contract.getActivity().getString( StringIds.aes_key ), contract.getActivity()
					.getString( StringIds.aes_init_vector ) );
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			s = null;
		}

		return  s;
	}

	static class Builder {
		private String filename;
		private boolean privateGallery;
		private MediaLoadListener listener;

		public Builder setFilename(String filename) {
			this.filename = filename;
			return this;
		}

		public Builder setPrivateGallery(boolean privateGallery) {
			this.privateGallery = privateGallery;
			return this;
		}

		public Builder setListener(MediaLoadListener listener) {
			this.listener = listener;
			return this;
		}

		public QuickChatPhotoSender build() {
			return new QuickChatPhotoSender(this);
		}
	}
}
