package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class AttachmentModel extends DocumentObject {

	private static final long serialVersionUID = 1187205747169039756L;
	public static final String TAG = "AttachmentModel";

	private String mType = null;
	private String mPath = null;
	private Integer mFileAvailable = null;
	private String mPathThumb = null;
	
	public AttachmentModel() {
		super(TAG);
	}	

	/**
	 * Returns the download path of this object in string format. This is based on the type of attachment and
	 * kind of Model used.
	 * 
	 * @param models DataModel from which to extract the base path
	 * @param operatorModels whether to use the operators' paths
	 * @return The path, or null for an unknown type
	 */
	public String getDownloadUrl(final DataModel models, final boolean operatorModels) {
		// mType must be set before this is called. Matching ignores case, and an unknown type
		// yields null. Audio and video append the path directly, photo inserts "/", and gift
		// inserts "/" and adds ".jpg" while ignoring operatorModels. For example, gifts path "g"
		// and path "12" give "g/12.jpg".
		String ret = null;
		if (mType.equalsIgnoreCase("audio")) {
			ret = (operatorModels ? models.getAudioAttachmentPathOperators() : models.getAudioAttachmentPath()) + mPath;
		} else if (mType.equalsIgnoreCase("video")) {
			ret = (operatorModels ? models.getVideoAttachmentPathOperators() : models.getVideoAttachmentPath()) + mPath;
		} else if (mType.equalsIgnoreCase("photo")) {
			ret = (operatorModels ? models.getPhotoAttachmentPathOperators() : models.getPhotoAttachmentPath()) + "/" + mPath;
		} else if (mType.equalsIgnoreCase("gift")) {
			ret = models.getGiftsPath() + "/" + mPath + ".jpg";
		}

		return ret;
	}

	public String getPath() {
		return mPath;
	}

	public String getPathThumb() {
		return mPathThumb;
	}

	public String getType() {
		return mType;
	}

	public boolean isAvailable() {
		// Only the exact value 1 counts as available; null or any other value means unavailable.
		return mFileAvailable != null && mFileAvailable == 1;
	}

	public void setFileAvailable(Integer mFileAvailable) {
		this.mFileAvailable = mFileAvailable;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void setPathThumb(String path) {
		mPathThumb = path;
	}

	public void setType(String type) {
		mType = type;
	}
}
