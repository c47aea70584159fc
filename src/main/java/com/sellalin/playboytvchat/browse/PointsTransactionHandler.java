/*
 * Request callback for a points transaction started from MemberProfileActivity. Every reported
 * status is moved to the UI thread, where PointsTransactionResultRunnable passes it, with the
 * request's message, to the activity's showErrorDialog.
 */
package com.sellalin.playboytvchat.browse;

import android.content.Context;

import com.sellalin.playboytvchat.request.SimpleRequest;

class PointsTransactionHandler extends SimpleRequest {

	/**
	 * Package-visible so the result runnable can reach the activity.
	 */
	final MemberProfileActivity activity;

	PointsTransactionHandler(MemberProfileActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void notifyError(Exception e) {
		super.notifyError(e);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	@Override
	protected void notifyStatus(final int status) {
		String msg = "handleTransactionCompleted() " + status;
		activity.runOnUiThread(new PointsTransactionResultRunnable(this, status));
	}

}
