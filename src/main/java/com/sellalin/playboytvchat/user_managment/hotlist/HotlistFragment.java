/*
 * Shows the member's hotlist screen: a grid of users the member added (favourites) and, for
 * premium users, a horizontal gallery of admirers who added the member. The fragment creates a
 * HotlistPresenter in onCreate and asks it to load as soon as the view exists. The presenter calls
 * back through HotlistView with showLoading, showHotlists, showError or onAuthenticationRequired,
 * and every UI update from those callbacks is posted with runOnUiThread. The loaded flag makes
 * each load bind the gallery and grid once. reloadData clears the flag before fetching again,
 * whether the reload comes from the error dialog, a data change or a successful re-login.
 */
package com.sellalin.playboytvchat.user_managment.hotlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.login.LoginManager;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.HorizontalListView;
import com.sellalin.playboytvchat.ui.UserGridAdapter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.List;

/**
 * Manage hotlists of users
 */
public class HotlistFragment extends BaseFragment implements HotlistView {
    //Main listview
    private GridView gridView;
    //Gallery on header of activity
    private HorizontalListView galleryView;

    private HotlistPresenter presenter;
    
    //Data refreshed
    private boolean loaded = false;

    private ProgressBar progressBar;

    //Bottom loading layout
    private LinearLayout loadingMoreLayout;

    //Adapters for both gallery and grid
    private UserGridAdapter galleryAdapter;
    private UserGridAdapter gridAdapter;

    /**
     * setLists fills both from the presenter's shared HotlistModel. They stay null until the first
     * result arrives, so the binding methods must run only after that.
     */
    private List<UserModel> admirers = null;
    private List<UserModel> favourites = null;

    /**
     * Set the lists to user for display
     *
     * @param admirers   List of users hotlisting member
     * @param favourites List of users added to member hotlist
     */
    public void setLists(List<UserModel> admirers, List<UserModel> favourites) {
        this.admirers = admirers;
        this.favourites = favourites;
    }

