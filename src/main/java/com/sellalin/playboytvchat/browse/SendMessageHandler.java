/*
 * Request callback for sending a message from MemberProfileActivity. Each completed status goes to
 * SendMessageResultRunnable on the UI thread. Exceptions are printed, and when the base
 * ServerRequest reports one unhandled, SendMessageErrorRunnable shows a generic alert.
 */
package com.sellalin.playboytvchat.browse;

import android.content.Context;

import com.sellalin.playboytvchat.request.ServerRequest;

class SendMessageHandler extends ServerRequest {

	final MemberProfileActivity activity;

	SendMessageHandler(MemberProfileActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void notifyStatus(final int status) {
		String msg = "handleTransactionCompleted() " + status;
		activity.runOnUiThread(new SendMessageResultRunnable(this, status));
	}

	@Override
	protected boolean handleException(Exception e) {
		if (e != null) {
			e.printStackTrace();
		}
		if (!super.handleException(e)) {
			activity.runOnUiThread(new SendMessageErrorRunnable(this));
		}
		// Returns true on both paths, reporting the exception as handled.
		return true;
	}

}
