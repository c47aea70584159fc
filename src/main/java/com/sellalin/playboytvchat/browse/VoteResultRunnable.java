/*
 * Turns a vote status into feedback on the UI thread. Both paths log an event carrying the
 * selected vote amount and dismiss the progress indicator.
 */
package com.sellalin.playboytvchat.browse;

import com.sellalin.xpandedlibrary.StringIds;

class VoteResultRunnable implements Runnable {

	final VoteTransactionHandler handler;
	final int status;

	VoteResultRunnable(VoteTransactionHandler h, int status) {
		this.handler = h;
		this.status = status;
	}

	@Override
	public void run() {
		switch (status) {
			// Statuses 1 and 200 both count as success: the user is thanked, the config is fetched
			// again and the vote panel is hidden. Every other status shows an error dialog with
			// the request's message.
			case 1:
			case 200: {
				handler.activity.showToast(handler.activity.getString(StringIds.thanks_for_voting), 0);
				handler.activity.dismissProgress();
				handler.activity.fetchConfig();
				handler.activity.hideVotePanel();
				handler.activity.sessionState.trackEvent("Vote", "vote_successful", "" + handler.activity.selectedVoteAmount);
			}
			break;
			default: {
				handler.activity.showErrorDialog(status, handler.message);
				handler.activity.sessionState.trackEvent("Vote", "vote_failed", "" + handler.activity.selectedVoteAmount);
				handler.activity.dismissProgress();

			}
		}

	}
}
