/*
 * Plays a single audio clip with an on-screen controller and can show the owner's profile photo.
 * onCreate picks a source: an explicit path extra, a local filename, or the user's audio under a
 * stream base. Remote sources go through ImageLoader, which caches the file and calls
 * onFileCached. That callback either shows the photo or hands the cached file to the player for
 * asynchronous preparation, and onPrepared starts playback only while playRequested is set. The
 * activity itself is the MediaPlayerControl that the controller drives, and the player is released
 * in onDestroy.
 */
package com.sellalin.playboytvchat.media_viewer;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.AudioVideoModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.CustomMediaController;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.IOException;

public class AudioPlayerActivity extends BaseActivity implements ImageLoadListener, MediaController.MediaPlayerControl {

	private MediaPlayer mediaPlayer = null;
	private CustomMediaController mediaController = null;
	private TextView textStatus;
	private UserModel user;
	private DataModel data;
	/**
	 * Set when a clip is requested and cleared on stop, completion or error; late prepare
	 * callbacks and controller toggles check it.
	 */
	private boolean playRequested = false;
	private int bufferPercent = 0;
	private ImageView picView;
	private Bitmap profileBitmap;
	/**
	 * Cache path of the profile photo; onFileCached compares against it to tell the photo apart
	 * from the audio file.
	 */
	private String photoPath = null;

