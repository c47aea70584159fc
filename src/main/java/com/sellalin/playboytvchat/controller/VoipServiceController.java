/*
 * Parses a VoIP service response into the VoipServiceModel singleton. Three handlers read the
 * "payment" figures (balance, cost, durations and units), the "credentials" (username and
 * password) and the "category" (main and fallback) into the model. Both constructors reset the
 * model before taking the instance that the handlers write to.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.VoipServiceModel;

import app.xml.XmlElementHandler;

public class VoipServiceController extends DataParser
{
	private VoipServiceModel voipModel = null;

	/**
	 * The field handlers are created before the constructor body runs. They read voipModel only
	 * when an element starts, and by then the constructor has set it.
	 */
	XmlElementHandler paymentHandler = new XmlElementHandler("payment"){
	@Override
	public void onStartElement()
	{
		voipModel.setBalance(getIntAttribute("balance"));
		voipModel.setCost(getIntAttribute("cost"));
		voipModel.setMaxDuration(getIntAttribute("max_duration"));
		voipModel.setMinBalance(getIntAttribute("min_balance"));
		voipModel.setMinDuration(getIntAttribute("min_duration"));
		voipModel.setPossibleDuration(getIntAttribute("possible_duration"));
		voipModel.setMinUnits(getIntAttribute("min_units"));
		voipModel.setPossibleUnits(getIntAttribute("possible_units"));
	}};

	XmlElementHandler credentialsHandler = new XmlElementHandler("credentials"){
	@Override
	public void onStartElement()
	{
		voipModel.setUsername(getStringAttribute("username"));
		voipModel.setPassword(getStringAttribute("password"));
		// Records the local time in milliseconds at which the credentials arrived.
		voipModel.setLastUpdate(System.currentTimeMillis());
	}};
	
	XmlElementHandler categoryHandler = new XmlElementHandler("category"){
	@Override
	public void onStartElement()
	{
		voipModel.setCategoryMain(getStringAttribute("main"));
		voipModel.setCategoryFallback(getStringAttribute("fallback"));
	}};

	public VoipServiceController()
	{
		super(VoipServiceModel.getInstance());
		VoipServiceModel.resetModel();
		voipModel = VoipServiceModel.getInstance();

		addChild(paymentHandler);
		addChild(credentialsHandler);
		addChild(categoryHandler);
	}

	public VoipServiceController(String aNameOfMainTag)
	{
		super(aNameOfMainTag);
		VoipServiceModel.resetModel();
		voipModel = VoipServiceModel.getInstance();
		addChild(paymentHandler);
		addChild(credentialsHandler);
		addChild(categoryHandler);
	}
}
