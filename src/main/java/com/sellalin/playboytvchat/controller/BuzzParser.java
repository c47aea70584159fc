/*
 * Collects users from four category elements inside a "data" element into one BuzzModel.
 * createVodStreamNode builds the data handler with one BuzzCategoryParser per category, and each
 * passes a fixed category number to its UserParser. Every parsed user, whatever its category, is
 * added to the same model through addUser. Nothing here resets the model, so repeated parses add
 * to its contents.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.BuzzModel;
import com.sellalin.playboytvchat.model.UserModel;

public class BuzzParser extends DataParser 
{
	private BuzzModel buzzModel = null;
	
	public BuzzParser(BuzzModel buzzModel) 
	{
		super(buzzModel);
		this.buzzModel = buzzModel;
		addChild( createVodStreamNode() );
	}

	private XmlElementHandler createVodStreamNode() 
	{
		// data element
		XmlElementHandler dataHandler = new XmlElementHandler("data")
		{
			@Override
			public void onStartElement() 
			{
				
			}
		};
		
		// audios
		dataHandler.addChild( new BuzzCategoryParser("audios", 1) );
		
		// videos
		dataHandler.addChild( new BuzzCategoryParser("videos", 2) );
		
		// shouts
		dataHandler.addChild( new BuzzCategoryParser("shouts", 3) );
		
		// pictures
		dataHandler.addChild( new BuzzCategoryParser("pictures", 4) );
				
		return dataHandler;
	}
	
	
	class BuzzCategoryParser extends XmlElementHandler implements UserParser.UserCallback
	{
		public BuzzCategoryParser(String elementName, int category) 
		{
			super(elementName);
			addChild(new UserParser(this, "user", category) );
		}

		@Override
		public void onUserParsed(UserModel userModel) 
		{
			// Users from all four categories land in the one model list.
			buzzModel.addUser(userModel);
		}

		@Override
		public void onStartElement() {}
	}
}
