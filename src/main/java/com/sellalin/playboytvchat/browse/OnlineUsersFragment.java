/*
 * Loads the online member list and merges separate user and host results into one displayed model.
 * When the device is connected, loadData sends a single document fetch that fills allMembers
 * directly. Otherwise it sends one request, or two (show "u" for users and "o" for hosts), and
 * records each request string in pendingRequests. onMessage and onFailure run on the UI thread and
 * remove the entry that matches the returned message. When the map is empty they merge the host
 * and user lists into allMembers, sum their totals and call handleDocumentParsed, which leads to
 * onDocumentParsed showing allMembers. scrollToTop must run before loadData or onFilterApplied,
 * since it creates the map and all three models.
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
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.UserFilterModel;
import com.sellalin.playboytvchat.utils.AppPreferences;

import java.util.HashMap;

import org.json.JSONObject;

public class OnlineUsersFragment extends BrowseFragment {

    /**
     * Instance most recently created by {@link #loadAfterLocation()}.
     */

    private static OnlineUsersFragment instance;

    /**
     * Receives the users-only ("show=u") results. loadData and onFilterApplied replace it before
     * sending new requests.
     */
    private MemberModel userMembers;
    /**
     * Receives the hosts-only ("show=o") results and is replaced together with userMembers.
     */
    private MemberModel hostMembers;
    /**
     * The list that is actually shown. The connected and large-screen paths fill it directly; the
     * other paths fill it by merging.
     */
    private MemberModel allMembers;

    private UserListener actionObserver;

    /**
     * Maps each outstanding request string to true. A request is done when a callback's message
     * equals its key exactly; a message that matches no key leaves the map unchanged and holds
     * back the merge.
     */
    private HashMap<String, Boolean> pendingRequests;

    public static OnlineUsersFragment loadAfterLocation() {
        OnlineUsersFragment fragment = new OnlineUsersFragment();
        instance = fragment;

        return fragment;
    }

    @Override
    public void loadData() {
        // Clears the two partial models but keeps allMembers. Results from the connected path are
        // therefore written into the model created by the last scrollToTop.
        showRefreshing();
        userMembers = new MemberModel();
        hostMembers = new MemberModel();

        StringBuilder sb = new StringBuilder("users/browse?");

        sb.append("page=");
        sb.append(getCurrentPage());

        UserFilterModel filterModel = BaseActivity.loadUserFilterModel(getBaseActivity());

        filterModel.setOnlineFirst(1);

        String strFilter = filterModel.toString();

        String log = "Filters: " + strFilter;

        NetworkState networkState = NetworkState.Accessor.getNetworkState(getBaseActivity());

        if (networkState.getConnected()) {
            // Example: on page 2 with stored coordinates "51.5" and "-0.1", the path becomes
            // "users/2/51.5/-0.1?filterBy=" followed by the session's thread count.
            String feedEndPoint = "users/" + getCurrentPage();
            JSONObject jsonObject = AppPreferences.getCoordinates(getContext());

            // Stored coordinates win over the app model's. If reading either key throws, the
            // concatenation never completes and the path stays "users/<page>".
            if (jsonObject != null) {
                try {
                    feedEndPoint = feedEndPoint + "/" + jsonObject.getString("latitude") + "/" + jsonObject.getString("longitude");
                    log = "feed with Json: " + feedEndPoint;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ApplicationModel.getInstance().hasUserCoordinates()) {
                feedEndPoint = feedEndPoint + "/" + ApplicationModel.getInstance().getLatitude() + "/" + ApplicationModel.getInstance().getLongitude();
            }

            // filterBy here carries the thread count, not the filter string. The filter is
            // appended only to sb, which this branch does not send.
            feedEndPoint = feedEndPoint + "?filterBy=" + SessionCache.getInstance().getThreadCount();
            sb.append(strFilter);
            // No pendingRequests entry is made, because this reply fills allMembers directly and
            // does not need merging.
            DocumentController.getInstance().fetchDocument(getBaseActivity(), this, feedEndPoint, new MemberListController(allMembers));
        } else if (filterModel.isShowUsersOnly()) {
            sb.append(strFilter);
            // Recorded before sending, so even an immediate reply finds its key.
            pendingRequests.put(sb.toString(), true);

            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, sb.toString(), new MemberListController(userMembers));
        } else if (filterModel.isShowOperatorsOnly()) {
            sb.append(strFilter);
            pendingRequests.put(sb.toString(), true);

            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, sb.toString(), new MemberListController(hostMembers));
        } else {
            // fetch users
            StringBuilder userRequest = new StringBuilder("users/browse?");
            userRequest.append("page=");
            userRequest.append(getCurrentPage());

            // The same filter object is changed twice, first to "u" and then to "o". The two
            // request strings therefore differ, and the map holds two separate entries.
            filterModel.setOnlineFirst(1);
            filterModel.setShow("u");

            userRequest.append(filterModel.toString());

            pendingRequests.put(userRequest.toString(), true);

            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, userRequest.toString(), new MemberListController(userMembers));

            // fetch hosts
            StringBuilder operatorsRequest = new StringBuilder("users/browse?");
            operatorsRequest.append("page=");
            operatorsRequest.append(getCurrentPage());

            filterModel.setOnlineFirst(1);
            filterModel.setShow("o");

            operatorsRequest.append(filterModel.toString());

            pendingRequests.put(operatorsRequest.toString(), true);

            // With two entries pending, the merge happens only after both replies or failures have
            // come back.
            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, operatorsRequest.toString(), new MemberListController(hostMembers));
        }
    }

    @Override
    protected UserListener getListener() {
        return actionObserver;
    }

    @Override
    public void scrollToTop() {
        // The base reset runs first. The fresh map and models then replace anything left from a
        // previous page or filter.
        super.scrollToTop();

        pendingRequests = new HashMap<>();
        userMembers = new MemberModel();
        hostMembers = new MemberModel();
        allMembers = new MemberModel();

        setCurrentPage(1);
        // lastUserCount is an inherited counter and is reset together with the page.
        lastUserCount = 0;
    }

    @Override
    public void onMessage(final String message) {
        String log = "FragmentOnline:handleDocumentParsed " + message;

        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Gives null when the message is not a pending key. The null check avoids unboxing
                // a missing entry.
                Boolean isUserOnly = pendingRequests.get(message);

                if (isUserOnly != null && isUserOnly) {
                    pendingRequests.remove(message);
                    boolean onlyUsers = message.contains("show=u");
                    boolean onlyHosts = message.contains("show=o");
                }

                // merge the results once every pending request has returned
                if (pendingRequests.isEmpty()) {
                    // Totals are summed from the two partial models. For example, 40 users and 12
                    // hosts give allMembers a total of 52.
                    allMembers.mergeUsers(hostMembers.getUsers(), userMembers.getUsers());
                    allMembers.setAllUsers(userMembers.getAllUsersNumValue() + hostMembers.getAllUsersNumValue());

                    String log = "************ ALL USERS: " + allMembers.getAllUsers() + " *********** \n" +
                            "UserMemberModel: " + userMembers.getAllUsers() + " , HostMemberModel: " +
                            hostMembers.getAllUsers();

                    // Runs only once nothing is pending. On the single-request paths this happens
                    // after the first matching reply.
                    handleDocumentParsed(message);
                }

                String log = "Users list: " + userMembers.getUsers().size();

                log = "Hots list: " + hostMembers.getUsers().size();
            }
        });
    }

    @Override
    public void onDocumentParsed(final String message) {
        String log = "updateGalleryAfterDownload: " + message;

        if (getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows allMembers whatever path filled it. The merged list appears only after
                    // onMessage or onFailure has completed the merge.
                    showMembers(allMembers);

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
            // The host activity must implement UserListener, or attaching throws a
            // ClassCastException that names it.
            actionObserver = (UserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentActionObserver");
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates pendingRequests and the models before the base view is built. loadData relies on
        // both existing.
        scrollToTop();
        // Unlike the other two browse screens, no analytics event is tracked here.
        setBrowseType(1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Keeps a newer fragment's static reference when this older one is destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFilterApplied(UserFilterModel filterModel) {
        userMembers = new MemberModel();
        hostMembers = new MemberModel();

        StringBuilder sb = new StringBuilder("users/browse?");

        sb.append("page=");
        sb.append(getCurrentPage());

        filterModel.setOnlineFirst(1);

        String strFilter = filterModel.toString();

        String log = "Filters: " + strFilter;

        // On large screens the fetch fills allMembers for page 1 and adds no pending entry, so no
        // merge follows.
        if (BaseActivity.isLargeScreen(getBaseActivity())) {
            String path = "users/1?filterBy=" + strFilter;
            sb = new StringBuilder(sb);

            DocumentController.getInstance().fetchDocument(getBaseActivity(), this, path, new MemberListController(allMembers));
        } else if (filterModel.isShowUsersOnly()) {
            sb.append(strFilter);
            pendingRequests.put(sb.toString(), true);

            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, sb.toString(), new MemberListController(userMembers));
        } else if (filterModel.isShowOperatorsOnly()) {
            sb.append(strFilter);
            pendingRequests.put(sb.toString(), true);

            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, sb.toString(), new MemberListController(hostMembers));
        } else {
            // fetch users
            StringBuilder userRequest = new StringBuilder("users/browse?");
            userRequest.append("page=");
            userRequest.append(getCurrentPage());

            filterModel.setOnlineFirst(1);
            filterModel.setShow("u");

            userRequest.append(filterModel.toString());

            pendingRequests.put(userRequest.toString(), true);

            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, userRequest.toString(), new MemberListController(userMembers));

            // fetch hosts
            StringBuilder operatorsRequest = new StringBuilder("users/browse?");
            operatorsRequest.append("page=");
            operatorsRequest.append(getCurrentPage());

            filterModel.setOnlineFirst(1);
            filterModel.setShow("o");

            operatorsRequest.append(filterModel.toString());

            pendingRequests.put(operatorsRequest.toString(), true);

            ConfigController.createInstance().requestWithContext(getBaseActivity(), this, operatorsRequest.toString(), new MemberListController(hostMembers));
        }

        // In the two-request branch sb was never given a filter, so the label reads only
        // "users/browse?page=N".
        if (actionObserver != null) {
            actionObserver.onLabelChanged(sb.toString());
        }
    }


    @Override
    public void onFailure(final String message, Exception e) {
        String log = "FragmentOnline:handleDocumentParseError " + message;

        // The base failure handling runs first. The pending bookkeeping then treats a failed
        // request as returned, so the merge still goes ahead with whatever the other request
        // filled.
        super.onFailure(message, e);

        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean isUserOnly = pendingRequests.get(message);

                if (isUserOnly != null && isUserOnly) {
                    pendingRequests.remove(message);
                    boolean onlyUsers = message.contains("show=u");
                    boolean onlyHosts = message.contains("show=o");

                }

                if (pendingRequests.isEmpty()) {
                    // The totals are summed here just as in onMessage, and handleDocumentParsed is
                    // then called with the failed request's message.
                    allMembers.mergeUsers(userMembers.getUsers(), hostMembers.getUsers());
                    allMembers.setAllUsers(userMembers.getAllUsersNumValue() + hostMembers.getAllUsersNumValue());
                    String log = "************ ALL USERS: " + allMembers.getAllUsers() + " *********** \n" +
                            "UserMemberModel: " + userMembers.getAllUsers() + " , HostMemberModel: " +
                            hostMembers.getAllUsers();

                    handleDocumentParsed(message);
                }

                String log = "Users list: " + userMembers.getUsers().size();

                log = "Users list: " + hostMembers.getUsers().size();
            }
        });
    }

    @Override
    public void onLocationGranted() {

    }
}
