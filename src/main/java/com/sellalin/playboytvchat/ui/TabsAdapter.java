/*
 * Supplies the three fixed pages of a tabbed ViewPager: two VotingLeaderboardFragment pages and
 * one VotingResultsFragment page. Each page is built with its index, a label and the UserListener
 * given to the constructor. getCount, getItem and getPageTitle agree on positions 0 to 2; any
 * other position yields a null fragment or an empty title. refreshPage reaches the pages through
 * the fragments' static getInstance accessors, not through fragments kept by this adapter.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sellalin.playboytvchat.browse.VotingLeaderboardFragment;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.playboytvchat.top_rated.VotingResultsFragment;
import com.sellalin.xpandedlibrary.StringIds;

/**
 * An adapter that is used to control the pages displayed beneath the tabs.
 */
public class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private Activity activity;
    /**
     * Static, so every adapter instance shares it. getItem and getPageTitle handle only the
     * positions below this count.
     */
    private static int pageCount = 3;
    /**
     * Passed unchanged to each fragment factory call.
     */
    private UserListener pageArgs;

    public TabsAdapter(Activity activity, FragmentManager fm, UserListener args) {
        super(fm);
        this.activity = activity;
        this.pageArgs = args;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Pages 0 and 1 use the same fragment class; only the index and the label differ.
                return VotingLeaderboardFragment.newInstance(
                        0, "Page # 1", pageArgs);
            case 1:
                return VotingLeaderboardFragment.newInstance(
                        1, "Page # 2", pageArgs);
            case 2:
                return VotingResultsFragment.newInstance(
                        2, "Page # 3", pageArgs);
            default:
                // Reached for any position outside 0 to 2.
                return null;
        }
    }

    /**
     * Position 0 calls reload and position 1 calls refresh on the same getInstance result. Any
     * other position does nothing.
     */
    public void refreshPage(int position) {
        switch (position) {
            case 0:
                VotingLeaderboardFragment.getInstance().reload();
                break;
            case 1:
                VotingLeaderboardFragment.getInstance().refresh();
                break;
            case 2:
                VotingResultsFragment.getInstance().refresh();
                break;
        }
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for positions outside 0 to 2.
        String retVal = "";
        switch (position) {
            case 0:
                // Titles come from StringIds resources and are upper-cased with the default
                // locale.
                retVal = activity.getString(StringIds.this_month).toUpperCase();
                break;
            case 1:
                retVal = activity.getString(StringIds.top_100).toUpperCase();
                break;
            case 2:
                retVal = activity.getString(StringIds.results).toUpperCase();
                break;
        }
        return retVal;
    }

}
