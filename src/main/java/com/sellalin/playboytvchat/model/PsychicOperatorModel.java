/*
 * Carries one operator's profile as separate fields. These include text fields, nullable Integer
 * specialism values, media file paths, a shout text with its creation date, and flags saying
 * whether picture, video or audio exist. Every member is a plain getter or setter over its own
 * field, except isOnline, which derives a Boolean from the phone online status. No field is kept
 * in step with another; for example, the has-picture flag is set independently of the picture
 * paths.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class PsychicOperatorModel extends DocumentObject {
	public static final String TAG = "PsychicOperatorModel";
	
	private static final long serialVersionUID = 7270342308358412282L;

	private String mOperatorLiveCode = null;
	private String mProfileName = null;
	
	/**
	 * The specialism values are nullable Integers. This class stores and returns them without
	 * reading or checking their values.
	 */
	private Integer mSpecialismTarot = null;
	private Integer mSpecialismLove = null;
	private Integer mSpecialismAngelCards = null;
	private Integer mSpecialismClairvoyants = null;
	private Integer mSpecialismHealers = null;
	private Integer mSpecialismMediums = null;
	private Integer mSpecialismSpiritGuides = null;
	private Integer mSpecialismAstrology = null;
	/**
	 * Only stored and returned here; any ordering by this value is done by callers.
	 */
	private Integer mOperatorSort = null;
	/**
	 * Read by isOnline, where exactly 1 means online.
	 */
	private Integer mOnlineStatusPsychicPhone = null;
	private String mAboutOperator = null;
	
	private String mOperatorPicturePortraitPath = null;
	private String mOperatorPictureLandscapePath = null;
	private String mOperatorThumbnailPath = null;
	private String mOperatorAudioPath = null;
	private String mOperatorVideoPath = null;
	private String mOperatorVideoThumbnailPath = null;

	/**
	 * Kept as a raw string; nothing in this class parses it.
	 */
	private String mOperatorShoutCreatedDate = null;
	

	private String mOperatorShout = null;

	/**
	 * These three flags start as false rather than null, so their getters return false until a
	 * setter is called. A setter can still store null.
	 */
	private Boolean mHasPicture = false;
	private Boolean mHasVideo = false;
	private Boolean mHasAudio = false;
	
	public PsychicOperatorModel() {
		super(TAG);
	}

	public String getAboutOperator() {
		return mAboutOperator;
	}
	
	public Boolean getHasAudio() {
		return mHasAudio;
	}

	public Boolean getHasPicture() {
		return mHasPicture;
	}

	public Boolean getHasVideo() {
		return mHasVideo;
	}

	public Integer getOnlineStatusPsychicPhone() {
		return mOnlineStatusPsychicPhone;
	}

	public String getOperatorAudioPath() {
		return mOperatorAudioPath;
	}

	public String getOperatorPictureLandscapePath() {
		return mOperatorPictureLandscapePath;
	}

	public String getOperatorPicturePortraitPath() {
		return mOperatorPicturePortraitPath;
	}

	public String getOperatorShout() {
		return mOperatorShout;
	}

	public String getOperatorShoutCreatedDate() {
		return mOperatorShoutCreatedDate;
	}

	public Integer getOperatorSort() {
		return mOperatorSort;
	}

	public String getOperatorThumbnailPath() {
		return mOperatorThumbnailPath;
	}

	public String getOperatorVideoPath() {
		return mOperatorVideoPath;
	}

	
	public String getOperatorVideoThumbnailPath() {
		return mOperatorVideoThumbnailPath;
	}
	
	
	public String getProfileName() {
		return mProfileName;
	}

	public Integer getSpecialismAngelCards() {
		return mSpecialismAngelCards;
	}

	public Integer getSpecialismAstrology() {
		return mSpecialismAstrology;
	}

	public Integer getSpecialismClairvoyants() {
		return mSpecialismClairvoyants;
	}
	
	public Integer getSpecialismHealers() {
		return mSpecialismHealers;
	}

	public Integer getSpecialismLove() {
		return mSpecialismLove;
	}

	public Integer getSpecialismMediums() {
		return mSpecialismMediums;
	}

	public Integer getSpecialismSpiritGuides() {
		return mSpecialismSpiritGuides;
	}

	public Integer getSpecialismTarot() {
		return mSpecialismTarot;
	}
	
	/**
	 * The getter keeps the m prefix in its name, while the matching setter is setOperatorLiveCode,
	 * so callers must use these exact names.
	 */
	public String getmOperatorLiveCode() {
		return mOperatorLiveCode;
	}
	
	
	/**
	 * Unboxes the Integer to compare it with 1, so a status never set (null) throws
	 * NullPointerException. Any other number, such as 0 or 2, gives false.
	 */
	public Boolean isOnline() {
		if (mOnlineStatusPsychicPhone == 1) return true;
		return false;
	}
	
	public void setAboutOperator(String aboutOperator) {
		mAboutOperator = aboutOperator;
	}
	
	public void setHasAudio(Boolean hasAudio) {
		mHasAudio = hasAudio;
	}

	public void setHasPicture(Boolean hasPicture) {
		mHasPicture = hasPicture;
	}

	public void setHasVideo(Boolean hasVideo) {
		mHasVideo = hasVideo;
	}

	/**
	 * This value drives isOnline.
	 */
	public void setOnlineStatusPsychicPhone(Integer onlineStatusPsychicPhone) {
		mOnlineStatusPsychicPhone = onlineStatusPsychicPhone;
	}

	public void setOperatorAudioPath(String operatorAudioPath) {
		mOperatorAudioPath = operatorAudioPath;
	}

	public void setOperatorLiveCode(String liveCode) {
		mOperatorLiveCode = liveCode;
	}
	
	public void setOperatorPictureLandscapePath(String operatorPictureLandscapePath) {
		mOperatorPictureLandscapePath = operatorPictureLandscapePath;
	}

	
	public void setOperatorPicturePortraitPath(String operatorPicturePortraitPath) {
		mOperatorPicturePortraitPath = operatorPicturePortraitPath;
	}

	
	public void setOperatorShout(String operatorShout) {
		mOperatorShout = operatorShout;
	}

	
	public void setOperatorShoutCreatedDate(String operatorShoutCreatedDate) {
		mOperatorShoutCreatedDate = operatorShoutCreatedDate;
	}


	public void setOperatorSort(Integer operatorSort) {
		mOperatorSort = operatorSort;
	}

	
	public void setOperatorThumbnailPath(String operatorThumbnailPath) {
		mOperatorThumbnailPath = operatorThumbnailPath;
	}

	
	public void setOperatorVideoPath(String operatorVideoPath) {
		mOperatorVideoPath = operatorVideoPath;
	}

	
	public void setOperatorVideoThumbnailPath(String operatorVideoThumbnailPath) {
		mOperatorVideoThumbnailPath = operatorVideoThumbnailPath;
	}
	
	
	public void setProfileName(String profileName) {
		mProfileName = profileName;
	}

	public void setSpecialismAngelCards(Integer specialismAngelCards) {
		mSpecialismAngelCards = specialismAngelCards;
	}

	public void setSpecialismAstrology(Integer specialismAstrology) {
		mSpecialismAstrology = specialismAstrology;
	}

	public void setSpecialismClairvoyants(Integer specialismClairvoyants) {
		mSpecialismClairvoyants = specialismClairvoyants;
	}

	public void setSpecialismHealers(Integer healers) {
		mSpecialismHealers = healers;
	}
	
	public void setSpecialismLove(Integer specialismLove) {
		mSpecialismLove = specialismLove;
	}

	public void setSpecialismMediums(Integer specialismMediums) {
		mSpecialismMediums = specialismMediums;
	}

	public void setSpecialismSpiritGuides(Integer specialismSpiritGuides) {
		mSpecialismSpiritGuides = specialismSpiritGuides;
	}

	public void setSpecialismTarot(Integer specialismTarot) {
		mSpecialismTarot = specialismTarot;
	}

}
