/*
 * Screen where the signed-in user manages their main profile video and a grid of private video
 * slots. onCreate binds views from the shared login model, wires click handlers to play or
 * re-record the main video, and starts a private-video fetch through DocumentController with a
 * progress indicator showing. The overridden onMessage dismisses that indicator and rebuilds the
 * grid in refreshOnResume on the UI thread, while onFailure dismisses it and shows an error
 * dialog. Results for request codes 15, 38, 13 and 39 with RESULT_OK each trigger a forced
 * refetch. The main thumbnail is requested from ImageLoader, whose onFileCached callback swaps in
 * the cached bitmap; adapter and thumbnail bitmaps are recycled in onDestroy.
 */
package com.sellalin.playboytvchat.user_managment.media;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.PrivateVideosParser;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.media_viewer.VideoPlaybackActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.PrivateVideoModel;
import com.sellalin.playboytvchat.model.PrivateVideosModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.ui.VideoChooserAdapter;
import com.sellalin.playboytvchat.user_managment.media.upload.CameraVideoUpload;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.WifiUtils;
import com.sellalin.playboytvchat.video_chat.BaseVideoCall;
import com.sellalin.playboytvchat.web.WebviewActivity;
import com.sellalin.xpandedlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class VideoManagementActivity extends BaseVideoCall implements ImageLoadListener {

	private ImageView mainVideoThumbnail;
	/**
	 * Bitmap shown in the main thumbnail; recycled and cleared in onDestroy.
	 */
	private Bitmap thumbnailBitmap;
	private LoginModel loginModel = null;
	private UserModel userModel = null;
	private GridView privateVideoGrid;
	/**
	 * Rebuilt on every refreshOnResume call and null until the first fetch result arrives, which
	 * is why onResume and onDestroy check it before use.
	 */
	private VideoChooserAdapter privateVideoAdapter;
	private TextView publicTitleView;
	private TextView privateTitleView;
	/**
	 * Cache key for the extra-large profile photo; onFileCached compares incoming paths against
	 * it, and it stays null when the user has no video or no extra-large photo.
	 */
	private String largePhotoUrl;

	/**
	 * Header action: tracks the event and opens the delete screen under request code 39, whose OK
	 * result triggers a refetch in onActivityResult.
	 */
	@Override
	protected void onAction1Click() {
		tracker.trackEvent("Menu", "Delete_Video", getString(R.string.version));
		openActivityForResult(DeleteVideoView.class, 39, null);
	}

	@Override
	protected void onPositiveClick(int requestCode)
	{
		// Only dialog code 27, the VIP-only upsell, is handled; its positive button opens the
		// premium upgrade screen with request code 19, and other codes do nothing.
		switch (requestCode)
		{
			case 27:
				openActivityForResult(PremiumUpgradeActivity.class, 19, null);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every handled code requires RESULT_OK; a cancelled result leaves the current grid
		// untouched.
		switch (requestCode)
		{
			case 15:
				if (resultCode == RESULT_OK)
				{
					refreshPrivateVideos(true);
				}
				break;

			case 38:
				if (resultCode == RESULT_OK)
				{
					refreshPrivateVideos(true);
				}
				break;

			case 13:
				if (resultCode == RESULT_OK)
				{
					showToast(getString(R.string.premium_upgrade_success_message), Toast.LENGTH_LONG);
					refreshPrivateVideos(true);
				}
				break;

			case 39:
				if (resultCode == RESULT_OK)
				{
					refreshPrivateVideos(true);
				}
				break;
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When this returns true the rest of setup is skipped, so no view lookups or fetches
		// happen.
		if (redirectToLauncherIfNotReady())
		{
			return;
		}

		requestNoTitleWindow();
		setContentView(R.layout.video_management);

		// userModel is cached here and later read by loadMainVideoSection, refreshOnResume and
		// refreshPrivateVideos, so it must be set before any of them runs.
		loginModel = ApplicationModel.getInstance().getLoginModel();
		userModel = loginModel.getUserModel();
		privateVideoGrid = (GridView) findViewById(R.id.gridview_private_videos);
		publicTitleView = (TextView) findViewById(R.id.grid_title_public);
		privateTitleView = (TextView) findViewById(R.id.grid_title_private);
		mainVideoThumbnail = (ImageView) findViewById(R.id.video_main_pic);

		loadMainVideoSection();

		// Set edit button
		if (NetworkState.factory.get(VideoManagementActivity.this).getConnected() ||
				NetworkState.factory.get(VideoManagementActivity.this).getHighSpeed())
		{
			// The edit icon goes in the first action slot only when the connection is up or
			// reported fast; otherwise all three slots receive -1.
			setActionButtons(R.drawable.icon_edit, -1, -1);
		}
		else // If offline or low speed...
		{
			setActionButtons(-1, -1, -1);
		}
		hideViewAnimated(R.id.header_ic_drawer, false);
		setHeaderTitle(getString(R.string.videos).toUpperCase());
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		AppUtils.applyTypeface(this, headerTitle, Typeface.BOLD);

		WifiUtils.isWifiFast(this);

		// Set main video click handler
		RelativeLayout passportLayout = (RelativeLayout) findViewById(R.id.video_main_layout);
		passportLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				// The video state is read from loginModel at tap time rather than from the
				// userModel cached in onCreate.
				boolean hasVideo = loginModel.getUserModel().getVideo().hasPath();
				if (hasVideo)
				{
					// Prefers the VOD stream's progressive base when one exists, otherwise the
					// login model's video path; the video's path is appended after a slash, so
					// base B and path p give B/p before chooseVideoUrlForPath picks the final URL.
					String videoUrl = loginModel.hasVodSteam() && loginModel.getVodStream().hasVideoProgressive() ? loginModel.getVodStream().getVideoProgressive() : loginModel.getVideoPath();
					videoUrl += "/" + loginModel.getUserModel().getVideo().getPath();
					videoUrl = chooseVideoUrlForPath(VideoManagementActivity.this, videoUrl);
					startVideoPlayback(videoUrl, "VIDEO_URL");
				}
				else  {
					// No video yet: launches the same camera upload as the edit button under
					// request code 15, so a successful upload refetches.
					Bundle bundle = new Bundle();
					bundle.putBoolean("LAUNCHCAMERA", true);
					bundle.putString("EXTRA_ANALYTICS_ACTION", "update_video");
					bundle.putString("EXTRA_ANALYTICS_LABEL", "from_user_profile");
					openActivityForResult(CameraVideoUpload.class, 15, bundle);
				}
			}
		});

		// The guidelines button gets a handler only when connected, so offline taps on it do
		// nothing.
		if (NetworkState.factory.get(this).getConnected()) {
			// Set public videos button click handler
			Button publicBtn = (Button) findViewById(R.id.grid_btn_public);
			publicBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String guidelinesUrl = DocumentController.getInstance().baseUrl() +"help/guidelines";
					Bundle bundle = new Bundle();
					bundle.putString("DATA", guidelinesUrl);
					bundle.putBoolean("BOOLEAN", true);
					openActivity(WebviewActivity.class, bundle);
				}
			});
		}

		// If not premium, offer the upgrade
		Button privateBtn = (Button) findViewById(R.id.grid_btn_private);
		// Non-premium users see the private button, which opens the upsell dialog with code 27 so
		// onPositiveClick can route to the upgrade screen.
		if (!BaseActivity.isPremiumUser()) {
			privateBtn.setVisibility(View.VISIBLE);
			privateBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTwoButtonDialog(27, getString(R.string.vip_members_only), getString(R.string.private_album_upgrade_videos),
							getString(R.string.upgrade),getString(R.string.no_thanks));

				}
			});
		}
		// Otherwise...
		else {
			privateBtn.setVisibility(View.GONE);
		}

		Button editBtn = (Button) findViewById(R.id.video_main_edit_btn);
		// Label reflects whether a main video exists, but both cases open the same camera upload.
		if (loginModel.getUserModel().getVideo().hasPath()) {
			editBtn.setText(getString(R.string.edit_video));
		}
		else {
			editBtn.setText(getString(R.string.upload_video));
		}
		editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("LAUNCHCAMERA", true);
				bundle.putString("EXTRA_ANALYTICS_ACTION", "update_video");
				bundle.putString("EXTRA_ANALYTICS_LABEL", "from_user_profile");
				openActivityForResult(CameraVideoUpload.class, 15, bundle);
			}
		});

		// The initial fetch passes false to the dirty flag; fetches after an upload, deletion or
		// upgrade pass true.
		refreshPrivateVideos(false);

		tracker.trackScreen("video_management");
	}

	//Display menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 10 is the one onOptionsItemSelected matches to open the delete screen.
		menu.add(0, 10, 0, getResources().getString(R.string.delete)).setIcon(
				android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The adapter and thumbnail exist only after a fetch result and a cached-photo callback
		// respectively, hence the null checks; clearing the field afterwards stops the recycled
		// bitmap from being reached again through it.
		if (privateVideoAdapter != null)
		{
			privateVideoAdapter.recycleBitmaps();
		}
		if (thumbnailBitmap != null)
		{
			thumbnailBitmap.recycle();
		}

		thumbnailBitmap = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes this activity directly and consumes the key, so the superclass never sees
	    // it.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Same path as onAction1Click: tracked, then the delete screen under code 39.
			case 10:
				// Track delete button
				tracker.trackEvent("Menu", "Delete_Video", getString(R.string.version));

				openActivityForResult(DeleteVideoView.class, 39, null);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Re-applies the current premium status when returning from other screens, for example
		// after an upgrade, without a refetch.
		if (privateVideoAdapter != null)
		{
			privateVideoAdapter.setUnlocked(BaseActivity.isPremiumUser());
		}
	}

	@Override
	public void onMessage(String Data)
	{
		// Progress is dismissed on the calling thread, while the grid rebuild is posted to the UI
		// thread because it touches views.
		dismissProgress();

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				refreshOnResume();
			}
		});
	}

	@Override
	public void onFileCached(String filePath)
	{
		// Only the photo requested in loadMainVideoSection is handled; if largePhotoUrl is still
		// null, equals returns false and nothing happens.
		if (filePath.equals(this.largePhotoUrl) )
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					showCachedThumbnail(largePhotoUrl);
				}
			});
		}
	}

	//Show video
	protected void startVideoPlayback(String folderAndFileName,String Msg)
	{
		// The URL is stored under the caller-supplied key; both callers here pass VIDEO_URL.
		Bundle bundle = new Bundle();
		Intent videoView = new Intent(this, VideoPlaybackActivity.class);
		bundle.putString(Msg, folderAndFileName);
		videoView.putExtras(bundle);
		startActivity(videoView);
	}


	@Override
	public void onProgress(String filepath, int percent) { }

	@Override
	public void onFailure(String filepath, Exception e)
	{
		// A failed fetch dismisses progress and shows a one-button error dialog; code -1 matches
		// no case in onPositiveClick.
		dismissProgress();

		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				showTwoButtonDialog(-1, getString(R.string.error), getString(R.string.error_connecting), getString(R.string.ok), null);
			}
		});

	}

	@Override
	public void onFileCacheError(String filepath, Exception e) { }

	private void refreshOnResume()
	{
		// Offline: the private section is hidden and the grid is left as it was.
		boolean isConnected = NetworkState.factory.get(this).getConnected();
		if (!isConnected)
		{
			hideViewAnimated(R.id.video_management_private_layout, false);
			return;
		}

		PrivateVideosModel videosModel = userModel.getPrivateVideosModel();


		// Display them on the grid
		List<PrivateVideoModel> videoList = new ArrayList<PrivateVideoModel>();
		// allVipVideos sets the total slot count; maxVideosNormal is the first slot index a
		// non-premium user cannot fill.
		Integer allVipVideos = videosModel.getAllVipVideos();
		Integer maxVideosNormal = videosModel.getMaxVideos();

		// Create video models to fill private video gridview with (if getMaxVideos < list length this controls size)
		int emptySlotsCount = allVipVideos;
		// Fills allVipVideos slots with real videos first, then empty placeholders; videos past
		// that count are dropped. For example, 6 slots and 2 videos give 2 videos plus 4
		// placeholders.
		for (int i = 0; i < emptySlotsCount; i++)
		{
			if (videosModel.getVideos().size() > i )
			{
				videoList.add(videosModel.getVideos().get(i));
			}
			else
			{
				PrivateVideoModel pvm = new PrivateVideoModel();
				videoList.add(pvm);
			}
		}

		// Adjust the grid view row count dynamically depending on number of tiles
		int mod = allVipVideos / 3;
		// Rows are the slot count divided by three, rounded up: 7 slots give 7 / 3 = 2 with
		// remainder 1, so 3 rows.
		int nbOfRows = (allVipVideos % 3 != 0) ? (mod + 1) : mod;

		// Set tile height depending on screen size
		int screenLayout = getResources().getConfiguration().screenLayout;
		// The mask keeps only the screen-size bits; extra-large screens get 240-unit tiles and all
		// others 120, scaled to pixels by display density.
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		int tileHeight = screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 240 : 120;

		int tothegridHeight = nbOfRows * AppUtils.scaleToPixels(getResources().getDisplayMetrics().density, tileHeight);
		// Writing the height into the existing layout params sizes the grid to hold every row.
		privateVideoGrid.getLayoutParams().height = tothegridHeight; // UpdateGrid parameters


		//Header title
		int totalPrivatePhotos = videosModel.getVideos().size();
		String privateTitle = getString(R.string.private_videos) + " (" + totalPrivatePhotos + ")";
		privateTitleView.setText(privateTitle);

		// Set up the video grid
		ProgressListener progressListener = new ProgressListener()
		{
			@Override
			public void onProgressChanged(int id, int position)
			{
				// A tap reported for a position past the list is ignored.
				if (privateVideoAdapter.getVideos().size() > position)
				{
					// Valid entries play; entries that are not valid lead to an upload or the
					// upsell.
					PrivateVideoModel model = privateVideoAdapter.getVideos().get(position);
					if (model.isVideoValid())
					{
						// Only taps on the picture and the bottom layer react.
						if (id == R.id.video_pic || id == R.id.bottom_layer)
						{
							// Build url to private media
							String folderAndFileName = loginModel.getUserModel().getPrivateVideosModel().getVodStream().getVideoProgressive() + model.getVideoPath();

							// The private URL joins the private album's progressive stream base
							// directly to the video path with no separator, unlike the main
							// video's URL.
							String videoUrl = chooseVideoUrlForPath(VideoManagementActivity.this, folderAndFileName);
							startVideoPlayback(videoUrl, "VIDEO_URL");
						}
					}
					else
					{
						if (id == R.id.video_pic || id == R.id.bottom_layer)
						{
							Bundle uploadVideoData = new Bundle();
							uploadVideoData.putString("DATA", "mypage/private/videos/add");


							// Premium users may upload into any slot; others only below
							// maxVideosNormal. With a limit of 2, positions 0 and 1 open the
							// camera and position 2 shows the upsell dialog with code 27.
							if (BaseActivity.isPremiumUser()) // If logged in user is VIP account
							{
								openActivityForResult(CameraVideoUpload.class, 15, uploadVideoData);
							}
							else if (position < maxVideosNormal) // If non-Vip user tries to create a new video in a slot that is within normal threshold
							{
								openActivityForResult(CameraVideoUpload.class, 15, uploadVideoData);
							}
							else // Block upload for users that are over the limit
							{
								String title = getString(R.string.vip_members_only);
								String msg = getString(R.string.private_album_upgrade_videos);
								String yes = getString(R.string.upgrade);
								String no = getString(R.string.no_thanks);
								showTwoButtonDialog(27, title, msg, yes, no);
							}
						}
					}
				}
			}
		};

		// The premium flag is passed at construction and the locked index set afterwards; onResume
		// updates the unlock state later.
		privateVideoAdapter = new VideoChooserAdapter(this, videoList,
				loginModel.getPhotosPath(), progressListener, true, isPremiumUser());
		privateVideoAdapter.setFirstLockedIndex(maxVideosNormal);
		privateVideoGrid.setAdapter(privateVideoAdapter);
	}



	private void loadMainVideoSection()
	{
		// The play label and icon appear only when the user has a video, and the thumbnail is
		// requested only if an extra-large photo also exists.
		boolean hasVideo = loginModel.getUserModel().getVideo().hasPath();
		if (hasVideo)
		{
			// Show button label and play icon
			showViewAnimated(R.id.video_main_bottom_text, false);
			showViewAnimated(R.id.video_main_play_icon, false);

			if (userModel.getPhotos().hasXLargePhoto())
			{
				// The URL doubles as the cache key checked in onFileCached; passing this as the
				// listener routes loader callbacks to this activity.
				largePhotoUrl = ApplicationModel.getInstance().getDataModel().getPhotosPath() + "/" + (String) userModel.getPhotos().getXLarge();
				ImageLoader.getInstance().loadImage(largePhotoUrl, this, true);
			}

		}
		else
		{
			hideViewAnimated(R.id.video_main_bottom_text, false);
			hideViewAnimated(R.id.video_main_play_icon, false);

		}

	}

	//Refresh private videos
	private void refreshPrivateVideos(boolean refreshNow)
	{
		// The dirty flag is set from refreshNow before the fetch; the parser is given userModel's
		// private videos model, the same object refreshOnResume reads.
		loginModel.setDirty(refreshNow);
		showProgress(getResources().getString(R.string.downloading), true);
		DocumentController.getInstance().fetchDocument(this, this, "user/private_sharing/videos/" + loginModel.getUserModel().getId(), new PrivateVideosParser(userModel.getPrivateVideosModel(), true));
	}

	private void showCachedThumbnail(String filePath)
	{
		// On a cache miss the loader is asked to load the photo into memory and nothing is shown
		// by this call; on a hit the bitmap is shown and kept for recycling in onDestroy.
		thumbnailBitmap = ImageLoader.getInstance().getCachedBitmap(filePath);
		if (thumbnailBitmap == null)
		{
			// Not loaded yet, load into memory.
			ImageLoader.getInstance().loadIntoMemory(largePhotoUrl);
		}
		else
		{
			mainVideoThumbnail.setImageBitmap(thumbnailBitmap);
		}
	}
}
