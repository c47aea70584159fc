package com.sellalin.playboytvchat.audio.utils;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a receiver the one that gets the media button presses.
 */
public final class MediaButtonRegistrar {

    private MediaButtonRegistrar() {
    }

    public static void registerMediaButtonEventReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
