/*
 * Opens another member's profile through the hub's online grid and drives its actions. Each test
 * then checks the outcome in the backend state, in the request log or in the screen the app
 * started. openProfile waits until the details request has gone out and the photo pager has more
 * than one page, so each test starts on a filled screen. Photo caching, request settling, request
 * matching and the started-intent checks are borrowed from BrowseTest, while the small helpers
 * read the backend state and the latest alert. Some tests swap to the other API dialect first, and
 * settle resets it afterwards.
 */
package com.sellalin.playboytvchat.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sellalin.nas.model.NasSession;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.sospoilt.SospoiltMemberProfileActivity;
import com.sellalin.playboytvchat.media_viewer.AudioPlayerActivity;
import com.sellalin.playboytvchat.media_viewer.PhotoBrowsingActivity;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.opentok.VideoCallActivity;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

/** Issue 7: another member's profile and its actions (jobs 25-39). */
public class MemberProfileTest extends AppTest
{
    @Before
    public void freshImageCache()
    {
        // Same reset as in BrowseTest, so photo GETs are logged again in every test.
        Glide.tearDown();
    }

    @After
    public void settle()
    {
        // A new BrowseTest only lends its wait for quiet requests and its dialect reset; it keeps
        // no state of its own.
        new BrowseTest().settle();
    }

    /** Opens the member's profile from the online tab of the hub's browse section. */
    static MemberProfileActivity openProfile(NavigationDrawerActivity hub, String name)
    {
        // Reuses BrowseTest's helpers to wait for the rows of the online tab's grid.
        AbsListView grid = BrowseTest.rows(BrowseTest.tab(hub, OnlineUsersFragment.class).getView(), IdIds.gridview);
        // the grid may still show a list from before the online members' answer
        waitFor(name + " online", () -> BrowseTest.names(grid).contains(name));
        // The index in the names list is passed as both the position and the id of the click.
        int i = BrowseTest.names(grid).indexOf(name);
        grid.performItemClick(null, i, i);
        MemberProfileActivity profile = next(MemberProfileActivity.class);
        long id = Backend.get().member(name).id;
        // the profile shows once the member's details are in
        waitFor("the profile", () -> BrowseTest.requests("/user/" + id).size() + BrowseTest.requests("users/details?User=" + id).size() > 0
                && ((ViewPager) profile.findViewById(IdIds.photos_gallery)).getAdapter().getCount() > 1);
        return profile;
    }

    static MemberProfileActivity openProfile(String login, String name)
    {
        // Every login's password here is the login name followed by 123.
        return openProfile(loginAs(login, login + "123"), name);
    }

    static State s()
    {
        return Backend.get();
    }

    static long id(String name)
    {
        return Backend.get().member(name).id;
    }

