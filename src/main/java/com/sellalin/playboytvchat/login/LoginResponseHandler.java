/*
 * XML handler for the response element of a login reply. Its attributes fill the shared
 * LoginModel. A nested user goes through UserParser and back into onUserParsed. Hotlist items
 * rebuild the shared HotlistModel, and a LimitsController child is added for limits. The models
 * are taken from ApplicationModel once, at construction.
 */
package com.sellalin.playboytvchat.login;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.controller.LimitsController;
import com.sellalin.playboytvchat.controller.UserParser;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistModel;

public class LoginResponseHandler extends XmlElementHandler implements UserParser.UserCallback {

	private LoginModel loginModel        = null;
	private HotlistModel hotlistModel = null;

	public LoginResponseHandler() {
		super("response");
		loginModel = ApplicationModel.getInstance().getLoginModel();
		hotlistModel = ApplicationModel.getInstance().getHotlistModel();
		addChild(new UserParser(this));

		XmlElementHandler hotlistHandler = new XmlElementHandler("hotlist"){

			@Override
			public void onStartElement() {

				// Clears the hotlist when the hotlist element opens, so the parsed items replace
				// the previous list instead of adding to it.
				hotlistModel.reset();
			}
		};

		hotlistHandler.addChild(new XmlElementHandler("item"){

			@Override
			public void onStartElement() {
				// parse hotlist items
				Long id = getLongAttribute("id");
				// Each item becomes a UserModel that carries only its id attribute.
				UserModel user = new UserModel();
				user.setId(id);
				hotlistModel.addHotlistedUser(user);
			}
		});

		addChild(hotlistHandler);
		addChild(new LimitsController());
	}

	@Override
	public void onStartElement() {
		// Status is stored as an Integer; token, message and nick are stored as the attributes
		// give them, so isLoggedIn afterwards depends on the token attribute.
		loginModel.setLoginStatus( getIntAttribute("status") );
		loginModel.setLoginToken( getStringAttribute("token") );
		loginModel.setLoginMessage( getStringAttribute("message") );
		loginModel.setNickName( getStringAttribute("nick") );

		String test = "Token: " + loginModel.getLoginToken() + "\nStatus: " + loginModel.getLoginStatus();
	}

	@Override
	public void onUserParsed(UserModel userModel) {
		// Replaces the model's user with the one UserParser built from the response.
		loginModel.setUserModel(userModel);
	}
}
