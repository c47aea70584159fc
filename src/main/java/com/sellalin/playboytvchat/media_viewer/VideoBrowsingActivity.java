/*
 * Lets the user browse another user's private videos in a swipe gallery, with page dots, a header
 * showing "n/total", and back, save and report buttons. onCreate reads "USER" and "DATA" and asks
 * DocumentController for the video list; when it is parsed, onMessage runs loadVideos, which turns
 * each video into a TimedToken and fills the gallery. currentIndex is shared by the selection
 * listener, the d-pad keys, save and report, so all of them act on the video shown. Save checks
 * premium status, then downloads the file to the SD card in an AsyncTask whose progress dialog is
 * driven by onProgress. Report asks for confirmation with request code 28 and posts the report
 * from onPositiveClick.
 */
package com.sellalin.playboytvchat.media_viewer;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.util.BitmapEffects;

import com.sellalin.playboytvchat.ui.SingleSwipeGallery;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.PrivateVideosParser;
import com.sellalin.playboytvchat.q.VisibilityListener;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.PrivateVideoModel;
import com.sellalin.playboytvchat.model.PrivateVideosModel;
import com.sellalin.playboytvchat.model.TimedToken;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.VideoBrowseAdapter;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoBrowsingActivity extends BaseActivity implements ImageLoadListener, VisibilityListener {
	private UserModel user;
	private DataModel data;
	private List<ImageView> dots;
	private String photoUrl;
	private VideoBrowseAdapter adapter;
	private SingleSwipeGallery gallery;
	private Gallery thumbnails;
	private Bitmap profileBitmap;
	private ImageView profilePic;
	private TextView headerText;
	private LinearLayout dotsLayout;
	/**
	 * Index of the selected video, set by gallery selection and the d-pad, reset to 0 by
	 * loadVideos, and read by dots, save and report.
	 */
	private int currentIndex;
	/**
	 * Created by showSavingDialog, advanced by onProgress and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Keeps currentIndex, the dots and the header in step; the header adds 1 to the zero-based
	 * index, so position 2 of 5 videos shows "3/5".
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String message = "gallery item selected " + pos;
			currentIndex = pos;
			updateDots();
			headerText.setText(user.getProfileName() + "\n" + 
					getString(StringIds.private_videos) + " " + 
					(currentIndex + 1) + "/" + adapter.getVideos().size());
			adapter.getVideos().size();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Builds one TimedToken per video, storing the video id as timestamp and the path as token;
	 * click, save and report read those fields back. With no videos nothing is built and adapter
	 * stays null, which the save button and the key handler check.
	 */
	private void loadVideos() {
		PrivateVideosModel pvm = user.getPrivateVideosModel();
		if(pvm.hasVideos()) {
			List<TimedToken> videos = new ArrayList<TimedToken>();
			for(PrivateVideoModel pvi : pvm.getVideos()) {
				TimedToken timedToken = new TimedToken();
				timedToken.setTimestamp(pvi.getVideoId());
				timedToken.setToken(pvi.getVideoPath());
				videos.add(timedToken);
			}
			// Dots first, so updateDots below has a list to mark.
			createDots(videos.size());
			adapter = new VideoBrowseAdapter(this, videos, this);
			gallery.setAdapter(adapter);
			gallery.setOnItemSelectedListener(onItemSelectedListener);
			gallery.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							String message = "video position clicked " + pos;
							// Bounds check on the clicked position before reading the token.
							if(adapter.getVideos().size() > pos) {
								TimedToken tt = (TimedToken) adapter.getVideos().get(pos);
								// The playable URL is the stream's progressive base followed by
								// the video's token, then passed through chooseVideoUrlForPath
								// before playback.
								String mainUrl = user.getPrivateVideosModel().getVodStream().getVideoProgressive() + tt.getToken();
								String firstUrl = BaseActivity.chooseVideoUrlForPath(VideoBrowsingActivity.this, mainUrl);
								BaseActivity.playVideo(VideoBrowsingActivity.this, firstUrl, "VIDEO_URL");
							}
						}
				
					});
			// A new list always starts on the first video.
			currentIndex = 0;
			gallery.setSelection(currentIndex);
			updateDots();
		}
	}
	
	/**
	 * Clears every dot, then marks currentIndex; with fewer dots than the index, or none at all
	 * for a single video, no dot is marked.
	 */
	private void updateDots() {
		String message = "setSelectedDot " + currentIndex;
		int count = dots.size();
		for(int i=0; i<count; ++i) {
			dots.get(i).setImageResource(DrawableIds.dot_unselected);
		}
		if(count > currentIndex) {
			dots.get(currentIndex).setImageResource(DrawableIds.dot_selected);
		}
	}
	
	/**
	 * A determinate 0–100 bar, matching the percentages downloadVideo reports.
	 */
	private void showSavingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.saving_video));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
	}
	/**
	 * Rebuilds the dot row; two or more videos get one dot each sharing one LayoutParams, and zero
	 * or one hides the row.
	 */
	private void createDots(int size) {
		dots = new ArrayList<ImageView>();
		dotsLayout.removeAllViews();
		if(size > 1) {
			dotsLayout.setVisibility(View.VISIBLE);
			
			float scaleDensity = getResources().getDisplayMetrics().density;
			int pixels = AppUtils.scaleToPixels(scaleDensity, 10);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixels, pixels);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			layoutParams.rightMargin = AppUtils.scaleToPixels(scaleDensity, 4);
			
			for(int i=0; i<size; ++i) {
				ImageView iv = new ImageView(this);
				iv.setImageResource(DrawableIds.dot_unselected);
				iv.setLayoutParams(layoutParams);
				dotsLayout.addView(iv);
				dots.add(iv);
			}
			if(currentIndex < dots.size()) {
				dots.get(currentIndex).setImageResource(DrawableIds.dot_selected);
			}
		} else {
			dotsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A cache miss asks ImageLoader to reload photoUrl, and the resulting onFileCached call comes
	 * back here; a hit is run through BitmapEffects.transform with 6 before it is shown.
	 */
	private void loadProfilePic(final String profilePath) {
		profileBitmap = ImageLoader.getInstance().getBitmap(profilePath);
		if(profileBitmap == null) {
			ImageLoader.getInstance().reloadImage(photoUrl);
		} else {
			profileBitmap = BitmapEffects.transform(profileBitmap, 6);
			profilePic.setImageBitmap(profileBitmap);
		}
	}
	
	/**
	 * The header progress shows only between onVideoLoading and the next show, hide or
	 * playback-start event.
	 */
	@Override
	public void onShow() {
		setHeaderProgressVisible(false);
	}
	@Override
	public void onHide() {
		setHeaderProgressVisible(false);
	}
	@Override
	public void onPlaybackStarted() {
		setHeaderProgressVisible(false);
	}
	@Override
	public void onVideoLoading() {
		setHeaderProgressVisible(true);
	}
	/**
	 * 27 comes from the save button's upgrade dialog and 28 from the report dialog; 28 reports the
	 * selected video's id, which loadVideos stored as the token's timestamp.
	 */
	@Override
	protected void onPositiveClick(int requestCode) {
		if(requestCode == 27) {
			openActivity(PremiumUpgradeActivity.class, null);
		} else if(requestCode == 28) {
			if(adapter.getVideos().size() > currentIndex) {
				TimedToken tt = (TimedToken) adapter.getVideos().get(currentIndex);
				reportVideo(tt.getTimestamp());
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(redirectToLauncherIfNotReady()) {
			return;
		}
		requestNoTitleWindow();
		setContentView(LayoutIds.video_browsing);

		user = (UserModel) getIntent().getSerializableExtra("USER");
		data = (DataModel) getIntent().getSerializableExtra("DATA");
		gallery = (SingleSwipeGallery) findViewById(IdIds.video_browsing_gallery);
		thumbnails = (Gallery) findViewById(IdIds.video_browsing_thumbs);
		profilePic = (ImageView) findViewById(IdIds.video_browsing_profile_pic);
		headerText = (TextView) findViewById(IdIds.video_browsing_header_text);
		dotsLayout = (LinearLayout) findViewById(IdIds.dots_layout);
		ImageView save = (ImageView) findViewById(IdIds.video_browsing_btn_save);
		ImageView report = (ImageView) findViewById(IdIds.video_browsing_btn_report);
		// Without a user there is nothing to show, so the activity finishes.
		if(user != null) {
			headerText.setText(user.getProfileName() + "\n" + getString(StringIds.private_videos));
			requestPrivateVideos();
			((LinearLayout) findViewById(IdIds.video_browsing_back)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoBrowsingActivity.this.finish();
				}
			});
			// The profile picture is requested only when a small photo name exists; photoUrl is
			// kept so onFileCached can recognise this image among other cached files.
			if(user.getPhotos().getSmall() != null && user.getPhotos().getSmall().length() > 0) {
				photoUrl = data.getPhotosPath() + "/" + user.getPhotos().getSmall();
				ImageLoader.getInstance().loadImage(photoUrl, this, true);
			}
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(BaseActivity.isPremiumUser()) {
						// adapter is null until the video list arrives, so saving before then does
						// nothing.
						if(adapter != null && adapter.getVideos().size() > currentIndex) {							
							TimedToken tt = (TimedToken) adapter.getVideos().get(currentIndex);
							String mainUrl = user.getPrivateVideosModel().getVodStream().getVideoProgressive() + tt.getToken();
							// The save URL comes from chooseVideoUrl with the data model and
							// false, not from the path chooser used for playback.
							String secondUrl = BaseActivity.chooseVideoUrl(VideoBrowsingActivity.this, VideoBrowsingActivity.this.data, false, mainUrl);
							saveVideo(user.getProfileName(), secondUrl, tt.getTimestamp());
						}
					} else {
						showTwoButtonDialog(27, 
								getString(StringIds.vip_members_only), 
								getString(StringIds.save_upgrade_photos), 
								getString(StringIds.upgrade), getString(StringIds.no_thanks));
					}
				}
			});
			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTwoButtonDialog(28, getString(StringIds.report), 
							getString(StringIds.report_video_title), getString(StringIds.report), 
							getString(StringIds.cancel));
				}
			});
		} else {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the transformed profile bitmap, and the field is cleared so it is not used after
		// recycling.
		if(profileBitmap != null) {
			profileBitmap.recycle();
		}
		profileBitmap = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String message = "onKeyDown " + keyCode;
		// Both the down and up actions move the selection; with 3 videos at index 2, a right press
		// gives 3, clamped to 2. adapter is only non-null when videos exist, so the upper clamp
		// never goes below 0.
		if(adapter != null && (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				currentIndex--;
				if(currentIndex < 0) {
					currentIndex = 0;
				}
				gallery.setSelection(currentIndex);
				updateDots();
				// Returning false leaves the key unconsumed after moving the selection.
				return false;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				currentIndex++;
				if(currentIndex >= adapter.getVideos().size()) {
					currentIndex = adapter.getVideos().size() - 1;
				}
				gallery.setSelection(currentIndex);
				updateDots();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	

	/**
	 * Called when the video document is parsed; loadVideos touches views, so it is posted to the
	 * UI thread.
	 */
	@Override
	public void onMessage(String msg) {
		String message = "handleDocumentParsed() " + msg;
		dismissProgress();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadVideos();
			}
		});
	}
	
	@Override
	public void onFailure(String file, Exception e) {
		dismissProgress();
		showError(e);
	}
	
	/**
	 * A fresh, empty model is attached before the fetch, and the parser fills that same object,
	 * which loadVideos later reads through user.
	 */
	private void requestPrivateVideos() {
		user.setPrivateVideosModel(new PrivateVideosModel());
		showProgress((CharSequence) getResources().getString(StringIds.downloading), true);
		DocumentController.getInstance().fetchDocument(this, this, "user/private_sharing/videos/" + user.getId(),
				new PrivateVideosParser(user.getPrivateVideosModel(), true));
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, the download runs in doInBackground, and
	 * onPostExecute closes the dialog and shows the result toast.
	 */
	private void saveVideo(final String profileName, final String videoUrl, final long videoId) {
		new AsyncTask<String, Integer, String>() {
			@Override
		    protected String doInBackground(String... sUrl) {
				// Any non-null string marks success for onPostExecute.
				return downloadVideo(profileName, videoUrl, videoId) ? "saved" : null;
		    }
			@Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        showSavingDialog();
		    }
		    @Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);
		        if(progressDialog != null) {
		        	progressDialog.dismiss();
		        }
				// A null result means downloadVideo failed and removed the partial file.
				if (result == null) {
					showToast(getString(StringIds.sd_card_error), 1);
				} else {
					showToast(getString(StringIds.saved_to) + " " + getString(StringIds.sdcard_directory_path) + "/archive/videos", 1);
				}
		    }
		}.execute();
	}

	@Override
	public void onFileCached(String path) {
		String message = "handleFileObjectCached() " + path;
		if(path.equals(photoUrl)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadProfilePic(photoUrl);
				}
			});
		}
	}
	
	@Override
	public void onError(String path, Exception e) {
	}

	/**
	 * Puts the profile name in place of the "--username--" marker, appends the video id, and posts
	 * mem_id and the message to utilities/report/user; a status of 1 shows a toast on the UI
	 * thread.
	 */
	private void reportVideo(long videoId) {
		if(user != null) {
			String messageTemp = getString(StringIds.report_video_body);
			if(messageTemp.contains("--username--")) {
				messageTemp = messageTemp.replace("--username--", user.getProfileName());
			}
			final String message = messageTemp + " " + videoId;
			String msg = "Message: " + message;
				
			List<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"mem_id" , "" + user.getId()});
			params.add(new String[]{"message" , message});
			try {
				SimpleRequest task = new SimpleRequest(this) {
					@Override
					protected void notifyStatus(int status) {
						if(status == 1) {
							VideoBrowsingActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									VideoBrowsingActivity.this.showToast(VideoBrowsingActivity.this.getString(StringIds.user_reported), Toast.LENGTH_SHORT);
						        }
							});
						}
					}
				};
				task.setFullUrl("utilities/report/user");
				task.setProgressResource(StringIds.reporting_user);
				task.setErrorResource(StringIds.error_reporting);
				task.setParams(params);
				task.setShowProgress(true);
				task.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast(getString(StringIds.error_reporting), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onProgress(String filePath, final int progress) {
	    // Reached from downloadVideo on the background thread, so the dialog update is posted to
	    // the UI thread.
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {				
	    		if(progressDialog != null) {
	            	progressDialog.setProgress(progress);
	    		}
	        }
	    });
	}
	/**
	 * Canonical paths resolve ".." and links before the compare, and the added separator stops a
	 * sibling such as "/x/videos2/a" from passing for base "/x/videos".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private boolean downloadVideo(String profileName, String videoUrl, long videoId) {
		int count;
		HttpURLConnection connection = null;
		FileOutputStream output = null;
		InputStream input = null;
		File outputFile = null;
		try {
			URL url = new URL(videoUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15 * 1000);
			connection.setDoInput(true);
			connection.connect();
			// The profile name comes from the user model; uptime millis keeps repeated saves of
			// the same video from sharing a name.
			String path = profileName + "_video_" + videoId + "_" + SystemClock.uptimeMillis() + ".mp4";
			File storageDir = SdcardImages.getImagesDir(this, getString(StringIds.sdcard_directory_path) + "/archive/videos");
			File target = new File(storageDir, path);
			// A name that resolves outside the archive folder, e.g. one containing "../", is
			// rejected before any file is opened.
			if(!isInsideDir(storageDir, target)) {
				throw new IOException("Invalid file name: " + path);
			}
			outputFile = target;
			output = new FileOutputStream(outputFile);
			input = connection.getInputStream();
			// Without a content-length header lengthOfFile stays -1 and no progress is reported.
			String contentLengthValue = connection.getHeaderField("content-length");
			int bufferSize = 1024;
			int lengthOfFile = -1;
			if(contentLengthValue != null) {
				lengthOfFile = Integer.parseInt(contentLengthValue);
			}
			int lastProgress = 0;
		    byte data[] = new byte[bufferSize];
		    int total = 0;
		    while ((count = input.read(data)) != -1) {
		        total += count;
		        output.write(data, 0, count);
		        if(lengthOfFile != -1) {
		        	// long arithmetic so files above ~21 MB do not overflow the percentage
		        	int newProgress = (int) ((total * 100L) / lengthOfFile);
		        	// Progress is sent only when the whole percentage changes, so at most about
		        	// 101 updates reach the UI.
		        	if(newProgress != lastProgress) {	            
			        	onProgress(videoUrl, newProgress);
			        	lastProgress = newProgress;
		        	}
		        }
		    }
		    output.close();
		    input.close();
		    connection.disconnect();
		    return true;
		} catch (IOException e) {
			e.printStackTrace();
			try { if (output != null) output.close(); } catch (IOException ignored) { }
			try { if (input != null) input.close(); } catch (IOException ignored) { }
			if (connection != null) {
				connection.disconnect();
			}
			if (outputFile != null) {
				outputFile.delete();
			}
			return false;
		}
	}
}
