/*
 * Shows the activity's alert dialog with code 1 and no message after a send exception.
 */
package com.sellalin.playboytvchat.browse;

class SendMessageErrorRunnable implements Runnable {

	final SendMessageHandler handler;

	SendMessageErrorRunnable(SendMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activity.showAlertDialog(1, null);
	}

}
