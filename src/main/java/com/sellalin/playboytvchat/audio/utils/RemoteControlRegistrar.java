package com.sellalin.playboytvchat.audio.utils;

import android.media.AudioManager;

/**
 * Registers a {@link RemoteControl} with the audio manager, so that the system shows it.
 */
public final class RemoteControlRegistrar {

    private RemoteControlRegistrar() {
    }

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControl remoteControl) {
        audioManager.registerRemoteControlClient(remoteControl.getClient());
    }
}
