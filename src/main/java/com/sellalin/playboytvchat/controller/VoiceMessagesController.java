/*
 * Parses voice mail into the shared VoiceMessagesModel from ApplicationModel, clearing the model
 * when the root element starts. Under "messages", each "message" element builds a
 * VoiceMessageModel from its attributes. A nested user element sets the message's user through
 * UserParser, and the end tag adds the message to the list.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VoiceMessageModel;
import com.sellalin.playboytvchat.model.VoiceMessagesModel;

import app.xml.XmlElementHandler;

public class VoiceMessagesController extends DataParser
{
	private VoiceMessagesModel voiceMessages = null;

	public VoiceMessagesController()
	{
		super(ApplicationModel.getInstance().getVoiceMessagesModel());
		voiceMessages = ApplicationModel.getInstance().getVoiceMessagesModel();

		XmlElementHandler messagesHandler = new XmlElementHandler("messages");
		messagesHandler.addChild(new VoiceMessageHandler());
		addChild(messagesHandler);
	}

	@Override
	public void onStartElement()
	{
		// The reset runs first, so each response replaces the earlier list rather than appending
		// to it.
		voiceMessages.reset();
		super.onStartElement();
		
		String message = "handleStartElement() " + voiceMessages.getVoicemailPath();
	}

	private class VoiceMessageHandler extends XmlElementHandler implements UserParser.UserCallback {
		/**
		 * Exists only between a message's start and end tags, so onUserParsed relies on the user
		 * element being nested inside the message.
		 */
		private VoiceMessageModel voiceMessage = null;

		public VoiceMessageHandler()
		{
			super("message");
			addChild(new UserParser(this));
		}
		@Override
		public void onUserParsed(UserModel model)
        {
			voiceMessage.setUser(model);
        }
		@Override
		public void onEndElement()
		{
			voiceMessages.addVoiceMail(voiceMessage);
			voiceMessage = null;
		}

		@Override
		public void onStartElement()
		{
			voiceMessage = new VoiceMessageModel();

			voiceMessage.setId(getLongAttribute("id"));
			voiceMessage.setDate(getDateAttribute("date"));
			voiceMessage.setNumber(getStringAttribute("number"));
			voiceMessage.setSaved(getIntAttribute("saved"));
			voiceMessage.setNew(getIntAttribute("new"));
		}
	}
}