	/**
	 * OnCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops here if the redirect happened, leaving the views and player unset.
		if (redirectToLauncherIfNotReady())
			return;

		requestNoTitleWindow();
		setContentView(LayoutIds.audio_player);

		user = (UserModel) getIntent().getSerializableExtra("USER");
		data = (DataModel) getIntent().getSerializableExtra("DATA");

		picView = (ImageView) findViewById(IdIds.profile_pic);
		textStatus = (TextView) findViewById(IdIds.buffering);
		TextView title = (TextView) findViewById(IdIds.profilename);

		// Must run before a source is chosen, because every branch below uses mediaPlayer or
		// mediaController.
		refreshOnResume();

		String path = getIntent().getStringExtra("PATH");
		// An explicit path skips the user-based setup entirely, hides the picture and plays that
		// path; user and data are not used on this route.
		if (path != null && path.length() > 0) {
			String username = getIntent().getStringExtra("USERNAME");
			if (username != null)
				title.setText(username);
			togglePlayback(path);
			picView.setVisibility(View.GONE);
			return;
		}

		if (user.isGenderFemale())
			picView.setImageResource(DrawableIds.avatar_female_thumbnail);
		else
			picView.setImageResource(DrawableIds.avatar_male_thumbnail);

		title.setText(user.getProfileName());

		String path2 = getIntent().getStringExtra("FILENAME");
		String filenameMessage = "Filename: " + path2;
		// A local filename is prepared and started synchronously, bypassing the cache and the
		// playRequested flag; the photo and stream steps below are skipped.
		if (path2 != null) {
			try {
				mediaPlayer.setDataSource(path2);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e2) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AudioPlayerActivity.this, getResources().getString(StringIds.error_playing_audio), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return;
		}

		if (user.getPhotos().getSmall() != null && user.getPhotos().getSmall().length() > 0) {
			// The photo is requested only when a small photo name exists; this same string is
			// matched later in onFileCached.
			photoPath = data.getPhotosPath() + "/" + user.getPhotos().getSmall();

			/* Load user icon in background image and register the agent */
			ImageLoader.getInstance().load(photoPath, this, true);
		}

		AudioVideoModel avm = user.getAudio();
		if (avm != null && avm.getPath() != null && avm.getPath().length() > 0) {
			String sFullPath;
			// Operators and other users have separate stream base paths.
			if (user.isOperator()) {
				sFullPath = data.getAudioStreamOperators();
			} else {
				sFullPath = data.getAudioStream();
			}
			String preAudioMessage = "pre-audio path: " + sFullPath;
			// A slash is added only when online, when the base is non-empty and when it lacks one:
			// base audio with clip a.mp3 gives audio/a.mp3, while an empty base leaves just a.mp3.
			if (NetworkState.factory.get(this).getConnected() && sFullPath.length() > 0 && !sFullPath.endsWith("/"))
				sFullPath = sFullPath + "/";
			togglePlayback(sFullPath + avm.getPath());
		}
	}

	/**
	 * Creates the media player with its listeners and the media controller
	 * anchored to the player view.
	 */
	private void refreshOnResume() {
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercent = percent;
				textStatus.setText(getString(StringIds.buffering) + " " + percent + "%");
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaController.hide();
				playRequested = false;
				mp.reset();
				// Finishing here closes the screen when the clip ends, rather than leaving it open
				// for a replay.
				finish();
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Start only if playback is still requested
				if (playRequested) {
					mp.setLooping(false);
					mp.start();
					mediaController.show(0);
					textStatus.setText(getString(StringIds.playing));
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mediaController.hide();
				playRequested = false;
				mp.reset();
				Toast.makeText(AudioPlayerActivity.this, "Failed to play", Toast.LENGTH_LONG).show();
				textStatus.setText(getString(StringIds.try_again));
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and the activity stays open for a retry.
				return true;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		View mainView = findViewById(IdIds.audio_player_holder);
		mediaController = new CustomMediaController(this);
		mediaController.setAnchorView(mainView);
		// The activity is the control interface, so the controller buttons call the pause, start
		// and seekTo methods below.
		mediaController.setMediaPlayer(this);
		mediaController.setEnabled(true);
		mediaController.bringToFront();
		mediaController.hide();
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Taps toggle the controller only while playing; otherwise the event is not
					// consumed.
					if (playRequested && mediaController != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
						if (mediaController.isShowing())
							mediaController.hide();
						else
							mediaController.show(0);

						return true;
					}
				}

				return false;
			}
		});
	}

	/**
	 * Prepare the audio file to be played for the first, time or make it stop
	 * playing.
	 */
	private void togglePlayback(String path) {
		// A call made while playback is requested stops and resets the player, returning it to the
		// idle state and ready for a new data source.
		if (playRequested) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaController.hide();
			playRequested = false;
		}

		else {
			// Audio is fetched through the image cache; playback continues in onFileCached once
			// the file is stored.
			ImageLoader.getInstance().load(path, this, true);

			playRequested = true;
		}

	}

	/**
	 * OnDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (profileBitmap != null)
			profileBitmap.recycle();

		profileBitmap = null;

		if (mediaPlayer != null) {

			// Pause and reset run only while playing; release follows whenever the player exists.
			if (mediaPlayer.isPlaying()) {
				pause();
				mediaPlayer.reset();
			}
			mediaPlayer.release();
		}

	}

	/**
	 * OnBackPressed.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The platform does not call onBackPressed below API level 5, so the first back key press
		// is routed to it by hand.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * MediaController methods.
	 */
	@Override
	public int getBufferPercentage() {
		return bufferPercent;
	}

	@Override
	public int getCurrentPosition() {
		try {
			return mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		try {
			return mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns -1 to signal an unknown duration if the player throws.
		return -1;
	}

	@Override
	public boolean isPlaying() {
		try {
			return mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void onHttpError(String path, int httpCode) {

	}

	@Override
	public void onLoadFailed(String path, Exception e) {

	}

	@Override
	public void onFileCached(String path) {
		String cachedMessage = "handleFileObjectCached() " + path;
		// The photo is decoded on the UI thread; any other cached path is treated as the audio
		// clip.
		if (path.equals(photoPath)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadProfileImage(photoPath);
				}
			});
		} else {
			try {
				// Resolves the cached file as getFilesDir plus the loader's cache key, then
				// prepares asynchronously so that onPrepared starts it.
				String sFile = new File(getFilesDir(), ImageLoader.getInstance().getCacheKey(path).toString()).getAbsolutePath();
				mediaPlayer.setDataSource(sFile);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AudioPlayerActivity.this, getResources().getString(StringIds.error_playing_audio), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void loadProfileImage(String localPath) {
		profileBitmap = ImageLoader.getInstance().getBitmap(localPath);
		// A null bitmap drops the cache entry, so the avatar placeholder set in onCreate stays
		// visible.
		if (profileBitmap == null) {
			ImageLoader.getInstance().remove(photoPath);
		} else {
			picView.setImageBitmap(profileBitmap);
		}
	}
}
