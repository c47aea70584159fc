/*
 * Fills a MemberModel from a member list response: users go through a wrapper handler or a bare
 * user parser depending on the constructor, and operators go through an "operators" handler.
 * Wrapper handlers record total and returned counts when they start, then add each parsed user to
 * the model, tagged with parentFeedId. The nested classes share the outer model and flags.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.UserModel;

public class MemberListController extends DataParser {
	private MemberModel memberModel = null;
	/**
	 * While true, users and operators parsed by the wrapper handlers are dropped; the
	 * UserCollector path does not check it.
	 */
	private boolean ignoreUpdates = false;
	private int parentFeedId = 0;

	public MemberListController(MemberModel memberModel) {
		super(memberModel);
		this.memberModel = memberModel;
		addChild(new UsersController());
		addChild(new OperatorsController());
	}

	/**
	 * The string names the element that wraps user elements, in place of "users".
	 */
	public MemberListController(MemberModel memberModel, String string) {
		super(memberModel);
		this.memberModel = memberModel;
		addChild(new UsersController(string));
		addChild(new OperatorsController());
	}

	/**
	 * User elements are parsed without a wrapper and added through UserCollector, with no parent
	 * feed set.
	 */
	public MemberListController(MemberModel memberModel, boolean b) {
		super(memberModel);
		this.memberModel = memberModel;
		addChild(new UserParser(new UserCollector(), true));
		addChild(new OperatorsController());
	}

	/**
	 * Passes the flag on to DataParser and hands the user parser an existing UserModel.
	 */
	public MemberListController(MemberModel memberModel, UserModel user, boolean b) {
		super(memberModel, b);
		this.memberModel = memberModel;
		addChild(new UserParser(new UserCollector(), user));
		addChild(new OperatorsController());
	}

	class OperatorsController extends XmlElementHandler implements UserParser.UserCallback {
		public OperatorsController() {
			super("operators");
			addChild(new UserParser(this, "operator"));
		}

		@Override
		public void onUserParsed(UserModel user) {
			if (!ignoreUpdates) {
				user.setParentFeed(parentFeedId);
				memberModel.addOperator(user);
			}
		}

		@Override
		public void onStartElement() {
			// All_operators is the total count, and returned_operators is how many this response
			// holds.
			memberModel.setAllOperators(getIntAttribute("all_operators"));
			memberModel.setReturnedOperators(getIntAttribute("returned_operators"));
		}
	}

	class UserCollector implements UserParser.UserCallback {
		@Override
		public void onUserParsed(UserModel user) {
			memberModel.addUser(user);
		}
	}

	class UsersController extends XmlElementHandler implements UserParser.UserCallback {
		public UsersController() {
			super("users");
			addChild(new UserParser(this, "user"));
		}

		public UsersController(String string) {
			super(string);
			addChild(new UserParser(this, "user"));
		}

		@Override
		public void onUserParsed(UserModel user) {
			if (!ignoreUpdates) {
				user.setParentFeed(parentFeedId);
				memberModel.addUser(user);
			}
		}

		@Override
		public void onStartElement() {
			memberModel.setAllUsers(getIntAttribute("all_users"));
			memberModel.setReturnedUsers(getIntAttribute("returned_users"));
		}
	}
}
