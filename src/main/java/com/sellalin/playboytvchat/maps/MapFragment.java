/*
 * Shows the members near the device in a grid. refreshMap makes sure of the location permission
 * and gets a network position. loadNearbyUsers stores that position in MapState and fetches the
 * near-target list into a fresh MemberModel through DocumentController. When DocumentController
 * calls onMessage back, the grid is filled on the UI thread from that model.
 */
package com.sellalin.playboytvchat.maps;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.MemberListController;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MemberModel;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.q.LocationListener2;
import com.sellalin.playboytvchat.service.AppLocationService;
import com.sellalin.playboytvchat.ui.UserGridAdapter;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.List;

/**
 * The maps tab of the browse pager: the members near the device's position, from the same
 * near-target list as MapListGridActivity, in a grid. A tap opens the member's profile.
 */
public class MapFragment extends BaseFragment {

	private GridView gridView;
	private UserGridAdapter adapter;
	private MemberModel memberModel;
	private AppLocationService locationService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.map_gallery, container, false);
		hideView(root, IdIds.header_ic_drawer, false);
		gridView = (GridView) root.findViewById(IdIds.map_gridview);
		gridView.setNumColumns(SessionCache.getInstance().getRetryLimit());

		// The location service has to exist before refreshMap runs, because refreshMap uses it
		// whenever the permission is already held.
		locationService = new AppLocationService(getBaseActivity());
		refreshMap();
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both checks are there because either field may still be null, for example when no list
		// has loaded yet and the adapter was never created.
		if (locationService != null) {
			locationService.stopLocationUpdates();
		}
		if (adapter != null) {
			adapter.release();
		}
	}

	/**
	 * Called once the location permission is granted; the list is loaded for the new position.
	 */
	public void onLocationGranted() {
		refreshMap();
	}

	/**
	 * Centres on the device's position and loads the members near it. Without the location
	 * permission it is requested first, and onLocationGranted comes back here.
	 */
	public void refreshMap() {
		if (PermissionUtil.INSTANCE.needsLocationPermission(getBaseActivity())) {
			requestLocationPermission();
			return;
		}
		// requestLocation can return a position right away; in that case updates are stopped and
		// that position is used. Otherwise the listener starts a new load for each non-null
		// position it receives.
		Location location = locationService.requestLocation(LocationManager.NETWORK_PROVIDER, new LocationListener2() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					loadNearbyUsers(location);
				}
			}
		});
		if (location != null) {
			locationService.stopLocationUpdates();
			loadNearbyUsers(location);
		}
	}

	private void loadNearbyUsers(Location location) {
		MapState.getInstance().setLatitude(location.getLatitude());
		MapState.getInstance().setLongitude(location.getLongitude());

		// A fresh model each time, since the parser appends to the one it is given.
		memberModel = new MemberModel();
		// Example: latitude 48.1 and longitude 11.5 give users/near_target/1/48.1/11.5, built from
		// Java's default string form of a double.
		String url = "users/near_target/1/" + MapState.getInstance().getLatitude() + "/" + MapState.getInstance().getLongitude();
		DocumentController.getInstance().fetchDocument(getBaseActivity(), this, url, new MemberListController(memberModel));
	}

	@Override
	public void onMessage(String data) {
		// The callback can arrive after the fragment has left its activity or lost its view, so
		// both are checked before the grid is touched on the UI thread.
		if (getBaseActivity() == null) {
			return;
		}
		getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (getView() != null) {
					populateGrid(memberModel.getUsers());
				}
			}
		});
	}

	private void populateGrid(List<UserModel> users) {
		// Without a data model the adapter gets an empty photos path.
		String dataRoot = "";
		if (ApplicationModel.getInstance().getDataModel() != null) {
			dataRoot = ApplicationModel.getInstance().getDataModel().getPhotosPath();
		}
		// The previous adapter is released before it is replaced, the same way onDestroy releases
		// it.
		if (adapter != null) {
			adapter.release();
		}
		adapter = new UserGridAdapter(getBaseActivity(), users, dataRoot);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks the user up in the adapter's own list and ignores a tap whose position
				// lies past its end.
				if (adapter.getUsers().size() > position) {
					openMemberProfile(adapter.getUsers().get(position), ApplicationModel.getInstance().getDataModel());
				}
			}
		});

		// The empty-state layout is shown only when the list holds zero users, and hidden
		// otherwise.
		if (users.size() == 0) {
			showView(getView(), IdIds.map_gallery_empty_layout, false);
		} else {
			hideView(getView(), IdIds.map_gallery_empty_layout, false);
		}
	}
}
