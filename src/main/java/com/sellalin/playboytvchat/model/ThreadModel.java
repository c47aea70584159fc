/*
 * A collection of MessageModel items for one conversation, plus the other user and the new-message
 * and all-message counts. reset clears the inherited collection state through super.reset and also
 * drops the target. It leaves both counts unchanged.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentCollection;
import com.sellalin.playboytvchat.user_managment.chat.MessageModel;

public class ThreadModel extends DocumentCollection<MessageModel> {
	public static final String TAG = "ThreadModel";
	
	// Serialization identifier
	private static final long serialVersionUID = -8365515607130314401L;

	// user for the chat
	private UserModel mTarget = null;
	
	// New messages
	private Integer mNewMessages = null;

	// All messages
	private Integer mAllMessages = null;
	
	public ThreadModel() {
		super(TAG);
	}
	
	
	public Integer getAllMessages() {
		return mAllMessages;
	}


	public Integer getNewMessages() {
		return mNewMessages;
	}


	public UserModel getTarget() {
		return mTarget;
	}

	/**
	 * A null or zero count gives false.
	 */
	public boolean hasNewMessages() {
		return (mNewMessages != null && mNewMessages > 0);
	}
	
	public boolean hasTarget() {
		return mTarget != null;
	}
	
	@Override
	public void reset() {
		super.reset();
		mTarget = null;
	}


	public void setAllMessages(Integer allMessages) {
		mAllMessages = allMessages;
	}

	public void setNewMessages(Integer newMessages) {
		mNewMessages = newMessages;
	}

	public void setTarget(UserModel target) {
		mTarget = target;
	}
}
