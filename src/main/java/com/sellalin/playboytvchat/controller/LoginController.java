/*
 * Parses a login response whose root is "data": the named login element's attributes fill the
 * shared login model, a nested user element sets its user, a hotlist element rebuilds the hotlist
 * from item ids, and limits go to a LimitsController. The models are looked up from
 * ApplicationModel when the controller is built, so the tree writes to the models current at that
 * moment.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistModel;

/**
 * 
 * The LoginController parses the login response into the login and hotlist models.
 * 
 */
public class LoginController extends DataController implements UserParser.UserCallback {
	private LoginModel loginModel = null;
	private HotlistModel hotlistModel = null;

	public LoginController(String rootElement) {
		super(new DataModel("data"));
		loginModel = ApplicationModel.getInstance().getLoginModel();
		hotlistModel = ApplicationModel.getInstance().getHotlistModel();
		// Handler for the element named by rootElement; its children cover the user, hotlist and
		// limits elements.
		XmlElementHandler loginParser = new XmlElementHandler(rootElement) {
			@Override
			public void onStartElement() {
				loginModel.setLoginStatus(getIntAttribute("status"));
				loginModel.setLoginToken(getStringAttribute("token"));
				loginModel.setLoginMessage(getStringAttribute("message"));
				loginModel.setNickName(getStringAttribute("nick"));
				String message = "Token: " + loginModel.getLoginToken() + "\nStatus: " + loginModel.getLoginStatus();
			} // onStartElement()
		};
		loginParser.addChild(new UserParser(this));
		XmlElementHandler hotlistParser = new XmlElementHandler("hotlist") {
			@Override
			public void onStartElement() {
				// Emptied at each hotlist start, so the list holds only the items of the latest
				// response.
				hotlistModel.reset();
			} // onStartElement()
		};
		hotlistParser.addChild(new XmlElementHandler("item") {
			@Override
			public void onStartElement() {
				Long hotlistedUserId = getLongAttribute("id");
				// Hotlisted users carry only their id.
				UserModel hotlistedUser = new UserModel();
				hotlistedUser.setId(hotlistedUserId);
				hotlistModel.addHotlistedUser(hotlistedUser);
			} // onStartElement()
		});
		loginParser.addChild(hotlistParser);
		loginParser.addChild(new LimitsController());
		addChild(loginParser);
	} // LoginController

	@Override
	public void onStartElement() {
		// The same four attributes are also read from the data element itself, so they fill the
		// login model whether they sit there or on the login element.
		loginModel.setLoginStatus(getIntAttribute("status"));
		loginModel.setLoginToken(getStringAttribute("token"));
		loginModel.setLoginMessage(getStringAttribute("message"));
		loginModel.setNickName(getStringAttribute("nick"));
		String message = "Token: " + loginModel.getLoginToken() + "\nStatus: " + loginModel.getLoginStatus();
	} // onStartElement()

	@Override
	public void onUserParsed(UserModel user) {
		loginModel.setUserModel(user);
	}

} // class LoginController
