/*
 * Shows the user's message threads in a pull-to-refresh RecyclerView and leaves the loading to a
 * MessagesPresenter that is created for each view. The presenter answers through the MessagesView
 * callbacks, and most of them post their work with runOnUiThread before touching views. Scrolling
 * near the end asks for another page, and tapping a row opens the thread with request code 12.
 * Coming back from a thread when the shared messages model is dirty scrolls to the top and
 * reloads. Push messages and auto-login also trigger reloads, and the unread count is written to
 * ApplicationModel and to the host's navigation counters.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.controller.NewMessagesChecker;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.login.LoginManager;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.ThreadModel;
import com.sellalin.playboytvchat.navigation.NavigationBottomActivity;
import com.sellalin.playboytvchat.push_notification.PushBroadcaster;
import com.sellalin.playboytvchat.push_notification.PushObserver;
import com.sellalin.playboytvchat.push_notification.PushPayload;
import com.sellalin.playboytvchat.ui.ChatThreadAdapter;
import com.sellalin.playboytvchat.ui.EndlessScrollListener;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.UIStyle;
import com.sellalin.playboytvchat.utils.UiStyleConfig;
import com.sellalin.xpandedlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists the chat message threads.
 */
public class ChatMessagesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ProgressListener, MessagesView, PushObserver {

    /**
     * Created once in setupRecyclerView with an empty list; showThreads fills it and
     * onProgressChanged reads rows back from it by position.
     */
    private ChatThreadAdapter threadAdapter;
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MessagesPresenter messagesPresenter;
    private RecyclerView recyclerView;
    /**
     * Calls downloadNextPage when scrolling reaches the end; reset() is called before a reload
     * from the top.
     */
    private EndlessScrollListener endlessScrollListener;
    private Button retryButton;
    /**
     * Set by showRetry and cleared by showThreads, so a successful load hides the retry panel only
     * when it is showing.
     */
    private boolean retryVisible = false;
    private LinearLayout retryLayout;

    //When a messages is displayed we will update the message bar menu
    //to display the current messages have been updated
    private void updateUnreadCount(int param) {
        // Reached through onMessageCount, which posts it to the UI thread because it refreshes the
        // host activity's counters.
        ApplicationModel.getInstance().setNewMessages(param);

        // The host is the drawer activity or the bottom-navigation activity, whichever shows
        // this section.
        if (getBaseActivity() instanceof NavigationDrawerActivity) {
            ((NavigationDrawerActivity) getBaseActivity()).updateDrawerCounters();
        } else {
            ((NavigationBottomActivity) getBaseActivity()).updateBottomCounters();
        }
    }

    private void setupViews(

            View rootView) {
        emptyView = rootView.findViewById(R.id.empty);
        if (BaseActivity.isTablet(getBaseActivity())) {
            rootView.findViewById(R.id.scrolling_subnav).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.scrolling_subnav).setVisibility(View.GONE);
        }
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        int color = getResources().getColor(R.color.app_theme);
        swipeRefreshLayout.setColorSchemeColors(color);
        // The spinner starts on because onCreateView begins the first load right after setupViews
        // returns.
        swipeRefreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        // Creates threadAdapter and endlessScrollListener, which the later callbacks depend on.
        setupRecyclerView(recyclerView);

