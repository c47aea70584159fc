/*
 * Runs one outgoing voice call screen. On creation it builds a VoipPresenter session from the
 * credentials and number in the VoipServiceModel singleton, dials, and wires up the hang-up, mute,
 * speaker and keypad controls. The session reports progress through the CallListener callbacks,
 * which update the status text and start or stop the Chronometer-driven duration display. Mute and
 * speaker state are kept both in fields and on the system AudioManager, and the options menu reads
 * AudioManager directly. onPause hangs the session up and finishes the screen, and onDestroy also
 * unmutes the microphone and stops the session.
 */
package com.sellalin.playboytvchat.voip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;

import app.voip.CallListener;
import app.voip.VoipPresenter;
import app.voip.VoipSession;

import com.sellalin.common.widget.CachedImageView;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

public class VoipPhoneActivity extends BaseActivity implements ImageLoadListener, CallListener {
    /**
     * Keypad button IDs in the order 0 to 9, star, hash. setDialpadEnabled casts each one to
     * Button, so every ID must name a Button in the inflated voip_phone_view layout.
     */
    private int[] dialButtonIds = { IdIds.voip_phone_view_dial_0, IdIds.voip_phone_view_dial_1, IdIds.voip_phone_view_dial_2,
            IdIds.voip_phone_view_dial_3, IdIds.voip_phone_view_dial_4, IdIds.voip_phone_view_dial_5,
            IdIds.voip_phone_view_dial_6, IdIds.voip_phone_view_dial_7, IdIds.voip_phone_view_dial_8,
            IdIds.voip_phone_view_dial_9, IdIds.voip_phone_view_star, IdIds.voip_phone_view_hash, };

    private ImageView hangupButton = null;
    private ImageView muteButton = null;
    private ImageView speakerButton = null;

    private VoipSession voipManager;
    private String username = null;
    private String password = null;
    private String phoneNumber = null;
    /**
     * Each keypad press is appended here after its DTMF tone is sent; pressing 1, 2 and # leaves
     * "12#".
     */
    private StringBuffer dialedDigits = new StringBuffer();
    private Integer dialLimit = 10;
    private String photoUrl = null;

    private TextView statusText = null;
    private TextView durationText = null;
    private Chronometer chronometer = null;

    // call status
    private boolean callEnded = false;
    /**
     * Flags hold the mute and speaker state last requested from this screen. Each tap flips the
     * flag, swaps the icon, then applies the new value to AudioManager.
     */
    private boolean muted = false;
    private boolean speakerOn = false;
    /**
     * Whole seconds since the chronometer base, recomputed on every tick; 125 seconds displays as
     * minutes 2 and seconds 5.
     */
    private long callDurationSeconds;

    /**
     * Dialog id for the back-key confirmation, which onPositiveClick matches to end the call. The
     * info dialog uses id 2, so its OK button does not end the call.
     */
    private static final int HANGUP = 1;

