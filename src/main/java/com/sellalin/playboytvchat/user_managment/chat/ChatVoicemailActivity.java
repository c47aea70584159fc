/*
 * Shows the user's voicemail messages in a list, plays a chosen one through a single shared
 * MediaPlayer with a MediaController overlay, and then asks whether to delete it or save or keep
 * it. onCreate builds the list and the player and calls loadVoicemails; onMessage then swaps in
 * the model's list and refreshes the adapter. A row's play icon calls playVoicemail, which fetches
 * the audio through ImageLoader. onFileReady sets the data source and prepares the player
 * asynchronously, and onPrepared starts playback. Completion opens dialog 11, whose buttons call
 * updateMessage, and that reloads the list. The fields playingImage and currentMessage carry the
 * playback state that these callbacks share.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.VoiceMessagesController;
import com.sellalin.playboytvchat.error.ErrorDialog;
import com.sellalin.playboytvchat.livechat.LivePhoneChatActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VoiceMessageModel;
import com.sellalin.playboytvchat.model.VoiceMessagesModel;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.DateTimeFormatter;
import com.sellalin.playboytvchat.video_chat.BaseVideoCall;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ChatVoicemailActivity extends BaseVideoCall implements MediaController.MediaPlayerControl, ImageLoadListener {

    /**
     * Shared model from ApplicationModel; it supplies both the fetched voicemail list and the base
     * path used to build each audio URL.
     */
    private VoiceMessagesModel voiceMessagesModel = null;
    /**
     * Stays null until the first onMessage; the adapter's getCount reports 0 while it is null.
     */
    private List<VoiceMessageModel> voiceMessages = null;
    private ListView listView;
    private VoicemailAdapter adapter;
    private MediaPlayer mediaPlayer = null;
    private MediaController mediaController = null;
    /**
     * Play icon of the row now loading or playing, switched to the stop image; while non-null,
     * playVoicemail refuses to start another message.
     */
    private ImageView playingImage = null;
    /**
     * Latest buffering percent from the player, handed back to the MediaController through
     * getBufferPercentage.
     */
    private int bufferPercentage = 0;
    /**
     * Message the post-playback dialog acts on; set when a row's playback starts or stops and
     * cleared once a dialog button is handled.
     */
    private VoiceMessageModel currentMessage = null;

    /**
     * Returns the list view; initMediaPlayer and onMessage use it to attach the touch listener and
     * the empty view.
     */
    private ListView refreshOnResume() {
        return listView;
    }

    @Override
    public void onFileProgress(String key, int progress) {
    }

    /**
     * For dialog 11, the positive button sends the delete request for the message that just
     * finished playing.
     */
    @Override
    protected void onPositiveClick(int id) {
        switch (id) {
            // voicemail action dialog
            case 11:
                if (currentMessage != null) {
                    updateMessage("mypage/voicemail/delete/?message_id=", currentMessage.getId());
                    // Clearing it stops a later dialog click from acting on the same message a
                    // second time.
                    currentMessage = null;
                }
                break;
        }
    }

    /**
     * For dialog 11, the negative button sends a save request only for an unread message; a read
     * message ("Keep") needs no request and is just cleared.
     */
    @Override
    protected void onNegativeClick(int id) {
        switch (id) {
            // voicemail action dialog
            case 11:
                if (currentMessage != null) {
                    if (!currentMessage.isMessageRead()) {
                        updateMessage("mypage/voicemail/save/?message_id=", currentMessage.getId());
                    }
                    currentMessage = null;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the app is not ready, the method stops here, so the views, the player and the
        // voicemail load are never set up.
        if (redirectToLauncherIfNotReady()) {
            return;
        }
        voiceMessagesModel = ApplicationModel.getInstance().getVoiceMessagesModel();
        requestNoTitleWindow();
        setContentView(LayoutIds.voicemail);
        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);
        listView = (ListView) findViewById(IdIds.listview);
        adapter = new VoicemailAdapter();
        listView.setAdapter(adapter);
        // Hidden at first so the "no messages" view does not flash during loading; onMessage
        // attaches it as the list's empty view after the first response.
        findViewById(android.R.id.empty).setVisibility(View.GONE);
        BaseActivity.addSubnavTabs(this, BaseActivity.VOICEMAIL_TABS, 14);
        setActionButtons(-1, -1, -1);
        setHeaderTitle(getString(StringIds.messages));
        // Must run after setContentView and after listView is assigned, because it anchors the
        // controller to IdIds.main and puts the touch listener on the list.
        initMediaPlayer();
        loadVoicemails();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The size check guards against a tap on a position the current list no longer
                // holds; rows without a user, such as guest callers, get a toast instead of a
                // profile.
                if (voiceMessages.size() > position && voiceMessages.get(position).getUser() != null) {
                    openMemberProfile(voiceMessages.get(position).getUser(), voiceMessagesModel);
                } else {
                    Toast.makeText(ChatVoicemailActivity.this, StringIds.guest_users_msg, Toast.LENGTH_LONG).show();
                }

            }
        });
        BaseActivity.isPremiumUser();
        Button go_to_live_chat = (Button)findViewById(IdIds.btn_go_to_live_chat);
        go_to_live_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing after the launch removes this activity, so the user does not return to
                // it from the live chat screen.
                openActivity(LivePhoneChatActivity.class, null);
                finish();
            }
        });
        ScreenTracker.trackScreen("voicemail_messages");
    }

    /**
     * Stops and resets the player so audio does not go on in the background; restoring the icon
     * and clearing playingImage unlocks playback for the next visit.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        if (playingImage != null) {
            playingImage.setImageResource(DrawableIds.audio_btn);
        }
        playingImage = null;
    }

    /**
     * Releases the native player; the null then makes onFileReady return early if a download
     * finishes after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the activity's voiceMessages field directly, so replacing that field and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    class VoicemailAdapter extends ArrayAdapter<VoiceMessageModel> {

        VoicemailAdapter() {
            super(ChatVoicemailActivity.this, LayoutIds.voicemail_row, voiceMessages);
        }

        @Override
        public int getCount() {
            if (voiceMessages != null) {
                return voiceMessages.size();
            }
            return 0;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Rows are recycled, so every view below is set in both branches of each check to
            // avoid showing a previous message's icons or text.
            if (row == null) {
                row = getLayoutInflater().inflate(LayoutIds.voicemail_row, parent, false);
            }
            final VoiceMessageModel message = voiceMessages.get(position);
            final long messageId = message.getId();
            // The listener is re-created on each bind so that it captures this position's message
            // and id.
            row.findViewById(IdIds.play_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is the model's voicemail path with the numeric id appended; a path P
                    // and id 42 give P followed by "42".
                    final String url = voiceMessagesModel.getVoicemailPath() + messageId;
                    playVoicemail(url, (ImageView) view, message);
                }
            });
            final UserModel user = message.getUser();
            final ImageView online = (ImageView) row.findViewById(IdIds.online);
            final ImageView takingCallsIcon = (ImageView) row.findViewById(IdIds.taking_calls_icon);
            final TextView profileName = (TextView) row.findViewById(IdIds.profile_name);
            final TextView date = (TextView) row.findViewById(IdIds.date);
            final ImageView messageIcon = (ImageView) row.findViewById(IdIds.message_icon);
            // getOnline returns a boxed value, so it is null-checked before unboxing; only
            // positive values count as online.
            if (user != null && user.getOnline() != null && user.getOnline() > 0) {
                online.setImageResource(DrawableIds.status_icon_online);
            } else {
                online.setImageResource(DrawableIds.offline_icon);
            }

            // The same null check guards the DC status; any status other than taking calls or
            // voicemail clears the icon.
            if (user != null && user.getDcStatus() != null && user.getDcStatus() == UserModel.DC_STATUS_TAKING_CALLS) {
                takingCallsIcon.setImageResource(DrawableIds.taking_calls_icon);
            } else if (user != null && user.getDcStatus() != null && user.getDcStatus() == UserModel.DC_STATUS_VOICEMAIL) {
                takingCallsIcon.setImageResource(DrawableIds.voicemail_icon);
            } else {
                takingCallsIcon.setImageBitmap(null);
            }

            final ImageView premium = (ImageView) row.findViewById(IdIds.premium);
            if (user != null && user.isPremium()) {
                premium.setImageResource(DrawableIds.status_icon_premium);
            } else {
                premium.setImageBitmap(null);
            }

            // A known user shows the profile name; with no user, a null or empty number shows
            // "unknown", and any other number shows "guest".
            if (user != null) {
                profileName.setText(user.getProfileName());
            } else if (message.getNumber() == null || message.getNumber().length() == 0) {
                profileName.setText(getResources().getText(StringIds.unknown));
            } else {
                profileName.setText(getResources().getText(StringIds.guest));
            }
            if (message.getDate() != null) {
                date.setText(DateTimeFormatter.instance.formatDate(ChatVoicemailActivity.this, message.getDate(), 4));
            } else {
                date.setText("");
            }

            // Read messages show the plain row arrow, unread ones the unread icon.
            if (message.isMessageRead()) {
                messageIcon.setImageResource(DrawableIds.row_arrow);
            } else {
                messageIcon.setImageResource(DrawableIds.unreadmessage_icon);
            }
            return row;
        }
    }

    /**
     * These MediaPlayerControl methods let the MediaController drive the shared player directly.
     */
    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * All three capability flags are true, so the controller enables its pause and seek buttons.
     */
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

    /**
     * On ACTION_DOWN during active playback, this toggles the controller and consumes the touch so
     * the list does not also treat it as a row click; otherwise it returns false and the touch
     * passes through.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN && playingImage != null && mediaController != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    // A timeout of 0 keeps the controller visible until it is hidden explicitly.
                    mediaController.show(0);
                }
                return true;
            }
            return false;
        }
    };

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });

        // At the end of playback this restores the icon, hides the controller and resets the
        // player to idle so the next message can set a new data source.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingImage != null) {
                    playingImage.setImageResource(DrawableIds.audio_btn);
                    playingImage = null;
                }
                mediaController.hide();
                mp.reset();
                if (currentMessage != null) {
                    String yesText = null;
                    int idOfMessage = 0;
                    // An unread message gets a "Save" button and the plain options text; a read
                    // one gets "Keep" and the keep variant of the text.
                    if (!currentMessage.isMessageRead()) {
                        yesText = getString(StringIds.save);
                        idOfMessage = StringIds.voicemail_message_action_options;
                    } else {
                        yesText = getString(StringIds.keep);
                        idOfMessage = StringIds.voicemail_message_action_options_keep;
                    }
                    // Dialog id 11 routes the button clicks to onPositiveClick and
                    // onNegativeClick.
                    showTwoButtonDialog(11, getString(StringIds.app_name), getString(idOfMessage), getString(StringIds.delete), yesText);
                }
            }
        });

        // prepareAsync in onFileReady ends here: playback starts and the controller stays shown
        // until hidden.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(false);
                mp.start();
                mediaController.show(0);
            }
        });

        // Restores the icon and resets the player like completion does, but shows an error instead
        // of the action dialog; returning true marks the error as handled, so MediaPlayer does not
        // then call the completion listener.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playingImage != null) {
                    playingImage.setImageResource(DrawableIds.audio_btn);
                    playingImage = null;
                }
                mediaController.hide();
                mp.reset();
                ErrorDialog.showErrorResource(ChatVoicemailActivity.this, StringIds.unable_to_play_audio, StringIds.error_playing_audio);
                return true;
            }
        });

        // Returning false leaves every info event unhandled.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        // The controller is anchored to the main view; both the main view and the list get the
        // touch listener, since touches landing on the list do not reach the main view's listener.
        View x = findViewById(IdIds.main);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(x);
        mediaController.setMediaPlayer(this);
        mediaController.setEnabled(true);
        mediaController.bringToFront();
        mediaController.hide();
        x.setOnTouchListener(touchListener);
        refreshOnResume().setOnTouchListener(touchListener);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Ignores the xml argument and reads the list from the model; the list swap, refresh and
     * empty-view setup are posted to the UI thread.
     */
    @Override
    public void onMessage(String xml) {
        dismissProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceMessages = voiceMessagesModel.getVoiceMails();
                adapter.notifyDataSetChanged();
                refreshOnResume().setEmptyView(findViewById(android.R.id.empty));
            }
        });
    }

    /**
     * Shows a blocking progress dialog, which onMessage or onFailure dismisses.
     */
    private void loadVoicemails() {
        showProgress(getString(StringIds.downloading), false);
        ConfigController.getInstance().requestWithContext(this, this, "mypage/voicemail", new VoiceMessagesController());
    }

    /**
     * Audio download failed: this hides the header progress and clears playingImage so another
     * message can be played; no error is shown.
     */
    @Override
    public void onLoadFailure(String key, Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHeaderProgressVisible(false);
                if (playingImage != null) {
                    playingImage.setImageResource(DrawableIds.audio_btn);
                    playingImage = null;
                }
            }
        });
    }

    /**
     * The path is the audio URL; it is mapped to ImageLoader's cached file name inside the app's
     * files directory. A null player means the activity was already destroyed.
     */
    @Override
    public void onFileReady(String path) {
        if (mediaPlayer == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHeaderProgressVisible(false);
            }
        });
        try {
            final File file = new File(getFilesDir(), ImageLoader.getInstance().getCachedFileName(path).toString());
            final String filePath = file.getAbsolutePath();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setLooping(false);
            // Preparation finishes in onPrepared, or in onError if it fails.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Reset returns the player to idle so a later attempt can set a data source again; the
            // icon is restored on the UI thread.
            mediaPlayer.reset();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playingImage != null) {
                        playingImage.setImageResource(DrawableIds.audio_btn);
                        playingImage = null;
                    }
                    Toast.makeText(ChatVoicemailActivity.this, getString(StringIds.unable_to_play_audio), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onFailure(String key, Exception e) {
        dismissProgress();
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            BaseActivity.showException(this, e);
        }
    }

    /**
     * Builds the full URL by appending the id, e.g. "mypage/voicemail/delete/?message_id=" and 42
     * give "mypage/voicemail/delete/?message_id=42"; a non-zero status reloads the list, while
     * status 0 leaves it as it is.
     */
    private void updateMessage(final String url, final long messageId) {
        final ServerRequest updateMessage = new ServerRequest(this) {

            @Override
            protected void notifyStatus(int statusCode) {
                if (statusCode != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadVoicemails();
                        }
                    });
                }
            }
        };
        updateMessage.addDefaultHandler();
        updateMessage.setFullUrl(url + messageId);
        updateMessage.setProgressResource(StringIds.updating);
        updateMessage.execute();
    }

    /**
     * Handles three cases: with nothing playing, it starts loading this message; a tap on the same
     * icon stops it; a tap on any other icon while one plays only shows a toast.
     */
    private void playVoicemail(String path, ImageView imageView, VoiceMessageModel message) {
        ScreenTracker.trackEvent("Read_Messages", "play_voicemail", "");
        if (playingImage == null || playingImage == imageView) {
            currentMessage = message;
            if (playingImage == imageView) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                playingImage.setImageResource(DrawableIds.audio_btn);
                playingImage = null;
                mediaController.hide();
            } else {
                try {
                    // playingImage is set before the download, so taps on other rows are refused
                    // while the audio loads and the stop icon shows next to the header progress.
                    playingImage = imageView;
                    imageView.setImageResource(DrawableIds.audio_stop_btn);
                    setHeaderProgressVisible(true);
                    ImageLoader.getInstance().load(path, this, true);
                } catch (Exception e) {
                    ErrorDialog.showErrorResource(this, StringIds.unable_to_play_audio, StringIds.error_playing_audio);
                }
            }
        } else {
            Toast.makeText(this, StringIds.audio_already_playing, Toast.LENGTH_SHORT).show();
        }
    }

}
