/*
 * Holds one message's body, subject, date, folder, type and new flag next to the attachment
 * collection it extends. The constructor names that collection with TAG, and every field stays
 * null or false until its setter is called.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import com.sellalin.common.dom.DocumentCollection;
import com.sellalin.playboytvchat.model.AttachmentModel;

import java.util.Date;

/**
 * One message of a thread, holding its attachments. The folder is "inbox" or "outbox".
 */
public class MessageModel extends DocumentCollection<AttachmentModel> {

	/**
	 * Fixed so serialized messages stay readable across builds as long as the fields are
	 * compatible.
	 */
	private static final long serialVersionUID = 4518529410358742781L;
	public static final String TAG = "MessageModel";

	private String mBody = null;
	private String mSubject = null;
	private Date mDate = null;
	private String mFolder = null;
	private String mType = null;
	private boolean mNew = false;

	public MessageModel() {
		// TAG names the collection, so every message shares the same name.
		super(TAG);
	}

	public String getBody() {
		return mBody;
	}

	public Date getDate() {
		return mDate;
	}

	public String getFolder() {
		return mFolder;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	public void setFolder(String folder) {
		mFolder = folder;
	}

	public void setNew(boolean isNew) {
		mNew = isNew;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setType(String type) {
		mType = type;
	}
}
