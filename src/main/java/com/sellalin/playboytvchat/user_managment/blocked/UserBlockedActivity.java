/*
 * Screen that lists the user's blocked members and lets one be unblocked. onCreate sets up the
 * header, creates and attaches a UserBlockedPresenterImpl, then asks it to fetch the list. The
 * presenter answers through showBlockedUsers, which builds a new BlockedUsersAdapter each time and
 * releases the old adapter's image cache. Tapping a row stores that user in the presenter and
 * opens a yes/no dialog with request code 8. Confirming calls presenter.unblock, and a successful
 * unblock shows a toast and reloads the list.
 */
package com.sellalin.playboytvchat.user_managment.blocked;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.List;

public class UserBlockedActivity extends BaseActivity implements UserBlockedView {

    private BlockedUsersAdapter adapter = null;
    private UserBlockedPresenterImpl presenter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before any setup when not ready, which leaves presenter and adapter null;
        // onDestroy checks for that.
        if (redirectToLauncherIfNotReady()) return;

        requestNoTitleWindow();
        setContentView(LayoutIds.user_blocked_list);

        presenter = new UserBlockedPresenterImpl(this);
        // Must run before onSessionRefresh, because onAttach loads and resets the member model the
        // fetch fills.
        presenter.onAttach();

        setActionButtons(-1, -1, -1);
        hideViewAnimated(IdIds.header_ic_drawer, false);
        AppUtils.applyTypeface(this, (TextView)findViewById(IdIds.header_title), Typeface.BOLD);

        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.empty_text), Typeface.NORMAL);

        setHeaderTitle(getString(StringIds.blocked_users).toUpperCase());

        listView = (ListView) findViewById(IdIds.listview);

        // Starts the fetch; the list arrives later through showBlockedUsers.
        presenter.onSessionRefresh();

        analytics.trackEvent("Block_and_Report", "view_blocked_members", "from_users_profile");
        analytics.trackScreen("blocked_users");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // presenter is null if onCreate returned early.
        if(presenter!=null){
            presenter.onDetach();
        }

        if(adapter!=null){
            // Frees the image cache held by the adapter currently on screen.
            adapter.releaseImageCache();
        }
    }

    public void handleItemClick(int index, long id) {
        // Checks the index against the current adapter's list, so a tap outside it opens no
        // dialog.
        if(adapter!=null && adapter.getUsers()!=null && adapter.getUsers().size()>index){
            UserModel selectedUser = adapter.getUsers().get(index);
            // Stored before the dialog so that onPositiveClick → unblock knows which user to send.
            presenter.setSelectedUser(selectedUser);

            // Request code 8 links this dialog to the checks in onPositiveClick and
            // onNegativeClick.
            showTwoButtonDialog(8, selectedUser.getProfileName(), getString(StringIds.unblock_user_confirmation), getString(StringIds.yes), getString(StringIds.no));
        }else if(adapter!=null && adapter.getUsers()!=null){
            int size = adapter.getUsers().size();
        }
    }

    @Override
    public void showBlockedUsers(final List<UserModel> users) {
        // Posted to the UI thread so the presenter may call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUsers(users);
            }
        });
    }

    @Override
    public void showError(Exception e, String message) {
        // Only the exception is shown; the message argument is ignored.
        showError(e);
    }

    private void showUsers(List<UserModel> users) {
        DataModel dm = ApplicationModel.getInstance().getDataModel();

        String photosPath = null;
        if(dm!=null){
            photosPath = dm.getPhotosPath();
        }

        if(adapter!=null){
            // The previous adapter's cache is released before it is replaced.
            adapter.releaseImageCache();
        }
        adapter = new BlockedUsersAdapter(this, users, photosPath);
        listView.setAdapter(adapter);
        // The listener is set again on each refresh and forwards the tapped position to
        // handleItemClick.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleItemClick(i, l);
            }
        });

        // A null or empty list shows the empty layout; any user hides it.
        if(users!=null && users.size()>0){
            showEmptyView(false);
        }else {
            showEmptyView(true);
        }
    }

    private void showEmptyView(boolean show) {
        String message = "displayEmptyView " + show;
        LinearLayout layout = (LinearLayout) findViewById(IdIds.empty_layout);
        if(show){
            layout.setVisibility(View.VISIBLE);
        }else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        showProgress(getString(StringIds.updating), true);
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    @Override
    protected void onNegativeClick(int requestCode) {
        if(requestCode == 8){
            analytics.trackEvent("Block_and_Report", "cancel_unblock_member", "from_blocked_users");
        }
    }

    @Override
    protected void onPositiveClick(int requestCode) {
        if(requestCode == 8){
            // unblock user
            presenter.unblock();
            analytics.trackEvent("Block_and_Report", "confirm_unblock_member", "from_blocked_users");
        }
    }

    @Override
    public void onUserUnblocked(final UserModel userModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(StringIds.user_unblocked), Toast.LENGTH_SHORT);

                // Resets the model and fetches again, which calls showBlockedUsers and builds a
                // fresh adapter.
                presenter.reload();
            }
        });
    }

    @Override
    public void onUnblockError(final Exception e, UserModel userModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exception is not shown; the same error toast appears for every failure.
                showToast(getString(StringIds.error_unblocking), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
