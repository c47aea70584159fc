package com.sellalin.playboytvchat.browse;

import android.content.Context;

import com.sellalin.playboytvchat.request.ServerRequest;

/**
 * Keeps the chosen points so the vote can be cast after this request completes.
 */
class VotePointsHandler extends ServerRequest {

	final MemberProfileActivity activity;
	final int points;

	VotePointsHandler(MemberProfileActivity activity, Context context, int points) {
		super(context);
		this.activity = activity;
		this.points = points;
	}

	@Override
	protected void notifyStatus(final int status) {
		String msg = "onVotePointsSelected:handleTransactionCompleted: " + status;
		// The status is not checked, so any completed status leads to submitVote with the stored
		// points.
		activity.runOnUiThread(new VotePointsResultRunnable(this));
	}

}
