package com.sellalin.playboytvchat.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.MediaController;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.audio.utils.AudioFocusHelper;
import com.sellalin.playboytvchat.audio.utils.MediaButtonRegistrar;
import com.sellalin.playboytvchat.audio.utils.MusicIntentReceiver;
import com.sellalin.playboytvchat.audio.utils.PlaybackCallback;
import com.sellalin.playboytvchat.audio.utils.RemoteControl;
import com.sellalin.playboytvchat.audio.utils.RemoteControlRegistrar;
import com.sellalin.playboytvchat.audio.utils.TrackLoader;
import com.sellalin.playboytvchat.audio.utils.TrackProvider;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.IOException;

/**
 * AudioPlayerService is a service meant to handle multimedia playback.
 *
 */
public class AudioPlayerService extends Service implements MediaController.MediaPlayerControl, ImageLoadListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		PlaybackCallback, TrackLoader.TrackLoadListener
{
	// intent actions
	private static final String SERVICE_INTENT_URL = "com.sellalin.flirt.view.action.URL";
	/**
	 * onStartCommand compares actions with equals, so senders must use these exact strings.
	 */
	private static final String SERVICE_INTENT_PLAY = "com.sellalin.flirt.view.action.PLAY";
	private static final String SERVICE_INTENT_PAUSE = "com.sellalin.flirt.view.action.PAUSE";
	private static final String SERVICE_INTENT_SKIP = "com.sellalin.flirt.view.action.SKIP";
	private static final String SERVICE_INTENT_STOP = "com.sellalin.flirt.view.action.STOP";
	private static final String SERVICE_INTENT_REWIND = "com.sellalin.flirt.view.action.REWIND";
	private static final String SERVICE_INTENT_PREVIOUS = "com.sellalin.flirt.view.action.PREVIOUS";
	private static final String SERVICE_INTENT_FAST_FORWARD = "com.sellalin.flirt.view.action.FAST_FORWARD";
	private static final String SERVICE_INTENT_TOGGLE = "com.sellalin.ucom.view.action.TOGGLE_PLAYBACK";

	// volume when "ducking"
	private static final float DUCK_VOLUME = 0.1f;

	// media player internal instance
	private MediaPlayer mediaPlayer = null;
	private AudioFocusHelper audioFocusHelper = null;

	// playback state
	enum State
	{
		/**
		 * Retrieving lasts until onTrackListLoaded; commands before then are only recorded in
		 * pendingUrlPlay and pendingUri.
		 */
		Retrieving,
		Stopped,
		Preparing,
		Playing,
		Paused
	}

	// currently paused playback reason
	enum PauseReason
	{
		UserRequest, // paused by user request
		FocusLoss, // paused because of audio focus loss
	}

	// currently audio focus state
	enum AudioFocus
	{
		NoFocusNoDuck,
		NoFocusCanDuck,
		Focused
	}

	// current playback state
	State state = State.Retrieving;

	// keep track of a pending url load command
	boolean pendingUrlPlay = false;
	/**
	 * Read by onTrackListLoaded; null there means play the next provider track.
	 */
	Uri pendingUri = null;

	// if in Paused state, why?
	PauseReason pauseReason = PauseReason.UserRequest;

	// what is the current audio focus state
	AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;

	// whether the current source is streamed over the network
	boolean isStreaming = false;

	/**
	 * Created in onCreate; releaseResources dereferences it, so nothing may release resources
	 * before onCreate.
	 */
	WifiManager.WifiLock wifiLock;

	// provides local tracks when no URL is given
	TrackProvider trackProvider;

	RemoteControl remoteControl;

	Bitmap albumArt;
	ComponentName mediaButtonReceiver;

	private String currentTitle = "UEFA";
	private int bufferPercentage = 0;

	AudioManager audioManager;

	private String currentUrl = "http://www.uefa.com/MultimediaFiles/Podcast/Podcast/Podcast/02/01/48/13/2014813_MP3.mp3";