    static AlertDialog alert()
    {
        // The most recent alert dialog, from whichever screen showed it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Intent started(Class<?> type)
    {
        // Consumes the next started screen, as in BrowseTest.
        return BrowseTest.started(type);
    }

    @Test
    public void viewMemberProfile()
    {
        MemberProfileActivity profile = openProfile("ben", "anna");
        // The heading joins the upper-case name and the age from the backend state.
        assertTrue(texts(profile).contains("ANNA, " + s().member("anna").getAge()));
        assertTrue(texts(profile).contains("Coffee and a chat, anyone?"));
        // distances are in miles unless the member chose metric
        String distance = profile.<TextView>findViewById(IdIds.member_info_distance).getText().toString();
        // Example: "3 miles away", "1 mile away" and "400 yards away" all match.
        assertTrue(distance, distance.matches("\\d+ (miles?|yards) away"));
        // the main photo, then the gallery, in large size from the server's media path
        ViewPager pager = profile.findViewById(IdIds.photos_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Page 2 holds the second non-private photo, at index 1 of the backend's list; paging to
        // it makes its large file load.
        State.Photo second = s().photos(id("anna"), false).get(1);
        waitFor("the photos", () -> BrowseTest.photoLoaded("anna", "l") && BrowseTest.requests("GET /media/p/" + second.file("l")).size() == 1);
    }

    @Test
    public void playIntroVideoAndAudio() throws Exception
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        // Both profiles are opened from one hub, so only one login is needed.
        MemberProfileActivity profile = openProfile(hub, "chloe");
        tap(scrollTo(profile.findViewById(IdIds.video_button)));
        String url = started(VideoPlaybackActivity.class).getStringExtra("VIDEO_URL");
        // the video of chloe's profile (in the size for this screen) from the server's media path
        State.Video video = s().videos(id("chloe"), false).get(0);
        // The URL must point at the local backend's media path for that file; what follows the
        // last slash is not checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + Backend.port() + "/media/" + video.file + "/"));
        try (InputStream in = new URL(url).openStream())
        {
            // Reading the whole stream shows that the server returns all of the video's bytes.
            assertEquals(s().media.get(video.file).bytes.length, in.readAllBytes().length);
        }
        // The first profile is closed before the second one is opened from the same hub.
        profile.finish();

        profile = openProfile(hub, "anna");
        tap(scrollTo(profile.findViewById(IdIds.audio_button)));
        Intent audio = started(AudioPlayerActivity.class);
        assertEquals(id("anna"), ((UserModel) audio.getSerializableExtra("USER")).getId());
        // The player is built from the intent, because a started screen is only recorded, not
        // created.
        Robolectric.buildActivity(AudioPlayerActivity.class, audio).setup();
        waitFor("anna's audio from the server", () -> BrowseTest.requests("GET /media/" + s().member("anna").audio).size() == 1);
    }

    @Test
    public void privateAlbums() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        // anna shares her private album with ben
        MemberProfileActivity profile = openProfile(hub, "anna");
        assertEquals(View.VISIBLE, profile.findViewById(IdIds.private_photo_button).getVisibility());
        tap(scrollTo(profile.findViewById(IdIds.private_photo_button)));
        Intent photos = started(PhotoBrowsingActivity.class);
        PhotoBrowsingActivity album = Robolectric.buildActivity(PhotoBrowsingActivity.class, photos).setup().get();
        assertEquals(1, BrowseTest.requests("user/private_sharing/photos/" + id("anna")).size());
        for (State.Photo photo : s().photos(id("anna"), true))
        {
            // Each private photo must be fetched at least once. The path is matched up to the
            // underscore after its id, so any size counts.
            waitFor("a private photo", () -> BrowseTest.requests("GET /media/p/" + photo.id + "_").size() > 0);
        }
        album.finish();
        profile.finish();

        // chloe does not: ben asks her for access
        profile = openProfile(hub, "chloe");
        // Without shared access, the video button raises a prompt; its positive answer sends the
        // access request.
        tap(scrollTo(profile.findViewById(IdIds.private_video_button)));
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the access request", () -> s().requested(id("chloe")).contains(id("ben")));
    }

    @Test
    public void messageTheMember() throws Exception
    {
        MemberProfileActivity profile = openProfile("ben", "anna");
        tap(scrollTo(profile.findViewById(IdIds.action_message_btn)));
        Intent compose = started(MessageActivity.class);
        assertTrue(compose.getBooleanExtra("COMPOSE", false));
        // GIFT defaults to true here, so the check fails if the extra is missing.
        assertFalse(compose.getBooleanExtra("GIFT", true));
        // The thread is read back from the byte array that the message screen receives, to check
        // its target.
        ThreadModel thread = (ThreadModel) ThreadModel.read(new ByteArrayInputStream(compose.getByteArrayExtra("MESSAGETHREAD")));
        assertEquals(id("anna"), thread.getTarget().getId());
    }

    @Test
    public void giftFromTheProfile() throws Exception
    {
        MemberProfileActivity profile = openProfile("ben", "anna");
        tap(scrollTo(profile.findViewById(IdIds.action_gift_btn)));
        Intent compose = started(MessageActivity.class);
        // Here the default is false, so the extra must be present and true.
        assertTrue(compose.getBooleanExtra("GIFT", false));
        ThreadModel thread = (ThreadModel) ThreadModel.read(new ByteArrayInputStream(compose.getByteArrayExtra("MESSAGETHREAD")));
        assertEquals(id("anna"), thread.getTarget().getId());
    }

