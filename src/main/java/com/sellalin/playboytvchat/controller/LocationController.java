/*
 * Copies the attributes of a "data" element into a RangeLimits: latitude and longitude become the
 * min and max values, zoom becomes the max count and distance the min count.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.splash.RangeLimits;

import app.xml.XmlElementHandler;

public class LocationController extends XmlElementHandler
{
	private RangeLimits locationListener;

	public LocationController(RangeLimits locationListener)
	{
		super("data");
		
		this.locationListener = locationListener;
	}
	
	@Override
	public void onStartElement()
	{
		locationListener.setMinValue(getDoubleAttribute("latitude"));
		locationListener.setMaxValue(getDoubleAttribute("longitude"));
		locationListener.setMaxCount(getIntAttribute("zoom"));
		locationListener.setMinCount(getIntAttribute("distance"));
	}
	
}
