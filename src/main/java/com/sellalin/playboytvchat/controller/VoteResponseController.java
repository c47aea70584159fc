/*
 * Reads the nonce attribute of a "vote" element inside a "response" and stores it as
 * ApplicationModel's cnonce, replacing any earlier value.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.ApplicationModel;

import app.xml.XmlElementHandler;

public class VoteResponseController extends XmlElementHandler
{
	public VoteResponseController()
	{
		super("response");

		XmlElementHandler voteHandler = new XmlElementHandler("vote") {
			@Override
			public void onStartElement()
			{
				String nonce = getStringAttribute("nonce");
				String message = "NONCE: "  + nonce;
				ApplicationModel.getInstance().setCnonce(nonce);
			}
		};
		addChild(voteHandler);
	}
}
