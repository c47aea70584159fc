/*
 * UI-thread task holding one reported status. It passes that status, with the handler's message,
 * to the activity's showErrorDialog, whatever the status is.
 */
package com.sellalin.playboytvchat.browse;

class PointsTransactionResultRunnable implements Runnable {

	final PointsTransactionHandler handler;
	final int status;

	PointsTransactionResultRunnable(PointsTransactionHandler h, int status) {
		this.handler = h;
		this.status = status;
	}

	@Override
	public void run() {
		handler.activity.showErrorDialog(status, handler.message);
	}
}
