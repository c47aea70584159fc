package com.sellalin.playboytvchat.top_rated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.playboytvchat.ui.SlidingTabLayout;
import com.sellalin.playboytvchat.ui.TabsAdapter;
import com.sellalin.xpandedlibrary.R;

/**
 * The top rated section: the voting pages of TabsAdapter in a ViewPager under a tab strip. A page
 * is refreshed when it is selected, and a tapped member opens that member's profile.
 */
public class VotePagerFragment extends BaseFragment implements UserListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.browse_tab_holder, container, false);

        // hide header
        LinearLayout header = (LinearLayout) mRoot.findViewById(R.id.header);
        header.setVisibility(View.GONE);

        viewPager = (ViewPager) mRoot.findViewById(R.id.tab_pager);
        tabsAdapter = new TabsAdapter(getBaseActivity(), getChildFragmentManager(), this);
        viewPager.setAdapter(tabsAdapter);

        SlidingTabLayout tabsContainer = (SlidingTabLayout) mRoot.findViewById(R.id.header_tabs);
        tabsContainer.setDistributeEvenly(true);
        tabsContainer.setOnPageChangeListener(this);
        tabsContainer.setSelectedIndicatorColors(getResources().getColor(R.color.theme_color));
        tabsContainer.setViewPager(viewPager);
        return mRoot;
    }

    @Override
    public void onPageSelected(int position) {
        tabsAdapter.refreshPage(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * The vote button of a row sends true, which opens the profile with its vote panel.
     */
    @Override
    public void onUserLoaded(UserModel user, DataModel model, boolean fromVoteButton) {
        openMemberProfile(user, model, fromVoteButton);
    }

    @Override
    public void onUserUpdated(UserModel user) {}

    @Override
    public void onCodeReceived(String message) {}

    @Override
    public void onLabelChanged(String label) {}

    @Override
    public void onQueryResult(String xml) {}
}