        // The retry panel stays in the layout and is only shown or hidden by showRetry and
        // hideRetry.
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_layout);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        AppUtils.applyTypeface(getBaseActivity(), retryButton, 0);
        AppUtils.applyTypeface(getBaseActivity(), (TextView) rootView.findViewById(R.id.retry_body_text), 0);

        analytics.trackScreen("messages");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messagesPresenter.onDetach();
        // The key must match the one used in onCreateView; without this the broadcaster would keep
        // calling onPushReceived after the views are gone.
        PushBroadcaster.getInstance().removeObserver("FragmentChat", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_messages, container, false);

        LinearLayout toolbar = (LinearLayout) rootView.findViewById(R.id.header);
        toolbar.setVisibility(View.GONE);

        setupViews(rootView);
        // A new presenter for each view: onDestroyView detaches the old one, which then ignores
        // loads and replies.
        messagesPresenter = new MessagesPresenter(this);
        messagesPresenter.onAttach();
        PushBroadcaster.getInstance().addObserver("FragmentChat", this);
        //Reload when displayed
        messagesPresenter.loadMessages();
        return rootView;
    }

    @Override
    public Activity getHostActivity() {
        return getBaseActivity();
    }

    @Override
    public void showError(Exception exception, String string) {
        // The exception and text are not shown; every failure just stops the spinner and offers
        // the retry panel, whose button calls loadMessages again.
        getBaseActivity().runOnUiThread(new Runnable() {


            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                //show retry button - click on it reload
                showRetry();
            }

        });
    }

    @Override
    public void onLoginRequired() {
        // Logs out first, then either logs in again through LoginManager, with an
        // AutoLoginCallback that reloads on success, or, when there is no connection, sends the
        // user to the launcher.
        getBaseActivity().runOnUiThread(() -> {
            logout();
            if (NetworkState.Companion.get(getBaseActivity()).isConnected()) {
                // auto login and resend the request - if it succeeds
                LoginManager.INSTANCE.login(getContext(), new AutoLoginCallback(ChatMessagesFragment.this));
            } else {
                //offline so make the user login
                openLauncher(true);
                getBaseActivity().finish();
            }
        });
    }

    @Override
    public void showThreads(List<ThreadModel> threads) {
        // Visibility follows threadAdapter.getItemCount() after setThreads: 0 items hides the
        // refresh layout and shows emptyView, one or more does the reverse. Once the Runnable is
        // queued, NewMessagesChecker runs on the calling thread after every successful load.
        getBaseActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                if (retryVisible) {
                    retryVisible = false;
                    hideRetry();
                }
                if (threadAdapter != null) {
                    threadAdapter.setThreads(threads);
                    if (threadAdapter.getItemCount() == 0) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
        //let check for new messages with threads
        NewMessagesChecker.getInstance().checkNewMessages(getBaseActivity(), this);
    }

    @Override
    public void onMessageCount(int newMessageCount) {
        // Posted because updateUnreadCount touches the host activity's views.
        getBaseActivity().runOnUiThread(() -> updateUnreadCount(newMessageCount));
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Each time the listener asks for more, downloadNextPage moves the presenter to its next
        // page and loads again.
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                downloadNextPage(page);
            }
        };
        // Starts empty and gets this fragment as its listener; onProgressChanged treats its
        // position argument as the tapped row.
        threadAdapter = new ChatThreadAdapter(getBaseActivity(), new ArrayList<>(), this, "");
        recyclerView.setAdapter(threadAdapter);
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    @Override
    public void onRefresh() {
        //pull to refresh reloads the messages
        reloadMessages();
    }

    @Override
    public void onProgressChanged(int id, int position) {
        String message = "onItemClicked: " + position;
        // The size check keeps a position from an older list from reading past the end; the id
        // argument is not used.
        if (threadAdapter != null && threadAdapter.getThreads().size() > position) {
            openThread(threadAdapter.getThreads().get(position));
            //Log analytics
            analytics.trackEvent("Read_Messages", "select_message", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to LoginManager first, before the thread-specific handling below.
        LoginManager.INSTANCE.handleResult(requestCode);
        switch (requestCode) {
            case 12: //returned from the message thread
                // Reloads only when the shared messages model reports isDirty(). Scrolling to row
                // 0 and resetting the scroll listener first makes the new list show from its top
                // and restarts the listener's state.
                if (ApplicationModel.getInstance().getMessagesModel().isDirty()) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    endlessScrollListener.reset();
                    reloadMessages();
                }
                break;
            default:
                break;


        }

    }

    protected void reloadMessages() {
        // Protected so AutoLoginCallback in this package can call it; it serves pull-to-refresh,
        // the return from a thread and a successful auto-login.
        messagesPresenter.refreshMessages();
        analytics.trackEvent("Read_Messages", "refresh", "messages");
    }

    //this will open thread view activity
    protected void openThread(ThreadModel threadModel) {
        // Request code 12 is the one onActivityResult checks to decide whether to reload; the
        // presenter builds the thread's arguments.
        startActivityForResult(MessageActivity.class, 12, messagesPresenter.buildThreadArguments(threadModel));
    }

    //Retry method
    private void hideRetry() {
        retryLayout.setVisibility(View.GONE);
    }

    private void reloadOnRetry() {
        // Unlike reloadMessages, this calls loadMessages and logs no analytics event; the retry
        // panel stays up until showThreads hides it.
        swipeRefreshLayout.setRefreshing(true);
        messagesPresenter.loadMessages();
    }

    private void showRetry() {
        retryVisible = true;
        retryLayout.setVisibility(View.VISIBLE);
        // Each call replaces the previous click listener, so showing the panel repeatedly does not
        // stack retries.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadOnRetry();
            }
        });
    }

    private void downloadNextPage(int page) {
        String message = "downloadNextPage " + page;
        // The page number from the listener goes no further than the local string; the presenter
        // is told loadNextPage and then loadMessages.
        messagesPresenter.loadNextPage();
        swipeRefreshLayout.setRefreshing(true);
        messagesPresenter.loadMessages();
    }

    @Override
    public void hideLoading() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void showLoading() {
        // Unlike hideLoading, this sets the view directly, so callers must already be on the UI
        // thread.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPushReceived(PushPayload push) {
        String message = "updateViewFromNotification: " + push.getType() + " " + push.isTypeTwentyTwo();
        // Only pushes with isTypeTwentyTwo set refresh the list, and only while the fragment still
        // has a host activity.
        if (push.isTypeTwentyTwo() && getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    messagesPresenter.refreshMessages();
                }
            });
        }
    }
}
