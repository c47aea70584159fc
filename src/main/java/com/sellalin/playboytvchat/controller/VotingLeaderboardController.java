/*
 * Parses a voting leaderboard into the given VotingLeaderboardModel, resetting the model when the
 * root element starts. The "users" element supplies the totals, the time left and the start time,
 * and each nested "user" parsed by UserParser is appended to the model.
 */
package com.sellalin.playboytvchat.controller;

import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VotingLeaderboardModel;

import app.xml.XmlElementHandler;

public class VotingLeaderboardController extends DataParser
{
	private VotingLeaderboardModel leaderboardModel = null;

	public VotingLeaderboardController(VotingLeaderboardModel model)
	{
		super(model);
		this.leaderboardModel = model;

		addChild(new UsersHandler());
	}

	@Override
	public void onStartElement()
	{
		// Clears the model so each response replaces the earlier leaderboard rather than extending
		// it.
		leaderboardModel.reset();
	}

	class UsersHandler extends XmlElementHandler implements UserParser.UserCallback
	{
		public UsersHandler()
		{
			super("users");

			addChild(new UserParser(this, "user"));
		}

		@Override
		public void onStartElement()
		{
			leaderboardModel.setAllUsers(getIntAttribute("all_users"));
			leaderboardModel.setReturnedUsers(getIntAttribute("returned_users"));
			leaderboardModel.setTimeLeft(getLongAttribute("time_left"));
			leaderboardModel.setStartTime(getLongAttribute("start_date"));
		}

		@Override
		public void onUserParsed(UserModel userModel)
		{
			String UserMessage = "user added: " + userModel.getProfileName(); 
			
			leaderboardModel.addUser(userModel);
		}
	}
}
