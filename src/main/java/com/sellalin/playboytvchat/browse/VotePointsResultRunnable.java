package com.sellalin.playboytvchat.browse;

class VotePointsResultRunnable implements Runnable {

	final VotePointsHandler handler;

	VotePointsResultRunnable(VotePointsHandler h) {
		this.handler = h;
	}

	@Override
	public void run() {
		// Runs on the UI thread and casts the vote with the points saved when the handler was
		// built.
		handler.activity.castVote(handler.points);
	}
}
