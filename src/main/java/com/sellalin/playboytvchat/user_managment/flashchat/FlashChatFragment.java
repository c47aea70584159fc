/*
 * Shows the user's flash chats in a paged, swipe-to-refresh RecyclerView, and opens a chat's photo
 * viewer or a profile when a row is tapped. onCreate creates the FlashChatPresenter, whose
 * onAttach empties the shared FlashChatsModel, and registers for push updates; onCreateView binds
 * the views and asks the presenter for the first page. The presenter reports back through the
 * FlashChatView methods, which post to the UI thread and switch between the list, the empty layout
 * and the retry layout. Scrolling to the end asks for the next page, while a swipe, a flash chat
 * push, a resume more than ten seconds after the last result, or a return from the photo viewer
 * reloads from page 1.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.login.LoginManager;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.push_notification.PushBroadcaster;
import com.sellalin.playboytvchat.push_notification.PushObserver;
import com.sellalin.playboytvchat.push_notification.PushPayload;
import com.sellalin.playboytvchat.ui.EndlessScrollListener;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class FlashChatFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ProgressListener, FlashChatView, PushObserver {

    private FlashChatAdapter adapter;
    private FlashChatPresenter presenter;
    private EndlessScrollListener scrollListener;

    private RecyclerView   chatList;
    private RelativeLayout contentLayout;
    private LinearLayout   retryLayout;
    private Button         retryButton;
    private LinearLayout   emptyLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set in showChats on the calling thread; onResume compares it with the clock so that it skips
     * reloads within 10000 ms of the last result.
     */
    private long lastLoadTime;
    /**
     * True while the retry layout is up, so renderChats knows to hide it; hideRetry itself does
     * not clear it.
     */
    private boolean showingRetry = false;
    /**
     * Becomes true once a result has been rendered; onResume reloads only when it is set, and
     * openChat clears it before launching the photo viewer.
     */
    private boolean chatsLoaded = false;
    private boolean needsReload = false;


    private void hideRetry() {
        retryLayout.setVisibility(View.GONE);

    }


    /**
     * Used by the retry button: shows the spinner and refetches the presenter's current page
     * without resetting the page or the model, unlike onRefresh.
     */
    private void refreshChats() {
        refreshLayout.setRefreshing(true);
        presenter.onSessionRefresh();
    }


    /**
     * Sets a new click listener on each call, replacing the one set before.
     */
    private void showRetry() {
        showingRetry = true;
        retryLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshChats();
            }
        });
    }

    /**
     * Posted with runOnUiThread so it can be called from any thread, since the spinner view may
     * only be touched on the UI thread.
     */
    @Override
    public void showLoading() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void hideLoading() {
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The presenter keeps its own page counter, which nextPage raises before the fetch, e.g. from
     * 1 to 2 for the second request. The model is not reset, so the loader appends the new page to
     * the chats already held and showChats renders the whole list.
     */
    public void loadNextPage(int nextPage) {
        presenter.nextPage();
        refreshLayout.setRefreshing(true);
        presenter.onSessionRefresh();
    }

    @Override
    public void onRefresh() {
        scrollListener.reset();
        presenter.reload();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate sets up: detaches the presenter and stops push updates.
        presenter.onDetach();
        PushBroadcaster.getInstance().removeObserver("FragmentFlashChat", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if a result has been rendered and more than 10 s have passed; e.g. coming
        // back 12000 ms after the last showChats reloads, 8000 ms does not.
        if (chatsLoaded == true && System.currentTimeMillis() - lastLoadTime > 10000) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }

    }


    /**
     * Must run before any presenter callback, since those touch refreshLayout, retryLayout and the
     * adapter that setupList creates. The spinner starts on because onCreateView fetches right
     * after binding.
     */
    private void bindViews(View v) {
        contentLayout   = (RelativeLayout) v.findViewById(IdIds.flashchat_list_layout);
        emptyLayout     = (LinearLayout) v.findViewById(IdIds.flashchat_empty);
        chatList        = (RecyclerView) v.findViewById(IdIds.flashchat_fragment_recycleview);
        setupList(chatList);


        refreshLayout = (SwipeRefreshLayout) v.findViewById(IdIds.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(ColorResources.app_theme));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(true);
        retryLayout = (LinearLayout) v.findViewById(IdIds.retry_layout);
        retryButton = (Button) v.findViewById(IdIds.retry_button);
        AppUtils.applyTypeface(getBaseActivity(), retryButton, 0);
        AppUtils.applyTypeface(getBaseActivity(), (TextView) v.findViewById(IdIds.retry_body_text), 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter exists before the view does, so its onAttach reset of the shared model
        // happens once per fragment instance, not on each view recreation.
        super.onCreate(savedInstanceState);
        presenter = new FlashChatPresenter(this);
        presenter.onAttach();
        PushBroadcaster.getInstance().addObserver("FragmentFlashChat", this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(LayoutIds.fragment_flashchat, container, false);
        bindViews(view);
        // First fetch, using the presenter's current page, which is 1 on a new fragment.
        presenter.onSessionRefresh();
        analytics.trackScreen("flashchat");
        return view;
    }

    @Override
    public Activity getHostActivity() {
        return this.getBaseActivity();
    }

    /**
     * Runs on the UI thread. The list passed in is the model's live list, so appended pages arrive
     * as one growing list; an empty list swaps the content for the empty layout.
     */
    private void renderChats(List<FlashChatModel> chatList) {
        chatsLoaded = true;
        refreshLayout.setRefreshing(false);
        if (showingRetry) {
            showingRetry = false;
            this.hideRetry();
        }
        adapter.setFlashChats(chatList);
        adapter.notifyDataSetChanged();

        if (chatList.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(final Exception ex, String errorMessage) {
        showingRetry = true;
        this.getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRetry();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void showChats(final List<FlashChatModel> chatList) {
        // Timestamp taken when the result arrives, before the UI post, for the check in onResume.
        lastLoadTime = System.currentTimeMillis();
        this.getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderChats(chatList);
            }
        });
    }

    @Override
    public void onAuthenticationRequired() {
        // Logs out first, then tries an automatic login only when the network is up, and
        // AutoLoginCallback reloads the list on success. Offline, it goes straight to the launcher
        // and closes the activity.
        this.getBaseActivity().runOnUiThread(() -> {
            this.logout();
            if (NetworkState.factory.get(getBaseActivity()).isConnected()) {
                LoginManager.instance.login(this.getContext(), new AutoLoginCallback(this));
            } else {
                this.openLauncher(true);
                this.getBaseActivity().finish();
            }
        });
     }

    private void setupList(RecyclerView recyclelist) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclelist.setLayoutManager(layoutManager);
        // Each time the list reaches its end, the listener calls loadNextPage.
        this.scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextPage(page);
            }
        };
        // Starts with an empty list; the adapter gets this fragment, and onProgressChanged below
        // turns its row-layout events into openChat calls by position.
        this.adapter = new FlashChatAdapter(getBaseActivity(), new ArrayList<FlashChatModel>(), this);
        recyclelist.setAdapter(adapter);
        recyclelist.addOnScrollListener(scrollListener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Every result is passed to LoginManager first, whatever its request code.
        LoginManager.instance.handleResult(requestCode);
        // 25: returning from the flash chat photo viewer
        if (requestCode == 25) {
            // Reloads from page 1 after the viewer closes, since openChat cleared chatsLoaded and
            // onResume will not.
            refreshLayout.setRefreshing(true);
            onRefresh();
            needsReload = true;
        }
    }


    @Override
    public void onProgressChanged(int id, int position) {
        // Ignores ids other than the row layout and positions past the end of the adapter's list,
        // e.g. position 5 when there are 5 chats.
        if (id == IdIds.flashchat_row_layout && adapter != null && adapter.getFlashChats().size() > position) {
            openChat(adapter.getFlashChats().get(position));
        }
    }

    private void openChat(FlashChatModel flashChat) {
        // 0 stands for no logged-in user; the currentUserId != 0 check keeps a chat with sender id
        // 0 from matching while logged out.
        long currentUserId = 0;
        if (BaseActivity.isLoggedIn()) {
            currentUserId = ApplicationModel.getInstance().getLoginModel().getUserModel().getId();
        }

        // A chat the user sent opens the recipient's profile (asSender false); a received chat
        // that has already been viewed opens the sender's profile; an unviewed one opens the photo
        // viewer.
        if (flashChat.getSenderId() == currentUserId && currentUserId != 0) {
            presenter.openChatProfile(flashChat, false);
            analytics.trackEvent("Browse_Profiles", "view_profile", "from_flashchat");
        } else {
            if (flashChat.hasBeenViewed()) {
                presenter.openChatProfile(flashChat, true);
                analytics.trackEvent("Browse_Profiles", "view_profile", "from_flashchat");
            } else {
                // Cleared so onResume does not start its own reload on return; onActivityResult
                // with code 25 reloads instead, and the next render sets the flag again.
                chatsLoaded = false;
                Bundle bundle = new Bundle();
                bundle.putSerializable("DATA", flashChat);
                this.startActivityForResult(FlashChatPhotoActivity.class, 25, bundle);
            }
        }

        analytics.trackEvent("Read_Messages", "read_flashchat_message", "");
    }

    @Override
    public void showProfile(UserModel user, DataModel dataModel) {
        openMemberProfile(user, dataModel);
    }

    @Override
    public void onPushReceived(PushPayload update) {
        // The null check drops pushes that arrive while the fragment has no activity, because the
        // observer stays registered until onDestroy.
        if (update.isFlashChat() && this.getBaseActivity() != null) {
            this.getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.reload();
                }
            });
        }
    }
}
