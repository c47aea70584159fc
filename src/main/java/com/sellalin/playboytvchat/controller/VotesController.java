/*
 * Parses a "votes" list into the given VotesValueModel. Each "vote" start tag builds a
 * VoteValueModel from its amount and points attributes and holds it in currentVote. The matching
 * end tag adds it to the model.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.VoteValueModel;
import com.sellalin.playboytvchat.model.VotesValueModel;

import app.xml.XmlElementHandler;

public class VotesController extends DataParser
{
	private VotesValueModel votesModel = null;

	private VoteValueModel currentVote;

	public VotesController(VotesValueModel votesModel)
	{
		super(votesModel);
		this.votesModel = votesModel;

		XmlElementHandler votesHandler = new XmlElementHandler("votes");
		XmlElementHandler voteHandler = new XmlElementHandler("vote") {
			@Override
			public void onEndElement()
			{
				// The qualified name reaches the field, which holds the same model that was passed
				// to the constructor.
				VotesController.this.votesModel.addVote(currentVote);
			}

			@Override
			public void onStartElement()
			{
				currentVote = new VoteValueModel();
				currentVote.setAmount(getIntAttribute("amount"));
				currentVote.setPoints(getIntAttribute("points"));
			}
		};

		votesHandler.addChild(voteHandler);

		addChild(votesHandler);
	}
}