    /**
     * Called from onCreate only after photoUrl has been resolved and the buttons looked up. It
     * attaches the click handlers for the info icon, mute and speaker, then loads the operator
     * photo.
     */
    private void refreshOnResume() {
        ImageView info = (ImageView) findViewById(IdIds.header_info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showTwoButtonDialog(2, getString(StringIds.about), getString(StringIds.voip_info), getString(StringIds.ok), null);
                sessionState.trackEvent("Make_Calls", "info_voip", "from_voip_call");
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muted = !muted;
                // While muted the unmute icon is shown, and the reverse.
                muteButton.setImageResource(muted ? DrawableIds.icon_voip_unmute : DrawableIds.icon_voip_mute);
                setMuted(muted);
            }
        });

        speakerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speakerOn = !speakerOn;
                speakerButton.setImageResource(speakerOn ? DrawableIds.icon_voip_speaker_off : DrawableIds.icon_voip_speaker);
                setSpeakerOn(speakerOn);
            }
        });

        CachedImageView imageView = (CachedImageView) findViewById(IdIds.voip_phone_view_operator_image);

        // With no photo URL the image view is removed from the layout with GONE. Otherwise this
        // activity is the load listener, and its load callbacks change nothing on screen.
        if (photoUrl != null) {
            imageView.loadImage(photoUrl, this);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Elapsed time is derived from the Chronometer's base, not by counting ticks, so a late tick
     * cannot skew the shown duration.
     */
    private void startCallTimer() {
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer meter) {
                callDurationSeconds = (SystemClock.elapsedRealtime() - meter.getBase()) / 1000;
                // Minutes are not capped at 59: 3725 seconds gives minutes 62 and seconds 5.
                String asText = padTwoDigits((int) (callDurationSeconds / 60)) + ":"
                        + padTwoDigits((int) (callDurationSeconds % 60));
                durationText.setText(asText);
            }
        });
        chronometer.start();
    }

    /**
     * Called from both onHungUp and onDisconnected, so it may run twice for one call.
     */
    private void stopCallTimer() {
        chronometer.stop();
    }

    private void onDialDigitAppended() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class redirects away, setup stops here and voipManager stays null, which
        // is why onDestroy null-checks it.
        if (redirectToLauncherIfNotReady()) {
            return;
        }
        requestNoTitleWindow();
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this call window is shown. Window
        // setup comes before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.voip_phone_view);
        // The presenter receives this activity as its CallListener. pause() is called right after
        // construction, before configure and dial.
        voipManager = new VoipPresenter(this);
        voipManager.pause();
        // Hardware volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        hangupButton = (ImageView) findViewById(IdIds.voip_phone_view_hangup_button);
        muteButton = (ImageView) findViewById(IdIds.voip_phone_view_mute);
        speakerButton = (ImageView) findViewById(IdIds.voip_phone_view_speaker);
        statusText = (TextView) findViewById(IdIds.voip_phone_view_status);
        chronometer = (Chronometer) findViewById(IdIds.voip_phone_chronometer);
        durationText = (TextView) findViewById(IdIds.voip_phone_chronometer_text);
        username = VoipServiceModel.getInstance().getUsername();
        password = VoipServiceModel.getInstance().getPassword();
        phoneNumber = VoipServiceModel.getInstance().getPhoneNumber();
        // Credentials and the target number are handed to the session before dialling. The account
        // name is the stored username with "vu" prepended.
        voipManager.configure("sip.voice-host.example", "vu" + username, password, phoneNumber);

        // directOperator stays null unless the model holds a live code, so dial receives either
        // that code or null.
        String directOperator = null;
        if (VoipServiceModel.getInstance().hasDirectOperatorLiveCode()) {
            directOperator = VoipServiceModel.getInstance().getDirectOperatorLiveCode();
        }

        voipManager.dial(directOperator);

        // The photo comes from the model when present, otherwise from the AVATAR_URL extra. That
        // extra may also be null, which hides the image.
        if (VoipServiceModel.getInstance().hasPhotoUrl()) {
            photoUrl = VoipServiceModel.getInstance().getPhotoUrl();
        } else {
            Intent intent = getIntent();
            photoUrl = intent.getStringExtra("AVATAR_URL");

        }

        refreshOnResume();
        setHangupEnabled(true);
        setDialpadEnabled(true);
        sessionState.trackScreen("voip_call");
    }

    @Override
    protected void onPositiveClick(int id) {
        // Only the HANGUP confirmation ends the call here. callEnded is set before finish, so the
        // following onPause skips its own finish call.
        if (id == HANGUP) {
            callEnded = true;
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items keeps the menu available; its item is built each time in
        // onPrepareOptionsMenu.
        return true;
    }

    /**
     * Rebuilt each time the menu is shown. Item 9's title is chosen from AudioManager's live
     * speakerphone state, so it matches even if the speaker was changed elsewhere.
     */
    public boolean onPrepareOptionsMenu(final Menu menu) {
        menu.clear();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean isSpeaker = audioManager.isSpeakerphoneOn();
        int idTitle = isSpeaker ? StringIds.menu_speaker_off : StringIds.menu_speaker_on;
        menu.add(0, 9, 0, getResources().getString(idTitle));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 9) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Toggles against AudioManager's actual state rather than the speakerOn field, then
            // syncs the field and the button icon so both controls agree.
            speakerOn = !audioManager.isSpeakerphoneOn();
            speakerButton.setImageResource(speakerOn ? DrawableIds.icon_voip_speaker_off : DrawableIds.icon_voip_speaker);
            setSpeakerOn(speakerOn);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The microphone mute is an AudioManager setting and would outlast this screen, so it is
        // cleared before the session is hung up and stopped.
        super.onDestroy();
        if (voipManager != null) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
            voipManager.hangup();
            voipManager.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during a connected call is consumed, and a yes/no confirmation is posted 200 ms
            // later. Only "yes", through onPositiveClick, closes the screen; when not connected,
            // Back behaves normally.
            if (voipManager.isConnected()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showTwoButtonDialog(HANGUP, getString(StringIds.app_name), getString(StringIds.voip_close_view_confirmation),
                                getString(StringIds.yes), getString(StringIds.no));
                    }
                }, 200);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing always hangs up. If the call was not already ended from the UI, the activity
        // finishes so it is never resumed showing a dead call.
        voipManager.hangup();
        if (!callEnded) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDisconnected() {
        // Disables hang-up and resets the speakerphone and microphone mute on AudioManager, so
        // audio routing returns to normal after the call.
        setHangupEnabled(false);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
        stopCallTimer();
        sessionState.trackEvent("Make_Calls", "end_voip_call", "from_voip_call");
    }

    @Override
    public void onHungUp() {
        // View updates are posted with runOnUiThread, so this callback may be invoked from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String statusString = getString(StringIds.voip_phone_view_connection_disconnected);
                stopCallTimer();
                statusText.setText(statusString);
            }
        });
    }

    @Override
    public void onRinging() {
        runOnUiThread(new Runnable() {@Override public void run() {
            String statusString = getString(StringIds.voip_phone_view_connection_connecting);
            statusText.setText(statusString);
        }});
    }

    @Override
    public void onAnswered() {
        runOnUiThread(new Runnable() {@Override public void run() {
            String statusString = getString(StringIds.voip_phone_view_connection_connected);
            // The duration timer starts only when the call is answered, not at dial time.
            startCallTimer();
            statusText.setText(statusString);
        }});
    }

    @Override
    public void onDialed() {
        // Only records an analytics event; the status text is set by the ringing and answered
        // callbacks.
        sessionState.trackEvent("Make_Calls", "start_voip_call", "from_voip_call");
    }

    private void setDialpadEnabled(boolean enabled) {
        // One listener is shared by all twelve keys. It reads the button's label, so the label
        // text is exactly what is sent as DTMF and appended to dialedDigits.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            public void onClick(View b) {
                String digit = ((Button) b).getText().toString();
                voipManager.sendDtmf(digit);
                String notice = "send DTMF " + digit;
                dialedDigits.append(digit);
                onDialDigitAppended();
            }
        };

        for (int i = 0; i < dialButtonIds.length; i++) {
            Button button = (Button) findViewById(dialButtonIds[i]);

            if (enabled) {
                button.setOnClickListener(buttonListener);
            }
            // When disabling, any listener stays attached, but the button becomes non-clickable
            // and disabled.
            button.setClickable(enabled);
            button.setEnabled(enabled);
        }
    }

    /**
     * When enabled, a tap hangs up, sets callEnded so onPause skips its finish, then closes the
     * screen. Disabling leaves the listener in place but makes the button inert.
     */
    private void setHangupEnabled(boolean enabled) {
        hangupButton.setClickable(enabled);
        hangupButton.setEnabled(enabled);
        if (enabled) {
            hangupButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    voipManager.hangup();
                    callEnded = true;
                    finish();
                }

            });
        }
    }

    /**
     * Applies the mute to AudioManager and shows a short toast. An analytics event is logged only
     * when muting, not when unmuting.
     */
    protected void setMuted(boolean m) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMicrophoneMute(m);

        String msg = getString(m ? StringIds.microphone_muted : StringIds.microphone_on);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        if (m) {
            sessionState.trackEvent("Make_Calls", "voip_mute", "from_voip_call");
        }
    }

    /**
     * Sets the speakerphone on AudioManager and shows a toast. Unlike setMuted, it logs an event
     * for both directions.
     */
    protected void setSpeakerOn(boolean on) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        audioManager.setSpeakerphoneOn(on);

        String msg = getString(on ? StringIds.speaker_on : StringIds.speaker_off);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        if (on) {
            sessionState.trackEvent("Make_Calls", "voip_activate_speakerphone", "from_voip_call");
        } else {
            sessionState.trackEvent("Make_Calls", "voip_deactivate_speakerphone", "from_voip_call");
        }
    }

    /**
     * Image-load callbacks required by ImageLoadListener. None of them changes the view, so a
     * failed load leaves the image view as it is.
     */
    @Override
    public void onFileCacheError(String url, Exception e) {}

    @Override
    public void onFileCached(String imageUrl) {
        String notify = "handleFileObjectCached() " + imageUrl;
    }

    @Override
    public void onFileProgress(String imageUrl, int progress) {}

}
