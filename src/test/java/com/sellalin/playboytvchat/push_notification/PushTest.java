/*
 * Robolectric tests that start the Firebase token and messaging services directly with their own
 * intents, then check the backend State and the notification manager. The token test checks that
 * the token is subscribed before any login and again under a login session. The message tests
 * first log in, then deliver pushes that carry only a type, a name and an id. tapNotification
 * finds the posted notification, checks that it targets the launcher, and replays the tap through
 * the splash screen into the hub, so its next() calls must stay in that order.
 */
package com.sellalin.playboytvchat.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.gifts.GiftTest;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.user_managment.chat.ChatMessagesFragment;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LauncherActivity;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.State;

public class PushTest extends AppTest
{
    /** Job 95: the token refresh, started by its own intent, reaches the server; after a login it is subscribed under the login. */
    @Test
    public void tokenReachesServer()
    {
        // The token read here is the value the service is expected to send; the first wait passes
        // once any subscription holds it, before anyone has logged in.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Flags 0 and start id 1 deliver the intent as the service's first start, the way the
        // system would start it.
        Robolectric.buildService(FCMInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        State s = Backend.get();
        waitFor("the subscription", () -> s.pushSubscriptions.containsValue(token));

        loginAs("anna", "anna123");
        // Passes only when a subscription with the same token is keyed by a live session whose
        // member id is 101, the id this test expects for anna after her login.
        waitFor("the subscription of the login", () -> s.pushSubscriptions.entrySet().stream().anyMatch(e -> token.equals(e.getValue())
                && s.sessions.containsKey(e.getKey()) && s.sessions.get(e.getKey()).memberId == 101));
    }

    /** Job 96: a push updates the open thread and posts a notification that opens the inbox through the launcher. */
    @Test
    public void pushUpdatesScreenAndNotifies()
    {
        // a thread screen of an earlier test may still be registered under the same key
        PushBroadcaster.getInstance().removeObserver("MessageActivity", null);
        // The thread must be open and loaded before the push, so the wait afterwards can only pass
        // through a refresh.
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        MessageActivity thread = GiftTest.thread(hub, "ben");
        waitFor("the thread loaded", () -> ((ListView) thread.findViewById(IdIds.listview)).getCount() > 0);
        // The push below carries no message body, so the text can reach the thread only if the
        // screen refetches from the server's message list; the message is added there first.
        State.Message m = new State.Message();
        m.id = 99000;
        m.from = 102;
        m.to = 101;
        m.date = new Date();
        m.body = "Are you free tonight?";
        Backend.get().getMessages().add(m);

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("type", "22");
        push.putExtra("profile_name", "ben");
        push.putExtra("profile_id", "102");
        Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
        waitFor("the new message in the open thread", () -> texts(thread).contains("Are you free tonight?"));

        // The notification text joins the sender's name to a fixed phrase; the tap must land the
        // hub on the chat messages fragment.
        NavigationDrawerActivity inbox = tapNotification("ben You have a new message");
        assertTrue(inbox.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame) instanceof ChatMessagesFragment);
    }

    /** Job 96: a "host joined" push, tapped, opens that host's profile; each notification opens its own host. */
    @Test
    public void hostJoinedPushOpensHerProfile()
    {
        loginAs("anna", "anna123");
        hostJoined("mia", "202");
        // the pushes come a while apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        hostJoined("lola", "201");
        // Mia's notification is tapped although lola's came later, so the profile that opens shows
        // whether each notification keeps its own host.
        tapNotification("mia has just joined. Say hello!");
        MemberProfileActivity profile = next(MemberProfileActivity.class);
        // startsWith allows for more text after the upper-cased name in the same field.
        waitFor("her name", () -> texts(profile).stream().anyMatch(t -> t.startsWith("MIA")));
    }

    private static void hostJoined(String name, String id)
    {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("type", "34");
        push.putExtra("profile_name", name);
        push.putExtra("profile_id", id);
        Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
    }

    /** Taps the latest notification with the given text: the app starts from its launcher. */
    private static NavigationDrawerActivity tapNotification(String text)
    {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (Notification n : shadowOf(manager).getAllNotifications())
        {
            // The loop keeps the last match, so with repeated texts the latest notification wins;
            // notification stays null when none matches.
            notification = text.equals(shadowOf(n).getContentText().toString()) ? n : notification;
        }
        assertNotNull(text, notification);
        // getSavedIntent unwraps the intent inside the PendingIntent that a tap would fire.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());

        // Building the launcher with that intent reproduces the tap; the launcher then goes
        // through the splash screen before the hub.
        Robolectric.buildActivity(LauncherActivity.class, open).setup();
        next(SplashActivity.class);
        return next(NavigationDrawerActivity.class);
    }
}