    @Test
    public void hotlistAddAndRemove()
    {
        MemberProfileActivity profile = openProfile("dan", "anna");
        // The first tap adds the member; the second asks to confirm the removal, which the
        // positive button accepts.
        tap(scrollTo(profile.findViewById(IdIds.action_hotlist_btn)));
        waitFor("anna on dan's hotlist", () -> s().hotlist(id("dan")).contains(id("anna"))
                && profile.getString(StringIds.added_to_hotlist).equals(ShadowToast.getTextOfLatestToast()));
        tap(scrollTo(profile.findViewById(IdIds.action_hotlist_btn)));
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("anna off dan's hotlist", () -> !s().hotlist(id("dan")).contains(id("anna")));
    }

    static void blockMenu(MemberProfileActivity profile, int item)
    {
        // scrollTo brings the button into view before the tap, which opens a popup menu.
        tap(scrollTo(profile.findViewById(IdIds.action_block_btn)));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item is chosen by calling its listener directly with the item found by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void blockTheMember()
    {
        MemberProfileActivity profile = openProfile("ben", "anna");
        blockMenu(profile, IdIds.menu_block);
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        // After the block the profile closes itself and sets the result code checked below.
        waitFor("anna blocked", () -> s().blocked(id("ben")).contains(id("anna")));
        waitFor("the profile closes", profile::isFinishing);
        assertEquals(500, shadowOf(profile).getResultCode());
    }

    @Test
    public void reportTheMemberAndAPhoto()
    {
        MemberProfileActivity profile = openProfile("ben", "anna");
        blockMenu(profile, IdIds.menu_report);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(IdIds.edit_txt)).setText("Fake profile");
        tap(report.findViewById(IdIds.btn_ok));
        waitFor("the report", () -> s().reports.size() == 1);
        assertEquals(id("ben"), s().reports.get(0).from);
        assertEquals(id("anna"), s().reports.get(0).target);
        assertEquals("Fake profile", s().reports.get(0).message);

        ViewPager pager = profile.findViewById(IdIds.photos_gallery);
        // The pager's first child has a report button for its photo; this second report goes
        // against the same member.
        tap(pager.getChildAt(0).findViewById(IdIds.photo_btn_report));
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the photo report", () -> s().reports.size() == 2);
        assertEquals(id("anna"), s().reports.get(1).target);
        // Only the start of the photo report's text is fixed.
        assertTrue(s().reports.get(1).message.startsWith("This photo of anna"));
    }

    @Test
    public void saveAPhotoAndTheVideo() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemberProfileActivity profile = openProfile("ben", "chloe");
        // The photo and video folders sit under one archive path built from a string resource.
        String archive = profile.getString(StringIds.sdcard_directory_path) + "/archive/";
        File photos = SdcardImages.getImagesDir(profile, archive + "photos");
        File videos = SdcardImages.getImagesDir(profile, archive + "videos");
        // chloe's main photo, her gallery photo, and the page of her video
        ViewPager pager = profile.findViewById(IdIds.photos_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        tap(pager.getChildAt(0).findViewById(IdIds.photo_btn_save));
        // One file in the photo folder, holding some bytes, means the save finished.
        waitFor("the saved photo", () -> photos.list().length == 1);
        assertTrue(new File(photos, photos.list()[0]).length() > 0);

        // the page made last
        pager.setCurrentItem(2, false);
        tap(pager.getChildAt(pager.getChildCount() - 1).findViewById(IdIds.photo_btn_save));
        // The saved video must be exactly as long as the backend's file for that video.
        waitFor("the saved video", () -> videos.list().length == 1 && new File(videos, videos.list()[0]).length()
                == s().media.get(s().videos(id("chloe"), false).get(0).file).bytes.length);
    }

