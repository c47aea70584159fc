/*
 * Keeps one process-wide call-flow session. getInstance creates it on first use, and clearInstance
 * or reset drop it so that the next getInstance starts from the defaults: nasAllowed true, the
 * other flags false and every reference null. Callers store on it the loaded model, user and
 * profile, the status flags, and the NasNumberListener and NasCallFlowState hooks, then read them
 * back from anywhere.
 */
package com.sellalin.nas.model;

import app.nas.listener.NasCallFlowState;
import app.nas.listener.NasNumberListener;

public class NasSession {

	// singleton instance
	private static NasSession instance = null;
	
	private boolean nasUpdated, nasAllowed, nasPending, nasLoaded;
	private NasModel nasModel;
	private NasUserModel nasUser;
	private NasUserProfileModel nasUserProfile;
	
	private NasNumberListener flags;
	private NasCallFlowState callFlowState;
	
	private NasSession() {
		// No setter here changes nasAllowed, so getNasAllowed returns true for the life of each
		// instance.
		nasAllowed = true;
	}
	
	public static NasSession getInstance() {
		if(instance == null) {
			instance = new NasSession();
		}
		return instance;
	}
	
	public static void clearInstance() {
		instance = null;
	}
	
	/**
	 * Same as clearInstance: the next getInstance starts from a fresh session.
	 */
	public static void reset() {
		clearInstance();
	}
	
	/**
	 * Clears the permission state of the current session (the call permission flag kept in
	 * nasUpdated, and nasPending) before a new call flow asks for permissions again.
	 */
	public static void resetPermissionRequests() {
		// Each getInstance call creates a session if none exists, so calling this after
		// clearInstance builds a new one whose flags are already false.
		getInstance().nasUpdated = false;
		getInstance().nasPending = false;
	}
	
	public void setNasModel(NasModel nasModel) {
		this.nasModel = nasModel;
	}
	
	public void setNasUpdated(boolean nasUpdated) {
		this.nasUpdated = nasUpdated;
	}
	
	// has no effect
	public void setNasHidden(boolean nasHidden) {
	}
	
	public NasModel getNasModel() {
		return nasModel;
	}
	
	public NasUserModel getNasUser() {
		return nasUser;
	}
	
	public NasUserProfileModel getNasUserProfile() {
		return nasUserProfile;
	}
	
	public boolean getNasUpdated() {
		return nasUpdated;
	}
	
	public boolean hasAllCategoryCodes()
	{
		// False when no user is stored; otherwise all four category checks must pass, tested in
		// order and stopping at the first false.
		return nasUser!= null && nasUser.hasNasCategoryCodePremium() && 
				nasUser.hasNasCategoryCodeShortcode() && nasUser.hasNasCategoryCodeRedemption() &&
				nasUser.hasNasCategoryCodeVoip();
	}
	
	public boolean hasCallFlowState() {
		return callFlowState!=null;
	}
	
	public boolean getNasAllowed() {
		return nasAllowed;
	}
	
	public boolean isIvrRateActive() {
		// False when no user is stored, so callers need no null check before asking.
		return nasUser != null && nasUser.isIvrRateEnabled();
	}
	
	public boolean getNasPending() {
		return nasPending;
	}
	
	public boolean getNasLoaded() {
		return nasLoaded;
	}
	
	public void setNasUser(NasUserModel user) {
		this.nasUser = user;
	}
	
	public NasNumberListener getFlags()
	{
		return flags;
	}
	
	public void setNasPending(boolean nasPending) {
		this.nasPending = nasPending;
	}
	
	public void setNasLoaded(boolean nasLoaded) {
		this.nasLoaded = nasLoaded;
	}
	
	public void setNasUserProfile(NasUserProfileModel nasUserProfile) {
		this.nasUserProfile = nasUserProfile;
	}
	
	public void setFlags(NasNumberListener flags)
	{
		this.flags = flags;
	}
	
	// the host screen (activity, fragment or profile) that takes the call flow's choices
	public void setActivity(NasNumberListener listener) {
		setFlags(listener);
	}
	
	public void setFragment(NasNumberListener listener) {
		setFlags(listener);
	}
	
	public void setCallFlowListener(NasNumberListener listener) {
		setFlags(listener);
	}
	
	/**
	 * Writes the same callFlowState field as setCallFlowState, so hasCallFlowState turns true only
	 * for a non-null argument.
	 */
	public void setImageLoader(NasCallFlowState imageLoader) {
		setCallFlowState(imageLoader);
	}
	public NasCallFlowState getCallFlowState() {
		return callFlowState;
	}
	
	public void setCallFlowState(NasCallFlowState callFlowState) {
		this.callFlowState = callFlowState;
	}
}
