/*
 * Turns system broadcasts into commands for AudioPlayerService. onReceive maps the
 * audio-becoming-noisy broadcast and media button key events to one of the action strings below,
 * and sendCommand starts the service with that string as the intent action. No state is kept
 * between broadcasts; a matched event yields exactly one startService call, and an unmatched
 * action or key yields none.
 */
package com.sellalin.playboytvchat.audio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.sellalin.playboytvchat.service.AudioPlayerService;

/**
 * Turns media button presses, and the audio becoming noisy (headphones unplugged), into commands
 * of the {@link AudioPlayerService}.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    /**
     * The service can tell the commands apart only by these strings, because sendCommand puts
     * nothing else into the intent.
     */
    private static final String ACTION_TOGGLE = "com.sellalin.ucom.view.action.TOGGLE_PLAYBACK";
    private static final String ACTION_PLAY = "com.sellalin.flirt.view.action.PLAY";
    private static final String ACTION_PAUSE = "com.sellalin.flirt.view.action.PAUSE";
    private static final String ACTION_SKIP = "com.sellalin.flirt.view.action.SKIP";
    private static final String ACTION_STOP = "com.sellalin.flirt.view.action.STOP";
    private static final String ACTION_REWIND = "com.sellalin.flirt.view.action.REWIND";
    private static final String ACTION_PREVIOUS = "com.sellalin.flirt.view.action.PREVIOUS";
    private static final String ACTION_FAST_FORWARD = "com.sellalin.flirt.view.action.FAST_FORWARD";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            // Noisy audio maps to pause rather than toggle, so unplugging headphones can only stop
            // playback and never start it.
            sendCommand(context, ACTION_PAUSE);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A press delivers both ACTION_DOWN and ACTION_UP. Acting only on down sends one
            // command per press. A broadcast that carries no key event is dropped.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (keyEvent.getKeyCode()) {
                // The headset button and the play/pause key both toggle, because neither key says
                // which state is wanted.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    sendCommand(context, ACTION_TOGGLE);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    sendCommand(context, ACTION_PLAY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    sendCommand(context, ACTION_PAUSE);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    sendCommand(context, ACTION_STOP);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    sendCommand(context, ACTION_SKIP);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    sendCommand(context, ACTION_PREVIOUS);
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    sendCommand(context, ACTION_REWIND);
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    sendCommand(context, ACTION_FAST_FORWARD);
                    break;
                default:
                    break;
            }
        }
    }

    private void sendCommand(Context context, String action) {
        // The explicit component makes AudioPlayerService the only receiver. With a null data uri,
        // the action is the whole command.
        context.startService(new Intent(action, null, context, AudioPlayerService.class));
    }
}