	/**
	 * Handle a url change intent
	 *
	 * @param intent
	 */
	private void handleUrlIntent(final Intent intent)
	{
		// During retrieval only the URI is kept; otherwise the intent's data is assumed non-null.
		if (state == State.Retrieving)
		{
			pendingUri = intent.getData();
			// play later, once the track list is loaded
			pendingUrlPlay = true;
		}
		else if (state == State.Playing || state == State.Paused || state == State.Stopped)
		{
			String url = intent.getData().toString();
			String msg = "Playing from URL/path: " + intent.getData().toString();
			currentUrl = intent.getData().toString();
			// Focus is requested before playTrack so that updateVolume in onPrepared sees the new
			// focus state.
			requestAudioFocus();
			playTrack(url);
		}
	}

	/**
	 * force stops from any state, e.g. Preparing when the provider queue runs empty; stopSelf then
	 * ends the service.
	 */
	private void stopPlayback(final boolean force)
	{
		if (state == State.Playing || state == State.Paused || force)
		{
			state = State.Stopped;
			releaseResources(true);
			abandonAudioFocus();
			if (remoteControl != null)
				remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			stopSelf();
		}
	}

	/**
	 * Releases resources used by the service for playback. This includes the
	 * "foreground service" status and notification, the wake locks and possibly
	 * the MediaPlayer.
	 *
	 * @param releaseMediaPlayer
	 *        - Indicates whether the Media Player should also be released or not.
	 */
	private void releaseResources(final boolean releaseMediaPlayer)
	{

		// stop being a foreground service
		stopForeground(true);

		// release the Media Player
		if (releaseMediaPlayer && mediaPlayer != null)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			// Nulling the field makes initMediaPlayer build a fresh player, with listeners, next
			// time.
			mediaPlayer = null;
		}

