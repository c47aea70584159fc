/*
 * Shows the users the member has shared albums with and lets the member revoke their access.
 * onCreate resets the app-wide AlbumsSharingModel and fetches
 * "mypage/private_sharing/lists/shared" through an AlbumsSharingParser that fills that model, with
 * this activity as the ProgressListener. When a fetch succeeds, onMessage builds the list the
 * first time and only replaces the adapter's users after that. Dialog mode 25 confirms a revoke
 * for the user chosen with a row's access button. Mode 27 opens the premium upgrade with request
 * code 13, and the list is reloaded when that activity returns.
 */
package com.sellalin.playboytvchat.user_managment.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.AlbumsSharingParser;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.model.AlbumsSharingModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.AlbumAdapter;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.List;

public class AlbumManageAccessActivity extends BaseActivity implements ProgressListener {

    /**
     * Set once the adapter exists; a finished download then refreshes the existing list instead of
     * building a new one.
     */
    private boolean listPopulated;
    private ListView albumListView;
    private AlbumsSharingModel albumsSharingModel;
    private AlbumAdapter accessAdapter;
    private UserModel selectedUser;

    /**
     * Row order is the shared users, then one placeholder row flagged as pending if the model
     * reports pending shares, then each pending user. Example: 2 shared users, the pending flag
     * set and 3 pending users give 6 rows, with the placeholder as the third.
     */
    private void refreshOnResume() {

        listPopulated = true;
        List<UserModel> tempList = albumsSharingModel.getAlbumShared();
        String photosPath = albumsSharingModel.getPhotosPath();

        // Placeholder cell shown when further shares are pending
        if (albumsSharingModel.hasAlbumSharePending()) {
            UserModel cell = new UserModel();
            cell.setSharePending(true);
            tempList.add(cell);
        }

        for (UserModel user : albumsSharingModel.getAlbumSharePending()) {
            tempList.add(user);
        }

        // The activity is passed as the listener, so taps on a row's button arrive in
        // onProgressChanged with that row's position.
        accessAdapter = new AlbumAdapter(this, tempList, photosPath, this);
        albumListView.setAdapter(accessAdapter);
        albumListView.setVisibility(View.VISIBLE);

        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores positions that the adapter's user list does not cover.
                if (position < accessAdapter.getUsers().size()) {
                    // A row whose user reports a pending share, such as the placeholder, leads to
                    // the upgrade dialog (mode 27) instead of a profile.
                    if (accessAdapter.getUsers().get(position).isSharePending()) {
                        showTwoButtonDialog(27, getString(StringIds.become_a_vip), getString(StringIds.become_a_vip_body), getString(StringIds.upgrade), getString(StringIds.no_thanks));
                    } else {
                        openMemberProfile(accessAdapter.getUsers().get(position), albumsSharingModel);
                    }
                }
            }
        });

        accessAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the same row order as refreshOnResume but only hands it to the adapter; if no adapter
     * exists yet, nothing changes on screen.
     */
    private void refreshAccessList() {
        List<UserModel> tempList = albumsSharingModel.getAlbumShared();

        if (albumsSharingModel.hasAlbumSharePending()) {
            UserModel cell = new UserModel();
            cell.setSharePending(true);
            tempList.add(cell);
        }

        for (UserModel user : albumsSharingModel.getAlbumSharePending()) {
            tempList.add(user);
        }

        if (accessAdapter != null) {
            accessAdapter.setUsers(tempList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Setup stops here when the base class redirects, so the list and model fields stay unset
        // in that case.
        if (redirectToLauncherIfNotReady()) {
            return;
        }

        requestNoTitleWindow();
        setContentView(LayoutIds.album_manage_access);

        setActionButtons(-1, -1, -1);
        hideViewAnimated(IdIds.header_ic_drawer, false);
        AppUtils.applyTypeface(this, ((TextView) findViewById(IdIds.header_title)), 1);

        setHeaderTitle(getString(StringIds.manage_access).toUpperCase());

        albumListView = (ListView) findViewById(IdIds.album_listview);

        albumsSharingModel = ApplicationModel.getInstance().getAlbumsSharingModel();
        // The model is shared across the app, so it is cleared before this screen's download fills
        // it.
        albumsSharingModel.reset();

        loadSharedUsers();
        ScreenTracker.trackScreen("album_manage_access");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is still null if the activity ends before the first successful download.
        if (accessAdapter != null) {
            accessAdapter.recycleBitmaps();
        }
    }

    /**
     * Runs when the shared list has been fetched and parsed; all UI work is posted to the main
     * thread.
     */
    @Override
    public void onMessage(String filename) {
        String s = "Users: " + albumsSharingModel.getAlbumShared().size();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                albumsSharingModel.setHasBeenDownloaded(true);
                dismissProgress();
                setHeaderProgressVisible(false);

                if (!listPopulated) {
                    refreshOnResume();
                } else {
                    refreshAccessList();
                }

            }
        });
    }

    @Override
    public void onFailure(String filename, Exception e) {

        String s = "handleDocumentParseError " + filename;
        e.printStackTrace();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                setHeaderProgressVisible(false);
                showError(e);

            }
        });
    }

    @Override
    protected void onPrivateSharingUpdated(boolean permitted) {
        loadSharedUsers();
    }

    private void loadSharedUsers() {
        // Both indicators stay up until onMessage or onFailure dismisses them.
        setHeaderProgressVisible(true);
        showProgress(getString(StringIds.downloading), true);

        DocumentController.getInstance().fetchDocument(this, this, "mypage/private_sharing/lists/shared", new AlbumsSharingParser(albumsSharingModel, true));
    }

    @Override
    public void onProgressChanged(int targetId, int position) {
        if (targetId == IdIds.album_access_btn) {
            if (accessAdapter.getUsers().size() > position) {
                selectedUser = accessAdapter.getUsers().get(position);
                showTwoButtonDialog(25, getString(StringIds.revoke_access), selectedUser.getProfileName() + " " + getString(StringIds.album_access_revoke_body), getString(StringIds.revoke), getString(StringIds.cancel));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 13 is the request code used to open the premium upgrade, and whatever the result, the
        // shared list is fetched again.
        if (requestCode == 13) {
            loadSharedUsers();
        }
    }

    // 25: revoke access dialog, 27: upgrade dialog
    @Override
    protected void onPositiveClick(int mode) {
        if (mode == 25) {
            // selectedUser was set in onProgressChanged before this dialog opened; its id is
            // converted to a Long for the sharing call.
            setPrivateSharing(Long.valueOf(selectedUser.getId()), false);
        } else if (mode == 27) {
            openActivityForResult(PremiumUpgradeActivity.class, 13, null);
        }
    }
}
