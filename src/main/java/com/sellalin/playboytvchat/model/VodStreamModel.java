/*
 * Holds the video file references for one stream as a DocumentObject named by TAG. Setters store
 * each reference, and getters return them as given. hasVideoProgressive counts an empty
 * progressive reference as absent.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class VodStreamModel extends DocumentObject{
	public static final String TAG = "VodStreamModel";
	private static final long serialVersionUID = -7241459397881052523L;

	private String mVideoIphoneFile = null;
	private String mVideoProgressive = null;
	private String mVideoMessageProgressive = null;
	
	public VodStreamModel() {
		super(TAG);
	}
	

	public void setVideoIphoneFile(String videoIphoneFile) {
		this.mVideoIphoneFile = videoIphoneFile;
	}
	
	public void setVideoMessageProgressive(String messageProgressive) {
		this.mVideoMessageProgressive = messageProgressive;
	}
	
	public void setVideoProgressive(String videoProgressive) {
		this.mVideoProgressive = videoProgressive;
	}
	
	public String getVideoIphoneFile() {
		return mVideoIphoneFile;		
	}
	
	public String getVideoProgressive() {
		return mVideoProgressive;
	}
	
	public boolean hasVideoProgressive()  {
		// Both null and an empty string give false.
		return mVideoProgressive != null && mVideoProgressive.length() > 0;
	}

}
