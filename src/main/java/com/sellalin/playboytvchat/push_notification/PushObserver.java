/*
 * Callback that PushBroadcaster invokes with the shared payload for each dispatched push.
 */
package com.sellalin.playboytvchat.push_notification;

public interface PushObserver {

    void onPushReceived(PushPayload payload);

}
