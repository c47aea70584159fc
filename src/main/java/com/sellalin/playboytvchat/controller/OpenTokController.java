/*
 * Parses an "opentok" element into an OpenTokModel: child handlers for session, token, expires and
 * reference each write their element's text into the model. The model is reset when the controller
 * is built, which clears values from earlier responses before this parse starts.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.OpenTokModel;

public class OpenTokController extends XmlElementHandler {
	private OpenTokModel openTokModel;

	public OpenTokController(OpenTokModel model){
		super("opentok");
		openTokModel = model;
		openTokModel.reset();
		addChild( buildSessionTask());
		addChild(buildTokenTask());
		addChild(buildExpiresTask());
		addChild(buildReferenceTask());
	}
	private XmlElementHandler buildExpiresTask() {
		XmlElementHandler expiresParser = new XmlElementHandler( "expires" ) { 
			@Override
			public void onStartElement(){
				// The seconds attribute gives a relative lifetime, while the element text holds a
				// separate absolute value.
				openTokModel.setExpiresInSeconds(getLongAttribute("seconds"));
			}

			@Override
			public void onText(String value) {
				// Text is parsed as given, without trimming; a non-numeric value is logged and
				// leaves the earlier value in place.
				if (value != null) {
					try {
						openTokModel.setExpires(Long.parseLong(value));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} // onText()
		};
		return expiresParser;
	}

	private XmlElementHandler buildReferenceTask() {
		XmlElementHandler referenceParser = new XmlElementHandler( "reference" ) { 

			@Override
			public void onText(String value) {
				String message = "Reference set: "+value;
				if (value != null) {
					try {
						openTokModel.setReference(value.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} // onText()
		};
		return referenceParser;
	}
	private XmlElementHandler buildSessionTask() {
		XmlElementHandler sessionParser = new XmlElementHandler( "session" ) { 

			@Override
			public void onText(String value) {
				if (value != null) {
					openTokModel.setSession(value.trim());
					String message = "session set: "+openTokModel.getSession();
				}
			} // onText()
		};
		return sessionParser;
	}
	private XmlElementHandler buildTokenTask() {
		XmlElementHandler tokenParser = new XmlElementHandler( "token" ) { 
			@Override
			public void onText(String value) {
				if (value != null) {
					openTokModel.setToken(value.trim());
					// The creation time is stamped in whole epoch seconds when the token arrives,
					// e.g. 12345 ms becomes 12.
					openTokModel.setCreated(System.currentTimeMillis()/1000l);
					String message = "token set: "+openTokModel.getToken();
				}
			} // onText()
		};
		return tokenParser;
	}

}
