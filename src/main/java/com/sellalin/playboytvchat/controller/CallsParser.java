/*
 * Rebuilds the application's CallsModel from a "calls_from" list and a "calls_to" list. Each list
 * element has its own CallParser, which builds one CallModel per "call" element. The call's
 * attributes are read when the element starts, the nested user is attached through the UserParser
 * callback, and the finished call is appended to the matching collection when the element ends.
 * The model is reset when this parser's own element starts, so each response replaces the earlier
 * calls.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.common.dom.DocumentCollection;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.CallModel;
import com.sellalin.playboytvchat.model.CallsModel;
import com.sellalin.playboytvchat.model.UserModel;

public class CallsParser extends DataParser 
{
	private CallsModel callsModel = null;
	
	
	
	public CallsParser() 
	{
		super(ApplicationModel.getInstance().getCallsModel());
		callsModel = ApplicationModel.getInstance().getCallsModel();
		
		XmlElementHandler callsFromHandler = new XmlElementHandler("calls_from");
		addChild(callsFromHandler);
		// Each CallParser writes only into the collection it was given, which keeps calls_from and
		// calls_to entries in separate lists.
		callsFromHandler.addChild( new CallParser(callsModel.getCallsFrom()) );
		
		XmlElementHandler callsToHandler = new XmlElementHandler("calls_to");
		addChild(callsToHandler);
		callsToHandler.addChild( new CallParser(callsModel.getCallsTo()) );
	}
	
	private class CallParser extends XmlElementHandler implements UserParser.UserCallback 
	{		
		private CallModel callModel = null;
		
		private DocumentCollection<CallModel> calls = null;
		public CallParser(DocumentCollection<CallModel> calls) 
		{
			super("call");			
			this.calls = calls;
			addChild( new UserParser(this) );
		}
				
		@Override
		public void onUserParsed(UserModel userModel) 
		{
			// Relies on the enclosing call element's start having already created callModel.
			callModel.setUser(userModel);			
		}
		
		@Override
		public void onEndElement() 
		{
			// Clearing the reference after adding means a later call element always starts from a
			// new CallModel and never changes one already stored.
			calls.addDocument(callModel);
			callModel = null;
		}

		@Override
		public void onStartElement() 
		{
			callModel = new CallModel();
			callModel.setNumber( getStringAttribute("number") );
			callModel.setDate( getDateAttribute("date") );
			callModel.setDuration( getIntAttribute("duration") );
			callModel.setResult( getIntAttribute("result") );
			
			String s = "handleStartElement() " + getElementName();
		}
	}

	@Override
	public void onStartElement() 
	{
		// Clears the earlier calls before this response's lists are filled.
		callsModel.reset();
		
		super.onStartElement();
		
		String s = "handleStartElement " + callsModel.getPhotosPath();
	}
}
