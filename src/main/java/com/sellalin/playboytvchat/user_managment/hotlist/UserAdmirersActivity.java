/*
 * Full-screen grid of the users who hotlisted the member, opened from the hotlist fragment's
 * admirers button. It reads the shared HotlistModel and DataModel from ApplicationModel and shows
 * the hotlisted list last parsed, without fetching. Tapping a cell opens that member's profile,
 * and the adapter is released when the activity is destroyed.
 */
package com.sellalin.playboytvchat.user_managment.hotlist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.UserGridAdapter;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.List;

public class UserAdmirersActivity extends BaseActivity {
    private GridView gridView;

    //Data model
    private DataModel dataModel = null;
    //Hotlist
    private HotlistModel hotlistModel = null;
    //Users list
    private List<UserModel> users = null;
    //User grid adapter, loads thumb images
    private UserGridAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any layout work when the app is not ready, leaving the redirect to the
        // launcher.
        if (redirectToLauncherIfNotReady()) return;
        requestNoTitleWindow();

        setContentView(LayoutIds.user_admirers);

        setHeaderTitle(getString(StringIds.admirers));
        gridView = (GridView) findViewById(IdIds.gridview);

        hotlistModel = ApplicationModel.getInstance().getHotlistModel();
        dataModel = ApplicationModel.getInstance().getDataModel();

        refreshOnResume();

        //Analytics
        sessionState.logEvent("Browse_Profiles", "view_followers", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created only when a hotlisted list exists, hence the null check.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Runs only from onCreate. Later parses replace the model's lists, so the grid keeps the list
     * it was given at creation.
     */
    private void refreshOnResume() {

        String photosPath = null;
        if (dataModel != null)
            photosPath = dataModel.getPhotosPath();

        users = hotlistModel.getHotlisted();
        if (users != null) {
            String str = users.size() + " users hotlisted me";
            adapter = new UserGridAdapter(UserAdmirersActivity.this, users, photosPath);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String str = "item click at position " + position;
                    // A click position past the end of the list shows the error toast instead of
                    // opening a profile.
                    if (users.size() > position) {
                        openMemberProfile(users.get(position), dataModel);

                        //Analytics
                        sessionState.logEvent("Browse_Profiles", "view_profile", "from_followers");
                    } else {
                        showToast(UserAdmirersActivity.this.getString(StringIds.error), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

}
