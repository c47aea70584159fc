/*
 * Request callback for submitting a vote from MemberProfileActivity. Each completed status goes to
 * VoteResultRunnable on the UI thread. Exceptions are printed, and any that the base ServerRequest
 * reports unhandled go to VoteErrorRunnable, which also dismisses the progress indicator.
 */
package com.sellalin.playboytvchat.browse;

import android.content.Context;

import com.sellalin.playboytvchat.request.ServerRequest;

class VoteTransactionHandler extends ServerRequest {

	final MemberProfileActivity activity;

	VoteTransactionHandler(MemberProfileActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected boolean handleException(Exception e) {
		if (e != null) {
			e.printStackTrace();
		}
		if (!super.handleException(e)) {
			activity.runOnUiThread(new VoteErrorRunnable(this));
		}
		// Returns true on both paths, reporting the exception as handled.
		return true;
	}

	@Override
	protected void notifyStatus(int status) {
		String msg = "completeVoteProcess:handleTransactionCompleted: " + status;
		activity.runOnUiThread(new VoteResultRunnable(this, status));
	}

}
