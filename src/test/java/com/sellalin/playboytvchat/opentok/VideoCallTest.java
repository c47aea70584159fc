/*
 * Plays a two-sided video chat. The app under test runs as one member, while Peer acts as the
 * other member's app: it logs into the backend with a session token of its own, fetches session
 * details over HTTP, and joins OpenTok sessions whose signals, streams and connections it records.
 * Tests reach the app only through signals on the shared presence session and the private call
 * sessions that the backend hands out, then check what the app sends back. newProcess resets the
 * video chat singletons before each test, and nextScreen and close build and tear down each
 * started screen with its controller.
 */
package com.sellalin.playboytvchat.opentok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.browse.BrowseUserAdapter;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.video_chat.RateVideoChatActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.State;

/**
 * Video chat (jobs 67-69): the app under test is ben's; anna's app is played by the test with a
 * login of its own at the backend and its own sessions of the OpenTok stand-in.
 */
public class VideoCallTest extends AppTest
{
    /** The other member's app: its backend login, its OpenTok sessions and what reached them. */
    static class Peer implements Session.SessionListener, Session.SignalListener, Session.ConnectionListener
    {
        /**
         * Token of the backend session the constructor adds; each request puts it in the URL path
         * so the server treats it as that member.
         */
        final String credential;
        /**
         * Every signal received, stored as "type data from connection-data", plus errors as "error
         * message", in arrival order; signal() searches it by prefix.
         */
        final List<String> signals = new ArrayList<>();
        /**
         * Streams the peer's sessions receive and still hold; connected() waits for an entry and
         * the end-of-call check needs it empty.
         */
        final List<Stream> streams = new ArrayList<>();
        /**
         * Connections created and not yet destroyed, used to count how many presences of a member
         * remain.
         */
        final List<Connection> connections = new ArrayList<>();
        /**
         * The general chat session from get_session; availability, busy and call signals go over
         * it.
         */
        Session presence;

        Peer(String name) throws Exception
        {
            State state = Backend.get();
            // The session is added under the state's lock, as the other changes to Backend are.
            synchronized (state)
            {
                State.Session login = new State.Session();
                // nanoTime makes each token distinct, so two peers for the same member do not
                // overwrite each other in the token-keyed map.
                login.token = "peer" + name + System.nanoTime();
                login.memberId = state.member(name).id;
                login.created = new Date();
                state.sessions.put(login.token, login);
                credential = login.token;
            }
            // The peer joins the presence session at once, so signals the app sends at login
            // already reach it.
            presence = join(get("user/chat/get_session"));
        }

        String get(String path) throws Exception
        {
            // The URL is the base, a fixed prefix, the credential, the segment "/100/" and the
            // path, which carries any query.
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.baseUrl() + "prod/en/xpanded/" + credential + "/100/" + path).openConnection();
            // try-with-resources closes the stream, and readAllBytes reads the whole answer,
            // decoded as UTF-8.
            try (InputStream in = c.getInputStream())
            {
                return new String(in.readAllBytes(), "UTF-8");
            }
        }

        /** Connects to the session of an <opentok> answer with its token. */
        Session join(String xml)
        {
            // The session id is taken from the answer's session element; the listeners are set
            // before connect so no early event is missed.
            Session s = new Session(RuntimeEnvironment.getApplication(), "key", element(xml, "session"));
            s.setSessionListener(this);
            s.setSignalListener(this);
            s.setConnectionListener(this);
            s.connect(element(xml, "token"));
            return s;
        }

        /** Joins the private session that the caller's details name, as the callee's app does. */
        Session answer(String details) throws Exception
        {
            // A recorded signal is "type json from connection-data", so the text from the first {
            // to the last } is the JSON; for example "UseTheseOpenTokDetails {\"reference\":\"r\"}
            // from id=1" gives {"reference":"r"}.
            JSONObject json = new JSONObject(details.substring(details.indexOf('{'), details.lastIndexOf('}') + 1));
            Session call = join(get("user/chat/private/get_session_access?reference_id=" + json.getString("reference") + "&owner_id=" + json.getString("profileid")));
            // Publishing gives the app a stream to subscribe to, which connected() waits for on
            // the app's screen.
            call.publish(new Publisher(RuntimeEnvironment.getApplication(), "anna", Publisher.CameraCaptureResolution.LOW, Publisher.CameraCaptureFrameRate.FPS_15));
            return call;
        }

