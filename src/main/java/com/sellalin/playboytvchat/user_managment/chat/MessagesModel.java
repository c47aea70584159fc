package com.sellalin.playboytvchat.user_managment.chat;

import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.ThreadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Message threads with the server's totals. The parsers append each thread, so pages accumulate
 * until reset.
 */
public class MessagesModel extends DataModel {

	private static final long serialVersionUID = -3032164457460683958L;
	public static final String TAG = "MessagesModel";

	private List<ThreadModel> mThreads = new ArrayList<ThreadModel>();
	private Integer mNewMessages = null;
	private Integer mAllMessages = null;
	private Integer mUnreadMessages = null;

	public MessagesModel() {
		super(TAG);
	}

	public void addMessageThread(ThreadModel thread) {
		mThreads.add(thread);
	}

	public List<ThreadModel> getMessageThreads() {
		return mThreads;
	}

	public Integer getNewMessages() {
		return mNewMessages;
	}

	/**
	 * Clears the paths and the totals, and starts a new empty thread list.
	 */
	@Override
	public void reset() {
		super.reset();
		mThreads = new ArrayList<ThreadModel>();
		mNewMessages = null;
		mAllMessages = null;
		mUnreadMessages = null;
	}

	public void setAllMessages(Integer allMessages) {
		mAllMessages = allMessages;
	}

	public void setNewMessages(Integer newMessages) {
		mNewMessages = newMessages;
	}

	public void setUnreadMessages(Integer unreadMessages) {
		mUnreadMessages = unreadMessages;
	}
}
