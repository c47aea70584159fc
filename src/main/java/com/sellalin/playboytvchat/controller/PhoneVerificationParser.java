/*
 * Fills a PhoneVerificationModel from a "response" element that carries three sets of line
 * details. The response's own attributes give the default dial line, a nested "call" element gives
 * the dial line, and a nested "text" element gives the text line, which also carries a keyword.
 * Each handler copies attributes only when its element starts, so a missing element leaves its
 * line unchanged.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.PhoneVerificationModel;

public class PhoneVerificationParser extends XmlElementHandler 
{
	private PhoneVerificationModel phoneVerificationModel = null;
	
	public PhoneVerificationParser(PhoneVerificationModel phoneVerificationModel) 
	{
		super("response");
		this.phoneVerificationModel = phoneVerificationModel;
		
		addChild(new XmlElementHandler("call") 
		{
			@Override
			public void onStartElement() 
			{
				phoneVerificationModel.getDialLine().setAccessCode(getStringAttribute("access_code"));
				phoneVerificationModel.getDialLine().setNumber(getStringAttribute("number"));
				phoneVerificationModel.getDialLine().setTariffName(getStringAttribute("tariff_name"));
			}
		});
		
		addChild(new XmlElementHandler("text") 
		{
			@Override
			public void onStartElement() 
			{
				phoneVerificationModel.getTextLine().setAccessCode(getStringAttribute("access_code"));
				phoneVerificationModel.getTextLine().setNumber(getStringAttribute("number"));
				phoneVerificationModel.getTextLine().setTariffName(getStringAttribute("tariff_name"));
				// Only the text line stores a keyword; both dial lines take the same three
				// attributes.
				phoneVerificationModel.getTextLine().setKeyword(getStringAttribute("keyword"));
			}
		});
	}

	@Override
	public void onStartElement( ) 
	{
		phoneVerificationModel.getDefaultDialLine().setAccessCode( getStringAttribute("access_code") );
		phoneVerificationModel.getDefaultDialLine().setNumber( getStringAttribute("number") );
		phoneVerificationModel.getDefaultDialLine().setTariffName( getStringAttribute("tariff_name") );
	}
}
