package com.sellalin.playboytvchat.audio.utils;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock-screen remote control of the player: playback state, transport buttons and track
 * metadata, over the platform RemoteControlClient.
 */
public class RemoteControl {

    private final RemoteControlClient client;

    /**
     * @param mediaButtonIntent the broadcast that the remote control's buttons send
     */
    public RemoteControl(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    RemoteControlClient getClient() {
        return client;
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        client.setTransportControlFlags(transportControlFlags);
    }

    /**
     * @param startEmpty true drops the metadata shown so far
     */
    public MetadataBuilder editMetadata(boolean startEmpty) {
        return new MetadataBuilder(client.editMetadata(startEmpty));
    }

    /**
     * Collects track metadata; apply() hands it to the remote control.
     */
    public static class MetadataBuilder {

        private final RemoteControlClient.MetadataEditor editor;

        MetadataBuilder(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        public MetadataBuilder putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataBuilder putLong(int key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public MetadataBuilder putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
