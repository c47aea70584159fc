/*
 * Drives the top-rated screens from a logged-in hub's drawer and compares what they list with
 * rankings computed from the server state. Tests seed votes with vote(), which writes into State
 * without going through the app, and pick month windows with monthStart(). board() ranks those
 * votes the way the screen is expected to, and names() reads the screen's list so the two can be
 * compared. The invite test starts its activity by intent and checks the tweet intent it launches,
 * with and without the Twitter app able to handle it.
 */
package com.sellalin.playboytvchat.top_rated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.VoteMonthAdapter;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;
import com.sellalin.xpandedlibrary.StringIds;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.State;

/** Jobs 83 and 84: the top-rated leaderboard from the hub's drawer, past winners, votes cast from a profile, and the Twitter invite. */
public class TopRatedTest extends AppTest
{
    /** Opens Top rated from the hub's drawer. */
    static VotePagerFragment openTopRated(NavigationDrawerActivity hub)
    {
        ((NavigationView) hub.findViewById(IdIds.nav_view)).getMenu().performIdentifierAction(IdIds.drawer_menu_top_rated, 0);
        // The drawer action replaces the inner content frame; the pager is returned only once that
        // frame holds a VotePagerFragment.
        waitFor("the top rated pages", () -> hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame) instanceof VotePagerFragment);
        return (VotePagerFragment) hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
    }

    /** The page of the pager at this position. */
    static Fragment page(VotePagerFragment pager, int position)
    {
        ViewPager viewPager = pager.getView().findViewById(R.id.tab_pager);
        // instantiateItem is called directly so any page can be reached, not only the one on
        // screen; the cast to Fragment relies on a fragment-backed adapter.
        return (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
    }

    /** The names that the page's list shows, in its order. */
    static List<String> names(Fragment page)
    {
        ListView list = page.getView().findViewById(IdIds.fragment_month_list);
        List<String> names = new ArrayList<>();
        // A list with no adapter yet yields an empty list, so conditions inside waitFor are simply
        // false until the board loads; the rows sit behind a header wrapper, hence the unwrapping.
        if (list.getAdapter() != null && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof VoteMonthAdapter)
        {
            for (UserModel user : ((VoteMonthAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getUsers())
            {
                // Upper-cased so it compares with board(), which upper-cases the server's names.
                names.add(user.getProfileName().toUpperCase());
            }
        }
        return names;
    }

    /** The server's totals of the votes for women in [from, to), highest first (then by id), as names. */
    static List<String> board(Date from, Date to)
    {
        // The TreeMap keeps ids ascending, and List.sort is stable, so the later sort by total
        // leaves tied ids ascending. Last month's votes, 10 to 202 and 5 to 103, give {103=5,
        // 202=10}, which sorts to [202, 103].
        Map<Long, Integer> totals = new TreeMap<>();
        for (State.Vote v : Backend.get().votes)
        {
            // Half-open window: a vote dated exactly at from counts, one at to does not; only
            // members with gender f are ranked.
            if (!v.date.before(from) && v.date.before(to) && Backend.get().members.get(v.to).gender.equals("f"))
            {
                totals.merge(v.to, v.amount, Integer::sum);
            }
        }
        List<Long> ids = new ArrayList<>(totals.keySet());
        ids.sort((a, b) -> totals.get(b) - totals.get(a));
        List<String> names = new ArrayList<>();
        for (Long id : ids)
        {
            names.add(Backend.get().members.get(id).name.toUpperCase());
        }
        return names;
    }

    /** A vote of this many votes from one member to another, cast at that time. */
    static void vote(long from, long to, int amount, Date date)
    {
        State.Vote v = new State.Vote();
        v.from = from;
        v.to = to;
        v.amount = amount;
        v.date = date;
        Backend.get().votes.add(v);
    }

    static String month(Date date)
    {
        // Full month name in the default locale, upper-cased like the results title it is compared
        // with.
        return new SimpleDateFormat("MMMM").format(date).toUpperCase();
    }

    static Date monthStart(int monthsAgo)
    {
        Calendar c = Calendar.getInstance();
        // Sets day 1 at 00:00:00 of the current month. The day is fixed before months are
        // subtracted, so stepping back never lands on a day the target month lacks. This form of
        // set keeps the current milliseconds, hence the next line.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // monthStart(0) is this month's start, monthStart(1) the previous month's, and so on.
        c.add(Calendar.MONTH, -monthsAgo);
        return c.getTime();
    }

    @Test
    public void leaderboardAndLastMonthsWinners()
    {
        // the month before last chloe won, last month mia won before chloe; this month lola has a vote too
        vote(102, 103, 3, new Date(monthStart(2).getTime() + 86400000L));
        Date lastMonth = new Date(monthStart(1).getTime() + 86400000L);
        vote(102, 202, 10, lastMonth);
        vote(102, 103, 5, lastMonth);
        vote(104, 201, 1, new Date());

        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        VotePagerFragment pager = openTopRated(hub);
        // With Long.MAX_VALUE as the end, every vote from this month's start on is counted, so the
        // expected order comes from the server rather than being written out.
        List<String> thisMonth = board(monthStart(0), new Date(Long.MAX_VALUE));
        waitFor("this month's leaderboard", () -> names(page(pager, 0)).equals(thisMonth));
        TextView days = page(pager, 0).getView().findViewById(R.id.vote_month_counter_day_number);
        assertTrue(days.getText().length() > 0);

        ViewPager viewPager = pager.getView().findViewById(R.id.tab_pager);
        viewPager.setCurrentItem(2);
        settle(hub);
        Fragment results = page(pager, 2);
        waitFor("last month's winners", () -> ((TextView) results.getView().findViewById(IdIds.vote_results_header_profilename)).getText().toString().equals("#1 MIA"));
        List<String> winners = board(monthStart(1), monthStart(0));
        // The header shows the winner and the list shows the places after it. subList(1, min(3,
        // size)) takes second and third; with last month's two ranked women that is only CHLOE.
        assertEquals(winners.subList(1, Math.min(3, winners.size())), names(results));
        assertEquals(month(monthStart(1)), ((TextView) results.getView().findViewById(IdIds.fragment_month_title)).getText().toString());

        // back one month: the month before last, where the voting began (no earlier month to go to)
        tap(results.getView().findViewById(IdIds.fragment_btn_prev));
        waitFor("the winner before", () -> ((TextView) results.getView().findViewById(IdIds.vote_results_header_profilename)).getText().toString().equals("#1 CHLOE"));
        assertEquals(month(monthStart(2)), ((TextView) results.getView().findViewById(IdIds.fragment_month_title)).getText().toString());
        // Voting began the month before last, so on that month the previous button is gone and
        // only forward remains.
        assertEquals(View.GONE, results.getView().findViewById(IdIds.fragment_btn_prev).getVisibility());
        assertEquals(View.VISIBLE, results.getView().findViewById(IdIds.fragment_btn_forward).getVisibility());
    }

    @Test
    public void voteFromTheLeaderboardIsCounted()
    {
        // The seeded vote comes from 104, so chloe is on the board without any vote from 102, and
        // the 102-to-103 vote found later must be the one cast in the app.
        vote(104, 103, 1, new Date());
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        VotePagerFragment pager = openTopRated(hub);
        Fragment thisMonth = page(pager, 0);
        waitFor("this month's leaderboard", () -> names(thisMonth).contains("CHLOE"));
        int wallet = Backend.get().member("ben").wallet;

        // chloe's vote button opens her profile with its vote panel; 10 votes are cast there
        ListView list = thisMonth.getView().findViewById(IdIds.fragment_month_list);
        // The list has a header row, so a name's row sits one position after its index in names().
        int row = names(thisMonth).indexOf("CHLOE");
        tap(rowAt(list, row + 1).findViewById(IdIds.vote_month_btn_vote));
        MemberProfileActivity profile = next(MemberProfileActivity.class);
        // Advances the main looper's clock two seconds so delayed work posted by the profile has
        // run before the vote panel is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(scrollTo(profile.findViewById(IdIds.vote_actions_50)));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the vote", () -> Backend.get().votes.stream().anyMatch(v -> v.from == 102 && v.to == 103));
        State.Vote vote = Backend.get().votes.stream().filter(v -> v.from == 102 && v.to == 103).findFirst().get();
        assertEquals(10, vote.amount);
        // The wallet must drop by exactly the server's price for a 10-vote cast.
        assertEquals(wallet - Backend.get().votePrices.get(10), Backend.get().member("ben").wallet);

        // Top rated opened again puts her first
        profile.finish();
        Fragment again = page(openTopRated(hub), 0);
        waitFor("chloe first", () -> !names(again).isEmpty() && names(again).get(0).equals("CHLOE"));
        assertEquals(board(monthStart(0), new Date(Long.MAX_VALUE)), names(again));
    }

    @Test
    public void inviteAFriendOpensAPrefilledTweet()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        // nothing in the app opens this screen: it is started by its intent
        TwitterHandleActivity invite = Robolectric.buildActivity(TwitterHandleActivity.class, new Intent(hub, TwitterHandleActivity.class)).setup().get();
        ((EditText) invite.findViewById(IdIds.twitter_handle_edittext)).setText(" bob ");
        tap(invite.findViewById(IdIds.action_header_btn));
        Intent tweet = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        Uri uri = tweet.getData();
        assertEquals("twitter.com", uri.getHost());
        assertEquals("/intent/tweet", uri.getPath());
        assertEquals(invite.getString(StringIds.twitter_handle_body) + " @bob RT", uri.getQueryParameter("text"));
        // While nothing resolves the intent, no package is set, leaving the choice of handler to
        // the system.
        assertEquals(null, tweet.getPackage());

        // with the Twitter app installed, the tweet goes to it
        Intent filter = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.twitter.android";
        app.activityInfo.name = "com.twitter.android.PostActivity";
        // Registers the Twitter app as a handler for the same VIEW intent, so the second tap finds
        // it and pins the tweet to its package.
        shadowOf(invite.getPackageManager()).addResolveInfoForIntent(filter, app);
        tap(invite.findViewById(IdIds.action_header_btn));
        assertEquals("com.twitter.android", shadowOf(invite).getNextStartedActivity().getPackage());
    }
}
