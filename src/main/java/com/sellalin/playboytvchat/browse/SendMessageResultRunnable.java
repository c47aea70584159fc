/*
 * Turns a send status into feedback on the UI thread. Status 1 counts as success: it shows a
 * "sent" toast and logs a confirm_gift event and a successful send_kiss event. Any other status
 * shows an alert with the request's message and logs a failed send_kiss event. Each event label
 * carries the activity's analyticsPrefix.
 */
package com.sellalin.playboytvchat.browse;

import com.sellalin.xpandedlibrary.StringIds;

class SendMessageResultRunnable implements Runnable {

	final SendMessageHandler handler;
	final int status;

	SendMessageResultRunnable(SendMessageHandler h, int status) {
		this.handler = h;
		this.status = status;
	}

	@Override
	public void run() {
		String msg = "sendMessage() " + status;
		if (status == 1) {
			handler.activity.showToast(handler.activity.getString(StringIds.sent), 0);
			handler.activity.sessionState.trackEvent("Send_Gifts", "confirm_gift", handler.activity.analyticsPrefix);
			handler.activity.sessionState.trackEvent("Send_Gifts", "send_kiss", "successful_" + handler.activity.analyticsPrefix);
		} else {
			msg = "an error occurred when sending a message " + handler.message;
			handler.activity.showAlertDialog(status, handler.message);
			handler.activity.sessionState.trackEvent("Send_Gifts", "send_kiss", "failed_" + handler.activity.analyticsPrefix);
		}
	}
}