        /** Creates the private session with the callee and sends it the details, as the caller's app does. */
        Session call(long calleeId, String calleeName, long ownId) throws Exception
        {
            // The create_session answer carries the session, token and reference elements; join
            // uses the first two and the details signal the third.
            String xml = get("user/chat/private/create_session?target_id=" + calleeId);
            Session call = join(xml);
            call.publish(new Publisher(RuntimeEnvironment.getApplication(), "anna", Publisher.CameraCaptureResolution.LOW, Publisher.CameraCaptureFrameRate.FPS_15));
            presence.sendSignal("UseTheseOpenTokDetails", new JSONObject().put("reference", element(xml, "reference"))
                    .put("profileid", "" + ownId).put("callerProfileName", calleeName).put("callType", false).toString());
            return call;
        }

        String signal(String prefix)
        {
            // Waits until a signal with this prefix has arrived; earlier signals stay in the list,
            // so a repeated prefix returns the oldest match.
            waitFor(prefix, () -> find(prefix) != null);
            return find(prefix);
        }

        private String find(String prefix)
        {
            // Returns the first match in arrival order, or null when none has arrived yet.
            for (String s : signals)
            {
                if (s.startsWith(prefix))
                {
                    return s;
                }
            }
            return null;
        }

        static String element(String xml, String name)
        {
            // Captures the text between the open and close tags up to the next '<'; for example
            // "<token>abc</token>" gives "abc". Only the first match counts, and null means no
            // such element.
            Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
            return m.find() ? m.group(1) : null;
        }

