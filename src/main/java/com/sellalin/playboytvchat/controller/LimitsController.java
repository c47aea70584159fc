/*
 * Parses a "limits" response into the shared LimitsModel from ApplicationModel. A "messages"
 * element opens a new LimitMessagesModel, and each nested "limit" element adds a LimitModel built
 * from its type, all, used and valid_to attributes. The end of "messages" stores the filled
 * collection in the limits model.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.LimitMessagesModel;
import com.sellalin.playboytvchat.model.LimitModel;
import com.sellalin.playboytvchat.model.LimitsModel;

import app.xml.XmlElementHandler;

public class LimitsController extends XmlElementHandler
{
	private LimitsModel limitsModel = null;
	/**
	 * Shared between the two handlers and created only at a "messages" start tag, so limit
	 * elements must appear inside messages.
	 */
	private LimitMessagesModel messagesModel;

	public LimitsController()
	{
		super("limits");

		limitsModel = ApplicationModel.getInstance().getLimitsModel();

		addChild(createLimitsHandler());
	}

	private XmlElementHandler createLimitsHandler()
	{
		XmlElementHandler limitsHandler = new XmlElementHandler("messages")
		{
			@Override
			public void onEndElement()
			{
				limitsModel.setLimitMessageModel(messagesModel);
			}

			@Override
			public void onStartElement()
			{
				messagesModel = new LimitMessagesModel();
			}
		};

		XmlElementHandler limitHandler = new XmlElementHandler("limit")
		{
			@Override
			public void onStartElement()
			{
				LimitModel limitModel = new LimitModel();

				limitModel.setType(getStringAttribute("type"));
				limitModel.setAll(getIntAttribute("all"));
				limitModel.setUsed(getIntAttribute("used"));
				limitModel.setValidTo(getDateAttribute("valid_to"));

				messagesModel.addLimit(limitModel);
				
				String message = limitModel.getType() + " limit added";
			}
		};

		limitsHandler.addChild(limitHandler);
		return limitsHandler;
	}
}
