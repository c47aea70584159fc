/*
 * Handles each incoming FCM message that carries a non-empty data map. It reads type, profile_name
 * and profile_id, and drops the profile from SessionCache when the id parses to a positive number.
 * It then hands type and id to PushBroadcaster for in-app observers. Last, if settings allow, it
 * posts a system notification whose tap opens LauncherActivity with a destination code chosen from
 * the type. The helpers shouldNotify, buildMessageText and destinationForType each branch on the
 * same type strings, so a new push type has to be added to each of them.
 */
package com.sellalin.playboytvchat.push_notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.StringIds;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.regex.Matcher;

public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Messages with an empty or null data map are ignored entirely: there is no cache change, no
     * broadcast and no notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                String entryText = "Key: " + key + " for value: " + value;
            }

            // Absent keys come back as null. A null type or name is handled downstream, and a null
            // profileId skips both the cache eviction and the in-app broadcast.
            String type = remoteMessage.getData().get("type");
            String name = remoteMessage.getData().get("profile_name");
            String profileId = remoteMessage.getData().get("profile_id");
            String profileIdText = "Profile ID: " + profileId;
            // parseLong throws on a null or non-numeric id, and catching it lets the broadcast and
            // notification still run. Only positive ids evict: "42" removes user 42, while "0"
            // does nothing.
            try {
                long profileIDLong = Long.parseLong(profileId);
                if (profileIDLong > 0) {
                    SessionCache.getInstance().removeUser(profileIDLong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // dispatch an in app broadcast for the push.
            // this will be relevant if a user is actually in app.
            PushBroadcaster.getInstance().dispatch(type, profileId);

            // show a notification for the push
            showNotification(type, name, profileId);

        }
    }

    private void showNotification(String type, String name, String profileId) {
        // Nothing is posted when settings turn this type off, though the in-app broadcast has
        // already gone out.
        if (shouldNotify(this, type)) {
            String strMessage = buildMessageText(this, type, name);
            String title = getString(StringIds.app_name);

            int destinationActivity = destinationForType(type);
            String destinationText = "destinationActivity: " + destinationActivity;

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(DrawableIds.icon_status_notify);

            Intent intent = new Intent(this, LauncherActivity.class);
            // DESTINATION holds the int chosen by destinationForType, for example 23 for type
            // "27".
            intent.putExtra("DESTINATION", destinationActivity);
            // host chat destination also carries the profile
            if (destinationActivity == 11 && profileId != null) {
                intent.putExtra("profile_id", profileId);
            }
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
            // closes activities above an existing LauncherActivity instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uptime milliseconds cast to int give each push its own ID, so a new notification
            // does not replace an earlier one. The ID is also the request code, so each
            // notification keeps a PendingIntent with its own extras.
            int notificationID = (int) SystemClock.uptimeMillis();
            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with the same
            // request code, so a repeated ID would retarget the older notification.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setTicker((CharSequence) strMessage);
            notificationBuilder.setContentText(strMessage);
            notificationBuilder.setNumber(1);

            notificationBuilder.setAutoCancel(true);

            // This ID must match the channel registered below; on versions before O the channel ID
            // is ignored.
            String CHANNEL_ID = "xpanded_channel_01";
            notificationBuilder.setChannelId(CHANNEL_ID);
            notificationBuilder.build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O, a notification on an unregistered channel is not shown, so the
            // channel is created on every push. Creating one that already exists keeps its current
            // user-set importance.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, title,
                        importance);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }

            }

            notificationManager.notify(notificationID, notificationBuilder.build());
            String launchedText = "notification launched " + notificationID;
        }
    }

    /**
     * Starts from the generic text (name plus the new-message string), then replaces it for the
     * four known types. Any other type keeps the generic text.
     */
    private String buildMessageText(Context context, String type, String name) {
        String strMessage = name + " " + context.getString(StringIds.notifications_new_message);
        if (type != null) {

            // hot list update notification
            if (type.equals("33")) {
                // hot list entered while in premium.
                if (name != null && name.length() > 0) {
                    strMessage = context.getString(StringIds.push_hotlist_premium);
                    // quoteReplacement escapes dollar signs and backslashes in the name, so
                    // replaceFirst inserts it literally; otherwise a name like "$1" would be read
                    // as a group reference. Only the first placeholder is filled, so name "host1"
                    // fills one --profilename-- slot.
                    if (strMessage.contains("--profilename--")) {
                        strMessage = strMessage.replaceFirst("--profilename--",
                                Matcher.quoteReplacement(name));
                    }
                } else {
                    // hot list entered while in basic.
                    strMessage = context.getString(StringIds.push_hotlist_basic);
                }
                // flirt Host Joined
            } else if (type.equals("34")) {
                strMessage = context.getString(StringIds.push_host_joined);
                if (strMessage.contains("--hostname--")) {
                    // Without a name, the host placeholder is filled with the a_new_girl string
                    // instead.
                    if (name != null) {
                        strMessage = strMessage.replaceFirst("--hostname--", Matcher.quoteReplacement(name));
                    } else {
                        strMessage = strMessage.replaceFirst("--hostname--",
                                context.getString(StringIds.a_new_girl));
                    }
                }
                // FlashChat PN Received
            } else if (type.equals("27")) {
                strMessage = context.getString(StringIds.flashchat_pn_received) + " " + name;
                // missed call
            } else if (type.equals("43")) {
                strMessage = context.getString(StringIds.pn_missed_call) + " " + name;
            }
        }
        return strMessage;
    }

    /**
     * Types "33" and "34" are gated only by their own switches and ignore the global setting.
     * "27", null and every other type fall through to the global notifications flag.
     */
    private boolean shouldNotify(Context context, String type) {
        SettingsModel settingsModel = BaseActivity.loadSettingsModel(context);
        if (type != null) {
            if (type.equals("33")) {
                // hot list push
                return settingsModel.isNotificationHotlistEnabled();
            } else if (type.equals("34")) {
                // flirt push
                return settingsModel.isNotificationFlirtEnabled();
            } else if (type.equals("27")) {
                // flitChat push
            }

        }
        return settingsModel.getNotificationsEnabled();
    }

    /**
     * Null and unlisted types map to the default 3, including "43", which does get its own message
     * text.
     */
    private int destinationForType(String type) {
        int destinationActivity = 3;
        if (type != null) {
            if (type.equals("33")) {
                // hot list alert
                destinationActivity = 22;
            } else if (type.equals("34")) {
                // host joined alert
                destinationActivity = 11;
            } else if (type.equals("27")) {
                // flashchat alert
                destinationActivity = 23;
            }
        }
        return destinationActivity;
    }
}
