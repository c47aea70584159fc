/*
 * Plays a video full screen with a media controller, either fetched by URL through the shared
 * ImageLoader cache or read directly from a local file path. onCreate reads the launching intent's
 * extras. In URL mode it asks the loader for the file with this activity as listener, and the
 * loader reports back through onProgress (percent text), onSuccess (play the cached copy) or
 * onFileCacheError (retry with another extension, or show the error dialog). playVideo attaches
 * the error, completion and prepared listeners before it sets the path, so playback starts only
 * once the player is prepared. retryCount is shared by the retry helpers, and onDestroy detaches
 * from the loader and cancels the current URL.
 */
package com.sellalin.playboytvchat.media_viewer;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import app.cache.CachedFile;
import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.error.ErrorDialog;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;

/**
 * Plays a downloaded or local video.
 * If something fails, it shows an error dialog. Otherwise it starts playback.
 */
public class VideoPlaybackActivity extends BaseActivity implements ImageLoadListener {

	/**
	 * Remote URL from the "VIDEO_URL" extra; null means local-file mode. retryWithNextFormat
	 * rewrites it in place, so onSuccess, replay and onDestroy always use the variant requested
	 * last.
	 */
	private String videoUrl = null;
	/**
	 * Set only when no URL was passed; replay looks this name up in the loader cache.
	 */
	private String fileName = null;
	/**
	 * Number of extension retries already made, from 0 to 3; hasRetriesLeft stops further retries
	 * once it reaches 3.
	 */
	private int retryCount = 0;
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any window setup when the base class reports it has redirected, so
		// nothing below runs in that case.
		if (redirectToLauncherIfNotReady()) return;

		// Android requires requestWindowFeature before setContentView, so the window flags come
		// first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(LayoutIds.video_playback);

		setProgressBarVisibility(true);

		Bundle extras = getIntent().getExtras();
		videoUrl = extras.getString("VIDEO_URL");
		String urlMessage = "URL: " + videoUrl;