		// we can also release the Wifi lock, if we're holding it
		if (wifiLock.isHeld())
			wifiLock.release();
	}

	/**
	 * Initializes the media player. Prepares the MediaPlayer and configures the
	 * callback listeners to support external interaction.
	 */
	private void initMediaPlayer()
	{
		// Listeners are attached only on creation; a reused player goes through reset, which
		// returns it to Idle so setDataSource is allowed again.
		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			// we want the media player to notify us when it's ready
			// preparing, and when it's done playing:
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}
		else
		{
			mediaPlayer.reset();
		}
	}

	/**
	 * Handle a track pause "command" based on a play/pause "intent".
	 */
	private void handlePause()
	{
		// Clearing the flag cancels a play queued while the track list was loading.
		if (state == State.Retrieving)
		{
			// If we are still retrieving media, just set the flag to indicate that we'd like
			// to pause immediately after it's done:
			pendingUrlPlay = false;
			return;
		}

		// A pause the user asks for stays when the audio focus comes back.
		pauseReason = PauseReason.UserRequest;

		// Pause media player and cancel the 'foreground service' state.
		if (state == State.Playing)
		{
			state = State.Paused;
			mediaPlayer.pause();
			// Drops foreground status and the Wi-Fi lock, but keeps the player so handlePlay can
			// resume from Paused.
			releaseResources(false); // while paused, we always retain the MediaPlayer
		}

		if (remoteControl != null)
			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
	}

	/**
	 * Handle a track playback "command" based on a play/pause "intent".
	 */
	private void handlePlay()
	{
		if (state == State.Retrieving)
		{
			// If we are still retrieving media, just set the flag to indicate that we'd like to
			// play once we are ready.
			pendingUri = null;
			pendingUrlPlay = true;
			return;
		}

		// Request audio focus for playback
		requestAudioFocus();

		// In Preparing neither branch runs: focus is requested and the remote shows playing, but
		// the player is left alone.
		if (state == State.Stopped)
		{
			// If we're stopped, just go ahead to the next song and start playing
			playTrack(null);
		}
		else if (state == State.Paused)
		{
			// If we're paused, just continue playback and restore the 'foreground service' state.
			state = State.Playing;
			notifyTrackTitle(currentTitle);
			updateVolume();
			if (state == State.Playing)
				start();
			if (state == State.Playing && isStreaming && !wifiLock.isHeld())
				wifiLock.acquire();
		}

		if (remoteControl != null && state != State.Paused)
			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	}

	private void handlePrevious()
	{
		if (state == State.Playing || state == State.Paused)
		{
			playPrevious();
		}
	}

	/**
	 * Handle a track rewind "command" based on a play/pause "intent".
	 */
	private void handleRewind()
	{
		// mediaPlayer is released only on the way to Stopped, so it is non-null in Playing or
		// Paused.
		if (state == State.Playing || state == State.Paused)
			mediaPlayer.seekTo(0);
	}

	/**
	 * Handle a track skip "command" based on a play/pause "intent".
	 */
	private void handleSkip()
	{
		if (state == State.Playing)
		{

		}
		else if (state == State.Paused)
		{

		}
	}

	/**
	 * Handle a stop playing "command" based on an intent.
	 */
	private void handleStop()
	{
		stopPlayback(false);
	}

	/**
	 * Handle a toggle play "command" based on a play/pause "intent".
	 */
	private void handleToggle()
	{
		// play/pause button
		if (state == State.Paused || state == State.Stopped)
			handlePlay();
		else
			handlePause();
	}

	/**
	 * Configures audio focus parameters for this media player.
	 */
	private void requestAudioFocus()
	{
		// Without a helper, focus stays as set in onCreate; a refused request leaves the state
		// unchanged.
		if (audioFocus != AudioFocus.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus())
			audioFocus = AudioFocus.Focused;
	}

	/**
	 * Cleans up the audio focus parameters for this media player.
	 */
	void abandonAudioFocus()
	{
		// The state is reset only when the helper reports that abandoning succeeded.
		if (audioFocus == AudioFocus.Focused
				&& audioFocusHelper != null
				&& audioFocusHelper.abandonFocus())
			audioFocus = AudioFocus.NoFocusNoDuck;
	}

	@Override
	public int getBufferPercentage()
	{
		return bufferPercentage;
	}

	@Override
	public int getCurrentPosition()
	{
		// The player may be null or released; the position is then reported as 0.
		try
		{
			return mediaPlayer.getCurrentPosition();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int getDuration()
	{
		return mediaPlayer.getDuration();
	}

	@Override
	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}

	/**
	 * @see android.media.MediaPlayer.OnCompletionListener
	 */
	@Override
	public void onCompletion(final MediaPlayer player)
	{
		// the media player finished playback, stop
		handleStop();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// instantiate a unique Wi-fi lock:
		final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		// WIFI_MODE_FULL keeps the radio awake; playTrack acquires the lock only for http or https
		// sources.
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

		final NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		trackProvider = new TrackProvider(getContentResolver());
		// Loading runs asynchronously; state stays Retrieving until onTrackListLoaded.
		new TrackLoader(trackProvider, this).execute();

		// The audio focus API exists only from Froyo on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		}
		else
		{
			// if we don't have audio focus, we'll have to configure that the first track
			// will give us audio focus by itself
			audioFocus = AudioFocus.Focused;
		}

		// artwork and media button receiver for the remote control client
		albumArt = BitmapFactory.decodeResource(getResources(), DrawableIds.empty);
		mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		state = State.Stopped;

		releaseResources(true);

		abandonAudioFocus();
	}

	/**
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		// Returning true stops MediaPlayer from also calling onCompletion for this error.
		Toast.makeText(this, getString(StringIds.error_playing_audio), Toast.LENGTH_SHORT).show();

		// Adjust state and media player accordingly:
		final String errorDescription = "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra);

		state = State.Stopped;
		releaseResources(true);

		abandonAudioFocus();

		return true; // true indicates we handled the error
	}

	/**
	 * @see android.media.MediaPlayer.OnPreparedListener
	 */
	@Override
	public void onPrepared(final MediaPlayer player)
	{
		// the media player is done preparing
		state = State.Playing;

		notifyPlaybackStarted(currentTitle);

		updateVolume();

		if (state == State.Playing)
			start();
	}

	/**
	 * @param intent
	 * @param flags
	 * @param startId
	 *
	 * @see android.app.Service#onStartCommand(android.content.Intent, int,
	 *      int)
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Assumes a non-null intent with a non-null action; unknown actions fall through to
		// START_NOT_STICKY.
		final String action = intent.getAction();

		if (action.equals(SERVICE_INTENT_TOGGLE))
			handleToggle();
		else if (action.equals(SERVICE_INTENT_PLAY))
			handlePlay();
		else if (action.equals(SERVICE_INTENT_PAUSE))
			handlePause();
		else if (action.equals(SERVICE_INTENT_SKIP))
			handleSkip();
		else if (action.equals(SERVICE_INTENT_PREVIOUS))
			handlePrevious();
		else if (action.equals(SERVICE_INTENT_STOP))
			handleStop();
		else if (action.equals(SERVICE_INTENT_REWIND))
			handleRewind();
		else if (action.equals(SERVICE_INTENT_FAST_FORWARD))
			fastForward();
		else if (action.equals(SERVICE_INTENT_URL))
			handleUrlIntent(intent);

		// We don't expect this service to be restarted in any case:
		return START_NOT_STICKY;
	}

	@Override
	public void pause()
	{
		mediaPlayer.pause();
	}

	/**
	 * Seeks to a specific time in the current media stream.
	 *
	 * @param milliseconds
	 *        - the millisecond offset (from the start) to go to.
	 *
	 * @see android.widget.MediaController.MediaPlayerControl#seekTo(int)
	 * @see android.media.MediaPlayer#seekTo
	 */
	@Override
	public void seekTo(final int milliseconds)
	{
		mediaPlayer.seekTo(milliseconds);
	}

	@Override
	public void start()
	{
		mediaPlayer.start();
	}

	/**
	 * Fast-forward is not supported.
	 */
	private void fastForward()
	{
	}

	private void playPrevious()
	{

	}

	@Override
	public void onFileCached(final String fileObjectId)
	{
		String msg = "handleFileObjectCached() " + fileObjectId;


		try
		{
			File cacheDir = getFilesDir();

			// The player reads the file from the image loader's local name resolved under
			// getFilesDir.
			String chopppedUrl = ImageLoader.getInstance().getLocalFileName(fileObjectId).toString();
			String fileObjectPath = new File(cacheDir, chopppedUrl).getAbsolutePath();

			// setDataSource is allowed only while the player is in the Idle state.
			mediaPlayer.setDataSource(fileObjectPath);

			mediaPlayer.setLooping(false);

			mediaPlayer.prepareAsync();
		}
		catch (IOException ex)
		{
			msg = "handleFileObjectCached() IO Exception\n" + fileObjectId;
			ex.printStackTrace();
		}
	}

	@Override
	public void onFileCacheError(final String fileObjectId, Exception exception)
	{
	}

	@Override
	public void onFileProgress(final String fileObjectId, int percent)
	{

	}

    /**
     * Called when the {@link TrackLoader} has finished loading.
     */
	@Override
	public void onTrackListLoaded()
	{
		// Provider is ready; a queued play uses pendingUri, or the next track when that is null.
		state = State.Stopped;
		if (pendingUrlPlay)
		{
			requestAudioFocus();
			Uri pendingUri = this.pendingUri;
			String pendingUrl = pendingUri == null ? null : pendingUri.toString();
			playTrack(pendingUrl);
		}
	}

	/**
	 * With NoFocusNoDuck playback is paused instead, until onAudioFocusGained.
	 */
	void updateVolume()
	{
		// set the appropriate volume
		if (audioFocus != AudioFocus.NoFocusNoDuck)
		{
			if (audioFocus == AudioFocus.NoFocusCanDuck)
				mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			else
				mediaPlayer.setVolume(1.0f, 1.0f);
		}
		else if (state == State.Playing)
		{
			state = State.Paused;
			pauseReason = PauseReason.FocusLoss;
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			releaseResources(false);
			if (remoteControl != null)
				remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}

	/**
	 * Starts the playback of the track indicated by the provided URL. To
	 * play the 'next' track, just pass a <code>null</code> URL value.
	 *
	 * @param radioUrl
	 *        - the url to play or <code>null</code> go play the 'next'
	 *        track.
	 *
	 */
	private void playTrack(final String radioUrl)
	{
		// The state stays Stopped through setup, so an IOException leaves the service Stopped.
		state = State.Stopped;

		// release everything except the media player
		releaseResources(false);

		try
		{
			final TrackProvider.Track radioTrack;

			if (radioUrl != null)
			{
				// play music from specific url
				initMediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(radioUrl);

				// Only http and https count as streaming and take the Wi-Fi lock.
				isStreaming = radioUrl.startsWith("http:") || radioUrl.startsWith("https:");

				// A URL gives no track metadata, so these fixed values feed the remote control
				// display.
				radioTrack = new TrackProvider.Track(0L, "FLX", "title", null, 200L);

			}
			else
			{
				// play the next track from the provider
				isStreaming = false; // playing from a local audio file
				radioTrack = trackProvider.getNextTrack();

				// An exhausted queue ends the service through a forced stop.
				if (radioTrack == null)
				{
					// if reached the end of queue stop playback
					stopPlayback(true);
					return;
				}

				initMediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(getApplicationContext(), radioTrack.getUri());
			}

			// Set the current title
			this.currentTitle = radioTrack.getTitle();
			state = State.Preparing;

			notifyTrackTitle(currentTitle);

			MediaButtonRegistrar.registerMediaButtonEventReceiver(audioManager, mediaButtonReceiver);

			// The remote control client and its media-button PendingIntent are created once and
			// reused for later tracks.
			if (remoteControl == null)
			{
				final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(mediaButtonReceiver);

				remoteControl = new RemoteControl(PendingIntent.getBroadcast(this, 0,
						mediaButtonIntent, 0));

				RemoteControlRegistrar.registerRemoteControlClient(audioManager, remoteControl);
			}

			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_REWIND
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
					| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP
					| RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

			// true clears the previous track's metadata before these values are applied.
			final RemoteControl.MetadataBuilder metadataSettings = remoteControl.editMetadata(true);

			metadataSettings.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, radioTrack.getArtist());
			metadataSettings.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, radioTrack.getAlbum());
			metadataSettings.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, radioTrack.getTitle());
			metadataSettings.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
					radioTrack.getDuration());
			metadataSettings.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
					albumArt);
			metadataSettings.apply();

			// starts preparing the track for playback asynchronously,
			// calling the listener when it's ready (or failed).
			mediaPlayer.prepareAsync();

			// If we are streaming from the internet, we want to hold a
			// Wifi lock, which prevents the Wifi radio from going to
			// sleep while the song is playing.
			if (isStreaming)
				wifiLock.acquire();
			else if (wifiLock.isHeld())
				wifiLock.release();
		}
		catch (final IOException ex)
		{
			// The player is released and focus abandoned, as in onError.
			final String msg = "IOException playing next song: " + ex.getMessage();
			ex.printStackTrace();
			Toast.makeText(this, getString(StringIds.error_playing_audio), Toast.LENGTH_SHORT).show();
			state = State.Stopped;
			releaseResources(true);
			abandonAudioFocus();
		}
	}

	@Override
	public void onAudioFocusGained()
	{
		// hooray, we have audio focus
		audioFocus = AudioFocus.Focused;

		// onPrepared sets the volume for tracks still preparing, so only Playing needs it here.
		// Playback paused for the focus loss starts again.
		if (state == State.Playing)
			updateVolume();
		else if (state == State.Paused && pauseReason == PauseReason.FocusLoss)
			handlePlay();
	}

	/**
	 * @param canDuck
	 */
	@Override
	public void onAudioFocusLost(final boolean canDuck)
	{
		audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		// lower the volume, if allowed
		try
		{
			// isPlaying can throw on a player in an illegal state; the catch keeps a focus
			// callback from crashing the service.
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				updateVolume();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void notifyTrackTitle(String currentTitle2)
	{
	}

	private void notifyPlaybackStarted(String currentTitle2)
	{
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public boolean canSeekForward()
	{
		return true;
	}

	@Override
	public boolean canSeekBackward()
	{
		return true;
	}

	@Override
	public int getAudioSessionId()
	{
		return 0;
	}

	@Override
	public boolean canPause()
	{
		return true;
	}
}
