/*
 * Shows the users near a given location in a grid and opens a member's profile when a cell is
 * tapped. onCreate reads the MapGalleryData extra and calls loadNearbyUsers, which fetches the
 * nearby-users document into memberModel through DocumentController. onMessage then builds the
 * adapter from memberModel on the UI thread, and onFailure only clears the progress indicators.
 * Action 2 cycles the column count. A result for request code 32 re-sorts the users already
 * loaded.
 */
package com.sellalin.playboytvchat.maps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sellalin.maleforce.model.MapGalleryData;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.MemberListController;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.UserGridAdapter;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.Collections;
import java.util.List;

public class MapListGridActivity extends BaseActivity {
	private UserGridAdapter adapter;
	private GridView gridView;
	private MemberModel memberModel = new MemberModel();
	private int columnCount = 3;


	/**
	 * Hides the grid, sets the column count (doubled on Google TV, so 3 becomes 6), refreshes the
	 * adapter if one exists, and then shows the grid again with animation.
	 */
	private void setColumns(int number) {
		gridView.setVisibility(View.INVISIBLE);
		if (BaseActivity.isGoogleTv(this)) {
			gridView.setNumColumns(number * 2);
		} else {
			gridView.setNumColumns(number);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		showViewAnimated(IdIds.map_gridview, true);
	}

	@Override
	protected void onAction1Click() {
	}

	@Override
	protected void onAction2Click() {
		// Cycles 2 → 3 → 4 → 2. Any value above 4 wraps to 2, including a starting count read from
		// the session cache.
		columnCount++;
		if (columnCount > 4) {
			columnCount = 2;
		}
		setColumns(columnCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on request code 32 with RESULT_OK and non-null data. A missing extra gives -1,
		// so it is ignored, and so is 0.
		if (requestCode == 32) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					int sortMethod = data.getIntExtra("DATA", -1);

					if (sortMethod > 0) {
						String msgSort = "Return from Filter: " + sortMethod;
					
						showProgress(getString(StringIds.downloading), false);
						
						msgSort = "Sort Method: " + this.getSortMethodName(sortMethod);
					
						// Sorts by UserModel's natural ordering whatever sortMethod was chosen,
						// and needs populateGrid to have created the adapter already.
						Collections.sort(adapter.getUsers());
						adapter.setUsers(adapter.getUsers());
						adapter.notifyDataSetChanged();
						
						// Dismiss the progress after a short delay.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								
								dismissProgress();
							}
						}, 1000);	
					}
				}
			}
		}
	}

	/**
	 * Maps 1, 2 and 3 to names. Every other id, such as 0 or 4, falls back to "distance".
	 */
	private String getSortMethodName(int methodId) {
		String name = "distance";
		
		switch(methodId) {
			case 1:
				name = "photos";
				break;
			case 2:
				name = "online_mode";
				break;	
			case 3:
				name = "dc_status";
				break;					
		}		
		return name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToLauncherIfNotReady()) {
			return;
		}
		
		requestNoTitleWindow();
		setContentView(LayoutIds.map_gallery);

		hideViewAnimated(IdIds.header_ic_drawer, false);
		gridView = (GridView) findViewById(IdIds.map_gridview);

		// The starting column count comes from the session cache's retry limit and is doubled on
		// Google TV below.
		columnCount = SessionCache.getInstance().getRetryLimit();

		if (BaseActivity.isGoogleTv(this)) {
			gridView.setNumColumns(columnCount * 2);
		} else {
			gridView.setNumColumns(columnCount);
		}

		if (columnCount == 2) {
		}

		
		Intent i = getIntent();
		// Expects a serializable MapGalleryData under "DATA". Its float coordinates build the
		// request URL.
		MapGalleryData data = (MapGalleryData) i.getSerializableExtra("DATA");
		
		String radius = "24";
		float latitude = data.getLatitude();
		float longitude = data.getLongitude();
		
		loadNearbyUsers(radius, latitude, longitude);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// adapter stays null until onMessage has populated the grid, so release runs only after a
		// successful load.
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void onMessage(String data) {
		dismissProgress();

		// The progress dialog is dismissed on the calling thread, but the header and grid changes
		// are posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				setHeaderProgressVisible(false);

				populateGrid(memberModel.getUsers());
			}
		});
	}

	private void populateGrid(List<UserModel> users) {
		String msg = "initialiseView " + users.size();
	
		// With no data model, an empty photo root is passed to the adapter.
		String dataRoot = "";
		if (ApplicationModel.getInstance().getDataModel() != null) {
			
			dataRoot = ApplicationModel.getInstance().getDataModel().getPhotosPath();	
		}
		adapter = new UserGridAdapter(this, users, dataRoot);
		
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				onGridItemClick(gridView, arg1, arg2, arg3);
			}
		});
		
		// The empty-state layout is shown only when the list has zero users.
		if (users.size() == 0) {
			showViewAnimated(IdIds.map_gallery_empty_layout, false);
		} else {
			hideViewAnimated(IdIds.map_gallery_empty_layout, false);
		}
	}

	public void onGridItemClick(GridView g, View v, int position, long id) {
		// Ignores positions past the end of the adapter's current user list.
		if (adapter.getUsers().size() > position) {
			UserModel user = adapter.getUsers().get(position);
			
			openMemberProfile(user, ApplicationModel.getInstance().getDataModel());
		}
	}
	
	private void loadNearbyUsers(String radius, float latitude, float longitude) {
		setHeaderProgressVisible(true);
		showProgress(getString(StringIds.downloading), true);
		
		// Floats are appended with Float.toString, so latitude 51.5 and longitude -0.12 give
		// "users/near_target/1/51.5/-0.12".
		String url = "users/near_target/1/" + latitude + "/" + longitude;
		// The controller gets the same memberModel that onMessage later reads its users from.
		MemberListController l = new MemberListController(memberModel);
		
		DocumentController.getInstance().fetchDocument(MapListGridActivity.this, MapListGridActivity.this, url, l);		
	}

	@Override
	public void onFailure(String message, Exception e) {
	
		// On failure the grid and adapter are left as they were, and only the indicators are
		// cleared.
		dismissProgress();

		runOnUiThread(new Runnable() {
			public void run() {
				setHeaderProgressVisible(false);
			}
		});
	}
}
