/*
 * Supplies the pages and titles of a tabbed browse pager, building each page fragment on demand
 * from its position. Whether the device counts as a large screen is read once in the constructor
 * and never changes for the adapter's life. That flag swaps the nearby list at position 1 for a
 * map and cuts the page count from four to two.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.browse.LiveChatFragment;
import com.sellalin.playboytvchat.browse.NearbyUsersFragment;
import com.sellalin.playboytvchat.browse.NewUsersFragment;
import com.sellalin.playboytvchat.browse.OnlineUsersFragment;
import com.sellalin.playboytvchat.maps.MapFragment;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.xpandedlibrary.StringIds;

public class BrowseTabsAdapter extends FragmentStatePagerAdapter {

  private static int tabCount = 4;
  private Activity activity;
  private boolean mapsEnabled = false;

  public BrowseTabsAdapter(Activity activity, FragmentManager fm, UserListener userListener) {
    super(fm);
    this.activity = activity;

    // Set once here. getItem, getCount and getPageTitle all read this flag, so they agree on which
    // page sits at position 1.
    mapsEnabled = BaseActivity.isLargeScreen(activity);
  }

  @Override
  public Fragment getItem(int position) {
    // Keep this position order the same as getPageTitle(int): 0 online, 1 maps or nearby, 2 new, 3 live chat.
    switch (position) {
      case 0:
        return OnlineUsersFragment.loadAfterLocation();
      case 1:
        if(mapsEnabled){
          return new MapFragment();
        }else{
          return NearbyUsersFragment.loadAfterLocation();
        }
      case 2:
        return NewUsersFragment.loadAfterLocation();
      case 3:
        return LiveChatFragment.loadAfterLocation();
    }
    return null;
  }

  @Override
  public int getCount() {
    // With maps enabled only positions 0 and 1 can be reached, so the pager shows the online list
    // and the map, and never the new or live chat pages.
    if (mapsEnabled) {
      return 2;
    }
    return tabCount;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Positions outside 0 to 3 get an empty title, in the same way that getItem(int) returns null for
    // them.
    switch (position) {
      case 0:
        return activity.getString(StringIds.filter_are_online);
      case 1:
        if(mapsEnabled){
          return activity.getString(StringIds.maps);
        }else{
          return activity.getString(StringIds.nearby);
        }
      case 2:
        return activity.getString(StringIds.tab_new);
      case 3:
        return activity.getString(StringIds.live_chat);
    }
    return "";
  }

  public void onTabSelected(int tabIndex) {
  }

  @Override
  public Parcelable saveState() {
    return null;
  }
}
