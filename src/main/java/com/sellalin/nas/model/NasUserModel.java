package com.sellalin.nas.model;

/**
 * The host (operator) a call flow is for: name, live code (the extension to dial) and picture.
 * liveTV is set for hosts who are on air; liveRoulette for the live chat roulette line.
 */
public class NasUserModel {

	private String profileName;
	private String operatorLiveCode;
	private String thumbnailPath;
	private boolean liveTV;
	private boolean operator;
	private boolean liveRoulette;
	private boolean ivrRateEnabled;
	private String nasCategoryCodePremium;
	private String nasCategoryCodeShortcode;
	private String nasCategoryCodeRedemption;
	private String nasCategoryCodeVoip;

	public NasUserModel(String profileName, String operatorLiveCode, String thumbnailPath, boolean liveTV, boolean operator) {
		this.profileName = profileName;
		this.operatorLiveCode = operatorLiveCode;
		this.thumbnailPath = thumbnailPath;
		this.liveTV = liveTV;
		this.operator = operator;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getOperatorLiveCode() {
		return operatorLiveCode;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public boolean isLiveTV() {
		return liveTV;
	}

	public boolean isOperator() {
		return operator;
	}

	public boolean isLiveRoulette() {
		return liveRoulette;
	}

	public void setLiveRoulette(boolean liveRoulette) {
		this.liveRoulette = liveRoulette;
	}

	public boolean isIvrRateEnabled() {
		return ivrRateEnabled;
	}

	public boolean hasNasCategoryCodePremium() {
		return nasCategoryCodePremium != null;
	}

	public boolean hasNasCategoryCodeShortcode() {
		return nasCategoryCodeShortcode != null;
	}

	public boolean hasNasCategoryCodeRedemption() {
		return nasCategoryCodeRedemption != null;
	}

	public boolean hasNasCategoryCodeVoip() {
		return nasCategoryCodeVoip != null;
	}
}
