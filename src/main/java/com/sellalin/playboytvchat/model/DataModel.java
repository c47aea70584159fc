package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

/**
 * Data Model.
 * This class is used save and load common data that is not user dependent. 
 */
public class DataModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = 1065902958002637624L;
		
	/** Log tag */
	public static final String TAG = "DataModel";

	/** Paths and Query data */
	private String mGiftsPath = null;
	/**
	 * Each server path or stream has a separate operators variant. mIsDirty marks whether the last
	 * query must go back to the server.
	 */
	private String mGiftThumbsPath = null;
	private String mGiftBadgesPath = null;
	private String mVoicemailPath = null;
	private String mDeleteVoicemailPath = null;
	private String mQuery = null;
	private String mResponse = null;
	private boolean mIsDirty = false;
	private String mAudioStream = null;
	private String mAudioStreamOperators = null;
	private String mPhotosPath = null;
	private String mPhotosPathOperators = null;
	/**
	 * VOD stream objects are held as given; setData shares them rather than copying.
	 */
	private VodStreamModel mVodStream = null;
	private VodStreamModel mVodStreamOperators = null;
	private String mAudioAttachmentPath = null;
	private String mAudioAttachmentPathOperators = null;
	private String mVideoAttachmentPath = null;
	private String mVideoAttachmentPathOperators = null;
	private String mPhotoAttachmentPath = null;
	private String mPhotoAttachmentPathOperators = null;
	private String mVideoPath = null;
	
	/** Constructor. */
	public DataModel() {
		// The no-argument form names the document "data".
		super("data");
	}

	/** Constructor. */
	public DataModel(DataModel data) {
		// Copy constructor: takes the other model's name, then copies its fields through setData.
		super(data.getName());
		setData(data);
	}
	
	/** Constructor. */
	public DataModel(String type) {
		// Subclasses pass their own TAG as the document name.
		super(type);
	}

	/** Gets the Audio Attachment Path */
	public String getAudioAttachmentPath() { return mAudioAttachmentPath; }	

	/** Gets the Audio Attachment Path for Operators */
	public String getAudioAttachmentPathOperators() { return mAudioAttachmentPathOperators; }	
	
	/** Gets the Audio Stream URL */
	public String getAudioStream() { return mAudioStream; }	
	
	/** Gets the Audio Stream URL for Operators */
	public String getAudioStreamOperators() { return mAudioStreamOperators; }	

	/** Gets the path for Deleting Voicemails */
	public String getDeleteVoicemailPath() { return mDeleteVoicemailPath; }	
	
	/** Gets the Path for Gift Badge images */
	public String getGiftBadgesPath() { return mGiftBadgesPath; }	

	/** Gets the Path for Gift Thumbnail images */
	public String getGiftThumbsPath() { return mGiftThumbsPath; }	

	/** Gets the Path for Gift images */
	public String getGiftsPath() { return mGiftsPath; }

	/** Gets the Photo Attachment Path */
	public String getPhotoAttachmentPath() { return mPhotoAttachmentPath; }	
	
	/** Gets the Photo Attachment Path for Operators */
	public String getPhotoAttachmentPathOperators() { return mPhotoAttachmentPathOperators; }	
	
	/** Gets the Path for Photos images */
	public String getPhotosPath() { return mPhotosPath; }

	/** Gets the Path for Photos images for Operators */
	public String getPhotosPathOperators() { return mPhotosPathOperators; }	

	/** Gets the last query string */
	public String getQuery() { return mQuery; }

	/** Gets the last response of the last query */
	public String getResponse() { return mResponse; }	

	/** Gets the Video Attachment Path */
	public String getVideoAttachmentPath() { return mVideoAttachmentPath; }	
	
	/** Gets the Video Attachment Path for Operators */
	public String getVideoAttachmentPathOperators() { return mVideoAttachmentPathOperators; }		

	/** Gets the Path for Video Preview images */
	public String getVideoPath() { return mVideoPath; }
	
	/** Gets VOD Stream, if any */
	public VodStreamModel getVodStream() { return mVodStream; }	
	
	/** Gets VOD Stream for Operators, if any */
	public VodStreamModel getVodStreamOperators() { return mVodStreamOperators; }	
	
	/** Gets the Path for Voicemails */
	public String getVoicemailPath() { return mVoicemailPath; }	

	/** Checks if this object has a VOD stream */
	public boolean hasVodSteam() { return (mVodStream != null); }
	
	/** Checks if the last query needs to go back to the server */
	public boolean isDirty() { return mIsDirty; }
	
	/** Resets data model */
	public void reset() {
		// Each field is cleared through its setter, except fields whose setters ignore null, which
		// are cleared directly.
		super.reset();
		setGiftsPath(null);
		setGiftThumbsPath(null);
		setGiftBadgesPath(null);
		setVoicemailPath(null);
		setDeleteVoicemailPath(null);
		setQuery(null);
		setResponse(null);
		setDirty(false);
		mAudioStream = null;
		setAudioStreamOperators(null);
		mPhotosPath = null;
		setPhotosPathOperators(null);
		setPhotoAttachmentPath(null);
		setPhotoAttachmentPathOperators(null);
		setVideoPath(null);
		setVodStream(null);
		setVodStreamOperators(null);
		setAudioAttachmentPath(null);
		setAudioAttachmentPathOperators(null);
		setVideoAttachmentPath(null);
		setVideoAttachmentPathOperators(null);		
	}
			
	/** Sets the Audio Attachment Path */
	public void setAudioAttachmentPath(String mAudioAttachmentPath) { this.mAudioAttachmentPath = mAudioAttachmentPath; }		
	
	/** Sets the Audio Attachment Path for Operators */
	public void setAudioAttachmentPathOperators(String mAudioAttachmentPathOperators) { this.mAudioAttachmentPathOperators = mAudioAttachmentPathOperators; }		
	
	/** Sets the Audio Stream URL, ignoring null */
	public void setAudioStream(String stream) {
		// A null argument leaves the current value in place, including when the call comes from
		// setData. Only a non-null string replaces it.
		if (stream == null) return;		
		mAudioStream = stream;
	}		
	
	/** Sets the Audio Stream URL for Operators */
	public void setAudioStreamOperators(String mAudioStreamOperators) { this.mAudioStreamOperators = mAudioStreamOperators; }		
		
	/** Sets the data model using another one */
	public void setData(DataModel data) {
		// Copies field by field through the setters. Because setAudioStream and setPhotosPath
		// ignore null, a null in the source keeps this model's existing value instead of clearing
		// it.
		setGiftsPath(data.getGiftsPath());
		setGiftThumbsPath(data.getGiftThumbsPath());
		setGiftBadgesPath(data.getGiftBadgesPath());
		setVoicemailPath(data.getVoicemailPath());
		setQuery(data.getQuery());
		setResponse(data.getResponse());
		setDirty(data.isDirty());
		setAudioStream(data.getAudioStream());
		setAudioStreamOperators(data.getAudioStreamOperators());
		setPhotosPath(data.getPhotosPath());
		setPhotosPathOperators(data.getPhotosPathOperators());
		// The VOD stream objects are shared with the source model, not duplicated.
		setVodStream(data.getVodStream());
		setVodStreamOperators(data.getVodStreamOperators());
		setAudioAttachmentPath(data.getAudioAttachmentPath());
		setAudioAttachmentPathOperators(data.getAudioAttachmentPathOperators());
		setVideoAttachmentPath(data.getVideoAttachmentPath());
		setVideoAttachmentPathOperators(data.getVideoAttachmentPathOperators());
		setDeleteVoicemailPath(data.getDeleteVoicemailPath());
		setPhotoAttachmentPath(data.getPhotoAttachmentPath());
		setPhotoAttachmentPathOperators(data.getPhotoAttachmentPathOperators());
		setVideoPath(data.getVideoPath());
	}

	/** Sets the path for Deleting Voicemails */
	public void setDeleteVoicemailPath(String path) { mDeleteVoicemailPath = path; }	
	
	/** Sets whether the last query needs to go back to the server */
	public void setDirty(boolean isDirty) { mIsDirty = isDirty; }	

	/** Sets the Path for Gift Badge images */
	public void setGiftBadgesPath(String path) { mGiftBadgesPath = path; }	

	/** Sets the Path for Gift Thumbnail images */
	public void setGiftThumbsPath(String path) { mGiftThumbsPath = path; }	

	/** Sets the Path for Gift images */
	public void setGiftsPath(String path) { mGiftsPath = path; }	

	/** Sets the Photo Attachment Path */
	public void setPhotoAttachmentPath(String mPhotoAttachmentPath) { this.mPhotoAttachmentPath = mPhotoAttachmentPath; }		

	/** Sets the Photo Attachment Path for Operators */
	public void setPhotoAttachmentPathOperators(String mPhotoAttachmentPathOperators) { this.mPhotoAttachmentPathOperators = mPhotoAttachmentPathOperators; }		
	
	/** Sets the Path for Photos images, ignoring null */
	public void setPhotosPath(String path) { 
		// Null is ignored, so once a photos path is set this setter can only replace it with another
		// string, never clear it.
		if (path == null) return;
		mPhotosPath = path;
	}
		
	/** Sets the Path for Photos images for Operators */
	public void setPhotosPathOperators(String mPhotosPathOperators) { this.mPhotosPathOperators = mPhotosPathOperators; }		
	
	/** Sets the last query string */
	public void setQuery(String data) { mQuery = data; }

	/** Sets the last response of the last query */
	public void setResponse(String response) { mResponse = response; }	

	/** Sets the Video Attachment Path */
	public void setVideoAttachmentPath(String mVideoAttachmentPath) { this.mVideoAttachmentPath = mVideoAttachmentPath; }		
	
	/** Sets the Video Attachment Path for Operators */
	public void setVideoAttachmentPathOperators(String mVideoAttachmentPathOperators) { this.mVideoAttachmentPathOperators = mVideoAttachmentPathOperators; }		
	
	/** Sets the Path for Video Preview images, ensuring a trailing slash */
	public void setVideoPath(String path) { 
		if ((path != null) && (path.length() > 0)) {
			if (!path.endsWith("/")) {
				path = path + "/";
				// Checked only when a slash was just appended. Only the first doubled segment is
				// collapsed, e.g. "x/mf/android//v" becomes "x/mf/android/v/". A path that already
				// ends in "/" is stored untouched.
				if (path.contains("/mf/android//")) {
					path = path.replaceFirst("/mf/android//", "/mf/android/");
				}
			}
		}	
		mVideoPath = path;
	}
		
	/** Sets a VOD Stream Object */
	public void setVodStream(VodStreamModel data) { mVodStream = data; }	
	
	/** Sets a VOD Stream Object for Operators */
	public void setVodStreamOperators(VodStreamModel mVodStreamOperators) { this.mVodStreamOperators = mVodStreamOperators; }	
	
	/** Sets the Path for Voicemails */
	public void setVoicemailPath(String path) { mVoicemailPath = path; }	
}
