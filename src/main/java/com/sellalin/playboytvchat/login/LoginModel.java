/*
 * Holds the state of a login response: status, token, message, nickname, version strings and the
 * parsed user. LoginResponseHandler fills it through the shared ApplicationModel instance.
 * isLoggedIn only checks that a token is present, while hasLoginToken also requires it to be
 * non-empty. logout clears the token, status and user and sets the session manager's user name to
 * null; nickname, message and versions are left as they were.
 */
package com.sellalin.playboytvchat.login;

import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.opentok.OpenTokSessionManager;

public class LoginModel extends DataModel {

	private static final long serialVersionUID = -4820386198557192400L;
	public final static String TAG = "LoginModel";

	private UserModel mUserModel = null;
	private Integer mLoginStatus = null;
	private String  mLoginToken = null;
	private String  mNickName = null;
	private String  mLoginMessage = null;
	private String  mVersion = null;
	private String  mNewVersion = null;

	/**
	 * Starts with an empty UserModel, so getUserModel is non-null until logout or
	 * setUserModel(null).
	 */
	public LoginModel(){
		super(TAG);
		mUserModel = new UserModel();
	}

	public String getLoginMessage() {
		return mLoginMessage;
	}

	public Integer getLoginStatus() {
		return mLoginStatus;
	}

	public String getLoginToken() {
		return mLoginToken;
	}

	public String getNewVersion() {
		return mNewVersion;
	}

	public String getNickName() {
		return mNickName;
	}

	public UserModel getUserModel() {
		return mUserModel;
	}

	public String getVersion() {
		return mVersion;
	}

	/**
	 * An empty token counts as no token here, yet isLoggedIn still returns true for it.
	 */
	public boolean hasLoginToken() {
		return ((mLoginToken != null) && (mLoginToken.length() > 0));
	}

	public boolean isLoggedIn() {
		return getLoginToken() != null;
	}

	public void logout() {
		this.mLoginToken = null;
		this.mLoginStatus = null;
		// After logout, getUserModel returns null until a new user is set.
		this.mUserModel = null;
		OpenTokSessionManager.getInstance().setUserName( null );
	}

	@Override
	public void reset() {
		super.reset();
	}

	public void setLoginMessage(String loginMessage) {
		this.mLoginMessage = loginMessage;
	}

	public void setLoginStatus(Integer loginStatus) {
		this.mLoginStatus = loginStatus;
	}

	public void setLoginToken(String loginToken) {
		this.mLoginToken = loginToken;
	}

	public void setNewVersion(String newVersion) {
		this.mNewVersion = newVersion;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public void setUserModel(UserModel userModel) {
		this.mUserModel = userModel;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}
}