    @Test
    public void voteCostsPoints() throws Exception
    {
        BrowseTest.legacyDialect();
        // Votes are counted from here, so earlier entries do not matter; the new vote lands at
        // this index.
        int votes = s().votes.size();
        MemberProfileActivity profile = openProfile("ben", "anna");
        tap(scrollTo(profile.findViewById(IdIds.toolbar_btn_vote)));
        tap(scrollTo(profile.findViewById(IdIds.vote_actions_1)));
        // The prompt names the cost: one vote for 10 points.
        assertEquals("Give 1 votes to this member? It will cost 10 points", shadowOf(alert()).getMessage().toString());
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the vote", () -> s().votes.size() == votes + 1);
        State.Vote vote = s().votes.get(votes);
        assertEquals(id("ben"), vote.from);
        assertEquals(id("anna"), vote.to);
        assertEquals(1, vote.amount);
        // The wallet drops from 1000 by the 10 points of the vote.
        waitFor("the points paid", () -> s().member("ben").wallet == 1000 - 10);
        waitFor("the thanks", () -> profile.getString(StringIds.thanks_for_voting).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voteNeedsEnoughPoints() throws Exception
    {
        BrowseTest.legacyDialect();
        int votes = s().votes.size();
        MemberProfileActivity profile = openProfile("dan", "anna");
        // Same steps as the paid vote, but this member holds only 5 points.
        tap(scrollTo(profile.findViewById(IdIds.toolbar_btn_vote)));
        tap(scrollTo(profile.findViewById(IdIds.vote_actions_1)));
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        // 5 points are too few for a vote of 10: the top-up offer
        waitFor("the top-up offer", () -> alert().isShowing() && shadowOf(alert()).getTitle().toString().equals(profile.getString(StringIds.vote_not_enough_points_title)));
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        started(BuyPointsActivity.class);
        // No vote is stored, and the wallet keeps its 5 points after the top-up offer.
        assertEquals(votes, s().votes.size());
        assertEquals(5, s().member("dan").wallet);
    }

    @Test
    public void callAHost()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        MemberProfileActivity profile = openProfile("ben", "lola");
        tap(scrollTo(profile.findViewById(IdIds.taking_calls_layout)));
        started(BaseCallFlowFullActivity.class);
        // The call session holds the host's live code from the backend.
        assertEquals("A1", NasSession.getInstance().getNasUser().getOperatorLiveCode());
    }

    @Test
    public void videoChat()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MemberProfileActivity profile = openProfile("ben", "anna");
        tap(scrollTo(profile.findViewById(IdIds.video_chat_btn)));
        // Exactly one invite request names the member as target_id.
        waitFor("the invite", () -> BrowseTest.requests("user/chat/private/invite?target_id=" + id("anna")).size() == 1);
        Intent call = started(VideoCallActivity.class);
        // ben calls
        assertTrue(call.getBooleanExtra("BOOLEAN", false));
        assertEquals(id("anna"), ((UserModel) call.getSerializableExtra("USER")).getId());
    }

    @Test
    public void flashChat()
    {
        MemberProfileActivity profile = openProfile("ben", "anna");
        tap(scrollTo(profile.findViewById(IdIds.action_flashchat_btn)));
        Intent flash = started(CameraKitActivity.class);
        assertTrue(flash.getBooleanExtra("FLASHCHAT", false));
        assertEquals(id("anna"), ((UserModel) flash.getSerializableExtra("DATA")).getId());
    }

    @Test
    public void kiss()
    {
        MemberProfileActivity profile = openProfile("ben", "anna");
        // nothing shows dialog 13 of the kiss: its positive answer is given here
        profile.onPositiveClick(13);
        // The kiss is stored as a message with gift id 4, from the viewer to the member.
        waitFor("the kiss", () -> s().messages.stream().anyMatch(m -> m.from == id("ben") && m.to == id("anna") && Integer.valueOf(4).equals(m.giftId)));
        // The wallet drops from 1000 by that gift's points in the backend.
        assertEquals(1000 - s().gift(4).points, s().member("ben").wallet);
        waitFor("the toast", () -> profile.getString(StringIds.sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tabbedPrototypeProfile()
    {
        // Built with no intent and no login.
        SospoiltMemberProfileActivity profile = Robolectric.buildActivity(SospoiltMemberProfileActivity.class).setup().get();
        assertTrue(texts(profile).containsAll(java.util.Arrays.asList("Profile name", "70\nPosts", "24\nPhotos", "8\nVideos")));
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        waitFor("the rows", () -> list.getAdapter().getItemCount() == 21);
    }
}
