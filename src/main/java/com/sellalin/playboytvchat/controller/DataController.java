/*
 * Binds an XML element handler to the "data" element, for subclasses to extend with their own
 * child handlers.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.DataModel;

public class DataController extends XmlElementHandler {

	public DataController(DataModel store) {
		super("data");
	}

}
