/*
 * Builds and sends paged "nearby" member browse requests, then shows the members that come back.
 * loadData uses the stored filter and onFilterApplied uses the one it is given; both add the app's
 * current latitude, longitude and nearby settings. Large screens send the request as a document
 * fetch and other screens as a request call, and both hand a MemberListController the shared
 * members model. onDocumentParsed then shows that same model on the UI thread and passes the
 * message to the attached activity. scrollToTop must run before any load, because it creates the
 * members model and sets the page to 1.
 */
package com.sellalin.playboytvchat.browse;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.MemberListController;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.UserFilterModel;

public class NearbyUsersFragment extends BrowseFragment {

    /**
     * Instance most recently created by {@link #loadAfterLocation()}.
     */

    private static NearbyUsersFragment instance;

    /**
     * Result model that each request's MemberListController is built around. scrollToTop replaces
     * it, so results shown later are those written into the object current at that time.
     */
    private MemberModel members;

    /**
     * Set from the hosting activity in onAttach. Every use checks it for null.
     */
    private UserListener actionObserver;

    /**
     * Each call replaces the static reference with the new fragment. onDestroy clears it only for
     * that same fragment.
     */
    public static NearbyUsersFragment loadAfterLocation() {
        instance = new NearbyUsersFragment();

        return instance;
    }

    @Override
    public void resetAndReload() {
        // Order matters: set the loading flag, reset to page 1 with an empty model, then request.
        setLoadingFlag(true);
        scrollToTop();
        loadData();
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void loadData() {
        StringBuilder sb = new StringBuilder("users/browse?");

        sb.append("page=");
        // The page goes right after "page=". For page 3 the query begins "users/browse?page=3",
        // and the filter's own text follows directly.
        sb.append(getCurrentPage());

        UserFilterModel filterModel = BaseActivity.loadUserFilterModel(getBaseActivity());

        filterModel.setLatitude(ApplicationModel.getInstance().getLatitude());
        filterModel.setLongitude(ApplicationModel.getInstance().getLongitude());

        // These overwrite whatever nearby settings the stored filter had, so every request asks
        // for nearby results with a limit of 100.
        filterModel.setNearby(1);
        filterModel.setNearbyLimit(100);

        String strFilter = filterModel.toString();

        String log = "Filters: " + strFilter;
        sb.append(strFilter);

        // The large-screen path ignores the page number and always asks for "users/1" with the
        // filter as filterBy.
        if (BaseActivity.isLargeScreen(getBaseActivity())) {
            String path = "users/1?filterBy=" + strFilter;
            sb = new StringBuilder(sb);

            // The controller receives the members object that exists at this call. If scrollToTop
            // runs before the reply arrives, the reply fills an object that is no longer shown.
            DocumentController.getInstance().fetchDocument(getBaseActivity(), this, path, new MemberListController(members));
        } else {
            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, sb.toString(), new MemberListController(members));
        }

        // The label always receives the browse query string, even when the large-screen path
        // fetched a different path.
        if (actionObserver != null) {
            actionObserver.onLabelChanged(sb.toString());
        }
    }

    @Override
    protected UserListener getListener() {
        return actionObserver;
    }

    @Override
    public void scrollToTop() {
        members = new MemberModel();
        setCurrentPage(1);
    }

    @Override
    public void onDocumentParsed(final String message) {
        // The reply can arrive after the fragment is detached. With no activity there is no UI
        // thread to post to, so nothing is shown.
        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMembers(members);

                    if (actionObserver != null) {
                        actionObserver.onQueryResult(message);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The hosting activity must implement UserListener. Otherwise attaching fails with a
            // ClassCastException that names the activity.
            actionObserver = (UserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentActionObserver");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This resets the model and page before the base view is built, so members is never null
        // when a load or a reply uses it.
        scrollToTop();

        setBrowseType(2);

        initLocationService();
        // Called once each time the view is created, after location setup has started.
        analytics.trackEvent("browse_nearby");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A newer instance from loadAfterLocation may have replaced this one. The check keeps that
        // newer reference from being cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFilterApplied(UserFilterModel filterModel) {
        StringBuilder sb = new StringBuilder("users/browse?");

        sb.append("page=");
        sb.append(getCurrentPage());

        filterModel.setLatitude(ApplicationModel.getInstance().getLatitude());
        filterModel.setLongitude(ApplicationModel.getInstance().getLongitude());

        filterModel.setNearby(1);
        filterModel.setNearbyLimit(100);

        String strFilter = filterModel.toString();

        String log = "Filters: " + strFilter;
        sb.append(strFilter);

        if (BaseActivity.isLargeScreen(getBaseActivity())) {
            String path = "users/1?filterBy=" + strFilter;
            sb = new StringBuilder(sb);

            DocumentController.getInstance().fetchDocument(getBaseActivity(), this, path, new MemberListController(members));
        } else {
            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, sb.toString(), new MemberListController(members));
        }

        if (actionObserver != null) {
            actionObserver.onLabelChanged(sb.toString());
        }
    }
}
