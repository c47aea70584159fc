/*
 * Polls mypage/status for the new-message count, at most once per two-minute window.
 * ResponseBodyParser writes the reply into the application model. notifyMessageCount then compares
 * that count with the last one seen here, plays the notification sound if it grew and reports
 * changes to the listener. One lazily created instance keeps the window start and the last count.
 * Sound playback uses the context stored by setContext, not the one passed to checkNewMessages.
 */
package com.sellalin.playboytvchat.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import app.lib.core.http.BaseRequest;

import com.sellalin.playboytvchat.model.ApplicationModel;

import java.io.IOException;

public class NewMessagesChecker {
    private long lastRequestTime;
    private Thread worker = null;
    private Context context = null;
    private int newMessageCount = 0;

    private NewMessagesChecker() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runWorker();
            }
        });

        worker.start();
    }

    private void runWorker() {
    }

    public interface MessageCountListener {
        public void onMessageCount(int messages);
    }

    private static NewMessagesChecker instance;

    public static NewMessagesChecker getInstance() {
        if (instance == null) {
            instance = new NewMessagesChecker();
        }
        return instance;
    }

    /**
     * Moves the window: for example, 0 makes the next check run at once, since now minus 0 exceeds
     * 120000.
     */
    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public void checkNewMessages(final Context context, final MessageCountListener listener) {
        // 120000 ms is two minutes since the last answered request. lastRequestTime is set only in
        // onTransactionCompleted, so a request that never answers does not delay the next call.
        if (System.currentTimeMillis() - lastRequestTime < 120000) {
            return;
        }

        String urlString = ConfigController.getInstance().getBaseUrl() + "mypage/status";

        final BaseRequest transaction = new BaseRequest(context, false) {
            @Override
            protected void onTransactionCompleted(int statusCode) {
                // The status code is not checked, so the count comparison and the window reset
                // happen whatever it is.
                notifyMessageCount(listener);

                lastRequestTime = System.currentTimeMillis();
            }
        };

        transaction.addHandler(new ResponseBodyParser());

        transaction.setUrl(urlString);
        transaction.execute();
    }

    /**
     * Acts only on a change. If the last count was 2 and it is now 5, the sound plays, 5 is stored
     * and 5 is reported. A following 3 is reported without sound, and 3 again does nothing. A null
     * listener still updates the stored count.
     */
    private void notifyMessageCount(MessageCountListener listener) {
        if (ApplicationModel.getInstance().getNewMessages() != newMessageCount) {
            // Play sound if there's new messages
            if (ApplicationModel.getInstance().getNewMessages() > newMessageCount) {
                playNotificationSound();
            }
            newMessageCount = ApplicationModel.getInstance().getNewMessages();
            if (listener != null)
                listener.onMessageCount(newMessageCount);
        }
    }

    /**
     * Uses the alarm stream and plays only when its volume is not zero, releasing the player
     * otherwise. After a start the completion listener releases it, and an IOException releases it
     * too.
     */
    private void playNotificationSound() {
        MediaPlayer player = null;
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            player = new MediaPlayer();
            player.setDataSource(context, notification);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
                player.setLooping(false);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.prepare();
                player.start();
            } else {
                player.release();
            }
        } catch (IOException e) {
            if (player != null)
                player.release();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
