/*
 * Fills a BuzzModel from a response with four user lists: audios, videos, shouts and photos. Each
 * list gets its own handler with a UserParser for "user" elements, which is passed type 1 to 4 in
 * that order. Every parsed user goes into the one shared model.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.BuzzModel;
import com.sellalin.playboytvchat.model.UserModel;

import app.xml.XmlElementHandler;

public class BuzzController extends DataParser
{
	private BuzzModel buzzModel = null;

	public BuzzController(BuzzModel model)
	{
		super(model, true);
		buzzModel = model;

		addChild(new BuzzListHandler("audios", 1));
		addChild(new BuzzListHandler("videos", 2));
		addChild(new BuzzListHandler("shouts", 3));
		addChild(new BuzzListHandler("photos", 4));
	}

	class BuzzListHandler extends XmlElementHandler implements UserParser.UserCallback
	{
		public BuzzListHandler(String name, int type)
		{
			super(name);
			addChild(new UserParser(this, "user", type));
		}

		@Override
		public void onStartElement()
		{}

		@Override
		public void onUserParsed(UserModel userModel)
		{
			buzzModel.addUser(userModel);
		}
	}
}