        @Override public void onConnected(Session s) {}
        @Override public void onDisconnected(Session s) {}
        @Override public void onStreamReceived(Session s, Stream stream) { streams.add(stream); }
        @Override public void onStreamDropped(Session s, Stream stream) { streams.remove(stream); }
        /**
         * Errors are stored among the signals, so a wait on a signal prefix can be read alongside
         * them.
         */
        @Override public void onError(Session s, OpentokError error) { signals.add("error " + error.getMessage()); }
        /**
         * For example type "RejectingVideoCall", data "x" and connection data
         * "id=102,profileName=y" give "RejectingVideoCall x from id=102,profileName=y".
         */
        @Override public void onSignalReceived(Session s, String type, String data, Connection from) { signals.add(type + " " + data + " from " + from.getData()); }
        @Override public void onConnectionCreated(Session s, Connection c) { connections.add(c); }
        @Override public void onConnectionDestroyed(Session s, Connection c) { connections.remove(c); }
    }

    /**
     * Each test is a new start of the app: its video chat singletons begin empty, as in a new
     * process (Robolectric keeps static fields from test to test); and the call screen may use the
     * camera and the microphone.
     */
    @Before
    public void newProcess()
    {
        // The timer is stopped and the session disconnected before the instances are dropped, so
        // the previous test's timer and session stop acting.
        SessionTimer.getInstance().stop();
        OpenTokSessionManager2.getInstance().disconnect();
        for (Class<?> singleton : new Class<?>[] {OpenTokPresenter.class, OpenTokSessionManager.class, OpenTokSessionManager2.class, SessionTimer.class, DuplicateGuard.class})
        {
            // Each listed class gets a null static "instance"; the next use is expected to create
            // a fresh one through getInstance.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // The OpenTok holder of ApplicationModel is cleared on its own, since that singleton is
        // not among those reset above.
        ApplicationModel.getInstance().getOpenTokHolderModel().reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens a member's profile from the hub's browse list. */
    static MemberProfileActivity openProfile(NavigationDrawerActivity hub, String name)
    {
        // A one-element array lets the lambda store the grid it finds.
        GridView[] grid = new GridView[1];
        // The view tree is searched again on each poll until a shown browse grid lists the member.
        waitFor("browse list with " + name, () -> (grid[0] = browseList(hub.getWindow().getDecorView(), name)) != null);
        List<UserModel> users = ((BrowseUserAdapter) grid[0].getAdapter()).getUsers();
        for (int i = 0; i < users.size(); i++)
        {
            if (users.get(i).getProfileName().equals(name))
            {
                grid[0].performItemClick(null, i, i);
            }
        }
        // the profile covers the hub, which pauses
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(hub);
        return next(MemberProfileActivity.class);
    }

    /** The member reads the profile for a while: longer than the presence timer (SessionTimer, 2 s) that the hub's pause started. */
    static void read() throws InterruptedException
    {
        // A real sleep, then an idle of the main looper, so that whatever the timer handed to that
        // looper runs before the test goes on.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView browseList(View view, String name)
    {
        // isShown skips grids in hidden tabs, so only the grid on screen can match.
        if (view instanceof GridView && view.isShown() && ((GridView) view).getAdapter() instanceof BrowseUserAdapter)
        {
            for (UserModel user : ((BrowseUserAdapter) ((GridView) view).getAdapter()).getUsers())
            {
                if (user.getProfileName().equals(name))
                {
                    return (GridView) view;
                }
            }
        }
        // A depth-first search: the instanceof test in the loop condition makes leaf views return
        // null at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            GridView found = browseList(((ViewGroup) view).getChildAt(i), name);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** The screen the app started next, with its controller, so that a finished screen can be destroyed as Android does. */
    static <T extends android.app.Activity> ActivityController<T> nextScreen(Class<T> expected)
    {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            // the hub's location permission request is left unanswered
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        });
        Intent intent = started[0];
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the screen is built from the recorded intent and
        // taken through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static void close(ActivityController<?> screen)
    {
        waitFor("the screen to finish", () -> screen.get().isFinishing());
        // Pausing, stopping and destroying the finished screen runs its teardown, and the idle
        // lets work that the teardown posted run.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<VideoCallActivity> incomingCall(Peer anna)
    {
        // The peer's request over presence is what makes the app open the call screen as the
        // callee.
        anna.presence.sendSignal("RequestVideoCallVideo", "ben");
        ActivityController<VideoCallActivity> call = nextScreen(VideoCallActivity.class);
        assertTrue(texts(call.get()).contains("Incoming call from anna"));
        return call;
    }

    static void connected(VideoCallActivity call, Peer anna)
    {
        RelativeLayout subscriberView = call.findViewById(R.id.subscriberview);
        // The app adds a view under the subscriber layout once it renders the peer's stream.
        waitFor("anna's video on ben's screen", () -> subscriberView.getChildCount() > 0);
        waitFor("ben's video at anna's app", () -> !anna.streams.isEmpty());
    }

    @Test
    public void presenceAndIncomingCallOnTheHub() throws Exception
    {
        Peer anna = new Peer("anna");
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        // The availability signal's connection data carries the app member's id and profile name.
        assertTrue(anna.signal("UpdateThisUserStatusAsAvailable").contains("from id=102,profileName=ben"));

        // chloe leaves video chat; ben's hub, back from a short pause, connects anew and leaves no second presence behind
        new Peer("chloe").presence.disconnect();
        // Lets the app's presence session handle the other peer's disconnect before the hub is
        // paused and resumed.
        shadowOf(Looper.getMainLooper()).idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(hub);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
        // Exactly two availability signals, one from the login and one from the resume, show that
        // the hub reconnected once.
        waitFor("ben's presence anew", () -> anna.signals.stream().filter(s -> s.startsWith("UpdateThisUserStatusAsAvailable ben")).count() == 2);
        // One connection left for the app member means the old presence connection was destroyed,
        // not kept beside the new one.
        assertEquals(1, anna.connections.stream().filter(c -> c.getData().contains("profileName=ben")).count());

        MemberProfileActivity profile = openProfile(hub, "anna");
        assertEquals("Available for video chat", ((TextView) profile.findViewById(IdIds.video_chat_btn_text)).getText().toString());
        // The busy signal arrives while the profile is open; the profile reopened after read()
        // shows the new status.
        anna.presence.sendSignal("UpdateThisUserStatusAsBusy", "anna");
        read();
        profile.finish();
        // Finishing the profile does not resume the hub here, so it is resumed by hand, as the
        // pause was done by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
        profile = openProfile(hub, "anna");
        assertEquals("Busy", ((TextView) profile.findViewById(IdIds.video_chat_btn_text)).getText().toString());
        tap(scrollTo(profile.findViewById(IdIds.video_chat_btn)));
        // A busy callee gets a toast and no call screen.
        assertEquals("User is busy", ShadowToast.getTextOfLatestToast());
        profile.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);

        ActivityController<VideoCallActivity> call = incomingCall(anna);
        tap(call.get().findViewById(R.id.video_call_receiver_decline_btn));
        // The rejection's data and connection data name who sent it, as the format in
        // onSignalReceived shows.
        assertTrue(anna.signal("RejectingVideoCall").startsWith("RejectingVideoCall anna from id=102"));
        close(call);
    }

    @Test
    public void placedCallConnectsAndEnds() throws Exception
    {
        Peer anna = new Peer("anna");
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        MemberProfileActivity profile = openProfile(hub, "anna");
        // The hub's presence timer must run out before the call button is used.
        read();
        tap(scrollTo(profile.findViewById(IdIds.video_chat_btn)));
        ActivityController<VideoCallActivity> call = nextScreen(VideoCallActivity.class);
        assertTrue(texts(call.get()).contains("anna"));
        ImageView picture = call.get().findViewById(R.id.video_call_profile_image);
        waitFor("anna's picture", () -> picture.getDrawable() != null);
        // The app's request signal names the callee it asks.
        anna.signal("RequestVideoCallVideo anna");

        anna.presence.sendSignal("AcceptingVideoCall", "ben");
        // Here the app is the caller: it created the private session and sent its details, and the
        // peer joins with them and publishes.
        anna.answer(anna.signal("UseTheseOpenTokDetails"));
        connected(call.get(), anna);
        assertFalse(texts(call.get()).contains("anna"));

        tap(call.get().findViewById(R.id.video_call_receiver_endcall_btn));
        close(call);
        // After the app ends the call, its stream is dropped at the peer.
        assertTrue(anna.streams.isEmpty());
        // Ending the call makes the app announce its member as available again.
        assertTrue(anna.signal("UpdateThisUserStatusAsAvailable ben").endsWith("from id=102,profileName=ben"));
    }

    /** A member who is online but not in video chat is invited first; the server refuses when she has gone offline meanwhile. */
    @Test
    public void memberOutsideVideoChatIsInvited() throws Exception
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        MemberProfileActivity profile = openProfile(hub, "anna");
        assertEquals("Available for video chat", ((TextView) profile.findViewById(IdIds.video_chat_btn_text)).getText().toString());
        synchronized (Backend.get())
        {
            // Marked offline under the state's lock, while the app still shows her as available.
            Backend.get().member("anna").online = false;
        }
        tap(scrollTo(profile.findViewById(IdIds.video_chat_btn)));
        // The server's refusal is shown as text in a dialog, which is dismissed before the second
        // try.
        waitFor("refusal", () -> texts(profile).contains("anna is not online"));
        ShadowDialog.getLatestDialog().dismiss();

        synchronized (Backend.get())
        {
            Backend.get().member("anna").online = true;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(scrollTo(profile.findViewById(IdIds.video_chat_btn)));
        ActivityController<VideoCallActivity> call = nextScreen(VideoCallActivity.class);
        assertTrue(texts(call.get()).contains("anna"));
        // The backend recorded a video session owned by 102 that invites 101, which is the path
        // for a member outside video chat.
        assertTrue(Backend.get().videoSessions.stream().anyMatch(v -> v.owner == 102 && v.invited.contains(101L)));
        // the caller's end button shows a second after the call starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(call.get().findViewById(R.id.video_call_receiver_endcall_btn));
        close(call);
    }

    @Test
    public void incomingCallAcceptedMutedAndCameraSwitched() throws Exception
    {
        Peer anna = new Peer("anna");
        loginAs("ben", "ben123");
        ActivityController<VideoCallActivity> call = incomingCall(anna);
        tap(call.get().findViewById(R.id.video_call_receiver_accept_btn));
        anna.signal("AcceptingVideoCall anna");
        // Here the roles are reversed: the peer, as caller, creates the private session and sends
        // the app its details.
        Session privateCall = anna.call(102, "ben", 101);
        connected(call.get(), anna);

        // publisher is a private field of the call screen, so reflection reads it to check its
        // audio and camera state.
        Publisher camera = ReflectionHelpers.getField(call.get(), "publisher");
        ImageView mic = call.get().findViewById(R.id.video_call_mic_on_off);
        assertTrue(mic.isShown());
        assertFalse(texts(call.get()).contains("Incoming call from anna"));
        tap(mic);
        assertFalse(camera.getPublishAudio());
        // The mic icon switches to the unmute drawable while audio is off.
        assertEquals(R.drawable.btn_unmute_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());
        int cameraId = camera.getCameraId();
        tap(call.get().findViewById(R.id.video_call_switch_camera));
        // With camera ids 0 and 1, a switch flips between them; for example 0 becomes 1.
        assertEquals(1 - cameraId, camera.getCameraId());

        // The peer leaving the private session ends the call, and close waits for the screen to
        // finish.
        privateCall.disconnect();
        close(call);
    }

    @Test
    public void longCallIsRatedAndShared() throws Exception
    {
        Peer anna = new Peer("anna");
        loginAs("ben", "ben123");
        ActivityController<VideoCallActivity> call = incomingCall(anna);
        tap(call.get().findViewById(R.id.video_call_receiver_accept_btn));
        anna.signal("AcceptingVideoCall anna");
        anna.call(102, "ben", 101);
        connected(call.get(), anna);
        // Moves the main looper's clock on 61 seconds while connected; the rating screen checked
        // below follows this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tap(call.get().findViewById(R.id.video_call_receiver_endcall_btn));
        close(call);

        ActivityController<RateVideoChatActivity> rate = nextScreen(RateVideoChatActivity.class);
        // The rating intent is kept so that the screen can be rebuilt twice below, once for each
        // remaining choice.
        Intent rating = rate.getIntent();

        // the rating screen (a BaseVideoCall) takes calls too; one that anna gives up is a missed call
        ActivityController<VideoCallActivity> missed = incomingCall(anna);
        // The peer gives up before the app answers, so the app turns the call into a missed-call
        // notification, posted under id 101.
        anna.presence.sendSignal("CallAttemptEnded", "ben");
        close(missed);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("You missed a video call anna", shadowOf(notifications).getNotification(101).extras.getString(Notification.EXTRA_TEXT));

        tap(rate.get().findViewById(IdIds.rate_video_btn_twitter));
        // The share tap starts a view intent whose data is the share URL built around the invite
        // link.
        assertEquals("https://twitter.com/intent/tweet?text=https%3A%2F%2Fchatapp.example%2Finvite", shadowOf(rate.get()).getNextStartedActivity().getDataString());
        // A share counts as rating, and loadRateVideoChatModel reads that flag back.
        assertTrue(BaseActivity.loadRateVideoChatModel(rate.get()).hasRated());
        close(rate);

        rate = Robolectric.buildActivity(RateVideoChatActivity.class, rating).setup();
        tap(rate.get().findViewById(IdIds.rate_video_btn_facebook));
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://chatapp.example/invite", shadowOf(rate.get()).getNextStartedActivity().getDataString());
        close(rate);

        rate = Robolectric.buildActivity(RateVideoChatActivity.class, rating).setup();
        View feedback = rate.get().findViewById(IdIds.rate_video_feedback_layout);
        // The feedback form stays hidden until skip is tapped.
        assertFalse(feedback.isShown());
        tap(rate.get().findViewById(IdIds.rate_video_btn_skip));
        assertTrue(feedback.isShown());
        tap(rate.get().findViewById(IdIds.rate_video_btn_send_feedback));
        // The send intent is wrapped in the started chooser intent under EXTRA_INTENT, so it is
        // taken out before its action and address are checked.
        Intent mail = shadowOf(rate.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@chatapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        close(rate);
    }
}
