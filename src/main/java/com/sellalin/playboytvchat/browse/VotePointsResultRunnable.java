package com.sellalin.playboytvchat.browse;

class VotePointsResultRunnable implements Runnable {

	final VotePointsHandler handler;

	VotePointsResultRunnable(VotePointsHandler h) {
		this.handler = h;
	}

	@Override
	public void run() {
		// Runs on the UI thread and submits the vote with the points saved when the handler was
		// built, using the nonce that the request has just fetched.
		handler.activity.submitVote(handler.points);
	}
}
