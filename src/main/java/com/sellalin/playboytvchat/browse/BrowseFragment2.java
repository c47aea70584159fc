/*
 * Hosts the browse screen: a ViewPager of tab fragments from BrowseTabsAdapter under a
 * SlidingTabLayout strip, with this fragment acting as the UserListener those tabs report to.
 * onCreateView calls setupTabs, which creates the adapter and pendingLoads, so every later
 * callback relies on it having run. Filter screens are launched from onFilterAction and answered
 * in onActivityResult. A changed user filter is applied to the current tab at once and recorded in
 * pendingLoads for the others, which onPageSelected applies when each one is next shown. A user
 * tap opens the member profile screen, while onUserUpdated fills the NasSession singleton and
 * starts the call flow activity.
 */
package com.sellalin.playboytvchat.browse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sellalin.nas.model.NasSession;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.playboytvchat.maps.MapFragment;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.SettingsModel;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.BrowseTabsAdapter;
import com.sellalin.playboytvchat.ui.SlidingTabLayout;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.R;

import app.util.CountryDetector;

import java.util.HashMap;

/**
 * Passed to BrowseTabsAdapter in setupTabs and registered with the tab strip for page changes.
 */
public class BrowseFragment2 extends BaseFragment implements UserListener, ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private BrowseTabsAdapter tabsAdapter;
    /**
     * Index of the tab last reported by onPageSelected. It stays 0 until the first page change,
     * and it is the key for pendingLoads and for instantiateItem lookups.
     */
    private int selectedPosition;

    /**
     * Maps a tab index to "filter change not yet applied", where a missing key and false both mean
     * nothing is pending. It is created in setupTabs, so onPageSelected and onActivityResult must
     * not run before onCreateView.
     */
    private HashMap<Integer, Boolean> pendingLoads;

    // notified when a tab is selected on large screens
    private BrowseCallbacks pageListener;

    /**
     * Called from onCreateView with the inflated root on each view creation. It recreates the
     * adapter and clears pendingLoads, so flags from an earlier view are lost.
     */
    private void setupTabs(View mProfileLayout) {
        // initialize tabs
        viewPager = (ViewPager) mProfileLayout.findViewById(R.id.tab_pager);
        // Tabs live in the child fragment manager, so they belong to this fragment rather than to
        // the activity.
        tabsAdapter = new BrowseTabsAdapter(getBaseActivity(), getChildFragmentManager(), this);
        viewPager.setAdapter(tabsAdapter);
        // Keeps up to three pages on either side of the current one attached instead of destroying
        // them when off screen.
        viewPager.setOffscreenPageLimit(3);

        SlidingTabLayout tabsContainer = (SlidingTabLayout) mProfileLayout.findViewById(R.id.header_tabs);
        tabsContainer.setDistributeEvenly(true);
        // Page changes reach onPageSelected through the tab strip's listener rather than from the
        // pager directly.
        tabsContainer.setOnPageChangeListener(this);
        tabsContainer.setSelectedIndicatorColors(getResources().getColor(R.color.theme_color));

        // build pending loads
        pendingLoads = new HashMap<>();

        // apply bold text on tabs
        Typeface type = AppUtils.getTypefaceForStyle(getBaseActivity(), Typeface.BOLD);
        // When no bold typeface is available, the tabs keep their default font.
        if(type != null){
            tabsContainer.setCustomTypeface(type);
        }

        // set view pager object
        tabsContainer.setViewPager(viewPager);

        // initialize looking for gender
        initLookingFor();

        // log event
        analytics.logScreen("browse");
    }

    /**
     * Resolves the gender preference. The saved setting wins; otherwise, for a logged-in user, the
     * profile preference is normalized by its first letter and saved back. It also resets the
     * SessionCache thread count to 4 each time the view is built.
     */
    private void initLookingFor(){
        // Check Settings Model to see what gender user is looking for
        SettingsModel settingsModel = BaseActivity.loadSettingsModel(getBaseActivity());

        // This is the count onFilterAction hands to the large-screen filter, and a positive result
        // from request 36 replaces it until the view is rebuilt.
        SessionCache.getInstance().setThreadCount(4);

        String lookingFor = settingsModel.getLookingFor();
        String debugMessage = "lookingFor: " + lookingFor;
        // Check if we have the value set in the settings model
        if(lookingFor == null){
            // if not, check if the user is logged in
            if(BaseActivity.isLoggedIn2()){
                lookingFor = ApplicationModel.getInstance().getLoginModel().getUserModel().getGenderPreference();

                // normalize the stored preference
                if(lookingFor != null && lookingFor.startsWith("m")){
                    // Only lowercase first letters match. For example, "m" or "man" becomes "male"
                    // and "female" stays "female", while "Male" or "F" pass through unchanged.
                    lookingFor = "male";
                }else if(lookingFor != null && lookingFor.startsWith("f")){
                    lookingFor = "female";
                }

                // store setting
                settingsModel.setLookingFor(lookingFor);
                // Saved before the female default below, so when the profile has no preference the
                // setting is saved as null, not as female.
                BaseActivity.saveSettingsModel(getBaseActivity(), settingsModel);

                // default to female
                if(lookingFor == null){
                    // The default applies only in the logged-in branch; a logged-out user with no
                    // saved setting keeps null.
                    lookingFor = "female";
                }
            }
        }

        if(lookingFor != null){
            lookingFor.equalsIgnoreCase("male");
        }
    }

    /**
     * Large screens open MaleforceGalleryFilterActivity with the current thread count under
     * request 36. Other screens open UserGalleryFilterActivity with the saved user filter under
     * request 32. Both results come back through onActivityResult.
     */
    @Override
    public void onFilterAction() {
        if(BaseActivity.isLargeScreen(getBaseActivity())) {
            Bundle data = new Bundle();
            data.putInt("DATA", SessionCache.getInstance().getThreadCount());      // Pass saved value

            startActivityForResult(MaleforceGalleryFilterActivity.class, 36, data);
        }else {
            UserFilterModel filterModel = BaseActivity.loadUserFilterModel(getBaseActivity());

            Bundle data = new Bundle();
            data.putSerializable("DATA", filterModel);
            // Tab 1 is the one onLocationGranted treats as NearbyUsersFragment, so its filter
            // screen is asked to hide the nearby option.
            if(selectedPosition == 1) {
                data.putSerializable("HIDE_NEARBY", true);
            }

            startActivityForResult(UserGalleryFilterActivity.class, 32, data);
        }

        // log event
        analytics.logEvent("Search_Profiles", "select_search", "from_browse");
    }

    /**
     * Acts only when the selected tab is a MapFragment; any other tab ignores the GPS action.
     */
    @Override
    public void onGpsAction() {
        Fragment f = (Fragment) tabsAdapter.instantiateItem(viewPager, selectedPosition);
            if(f instanceof MapFragment) {
                ((MapFragment) f).refreshMap();
            }
    }

    /**
     * The selected map tab, if any, is told first. Then, when NetworkState reports not enabled,
     * tab 1 is also told if it is a NearbyUsersFragment, whichever tab is selected.
     */
    @Override
    public void onLocationGranted() {
        Fragment f = (Fragment) tabsAdapter.instantiateItem(viewPager, selectedPosition);
            if(f instanceof MapFragment) {
                ((MapFragment) f).onLocationGranted();
            }

        if(!NetworkState.factory.getInstance(getBaseActivity()).isEnabled()) {
            f = (Fragment) tabsAdapter.instantiateItem(viewPager, 1);
            if (f instanceof NearbyUsersFragment) {
                ((NearbyUsersFragment) f).onLocationGranted();
            }
        }
    }

    /**
     * SessionCache debug mode is switched off on every view creation, before the tabs are built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SessionCache.getInstance().setDebugMode(false);
        View mRoot = inflater.inflate(R.layout.browse_tab_holder, container, false);

        // hide header
        LinearLayout header = (LinearLayout) mRoot.findViewById(R.id.header);
        header.setVisibility(View.GONE);

        // setup tabs
        setupTabs(mRoot);
        return mRoot;
    }

    /**
     * Opens the member profile with request code 11, and a result of 500 from that screen reloads
     * the current tab in onActivityResult. The DataModel sent is a new one built from data, and
     * BAD_VOD_FEED is always set to true.
     */
    @Override
    public void openMemberProfile(UserModel user, DataModel data){
        Bundle data2 = new Bundle();
        Intent intent = new Intent(getBaseActivity(),MemberProfileActivity.class);
        data2.putSerializable("USER", user);

        DataModel dataCopy = new DataModel(data);
        data2.putSerializable("DATA", dataCopy);

        data2.putBoolean("BAD_VOD_FEED",true);
        intent.putExtras(data2);
        startActivityForResult(intent,11);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCodeReceived(String message) {
        String debugMessage = "onDownloadFailed " + message;
    }

    /**
     * Keeps selectedPosition current, notifies pageListener for tabs 0 and 1 on large screens,
     * applies any pending filter to the newly shown tab, then informs the adapter.
     */
    @Override
    public void onPageSelected(int position) {
        String debugMessage = "onPageSelected: " + position;
        this.selectedPosition = position;

        // tell the listener which tab was selected on large screens
        if (BaseActivity.isLargeScreen(getBaseActivity()) && pageListener != null) {
            // Only tabs 0 and 1 produce callbacks; other tabs notify nothing.
            if (position == 0) {
                pageListener.onBrowseRefresh();
            } else if (position == 1) {
                pageListener.onBrowseReset();
            }
        }

        // check if any changes are pending
        Boolean pendingFilter = pendingLoads.get(selectedPosition);
        // A null entry means the tab was never marked. The flag is cleared before filtering, so
        // selecting the tab again does not repeat the filter.
        if(pendingFilter != null && pendingFilter) {

            // reset
            pendingLoads.put(selectedPosition, false);

            // filter
            Fragment f = (Fragment) tabsAdapter.instantiateItem(viewPager, selectedPosition);
            // A tab that is not a BrowseFragment loses its pending flag without any filter being
            // applied.
            if (f instanceof BrowseFragment) {
                // get filter model
                UserFilterModel userFilterModel = BaseActivity.loadUserFilterModel(getBaseActivity());

                // Filter data
                BrowseFragment browseFragment = (BrowseFragment) f;
                if (browseFragment != null) {
                    browseFragment.applyFilter(userFilterModel);
                }
            }
        }

        if(tabsAdapter != null) {
            tabsAdapter.onTabSelected(position);
        }
    }

    /**
     * The selected tab must be a BrowseFragment, otherwise the cast throws ClassCastException.
     * This runs after a positive result from request 36 and after a 500 result from the profile
     * screen.
     */
    public void refreshCurrentFragment() {
        // Reset and reload the selected tab
        BrowseFragment browseFragment = (BrowseFragment) tabsAdapter.instantiateItem(viewPager, selectedPosition);
        if(browseFragment != null) {
            browseFragment.resetAndReload();
        }
    }

    @Override
    public void onLabelChanged(String label){
        if(label.contains("page=1") || label.contains("users/1")) {
        }
    }

    @Override
    public void onQueryResult(String xml){
        String debugMessage = "onDownloadFinished " + xml;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * May be left null, since onPageSelected checks before calling it.
     */
    public void setPageListener(BrowseCallbacks l) {
        this.pageListener = l;
    }

    /**
     * Request codes match the launches: 32 from the small-screen filter, 36 from the large-screen
     * filter and 11 from the member profile. Other codes, including 1 from the call flow, are
     * ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 32) {
            if(resultCode == Activity.RESULT_OK){

                // reload filter
                UserFilterModel userFilterModel = BaseActivity.loadUserFilterModel(getBaseActivity());

                String debugMessage = "Last saved country pos: " + userFilterModel.getFilterLocationModel().getLastSelectedPosition();

                // Mark Pending Filters
                pendingLoads.put(0, true);
                pendingLoads.put(1, true);
                pendingLoads.put(2, true);
                pendingLoads.put(3, true);

                // do not mark current fragment
                pendingLoads.put(selectedPosition,false);

                // get fragment
                BrowseFragment browseFragment = (BrowseFragment) tabsAdapter.instantiateItem(viewPager, selectedPosition);
                if(browseFragment != null){
                    browseFragment.applyFilter(userFilterModel);
                }

            } else { // User Cancelled...
                analytics.logEvent("Search_Profiles", "search_attempt", "user_cancelled");
            }
        } else if(requestCode == 36){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing extra gives -1, so only a positive count replaces the thread
                    // count. Zero, negative or missing values leave it unchanged and skip the
                    // reload.
                    int newCount = data.getIntExtra("DATA", -1);
                    if(newCount > 0){

                        String debugMessage = "Return from Filter: " + newCount;
                        SessionCache.getInstance().setThreadCount(newCount);

                        // Reset and reload the selected tab
                        refreshCurrentFragment();
                    }
                }
            }
        } else if (requestCode == 11) {
            // Only result code 500 from the profile screen reloads the tab; any other result
            // leaves it as it is.
            if(resultCode == 500) {
                // Reset and reload the selected tab
                refreshCurrentFragment();
            }
        }
    }

    /**
     * The profile opens even when user is null; only the debug text depends on it.
     */
    @Override
    public void onUserLoaded(UserModel user, DataModel model, boolean fromFlashingButton) {
        if(user != null){
            String debugMessage = "onUserClicked: " + user.getProfileName();
        }
        openMemberProfile(user,model);
    }

    /**
     * Builds a call session for the user from a photo URL, the caller's account details when
     * logged in, and whether calling is allowed, then starts BaseCallFlowFullActivity under
     * request 1.
     */
    @Override
    public void onUserUpdated(UserModel user) {
        String debugMessage = "*************** " + user.getProfileName();

        String currentUrl = ApplicationModel.getInstance().getDataModel().getPhotosPath();
        String mediumImage = "";
        // The large photo is preferred, then the medium one, else the URL stays empty. For
        // example, photos path "p" and large "a.jpg" give "p/a.jpg".
        if(user.getPhotos().hasLargePhoto()){
            mediumImage = currentUrl + "/" + user.getPhotos().getLarge();
        }else if (user.getPhotos().hasMediumPhoto()){
            mediumImage = currentUrl + "/" +user.getPhotos().getMedium();
        }
        NasUserModel nasUser = new NasUserModel(user.getProfileName(),user.getOperatorLiveCode(),mediumImage,user.isOnAir(), true);
            UserModel myUser = ApplicationModel.getInstance().getLoginModel().getUserModel();

            NasUserProfileModel nasProfile = new NasUserProfileModel();
            if(myUser != null && ApplicationModel.getInstance().getLoginModel().isLoggedIn()){
                nasProfile.setLoggedIn(true);
                // Account id and pin must be numeric strings, otherwise parseLong and parseInt
                // throw NumberFormatException before the call screen starts.
                nasProfile.setAccountId(Long.parseLong(myUser.getAccountId()));
                nasProfile.setAccountPin(Integer.parseInt(myUser.getAccountPin()));
                nasProfile.setHasEnoughPoints(myUser.hasWalletPoints());
            }

            // calls need the phone config and telephony support
            boolean callAllowed = BaseActivity.isPhoneConfig(getBaseActivity()) && CountryDetector.hasTelephony(getBaseActivity());

            NasSession.getInstance();
            // reset runs before the setters, so the values below apply to the session as it stands
            // after the reset.
            NasSession.reset();
            NasSession.getInstance().setNasModel(ApplicationModel.getInstance().getNasModel());
            NasSession.getInstance().setNasUser(nasUser);
            NasSession.getInstance().setNasUserProfile(nasProfile);
            // NasLoaded carries callAllowed, so a device without the phone config or telephony
            // gets false.
            NasSession.getInstance().setNasLoaded(callAllowed);
            NasSession.getInstance().setNasHidden(true);
            NasSession.getInstance().setFragment(this);

            startActivityForResult(new Intent(getBaseActivity(),BaseCallFlowFullActivity.class), 1);
    }
}
