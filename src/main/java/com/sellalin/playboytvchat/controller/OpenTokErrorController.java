/*
 * Root handler that accepts either an "error" element, whose id and message go into the OpenTok
 * model's error model, or the supplied response handler, so one parse covers both error and normal
 * replies.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.RootElementHandler;
import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.OpenTokModel;

public class OpenTokErrorController extends RootElementHandler {
	private OpenTokModel openTokModel;

	public OpenTokErrorController(XmlElementHandler response,OpenTokModel model){
		openTokModel = model;
		addChild(new XmlElementHandler("error"){
			@Override
			public void onStartElement(){
				openTokModel.getErrorModel().setErrorId(getStringAttribute("id"));
				openTokModel.getErrorModel().setErrorMessage(getStringAttribute("message"));
				String message = "Message: "+openTokModel.getErrorModel().getErrorMessage();
			} // onStartElement()
		});
		addChild(response);
	}
}
