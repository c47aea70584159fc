/*
 * Loads the live-chat member list, a BrowseFragment variant whose requests set voicemailFirst to 1
 * and show to "o" before the filter is serialized. loadData and onFilterApplied build the same
 * feed URL from the current page and a filter model. They send it through DocumentController on
 * large screens or ConfigController otherwise, each time with a new MemberListController wrapping
 * memberModel. onDocumentParsed then shows memberModel on the UI thread and passes the raw
 * document to the host activity. onAttach casts that activity to UserListener, and it also
 * receives label changes and user selections.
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
import com.sellalin.playboytvchat.model.UserModel;

public class LiveChatFragment extends BrowseFragment {

    /**
     * The host activity, set in onAttach. It is null before attach, and each use checks for that.
     */
    private UserListener listener2;
    /**
     * Replaced by scrollToTop. Each request wraps the model current at that moment, while
     * onDocumentParsed shows whatever the field holds when it runs.
     */
    private MemberModel memberModel;
    private static LiveChatFragment instance;

    /**
     * Each call replaces the static instance with a fresh fragment.
     */
    public static LiveChatFragment loadAfterLocation(){
        instance = new LiveChatFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Small screens request "users/browse?page=N" followed by the filter string, for example
     * "users/browse?page=2..." on page 2. Large screens request "users/<page>?filterBy=" plus
     * the filter string, for example "users/2?filterBy=..." on page 2.
     */
    @Override
    public void loadData(){

        // build feed url
        StringBuilder filter = new StringBuilder("users/browse?");
        filter.append("page=");
        filter.append(getCurrentPage());

        // add filter
        UserFilterModel filterModel = BaseActivity.loadUserFilterModel(getBaseActivity());
        // Both values are set on the loaded model on every request, before it is turned into the
        // query string.
        filterModel.setVoicemailFirst(1);
        filterModel.setShow("o");
        String filterUrls = filterModel.toString();

        // debug
        String filtersMessage = "Filters: " + filterUrls;
        filter.append(filterUrls);
        String feedMessage = " ************ Feed: " + filter;

        // Both branches use the same filter string and the same kind of controller; only the URL
        // shape and the fetching controller differ.
        if(BaseActivity.isLargeScreen(getBaseActivity())) {

            String filterUrl = "users/" + getCurrentPage() + "?filterBy=" + filterUrls;
                filter = new StringBuilder(filter.toString());
                DocumentController.getInstance().fetchDocument(getBaseActivity(), this, filterUrl, new MemberListController(memberModel));
        } else {
            ConfigController.createInstance().requestWithContext(getBaseActivity(),this,filter.toString(), new MemberListController(memberModel));
        }

        if(listener2 != null) {
            // The label is always the users/browse URL, even on large screens where users/<page>
            // was requested. BrowseFragment2 matches both forms.
            listener2.onLabelChanged(filter.toString());
        }
    }

    @Override
    protected UserListener getListener(){
        return listener2;
    }

    /**
     * Resets rather than scrolling: a fresh MemberModel and page 1, so the next load starts an
     * empty list from the first page.
     */
    @Override
    public void scrollToTop(){
        memberModel = new MemberModel();

        setCurrentPage(1);
    }

    /**
     * The display and the listener call run on the UI thread. When getBaseActivity() returns null,
     * the document is dropped.
     */
    @Override
    public void onDocumentParsed(final String document) {
        if(getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showMembers(memberModel);
                    if(listener2 != null) {
                        listener2.onQueryResult(document);
                    }
                }
            });
        }
    }

    /**
     * The host must implement UserListener, otherwise attaching fails with a ClassCastException
     * carrying the activity's name.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener2 = (UserListener)activity;
        } catch(ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement FragmentActionObserver");
        }
    }

    /**
     * scrollToTop runs before delegating to BrowseFragment's onCreateView, so the page and model
     * are reset by the time the base view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // reset the member list and page
        scrollToTop();
        setBrowseType(4);

        // log event
        analytics.logScreen("browse_livechat");

        // return view
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still refers to this fragment, so destroying an older fragment leaves
        // a newer instance in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the URL the same way as loadData but from the given model, which is changed in place.
     * The page is not reset, so the filter applies to whatever page is current.
     */
    @Override
    public void onFilterApplied(UserFilterModel model) {
        StringBuilder filter = new StringBuilder("users/browse?");
        filter.append("page=");
        filter.append(getCurrentPage());

        // add filter
        model.setVoicemailFirst(1);             // Should always be set to sort by online first
        model.setShow("o");
        String filterUrls = model.toString();

        // debug
        String filtersMessage = "Filters: " + filterUrls;
        filter.append(filterUrls);
        String feedMessage = " ************ Feed: " + filter;

        if(BaseActivity.isLargeScreen(getBaseActivity())) {

            String filterUrl = "users/" + getCurrentPage() + "?filterBy=" + filterUrls;
            filter = new StringBuilder(filter.toString());
            DocumentController.getInstance().fetchDocument(getBaseActivity(), this, filterUrl, new MemberListController(memberModel));
        } else {
            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, filter.toString(), new MemberListController(memberModel));
        }

        if(listener2 != null) {
            listener2.onLabelChanged(filter.toString());
        }
    }

    /**
     * A selected user goes to onUserUpdated on the host, not to onUserLoaded.
     */
    @Override
    protected void onUserSelected(UserModel user){
        if(listener2 != null){
                listener2.onUserUpdated(user);
        }
    }
}