    /**
     * The two parameters are not read. The lists come straight from the presenter's HotlistModel,
     * where the hotlisted users are the admirers and the hotlist holds the favourites.
     */
    protected void onDataLoaded(List<UserModel> admirers, List<UserModel> favourites) {
        setLists(presenter.getHotlistModel().getHotlisted(), presenter.getHotlistModel().getHotlist());

        //Update fragment UI on UI thread
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // Repeated callbacks for the same load do not rebuild the adapters, and reloadData
                // resets the flag. The gallery needs the fragment's root view, so it is skipped if
                // that view is gone, while the grid uses the stored gridView.
                if (!loaded) {
                    if (getView() != null)
                        bindGallery(getView());
                    setupHotlistGrid();
                    loaded = true;
                }
            }
        });
    }

    /**
     * Bind data to grid view
     */
    private void setupHotlistGrid() {
        // The photos path comes from the shared DataModel. When that model is missing, the adapter
        // gets null.
        String photosPath = null;
        if (presenter.getDataModel() != null)
            photosPath = presenter.getDataModel().getPhotosPath();

        gridAdapter = new UserGridAdapter(getBaseActivity(), favourites, photosPath);
        gridView.setAdapter(gridAdapter);

        // The empty layout shows only when the member has no favourites, and both branches need
        // the root view to find it.
        if (favourites.size() > 0) {
            if (getView() != null)
                hideView(getView(), IdIds.empty_layout, false);
        } else {
            if (getView() != null)
                showView(getView(), IdIds.empty_layout, false);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String str = "item click at position " + position;
                // A click position past the end of the list shows a generic error toast instead of
                // opening a profile.
                if (favourites.size() > position) {
                    openMemberProfile(favourites.get(position), presenter.getDataModel());

                    //Analytics
                    analytics.logEvent("Browse_Profiles", "view_profile", "from_favourites");
                } else {
                    showToast(getString(StringIds.error), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Bind data to gallery view
     *
     * @param view
     */
    private void bindGallery(View view) {
        // No user model means nobody was logged in when the presenter last read it, so neither the
        // gallery nor the admirers header is touched.
        if (presenter.getUser() == null) {
            return;
        }
        //Gallery data binding
        ImageView galleryButton = (ImageView) view.findViewById(IdIds.gallery_btn);
        boolean premium = presenter.getUser().isPremium();
        // Admirers are listed only for premium users. Others get the gallery and its button hidden
        // but still get the header count.
        if (premium) {
            String photosPath = null;
            if (presenter.getDataModel() != null)
                photosPath = presenter.getDataModel().getPhotosPath();

            galleryAdapter = new UserGridAdapter(getBaseActivity(), admirers, photosPath);
            galleryAdapter.setFixedWidth(true);
            galleryView.setVisibility(View.VISIBLE);

            // The button that opens the full admirers screen appears only beyond four admirers: 5
            // admirers show it, 4 do not.
            if (admirers.size() > 4) {
                galleryButton.setVisibility(View.VISIBLE);
                galleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(UserAdmirersActivity.class, null);
                    }
                });
            } else {
                galleryButton.setVisibility(View.GONE);
            }
            galleryView.setAdapter(galleryAdapter);
            galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String str = "item click at position " + position;
                    if (admirers.size() > position) {
                        openMemberProfile(admirers.get(position), presenter.getDataModel());

                        //Analytics
                        analytics.logEvent("Browse_Profiles", "view_profile", "from_followers");
                    } else {
                        showToast(getString(StringIds.error), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            galleryView.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
        }
        updateAdmirersHeader(view, premium);
    }

    /**
     * Update number of admirers in header
     *
     * @param parent
     * @param premium
     */
    private void updateAdmirersHeader(View parent, boolean premium) {
        TextView admirersHeaderText = (TextView) parent.findViewById(IdIds.admirers_header_text);

        AppUtils.applyTypeface(getBaseActivity(), admirersHeaderText, 1);

        // This is the count the parser stored from the response, not the size of the admirers
        // list. It may be null if no response set it.
        Integer hotlistedCount = presenter.getHotlistModel().getHotlistedCount();

        String str = "admirers count: " + hotlistedCount;
        // For example, a count of 1 uses the singular string and shows "1 " plus that word in
        // upper case. A count of 3 uses the plural, and null or 0 hides the header.
        if (hotlistedCount != null && hotlistedCount > 0) {
            String admirerText = getString(hotlistedCount == 1 ? StringIds.admirer : StringIds.admirers);
            admirersHeaderText.setText((hotlistedCount + " " + admirerText).toUpperCase());
            admirersHeaderText.setVisibility(View.VISIBLE);
        } else {
            admirersHeaderText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoading() {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reload hotlist data
     */
    protected void reloadData() {
        // Clearing the flag first lets the next showHotlists rebind the gallery and grid with
        // fresh data.
        loaded = false;
        presenter.onSessionRefresh();
    }

    @Override
    public void showError(Exception e, String errorMsg) {
        // The alert is skipped once the fragment is no longer attached, since getString and the
        // dialog need an attached host.
        if (isAdded()) {
            if (getBaseActivity() != null) {
                getBaseActivity().runOnUiThread(() ->
                        showAlert(10, getString(StringIds.app_name), getString(StringIds.connection_error_retry),
                                getString(StringIds.retry), getString(StringIds.close)));
            }
        }
    }

    @Override
    protected void onNegativeAction(int id) {
        // 10 is the id showError gives the connection-error alert, so that alert's negative action
        // triggers the reload.
        if (id == 10)
            reloadData();
    }

    @Override
    protected void onMoreAction(int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter re-reads the user and calls onDataChanged, which reloads, when the session
        // cache is enabled.
        presenter.onResume();

        if (getView() != null)
            showPremiumBanner(getView(), DrawableIds.upgrade_banner_followers, "from_followers");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist and have read the shared models before onCreateView triggers
        // the first load.
        presenter = new HotlistPresenter(this);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.user_hotlist, container, false);

        //This view has header, not using
        view.findViewById(IdIds.header).setVisibility(View.GONE);

        initViews(view);

        // Every new view starts a fresh fetch, so returning to this fragment reloads the hotlists.
        reloadData();

        return view;
    }

    private void initViews(View view) {
        //Fonts
        TextView headerText = (TextView) view.findViewById(IdIds.hotlist_header_text);
        AppUtils.applyTypeface(getBaseActivity(), headerText, 1);

        TextView emptyText = (TextView) view.findViewById(IdIds.user_hotlist_empty_title);
        AppUtils.applyTypeface(getBaseActivity(), emptyText, 1);

        emptyText = (TextView) view.findViewById(IdIds.user_hotlist_empty_body);
        AppUtils.applyTypeface(getBaseActivity(), emptyText, 0);

        // The views are kept in fields because the binding methods run later, from posted
        // runnables.
        galleryView = (HorizontalListView) view.findViewById(IdIds.admirers_gallery);

        gridView = (GridView) view.findViewById(IdIds.gridview);
        loadingMoreLayout = (LinearLayout) view.findViewById(IdIds.loading_more_layout);
        progressBar = (ProgressBar) view.findViewById(IdIds.main_progress_bar);

        //Analytics
        analytics.logScreen("hotlist");
    }

    @Override
    public void onDataChanged() {
        // Reload data
        reloadData();
    }

    @Override
    public Activity getHostActivity() {
        return getBaseActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the request code on, including the 41 that HotlistLoginListener uses when it
        // starts AutoLoginActivity.
        LoginManager.instance.handleResult(requestCode);
    }

    @Override
    public void showHotlists(List<UserModel> admirers, List<UserModel> favourites) {
        onDataLoaded(admirers, favourites);
    }

    @Override
    public void onAuthenticationRequired() {
        getBaseActivity().runOnUiThread(() -> {
            // The session is cleared first. With a connection, login is retried and
            // HotlistLoginListener then reloads or leaves the screen. Offline, the app opens the
            // launcher and closes this activity.
            logout3();
            if (NetworkState.factory.get(getBaseActivity()).isConnected()) {
                LoginManager.instance.login(getContext(), new HotlistLoginListener(this));
            } else {
                openLauncher(true);
                getBaseActivity().finish();
            }
        });
    }
}
