/*
 * Copies the trimmed text of a "content" element into the given ContentModel; attributes are
 * ignored and null text is skipped.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.ContentModel;

public class ContentParser extends XmlElementHandler
{
	private ContentModel contentModel = null;
	
	public ContentParser(ContentModel contentModel)
	{
		super("content");
		this.contentModel = contentModel;
	}

	@Override
	public void onStartElement() 
	{
		
	}

	@Override
	public void onText(String text) 
	{
		if(text != null)
		{
			contentModel.setContentText(text.trim());
		}
		
	}
}
