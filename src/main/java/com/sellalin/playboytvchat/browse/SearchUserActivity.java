/*
 * Lets the user search members by profile name, with delayed querying and paged results. Each edit
 * resets paging, swaps in a fresh MemberModel and timestamps the change. A one-second timer,
 * running while the screen is resumed, calls loadUsers once the query has at least three
 * characters and 1.8 s have passed with no edit. loadUsers sends one request at a time through
 * DocumentController when connected, or through ConfigController otherwise. onMessage and
 * onFailure clear the loading flag and update the list or the retry footer on the UI thread.
 * Scrolling to the bottom after a load advances the page and fetches the next one.
 */
package com.sellalin.playboytvchat.browse;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.MemberListController;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.UserListAdapter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.PhotoPathHelper;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private String query;
    private EditText searchEditText;
    private ProgressBar searchProgressBar;
    /**
     * Uptime of the last edit. 0 means no search is pending; loadUsers resets it to 0, so each
     * edit triggers at most one timer-driven load.
     */
    private long lastQueryChangeTime;
    private ListView listView;
    /**
     * Length of the current query; the timer only loads when this exceeds 2.
     */
    private int queryLength;
    /**
     * Page number, starting at 1. It is reset to 1 on each edit and incremented by onScroll before
     * each further load.
     */
    private int page = 1;
    private UserListAdapter adapter;
    private LinearLayout loadingMoreLayout;
    private Button retryButton;
    private ProgressBar loadingMoreProgressBar;
    private TextView moreButton;
    /**
     * True while a request is out. It makes loadUsers ignore timer ticks, scroll events and
     * retries until onMessage or onFailure clears it.
     */
    private boolean loading;
    private CountDownTimer refreshTimer;
    /**
     * Model that MemberListController fills with the response. A new one is made per query, and
     * onUsersLoaded shows its users.
     */
    private MemberModel memberModel;
    private boolean hasMore = false;
    private boolean initialLoadDone = false;
    /**
     * Item count seen when the page was last advanced; the next advance needs the list to grow
     * past it.
     */
    private int lastItemCount = 0;
    /**
     * Two-step paging flag. True means waiting for the list to grow before advancing the page;
     * false means the page has been advanced and a load is due once the bottom is visible.
     */
    private boolean canLoadMore = true;
    /**
     * Set by onFailure and cleared by onMessage or Retry. It decides whether the footer shows the
     * retry controls or the loading spinner.
     */
    private boolean connectionError = false;

    /**
     * Called once from onCreate. It only registers the text watcher; the loading is left to the
     * refresh timer.
     */
    private void refreshOnResume() {

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = "onTextChanged: " + s + " Char Counter: " + count;
                page = 1;
                lastItemCount = 0;
                canLoadMore = true;
                // Paging waits for the new query's first page; the rows shown are the old query's.
                initialLoadDone = false;
                // A fresh model for the new query, so the next load fills an empty model.
                memberModel = new MemberModel();
                query = s.toString();
                queryLength = query.length();
                // Starts the delay: the timer loads only after more than 1800 ms with no further
                // edit.
                lastQueryChangeTime = SystemClock.uptimeMillis();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Sends one request for the current query and page, unless a request is already out.
     */
    private void loadUsers() {
        if (loading) {
            return;
        }

        searchProgressBar.setVisibility(View.VISIBLE);
        // Clearing the timestamp stops the timer from firing again until the next edit.
        lastQueryChangeTime = 0;

        // Browse path with the page and the saved user filters, with the trimmed query set as
        // username; only the ConfigController branch sends it.
        StringBuilder sb = new StringBuilder("users/browse?").append("page=").append(page);

        UserFilterModel filterModel = BaseActivity.loadUserFilterModel(this);
        filterModel.setUsername(query.trim());
        String filter = filterModel.toString();
        String msg = "Filters: " + filter;

        sb.append(filter);

        String url = "";

        if (NetworkState.Accessor.from(this).getConnected()) {
            url = "users/1?filterBy=" + filter;

            // The query is trimmed, then URL-encoded. For example, " ann lee " on page 1 becomes
            // profilename=ann%20lee&page=1&limit=30.
            url = "users/search/?profilename=" + Uri.encode(query.trim());
            url = url + "&page=" + page + "&limit=30";
            DocumentController.getInstance().fetchDocument(this, this, url, new MemberListController(memberModel));
        } else {
            ConfigController.createInstance().requestWithContext(this, this, sb.toString(), new MemberListController(memberModel));
        }

        // Marks the request as out until onMessage or onFailure clears the flag.
        loading = true;
    }

    /**
     * Starts with an empty list, and the activity itself becomes the scroll listener that drives
     * paging.
     */
    private void setupAdapter() {
        adapter = new UserListAdapter(this, new ArrayList<UserModel>(), PhotoPathHelper.photosPathOf(ApplicationModel.getInstance().getDataModel()));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String msg = "onGridItemClick " + position;
                List<UserModel> list = adapter.getUsers();
                // Ignores clicks on positions that no user in the adapter's list backs.
                if (list.size() > position) {
                    openMemberProfile(list.get(position), ApplicationModel.getInstance().getDataModel());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any view is bound when the launcher redirect happens.
        if (redirectToLauncherIfNotReady()) {
            return;
        }

        requestNoTitleWindow();
        setContentView(LayoutIds.search_user);

        listView = (ListView) findViewById(IdIds.listview);
        loadingMoreLayout = (LinearLayout) findViewById(IdIds.loading_more_layout);
        retryButton = (Button) findViewById(IdIds.btn_retry);
        loadingMoreProgressBar = (ProgressBar) findViewById(IdIds.progress_bar);
        moreButton = (TextView) findViewById(IdIds.more_button);
        searchProgressBar = (ProgressBar) findViewById(IdIds.search_user_progressbar);
        AppUtils.applyTypeface(this, retryButton, 0);
        AppUtils.applyTypeface(this, moreButton, 0);

        memberModel = new MemberModel();

        searchEditText = (EditText) findViewById(IdIds.search_user_edittext);

        AppUtils.applyTypeface(this, searchEditText, 0);
        TextView cancel = (TextView) findViewById(IdIds.search_user_btn_cancel);
        AppUtils.applyTypeface(this, cancel, 0);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Adapter and watcher are set up only after the views they use are bound.
        setupAdapter();
        refreshOnResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while the screen is hidden; onResume starts a new timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        // Ticks every 1000 ms for 3,000,000 ms, then onFinish starts a new timer, so polling
        // continues while the screen is resumed. For example, "ann" typed at uptime 10,000: the
        // tick at about 11,900 sees 1,900 > 1,800 and loads.
        refreshTimer = new CountDownTimer(3000000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long now = SystemClock.uptimeMillis();
                if (queryLength > 2 && lastQueryChangeTime != 0 && (now - lastQueryChangeTime) > 1800) {
                    loadUsers();
                }
            }

            @Override
            public void onFinish() {
                startRefreshTimer();
            }
        }.start();
    }

    /**
     * Enables paging, hides the footer, updates hasMore, shows the model's users and switches the
     * empty layout on or off by the adapter count.
     */
    private void onUsersLoaded() {
        initialLoadDone = true;
        showLoadingMore(false);
        if (adapter != null) {
            updateHasMore(memberModel);
            adapter.setUsers(memberModel.getUsers());
            if (adapter.getCount() == 0) {
                showEmptyState();
            } else {
                hideViewAnimated(IdIds.search_user_empty_layout, false);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging is ignored until the first response for the current query arrives, and while the
        // screen is finishing.
        if (initialLoadDone && !isFinishing()) {

            if (canLoadMore) {
                // For example, after a first page of 30 rows, total 30 > 0, so page becomes 2,
                // lastItemCount becomes 30 and the flag waits for the bottom.
                if (totalItemCount > lastItemCount) {
                    canLoadMore = false;
                    lastItemCount = totalItemCount;
                    page++;
                }
            }

            // The bottom is reached when the hidden rows number no more than the first visible
            // index. For example, with 30 rows and 10 visible, this holds from first index 20.
            if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                showLoadingMore(true);
                loadUsers();
                // Re-arms the page advance; the next advance needs the list to grow past
                // lastItemCount.
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onMessage(String msg) {
        msg = "handleDocumentParsed " + msg;
        // The flags are cleared before the view work is posted, so a later loadUsers is no longer
        // blocked.
        loading = false;
        connectionError = false;
        // View changes are posted with runOnUiThread, because views must be updated on the UI
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                searchProgressBar.setVisibility(View.GONE);
                onUsersLoaded();
            }
        });

    }

    private void showLoadingMore(boolean show) {
        if (show) {
            loadingMoreLayout.setVisibility(View.VISIBLE);
            // After a failure, the footer offers Retry, which reloads the same page number, since
            // page is not changed here.
            if (connectionError) {
                loadingMoreProgressBar.setVisibility(View.GONE);
                String msg = getString(StringIds.unable_to_connect);
                moreButton.setText(msg);
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        connectionError = false;
                        loadUsers();

                    }
                });

            } else {

                String msg = getString(StringIds.loading);
                moreButton.setText(msg);
                retryButton.setVisibility(View.GONE);
                loadingMoreProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            loadingMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * hasMore becomes true only when the total from getAllUsers exceeds the users held. For
     * example, a total of 45 with 30 held gives true; a null model or a null total gives false.
     */
    private void updateHasMore(MemberModel groupUserList) {
        hasMore = false;
        if (groupUserList != null) {
            if (groupUserList.getAllUsers() != null && groupUserList.getAllUsers() > groupUserList.getUsers().size()) {
                hasMore = true;
            }
        }
        String msg = "There is more = " + hasMore;
    }

    @Override
    public void onFailure(String msg, Exception e) {
        msg = "handleDocumentParseError " + msg;
        loading = false;
        // Makes the footer show the unable-to-connect text and the Retry button instead of the
        // spinner.
        connectionError = true;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                searchProgressBar.setVisibility(View.GONE);
                showLoadingMore(true);
            }
        });
    }

    /**
     * Shows the empty layout and applies the typeface to its title.
     */
    private void showEmptyState() {
        showViewAnimated(IdIds.search_user_empty_layout, false);
        TextView emptyTitle = (TextView) findViewById(IdIds.search_user_empty_title);
        AppUtils.applyTypeface(this, emptyTitle, 0);
    }
}
