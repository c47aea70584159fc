/*
 * Builds and sends paged browse requests for the newest users and shows the parsed members.
 * loadData starts from the stored filter and onFilterApplied from the one it is given. Both set
 * newest-first ordering and restrict results to users, then send a document fetch on large screens
 * or a request call on other screens. A MemberListController fills the shared members model.
 * onDocumentParsed shows that model on the UI thread and passes the message to the attached
 * activity. scrollToTop must run first, since it creates the model and sets the page to 1;
 * onCreateView does this.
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
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.UserFilterModel;

public class NewUsersFragment extends BrowseFragment {

    /**
     * Instance most recently created by {@link #loadAfterLocation()}.
     */

    private static NewUsersFragment instance;

    /**
     * Filled by the controller built for each request. scrollToTop replaces it, so a pending reply
     * writes into the object that existed when its request was made.
     */
    private MemberModel members;

    /**
     * Taken from the hosting activity in onAttach. It is null-checked before each callback.
     */
    private UserListener actionObserver;

    /**
     * Each call replaces the static reference with the new fragment. onDestroy clears it only when
     * it still points to that fragment.
     */
    public static NewUsersFragment loadAfterLocation() {
        NewUsersFragment fragment = new NewUsersFragment();
        instance = fragment;

        return fragment;
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void loadData() {
        StringBuilder sb = new StringBuilder("users/browse?");

        sb.append("page=");
        // The current page follows "page=", for example "users/browse?page=2". The filter's text
        // is appended after it unchanged.
        sb.append(getCurrentPage());

        UserFilterModel filterModel = BaseActivity.loadUserFilterModel(getBaseActivity());

        // This is set on the filter loaded from storage, so newest-first ordering applies whatever
        // the saved filter says.
        filterModel.setNewFirst(1);

        // we want to show only users
        filterModel.setShow("u");

        String strFilter = filterModel.toString();

        String log = "Filters: " + strFilter;
        sb.append(strFilter);

        if (BaseActivity.isLargeScreen(getBaseActivity())) {
            // The large-screen path puts the current page in the path segment, for example
            // "users/2?filterBy=..." on page 2.
            String path = "users/" + getCurrentPage() + "?filterBy=" + strFilter;
            sb = new StringBuilder(sb);

            DocumentController.getInstance().fetchDocument(getBaseActivity(), this, path, new MemberListController(members));
        } else {
            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, sb.toString(), new MemberListController(members));
        }

        // The label gets the browse query string on both paths, including the large-screen one.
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
        // A reply can come after detach. Without an activity nothing is posted and the members are
        // not shown.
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
            // Attaching requires the activity to implement UserListener. Otherwise a
            // ClassCastException naming the activity is thrown.
            actionObserver = (UserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentActionObserver");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model and page are reset before the base view is created, so members exists for any
        // later load or reply.
        scrollToTop();
        setBrowseType(3);
        analytics.trackEvent("browse_new");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Only clears the static reference when no newer fragment has taken its place.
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

        filterModel.setNewFirst(1);

        // we want to show only users
        filterModel.setShow("u");

        String strFilter = filterModel.toString();

        String log = "Filters: " + strFilter;
        sb.append(strFilter);

        if (BaseActivity.isLargeScreen(getBaseActivity())) {
            // Unlike loadData, this large-screen path always asks for "users/1", whatever the
            // current page.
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