		// Bind button click listener
		ImageView replay = (ImageView)findViewById(IdIds.video_playback_replay);
		// Replay plays the already cached file again instead of starting a new download.
		replay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replayVideo();
			}
		});

		// Do video playback
		if (videoUrl != null) {
			// if we were passed a URL
			refreshOnResume(); // download it
		} else {
			// Reached only when no URL was passed; with neither extra the activity simply closes.
			fileName = extras.getString("FILENAME");
			if (fileName != null) {
				// If it's a local file
				playVideo(fileName); // play it
			} else {
				// If nothing was passed to us...
				finish();
			}
		}
	}

	/**
	 * Marks the URL as current on the shared loader and then requests it, with this activity
	 * receiving progress, success and error callbacks; it runs at start and again after each retry
	 * rewrite.
	 */
	private void refreshOnResume() {
		// set the video URL to listen to
		ImageLoader.getInstance().setCurrentUrl(videoUrl);
		// load the video, reporting back to this listener
		ImageLoader.getInstance().load(videoUrl, this, true);
	}

	/**
	 * Steps through the extensions flv, mp4, MOV and 3gp, one step per 404. For example,
	 * "clip.flv" becomes "clip.mp4", then "clip.MOV", then "clip.3gp". Each step advances
	 * retryCount even when the expected extension is absent, and in that case it issues no new
	 * load.
	 */
	private void retryWithNextFormat() {
		if (retryCount == 0) {
			retryCount++;
			if (videoUrl.contains(".flv")) {
				// Try mp4 first.
				videoUrl = videoUrl.replace(".flv", ".mp4");
				refreshOnResume();
			}
		} else if (retryCount == 1) {
			retryCount++;
			if (videoUrl.contains(".mp4")) {
				// Try MOV next.
				videoUrl = videoUrl.replaceFirst(".mp4", ".MOV");
				refreshOnResume();
			}
		} else if (retryCount == 2) {
			retryCount++;
			if (videoUrl.contains(".MOV")) {
				// Try 3gp next.
				videoUrl = videoUrl.replace(".MOV", ".3gp");
				refreshOnResume();
			}
		} else {
			showError2(new Exception(getString(StringIds.error_downloading)));
		}
	}

	/**
	 * Only URLs containing "vod_ops" are retried. The first failure also needs ".flv", and later
	 * failures qualify through retryCount > 0 because by then the extension has been rewritten.
	 */
	private boolean isRetryableVod() {
		return videoUrl.contains("vod_ops") && (videoUrl.contains(".flv") || retryCount > 0);
	}

	/**
	 * Hides the replay button, then plays from the cache in both modes, keyed by the URL or by the
	 * file name.
	 */
	private void replayVideo() {
		hideViewAnimated(IdIds.video_playback_replay, true);
		if (videoUrl != null) {
			playCachedVideo(videoUrl);
		} else {
			if (fileName != null) {
				playCachedVideo(fileName);
			}
		}
	}

	private boolean hasRetriesLeft() {
		return retryCount < 3;
	}

	/**
	 * Plays just the video from our phone's memory.
	 * @param url
	 */
	private void playCachedVideo(String url) {
		// When nothing is cached for the key, nothing plays and the current view is left as it is.
		CachedFile cachedVideo = ImageLoader.getInstance().getCachedFile(url);
		if (cachedVideo != null) {
			// The cached entry's string form is a name relative to the app's internal files
			// directory.
			playVideo(new File(getFilesDir(), cachedVideo.toString()).getAbsolutePath());
		}
	}

	@Override
	public void onFileCacheError(String url, Exception e) {
		// A retry needs a non-null message containing "Not Found 404", retries left, and a
		// retryable URL; runOnUiThread moves the retry onto the main thread.
		if (e != null && e.getMessage() != null) {
			// A missing file is detected by searching the message text.
			if (e.getMessage().contains("Not Found 404") && hasRetriesLeft()) {
				if (isRetryableVod()) {
					runOnUiThread(() -> retryWithNextFormat());
					return;
				}
			}
		}

		// Every other failure, including a 404 that cannot be retried, is replaced by a
		// user-facing message, and the original exception is dropped.
		if (e instanceof FileNotFoundException) {
			e = new Exception(getString(StringIds.video_not_available));
		} else if (e instanceof SocketTimeoutException) {
			e = new Exception(getString(StringIds.timed_out));
		} else {
			e = new Exception(getString(StringIds.error_downloading));
		}
		showError2(e);
	}

	/**
	 * Shows an error dialog and finishes the activity when it is dismissed.
	 * @param e
	 */
	public void showError2(Exception e) {
		// Dismissing the dialog finishes the activity, so every error path ends this screen.
		ErrorDialog.showError(this, StringIds.unable_to_play_video, e, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	/**
	 * Does the playback once the video is downloaded.
	 */
	@Override
	public void onSuccess(String url) {
		// The url argument is ignored; videoUrl is played, and after retries it holds the
		// rewritten URL.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				playCachedVideo(videoUrl);
			}
		});
	}

	@Override
	public void onProgress(String mUrl, int mProgress) {
		final int fProgress = mProgress;
		String s = "handleDownloadProgress " + fProgress;

	    // The view is updated on the main thread; a progress of 42 shows as "42%".
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				TextView progress_text = (TextView)findViewById(IdIds.progress_text);
				progress_text.setText(fProgress + "%");
	        }
	    });
	}

	/**
	 * Plays the video in the video view.
	 * @param filename
	 */
	private void playVideo(String filename) {
		VideoView videoView = (VideoView)findViewById(IdIds.video_view);
		videoView.setVisibility(View.VISIBLE);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError2(new Exception(getString(StringIds.error_playing_video)));
				// Returning true tells VideoView the error is handled, so only showError2's dialog
				// appears.
				return true; // no pop-up error
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// URL mode offers replay from the cache, while local-file mode closes when the
				// video ends.
				if (videoUrl != null) {
					showViewAnimated(IdIds.video_playback_replay, true);
				} else {
					finish();
				}
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Hides the download progress only once the player is ready, then starts playback
				// and takes focus for the controller.
				LinearLayout progress = (LinearLayout)findViewById(IdIds.progress_layout);
				progress.setVisibility(View.GONE);

				final VideoView fVideoView = (VideoView)findViewById(IdIds.video_view);
				fVideoView.start();
				fVideoView.requestFocus();
			}
		});
		videoView.setMediaController(new MediaController(this));
		// Setting the path last ensures the listeners above are in place before preparation can
		// report back.
		videoView.setVideoPath(filename);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters this listener from the loader.
		ImageLoader.getInstance().removeListener((ImageLoadListener)this);
		// Cancels any load still running for the current URL, so no callback reaches a destroyed
		// activity.
		ImageLoader.getInstance().cancel(videoUrl, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 the framework does not call onBackPressed, so the first back key
		// press is routed to it here.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		// Consumes the menu key so that no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
