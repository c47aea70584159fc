package com.sellalin.playboytvchat.push_notification;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps the stored push token current and registers this device again whenever the token changes.
 */
public class FCMInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String logMessage = "Refreshed token: " + refreshedToken;

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        storeAndSendToken(refreshedToken);
    }

    /**
     * Saves first, then registers. commit() writes before returning, so the new token is stored
     * before registration runs.
     */
    private void storeAndSendToken(String fcmToken) {
        PushPreferences.saveFcmToken(FCMInstanceIdService.this, fcmToken);
        BaseActivity.registerPushNotifications(FCMInstanceIdService.this);
    }
}
