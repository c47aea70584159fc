/*
 * Fills the login and hotlist models of ApplicationModel from a single login response. A top-level
 * user parsed by UserParser becomes the logged-in user. Each "item" inside "hotlist" adds a
 * UserModel that carries only its id, and limits are handled by a LimitsController child. The
 * hotlist is reset only when its element starts, so a response without a hotlist element keeps the
 * previous list.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistModel;

public class LoginHotlistParser extends DataParser implements UserParser.UserCallback
{
	private LoginModel loginModel = null;
	private HotlistModel hotlistModel = null;

	public LoginHotlistParser()
	{
		super(ApplicationModel.getInstance().getLoginModel());
		loginModel = ApplicationModel.getInstance().getLoginModel();
		hotlistModel = ApplicationModel.getInstance().getHotlistModel();
		
		addChild(new UserParser(this));
		
		XmlElementHandler hotlistHandler = new XmlElementHandler("hotlist")
		{
			@Override
			public void onStartElement() 
			{
				// Resetting at the start of hotlist, before any item runs, lets the list be
				// rebuilt from this response alone.
				hotlistModel.reset();
			}			
		};
		
		XmlElementHandler itemHandler = new XmlElementHandler("item")
		{
			@Override
			public void onStartElement() 
			{
				Long userId = getLongAttribute("id");
				String s = "User added: " + userId;
				
				UserModel userModel = new UserModel();
				// Only the id is set; every other user field keeps the value a new UserModel
				// starts with.
				userModel.setId(userId);
				
				hotlistModel.addHotlistUser(userModel);
			}
			
		};
		hotlistHandler.addChild(itemHandler);
		
		addChild(hotlistHandler);

		LimitsController limitsController = new LimitsController();
		addChild(limitsController);
	}

	@Override
	public void onUserParsed(UserModel userModel)
	{
		loginModel.setUserModel(userModel);
	}
}
