/*
 * Shows users in a grid or a list, chosen by browseType, and pages further results in as the user
 * scrolls. onCreateView inflates the layout, builds a BrowseUserAdapter and calls loadData, except
 * for type 2. Type 2 first goes through the location permission flow and refreshes once a location
 * is stored in ApplicationModel. Results come back through handleDocumentParsed and showMembers,
 * and errors through onFailure. onScroll, onRefresh and applyFilter share the paging fields
 * currentPage, lastVisibleItem, canLoadMore, listDocumentParsed and hasMoreResults. Row button
 * taps reach onProgressChanged, which opens chat, flash chat, audio or video, or toggles the
 * hotlist.
 */
package com.sellalin.playboytvchat.browse;

import android.Manifest;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.media_viewer.AudioPlayerActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.AudioVideoModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.service.AppLocationService;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.playboytvchat.user_managment.chat.MessagesModel;
import com.sellalin.playboytvchat.user_managment.flashchat.FlashChatMediaUpload;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.ProfileDefaultsHelper;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is given this fragment as its ProgressListener, so row button taps come back into
 * onProgressChanged. The fragment is also the swipe-refresh listener and the scroll listener of
 * whichever view is shown.
 */
public class BrowseFragment extends BaseFragment implements ProgressListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * setupAdapter rebuilds it with an empty list, and showMembers replaces its users wholesale.
     */
    private BrowseUserAdapter adapter;
    private GridView gridView;
    private ListView listView;
    /**
     * Reloaded from ApplicationModel in onCreateView and after every parsed document. It supplies
     * the photo path and is passed on to the profile, chat, audio and video screens.
     */
    private DataModel dataModel = null;
    /**
     * Types 1 and 2 use the grid and types 3 and 4 the list. Type 2 also drives the location flow
     * and the location-specific empty texts. It must be set before onCreateView, which reads it.
     */
    private int browseType;

    // Location
    private AppLocationService locationService;

    // Paging
    private int currentPage = 1;
    /**
     * updatePagingState recomputes this for each result set, and onScroll does nothing while it is
     * false.
     */
    private boolean hasMoreResults = false;
    private ProgressBar progressBar;
    private LinearLayout loadingMoreLayout;
    /**
     * onCreateView overwrites this from the saved gallery preference. applyTextSize maps only 2, 3
     * and 4 and leaves any other count with a text size of 0.
     */
    private int columnCount = 4;
    /**
     * Set true in onCreateView before the first load and changed otherwise only through
     * setLoadingFlag. loadAfterLocation skips the refresh while it is true.
     */
    private boolean isLoading = false;
    /**
     * Largest user count updatePagingState has seen. A larger result while connected forces
     * hasMoreResults to true.
     */
    public int lastUserCount = 0;
    /**
     * Item total at which the page was last advanced. onScroll advances again only once
     * totalItemCount goes past it.
     */
    private int lastVisibleItem = 0;
    /**
     * True while waiting to advance the page. False between advancing currentPage and starting the
     * load for that page.
     */
    private boolean canLoadMore = true;

    /**
     * Set by onFailure and cleared by a parsed document or a retry tap. While it is true,
     * showLoadingState shows the retry row instead of the spinner.
     */
    private boolean loadFailed = false;
    /**
     * Gates paging: onScroll ignores scrolling until the first document of the current query has
     * been parsed. onFailure hides the main spinner only while this is false.
     */
    private boolean listDocumentParsed = false;
    private TextView moreButtonText;

    // Define Empty State
    private ProgressBar moreProgressBar;
    private TextView emptyTitleText;
    private ImageView emptyImage;
    private LinearLayout emptyLayout;
    private TextView emptyBodyText;
    private Button retryButton;

    // Pull to refresh
    private SwipeRefreshLayout swipeRefresh;

    // Hotlist support
    private UserModel pendingUser;

    /**
     * Static, so every instance shares it; onScroll returns early while it is true.
     */
    private static boolean sLoadingMore;

    /**
     * When true, the next outcome (empty, non-empty or failure) is reported once as a search
     * analytics event, and the flag is then cleared.
     */
    private boolean searchPending = false;

    /**
     * Delegates to the inherited requestLocationPermission and is reached from the permission
     * flow's onPause callback.
     */
    private void refreshLocationPrompt() {
        requestLocationPermission();
    }

    /**
     * Alert action 34 makes onPositiveAction save the permission preference and run
     * checkLocationPermission again.
     */
    private void showLocationPermissionDialog() {
        showAlert(34, getString(StringIds.location), getString(StringIds.location_permission_explained),
                getString(StringIds.grant), getString(StringIds.close));
    }

    /**
     * Refreshes only when no load is marked in progress, so a new location does not restart a load
     * that is still running.
     */
    private void loadAfterLocation() {
        if (!isLoading) {
            onRefresh();
        }
    }

    /**
     * A location can come back from requestLocation directly and can also arrive later through the
     * listener. Each one stores latitude and longitude as strings in ApplicationModel and calls
     * loadAfterLocation.
     */
    private void requestLocation() {
        // With no provider enabled, only the empty layout is shown and no load starts.
        if (locationService.isAnyProviderEnabled()) {
            com.sellalin.playboytvchat.q.LocationListener2 locationListener = new com.sellalin.playboytvchat.q.LocationListener2() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        ApplicationModel.getInstance().setLatitude(latitude + "");
                        ApplicationModel.getInstance().setLongitude(longitude + "");
                        loadAfterLocation();
                    }
                }
            };
            // Only the network provider is asked, and the age of the location it returns is
            // checked below.
            Location location = locationService.requestLocation(LocationManager.NETWORK_PROVIDER, locationListener);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                ApplicationModel.getInstance().setLatitude(latitude + "");
                ApplicationModel.getInstance().setLongitude(longitude + "");
                // Age in milliseconds, and integer division turns it into whole minutes; for
                // example, 650000 ms gives 10.
                long age = System.currentTimeMillis() - location.getTime();
                long minutes = age / (1000 * 60);
                String logMessage = " ***** Location age: " + age + " ***** minutes: " + minutes;
                loadAfterLocation();
                // Updates stop only when the location is at most 10 minutes old. For an older one
                // they keep running, and the listener may store a newer location and refresh
                // again.
                if (minutes <= 10) {
                    locationService.stopLocationUpdates();
                }
            }
        } else {
            showEmptyLocationMessage();
        }
    }

    /**
     * Builds the adapter for the current browseType and wires it, scroll paging and item clicks to
     * the visible view. A browseType outside 1 to 4 builds no adapter.
     */
    private void setupAdapter() {
        // An empty photo path is used until a DataModel exists; showMembers sets the real path
        // later.
        String photosPath = (dataModel != null) ? dataModel.getPhotosPath() : "";
        if (browseType == 1 || browseType == 2) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The grid's Glide requests are tied to this fragment's lifecycle, while the list's
            // requests below use the activity's.
            adapter = new BrowseUserAdapter(getBaseActivity(),
                    com.bumptech.glide.Glide.with(this), new ArrayList<UserModel>(
                            ), photosPath, browseType, BaseActivity.isLargeScreen(getBaseActivity()), this);
            if (BaseActivity.isLoggedIn2()) {
                UserModel user = ApplicationModel.getInstance().getLoginModel().getUserModel();
                adapter.setCurrentUser(user);
            }
            // Grid text size follows the column count; the list below always uses sp_14.
            applyTextSize();
            gridView.setAdapter(adapter);
            gridView.setOnScrollListener(this);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    String logMessage = "onGridItemClick " + i;
                    List<UserModel> userModels = adapter.getUsers();
                    // Clicks on positions the user list does not cover are ignored.
                    if (userModels.size() > i) {
                        // getListener returns null in this class, so without a listener the click
                        // only records the analytics event.
                        if (getListener() != null) {
                            getListener().onUserLoaded(userModels.get(i), dataModel, false);
                        }
                        analytics.trackEvent("Browse_Profiles", "view_profile", "from_browse");
                    }
                }
            });
        } else if (browseType == 3 || browseType == 4) {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            adapter = new BrowseUserAdapter(getBaseActivity(),
                    com.bumptech.glide.Glide.with(getBaseActivity()), new ArrayList<UserModel>(
                    ), photosPath, browseType, BaseActivity.isLargeScreen(getBaseActivity()), this);
            if (BaseActivity.isLoggedIn2()) {
                UserModel user = ApplicationModel.getInstance().getLoginModel().getUserModel();
                adapter.setCurrentUser(user);
            }
            adapter.setTextSize(getResources().getDimension(com.sellalin.xpandedlibrary.DimenIds.sp_14));
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                    String logMessage = "onListItemClick " + position;
                    List<UserModel> userModels = adapter.getUsers();
                    if (userModels.size() > position) {
                        if (getListener() != null) {
                            getListener().onUserLoaded(userModels.get(position), dataModel, false);
                        }
                        analytics.trackEvent("Browse_Profiles", "view_profile", "from_browse");
                    }
                }
            });
        }
    }

    /**
     * Only makes the empty layout visible; its texts stay as showEmptyState last set them.
     */
    private void showEmptyLocationMessage() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * For example, 3 columns gives sp_13, and a count other than 2, 3 or 4 passes 0.
     */
    private void applyTextSize() {
        float textSize = 0;
        if (columnCount == 2) {
            textSize = getResources().getDimension(com.sellalin.xpandedlibrary.DimenIds.sp_14);
        } else if (columnCount == 3) {
            textSize = getResources().getDimension(com.sellalin.xpandedlibrary.DimenIds.sp_13);
        } else if (columnCount == 4) {
            textSize = getResources().getDimension(com.sellalin.xpandedlibrary.DimenIds.sp_12);
        }
        adapter.setTextSize(textSize);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        lastVisibleItem = 0;
        canLoadMore = true;
        listDocumentParsed = false;
        // scrollToTop moves only the grid; the list keeps its position.
        scrollToTop();
        loadData();
    }

    /**
     * Starts the list again from page 1 with the spinner showing.
     */
    public void resetAndReload() {
        showRefreshing();
        onRefresh();
    }

    @Override
    public void onLocationGranted() {
        checkLocationPermission();
    }

    /**
     * Checks for null, so it can be called before onCreateView has found the swipe layout.
     */
    public void showRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * The four callbacks decide what happens next. onStop asks for a location. onStart, onPause
     * and onResume stop the spinner and show the location empty state, then show the explain
     * dialog (34), ask for permission again, or show the go-to-settings dialog (35).
     */
    protected void checkLocationPermission() {
        PermissionUtil.INSTANCE.requestLocationPermission(getBaseActivity(), new LifecycleListener() {
            @Override
            public void onStart() {
                // These callbacks use swipeRefresh and progressBar without null checks, so the
                // flow must start only after onCreateView.
                swipeRefresh.setRefreshing(false);
                showEmptyState(true);
                progressBar.setVisibility(View.GONE);
                showLocationPermissionDialog();
            }

            @Override
            public void onStop() {
                requestLocation();
            }

            @Override
            public void onPause() {
                swipeRefresh.setRefreshing(false);
                showEmptyState(true);
                progressBar.setVisibility(View.GONE);
                refreshLocationPrompt();
            }

            @Override
            public void onResume() {
                swipeRefresh.setRefreshing(false);
                showEmptyState(true);
                progressBar.setVisibility(View.GONE);
                showHotlistPermissionDialog();
            }
        });
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    /**
     * The only way in this class to clear isLoading, which loadAfterLocation needs before it will
     * refresh.
     */
    public void setLoadingFlag(boolean loading) {
        isLoading = loading;
    }

    /**
     * Every load path calls this: onCreateView, onRefresh, onScroll paging, retry and applyFilter.
     * currentPage already holds the page to fetch, and getCurrentPage exposes it; the body does
     * nothing in this class.
     */
    public void loadData() {

    }

    /**
     * Must run before requestLocation, which uses locationService without a null check.
     */
    protected void initLocationService() {
        locationService = new AppLocationService(getBaseActivity());
    }

    @Override
    protected void onPositiveAction(int action) {
        if (action == 33) {
            if (pendingUser != null) {
                setHotlisted(pendingUser, false);
            }
        } else if (action == 34) {
            // Stores true using the fine-location permission name as the preference key.
            AppPreferences.saveDefaultBoolean(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION, true);
            checkLocationPermission();
        } else if (action == 35) {
            openAppSettings(getBaseActivity().getPackageName());
        }
    }

    protected void setCurrentPage(int cp) {
        currentPage = cp;
    }

    /**
     * Posted to the grid's message queue, so the selection runs after the current UI work; the
     * list view is not touched.
     */
    public void scrollToTop() {
        if (gridView != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(0);
                }
            });
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing happens before the current query's first document is parsed, while the shared
        // static flag is set, or while the activity is finishing.
        if (!listDocumentParsed || sLoadingMore || getBaseActivity().isFinishing()) {
            return;
        }
        // updatePagingState clears this when the counts show no further users.
        if (!hasMoreResults){
            return;
        }

        // advance the page once the list has grown past the last seen count
        if (canLoadMore) {
            if (totalItemCount > lastVisibleItem) {
                canLoadMore = false;
                lastVisibleItem = totalItemCount;
                currentPage++;
                String logMessage = "More mCurrentPage: " + browseType;
            }
        }
        if (!canLoadMore) {
            // True once the last item is visible, because total minus the visible count equals the
            // first visible index when scrolled to the bottom.
            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                String logMessage = "ready to load more: " + browseType;
                showLoadingState(true);
                loadData();
                // Re-armed so the next growth of the list can advance the page again.
                canLoadMore = true;
                analytics.trackEvent("Browse_Profiles", "load_more", "browse");
            }
        }
    }

    public void setBrowseType(int type) {
        browseType = type;
    }

    @Override
    public void onMessage(String message) {
        handleDocumentParsed(message);
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        if (SessionCache.getInstance().isPaused()) {
            SessionCache.getInstance().setPaused(false);
        }
    }

    /**
     * Marks the current query's document as parsed, which enables paging in onScroll, then clears
     * loadFailed and reloads dataModel. The spinner changes go through runOnUiThread, so any
     * thread can call this.
     */
    public void handleDocumentParsed(String rawXMLData) {
        String logMessage = "**** onHandleDocumentParsed() ******* " + rawXMLData;
        logMessage = "**** onHandleDocumentParsed(): " + browseType;
        listDocumentParsed = true;
        loadFailed = false;
        dataModel = ApplicationModel.getInstance().getDataModel();
        getBaseActivity().runOnUiThread(() -> {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        });
        // onDocumentParsed runs on the calling thread, not inside the posted block.
        onDocumentParsed(rawXMLData);
    }

    public void onDocumentParsed(String rawXMLData) {
        // subclasses override this; it is called once the document has been parsed
    }

    /**
     * Alert action 35 makes onPositiveAction open the app's settings page.
     */
    private void showHotlistPermissionDialog() {
        showAlert(35, getString(StringIds.location),
                getString(StringIds.location_permission_go_to_settings), getString(StringIds.settings),
                getString(StringIds.close));
    }

    /**
     * Hidden when loading is false. Otherwise it shows a spinner with loading text, or, after a
     * failure, the unable-to-connect text and a retry button. Returns early when the fragment is
     * detached.
     */
    private void showLoadingState(boolean loading) {
        if (!isAdded()) {
            return;
        }
        if (loading) {
            loadingMoreLayout.setVisibility(View.VISIBLE);
            if (loadFailed) {
                moreProgressBar.setVisibility(View.GONE);
                moreButtonText.setText(getString(StringIds.unable_to_connect));
                retryButton.setVisibility(View.VISIBLE);
                // Retry reuses currentPage, which onScroll has already advanced, so the same page
                // is requested again.
                retryButton.setOnClickListener(view -> {
                    loadFailed = false;
                    loadData();
                });
            } else {
                moreButtonText.setText(getString(StringIds.loading));
                retryButton.setVisibility(View.GONE);
                moreProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            loadingMoreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String code, Exception e) {
        if (!isAdded()) {
            return;
        }

        if (getListener() != null) {
            getListener().onCodeReceived(code);
        }
        // Before the first parsed document the main progress bar is still showing, so it is hidden
        // here, and a failed search is counted only in this case.
        if (!listDocumentParsed) {
            getBaseActivity().runOnUiThread(() -> {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (searchPending){
                    searchPending = false;
                    analytics.trackEvent("Search_Profiles", "search_attempt", "failed");
                }
            });
        }
        // Set before the posted block, so showLoadingState sees the failure and shows the retry
        // button.
        loadFailed = true;
        getBaseActivity().runOnUiThread(() -> {
            swipeRefresh.setRefreshing(false);
            showLoadingState(true);
        });
    }

    /**
     * Serializes a new ThreadModel targeting the user, and a MessagesModel wrapping dataModel,
     * into byte arrays under MESSAGETHREAD and DATA. It then opens MessageActivity with request
     * code 12 and COMPOSE set to true. If either write throws, nothing opens.
     */
    private void openMessageCompose(UserModel target) {
        Bundle args = new Bundle();
        args.putBoolean("COMPOSE", true);
        ThreadModel msgThread = new ThreadModel();
        msgThread.setTarget(target);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            msgThread.write(baos);
        } catch (Exception e) {
            return;
        }
        args.putByteArray("MESSAGETHREAD", baos.toByteArray());
        MessagesModel messagesModel = new MessagesModel();
        messagesModel.setData(dataModel);
        // A fresh stream keeps the thread bytes written above out of the DATA bytes.
        baos = new ByteArrayOutputStream();
        try {
            messagesModel.write(baos);
        } catch (Exception e) {
            return;
        }
        args.putByteArray("DATA", baos.toByteArray());
        startActivityForResult(MessageActivity.class, 12, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        // Types 1 and 2 get the grid layout and every other type the list layout, matching the
        // grid/list split in setupAdapter.
        if (browseType == 1 || browseType == 2) {
            rootView = inflater.inflate(LayoutIds.fragment_browse_grid, container, false);
        } else {
            rootView = inflater.inflate(LayoutIds.fragment_browse_list, container, false);
        }
        gridView = (GridView) rootView.findViewById(IdIds.gridview);
        listView = (ListView) rootView.findViewById(IdIds.listview);
        progressBar = (ProgressBar) rootView.findViewById(IdIds.fragment_browse_progressbar);
        loadingMoreLayout = (LinearLayout) rootView.findViewById(IdIds.loading_more_layout);

        // Customize Empty State
        emptyLayout = (LinearLayout) rootView.findViewById(IdIds.fragment_browse_empty);
        emptyTitleText = (TextView) rootView.findViewById(IdIds.fragment_browse_empty_title);
        emptyBodyText = (TextView) rootView.findViewById(IdIds.fragment_browse_empty_body);
        emptyImage = (ImageView) rootView.findViewById(IdIds.fragment_browse_empty_image);

        AppUtils.applyTypeface(getBaseActivity(), emptyTitleText, Typeface.BOLD);
        AppUtils.applyTypeface(getBaseActivity(), emptyBodyText, Typeface.NORMAL);

        retryButton = (Button) rootView.findViewById(IdIds.btn_retry);
        moreProgressBar = (ProgressBar) rootView.findViewById(IdIds.progress_bar);
        moreButtonText = (TextView) rootView.findViewById(IdIds.more_button);

        AppUtils.applyTypeface(getBaseActivity(), retryButton, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), moreButtonText, Typeface.NORMAL);

        dataModel = ApplicationModel.getInstance().getDataModel();
        // The saved column count sets both the grid's columns and, through applyTextSize, the text
        // size.
        columnCount = AppPreferences.getGalleryColumns(getBaseActivity());
        gridView.setNumColumns(columnCount);

        // Track the browse screen
        analytics.track("browse");

        int hotlistSize = ApplicationModel.getInstance().getHotlistModel().getHotlisted().size();
        String logMessage = " ******************  Hotlisted: " + hotlistSize;

        ProfileDefaultsHelper.INSTANCE.setDefaultLookingFor(getBaseActivity());

        // Runs after columnCount is read, which applyTextSize depends on.
        setupAdapter();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(IdIds.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorResources.app_theme));
        // The spinner shows from the start; handleDocumentParsed, onFailure or the permission
        // callbacks turn it off.
        swipeRefresh.setRefreshing(true);
        // Types other than 2 load at once, and isLoading stops a second start; type 2 waits for
        // the location flow, whose location triggers onRefresh.
        if (!isLoading && browseType != 2) {
            isLoading = true;
            loadData();
        } else if (browseType == 2) {
            checkLocationPermission();
        }
        return rootView;
    }

    /**
     * The target user goes to the upload screen as a Serializable under DATA.
     */
    private void openFlashChatUpload(UserModel target) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", target);
        startActivity(FlashChatMediaUpload.class, args);
    }

    /**
     * Uses the location texts for type 2 and the search texts otherwise; false just hides the
     * layout. Does nothing when the fragment is detached.
     */
    private void showEmptyState(boolean empty) {
        if (!isAdded()) {
            return;
        }
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (browseType == 2) {
                emptyTitleText.setText(getString(StringIds.empty_error_location_title));
                emptyBodyText.setText(getString(StringIds.empty_error_location_body));
            } else {
                emptyTitleText.setText(getString(StringIds.empty_error_search_title));
                emptyBodyText.setText(getString(StringIds.empty_error_search_body));
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * hasMoreResults becomes true when the total exceeds the users received. While connected, it
     * is also true when this result holds more users than any before, which raises lastUserCount.
     * For example, a total of 120 with 40 received gives true. A total of 40 with 40 received
     * gives true only if lastUserCount was below 40.
     */
    private void updatePagingState(MemberModel members) {
        hasMoreResults = false;
        if (members != null && members.getAllUsers() != null) {
            String logMessage = "All Users: " + members.getAllUsers() + " Size: " + members.getUsers().size();
            if (members.getAllUsers() > members.getUsers().size()) {
                hasMoreResults = true;
            }
            if (NetworkState.Accessor.getInstance(getBaseActivity()).getConnected()) {
                if (members.getUsers().size() > lastUserCount) {
                    lastUserCount = members.getUsers().size();
                    hasMoreResults = true;
                }
            }
        }
        String logMessage = "******* Fragment" + browseType + " * There is more = " + hasMoreResults + "  Size: " + members.getUsers().size() + " All Tag: " + members.getAllUsers();
    }

    @Override
    public void onProgressChanged(int id, int position) {
        String logMessage = "onItemClicked: " + position;
        // id is a row button's view id. Every branch checks position against the adapter count
        // before indexing.
        if (id == IdIds.fragment_new_row_action_hotlist_btn) {
            if (adapter != null && adapter.getCount() > position) {
                UserModel user = adapter.getUsers().get(position);
                logMessage = "user clicked: " + user.getProfileName();
                // Adding needs no confirmation. Removal stores the user in pendingUser and waits
                // for action 33 in onPositiveAction.
                if (!ApplicationModel.getInstance().getHotlistModel().isUserHotlisted(user.getId())) {
                    setHotlisted(user, true);
                } else {
                    pendingUser = user;
                    String format = String.format(getString(StringIds.remove_from_hotlist), user.getProfileName());
                    showAlert(33, user.getProfileName(), format, getString(StringIds.yes), getString(StringIds.no));
                }
            }
        } else if (id == IdIds.fragment_new_row_action_chat_btn) {
            if (adapter != null && adapter.getCount() > position) {
                UserModel user = adapter.getUsers().get(position);
                logMessage = "user clicked: " + user.getProfileName();
                openMessageCompose(user);
            }
        } else if (id == IdIds.fragment_new_row_action_flash_btn) {
            if (adapter != null && adapter.getCount() > position) {
                UserModel user = adapter.getUsers().get(position);
                openFlashChatUpload(user);
                logMessage = "user clicked: " + user.getProfileName();
            }
        } else if (id == IdIds.fragment_livechat_row_btn_audio) {
            if (adapter != null && adapter.getCount() > position) {
                UserModel user = adapter.getUsers().get(position);
                Bundle args = new Bundle();
                args.putSerializable("USER", user);
                args.putSerializable("DATA", dataModel);
                startActivity(AudioPlayerActivity.class, args);
                String source = user.isOperator() ? "operator" : "member";
                analytics.trackEvent("Browse_Profiles", "play_audio", source);
            }
        } else if (id == IdIds.fragment_livechat_row_btn_call) {
            if (adapter != null && adapter.getCount() > position) {
                UserModel user = adapter.getUsers().get(position);
                onUserSelected(user);
            }
        } else if (id == IdIds.fragment_new_row_play_image) {
            if (adapter != null && adapter.getCount() > position) {
                UserModel user = adapter.getUsers().get(position);
                AudioVideoModel video = user.getVideo();
                // The chosen URL depends on whether the user is an operator and on dataModel.
                String url = BaseActivity.chooseVideoUrl(getBaseActivity(), dataModel, user.isOperator(), video.getPath());
                BaseActivity.playVideo(getBaseActivity(), url, "VIDEO_URL");
                String source = user.isOperator() ? "operator" : "member";
                analytics.trackEvent("Browse_Profiles", "play_video", source);
            }
        }
    }

    /**
     * The call button lands here; the method does nothing in this class.
     */
    protected void onUserSelected(UserModel target) {

    }

    /**
     * Applies one result set: clears the listener's query text, hides the load-more row and
     * updates the paging state. It then replaces the adapter's users and switches the empty state,
     * reporting any pending search as no_results or successful. A null user list leaves the
     * adapter and empty state unchanged.
     */
    public void showMembers(MemberModel members) {
        if (!isAdded()) {
            return;
        }
        if (getListener() != null) {
            getListener().onQueryResult("");
        }
        showLoadingState(false);
        updatePagingState(members);
        List<UserModel> remoteUsers = members.getUsers();
        if (remoteUsers != null) {
            // Patch media base URL
            if (dataModel != null && dataModel.getPhotosPath() != null) {
                adapter.setMediaBaseUrl(dataModel.getPhotosPath());
            }
            adapter.setUsers(remoteUsers);
            adapter.notifyDataSetChanged();

            if (remoteUsers.size() == 0) {
                showEmptyState(true);
                if (searchPending){
                    searchPending = false;
                    analytics.trackEvent("Search_Profiles", "search_attempt", "no_results");
                }
            } else {
                showEmptyState(false);
                if (searchPending){
                    searchPending = false;
                    analytics.trackEvent("Search_Profiles", "search_attempt", "successful");
                }
            }
        }
    }

    /**
     * applyFilter passes a non-null filter here after resetting paging; this does nothing in this
     * class, so no load starts here.
     */
    public void onFilterApplied(UserFilterModel filter) {

    }

    /**
     * Resets paging as onRefresh does and shows the spinner, scrolling both views back to the top.
     * A non-null filter then goes to onFilterApplied; a null one reloads directly.
     */
    public void applyFilter(UserFilterModel userFilter) {
        // Scroll to top
        if (gridView != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(0);
                }
            });
        }
        if (listView != null) {
            listView.setSelectionAfterHeaderView();
        }
        currentPage = 1;
        lastVisibleItem = 0;
        canLoadMore = true;
        listDocumentParsed = false;
        scrollToTop();
        swipeRefresh.setRefreshing(true);
        if (userFilter != null) {
            onFilterApplied(userFilter);
        } else {
            loadData();
        }
    }

    /**
     * On large screens this sends a SimpleRequest to a hotlist/add/ or hotlist/remove/ path ending
     * in the user id, and otherwise a ServerRequest to mypage/hotlist with an add= or remove= id.
     * On status 1 the shared hotlist model is updated and marked dirty, and the adapter redraws on
     * the UI thread.
     */
    private void setHotlisted(final UserModel user, final boolean add) {

        if (BaseActivity.isLargeScreen(getBaseActivity())) {

            String apiCommand = ((add) ? "hotlist/add/" : "hotlist/remove/") + user.getId();

            SimpleRequest request = new SimpleRequest(getBaseActivity()) {

                /**
                 * On success, updates the hotlist and refreshes the list.
                 */
                @Override
                protected void notifyStatus(final int status) {
                    if (status == 1) {
                        if (add) {
                            ApplicationModel.getInstance().getHotlistModel().addHotlistedUserById(user.getId());
                        } else {
                            ApplicationModel.getInstance().getHotlistModel().removeHotlistedUserById(user.getId());
                        }
                        ApplicationModel.getInstance().getHotlistModel().setDirty(true);
                        getBaseActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The posted redraw may run after the fragment has been detached,
                                // and then it does nothing.
                                if (!isAdded()) {
                                    return;
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        analytics.track((add) ? "add_hotlist" : "remove_hotlist");
                    }
                }
            };
            request.setProgressResource((add) ? StringIds.adding_to_hotlist : StringIds.removing_from_hotlist);
            request.setToastResource((add) ? StringIds.added_to_hotlist : StringIds.removed_from_hotlist);
            request.setErrorResource((add) ? StringIds.error_adding_to_hotlist : StringIds.error_removing_from_hotlist);
            request.setFullUrl(apiCommand);
            request.execute();
        } else {
            String apiCommand = ((add) ? "mypage/hotlist?add=" : "mypage/hotlist?remove=") + user.getId();

            com.sellalin.playboytvchat.request.ServerRequest request = new com.sellalin.playboytvchat.request.ServerRequest(getBaseActivity()) {

                /**
                 * On success, updates the hotlist and refreshes the list.
                 */
                @Override
                protected void notifyStatus(final int status) {
                    if (status == 1) {
                        if (add) {
                            ApplicationModel.getInstance().getHotlistModel().addHotlistedUserById(user.getId());
                        } else {
                            ApplicationModel.getInstance().getHotlistModel().removeHotlistedUserById(user.getId());
                        }
                        ApplicationModel.getInstance().getHotlistModel().setDirty(true);
                        getBaseActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        analytics.track((add) ? "add_hotlist" : "remove_hotlist");
                    }
                }
            };
            request.addDefaultHandler();
            request.setProgressResource((add) ? StringIds.adding_to_hotlist : StringIds.removing_from_hotlist);
            request.setToastResource((add) ? StringIds.added_to_hotlist : StringIds.removed_from_hotlist);
            request.setErrorResource((add) ? StringIds.error_adding_to_hotlist : StringIds.error_removing_from_hotlist);
            request.setFullUrl(apiCommand);
            request.execute();
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void onDestroyView() {
        if (locationService != null) {
            locationService.stopLocationUpdates();
        }
        super.onDestroyView();
    }

    /**
     * Returns null in this class, which is why every caller checks it before use.
     */
    protected com.sellalin.playboytvchat.q.UserListener getListener() {
        return null;
    }

}
