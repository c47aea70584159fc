/*
 * Parses the upgrade part of a startup response into an InitialiseModel. The names of the root,
 * the version attributes and the url and release-note children come from a TagSet, while
 * "version", "urls" and "url" are fixed. A "urls" list adds name/address pairs by pairing each url
 * element's name attribute with its text.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.splash.InitialiseModel;
import com.sellalin.playboytvchat.splash.TagSet;

import app.xml.XmlElementHandler;

public class UpgradeController extends XmlElementHandler
{
	private InitialiseModel initialiseModel = null;

	/**
	 * Set from a url element's name attribute and cleared once its text is stored, so text without
	 * a preceding name is ignored.
	 */
	private String currentUrlName;

	public UpgradeController(InitialiseModel model, final TagSet tagSet)
	{
		super(tagSet.getMainTag());

		initialiseModel = model;

		XmlElementHandler versionHandler = new XmlElementHandler("version") {
			@Override
			public void onStartElement()
			{
				// The upgrade status is read as an int from the attribute named by the second tag,
				// and the newest version from the attribute named by the third.
				initialiseModel.setUpgradeStatus(getIntAttribute(tagSet.getSecondTag()));
				initialiseModel.setNewestVersion(getStringAttribute(tagSet.getThirdTag()));

				String message = "Upgrade Status: " + initialiseModel.getUpgradeStatus();
			}
		};
		addChild(versionHandler);

		XmlElementHandler urlHandler = new XmlElementHandler(tagSet.getFourthTag()) {
			@Override
			public void onText(String text)
			{
				initialiseModel.setUpgradeUrl(text);
			}
		};
		versionHandler.addChild(urlHandler);

		XmlElementHandler releaseNotesHandler = new XmlElementHandler(tagSet.getFifthTag()) {
			@Override
			public void onText(String text)
			{
				initialiseModel.setReleaseNotes(text);
			}
		};
		versionHandler.addChild(releaseNotesHandler);

		addChild(createUrlsHandler());
	}

	private XmlElementHandler createUrlsHandler()
	{
		XmlElementHandler urlsHandler = new XmlElementHandler("urls");
		XmlElementHandler urlHandler = new XmlElementHandler("url") {
			@Override
			public void onStartElement()
			{
				currentUrlName = getStringAttribute("name");
			}

			@Override
			public void onText(String text)
			{
				if (text != null)
				{
					String trimmedUrl = text.trim();
					if (currentUrlName != null)
					{
						initialiseModel.addUrl(currentUrlName, trimmedUrl);
						String infoMessage = "Url added: " + currentUrlName + " - " + trimmedUrl;
						currentUrlName = null;
					}
				}
			}
		};

		urlsHandler.addChild(urlHandler);

		return urlsHandler;
	}
}
