/*
 * After a vote exception, shows error dialog code 1, logs vote_failed with the selected amount,
 * and dismisses the progress indicator.
 */
package com.sellalin.playboytvchat.browse;

class VoteErrorRunnable implements Runnable {

	final VoteTransactionHandler handler;

	VoteErrorRunnable(VoteTransactionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activity.showErrorDialog(1, null);
		handler.activity.sessionState.trackEvent("Vote", "vote_failed", "" + handler.activity.selectedVoteAmount);
		handler.activity.dismissProgress();

	}

}
