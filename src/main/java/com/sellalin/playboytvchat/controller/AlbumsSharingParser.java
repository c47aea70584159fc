/*
 * Fills an AlbumsSharingModel from a response whose "users" and "users_pending" elements each hold
 * "user" entries parsed by UserParser. The constructor resets the model, so creating a parser
 * wipes earlier results before any parsing. Each user under "users" goes to the shared or the
 * granted list, depending on the constructor flag. Users under "users_pending" always go to the
 * pending list.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.AlbumsSharingModel;
import com.sellalin.playboytvchat.model.UserModel;

public class AlbumsSharingParser extends DataParser 
{
	private AlbumsSharingModel albumsSharingModel = null;
	/**
	 * Fixed at construction; it decides which model list receives the users of the "users"
	 * element.
	 */
	private boolean shared = false;
	
	public AlbumsSharingParser(AlbumsSharingModel albumsSharingModel, boolean shared)
	{
		super(albumsSharingModel);
		this.albumsSharingModel = albumsSharingModel;
		this.shared = shared;
		albumsSharingModel.reset();
		addChild(new SharedUsersParser());
		addChild(new PendingUsersParser("users_pending"));
	}
	
	class SharedUsersParser extends XmlElementHandler implements UserParser.UserCallback
	{
		public SharedUsersParser()
		{
			super("users");
			addChild(new UserParser(this, "user"));
		}

		@Override
		public void onUserParsed(UserModel userModel) 
		{
			// True sends the user to addAlbumShared and false to addAlbumGranted; pending users
			// never reach this branch.
			if(shared)
				albumsSharingModel.addAlbumShared(userModel);
			else
				albumsSharingModel.addAlbumGranted(userModel);
		}

		@Override
		public void onStartElement() {}
	}
	
	class PendingUsersParser extends XmlElementHandler implements UserParser.UserCallback
	{
		public PendingUsersParser(String elementName)
		{
			super(elementName);
			addChild(new UserParser(this , "user"));
		}

		@Override
		public void onUserParsed(UserModel userModel) 
		{
			albumsSharingModel.addAlbumSharePending(userModel);
		}

		@Override
		public void onStartElement() {}
	}
}
