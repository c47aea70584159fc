package com.sellalin.playboytvchat.audio.utils;

/**
 * Told by {@link AudioFocusHelper} when the player gains or loses the audio focus.
 */
public interface PlaybackCallback {

    void onAudioFocusGained();

    /**
     * @param canDuck true when playback may go on at a lowered volume
     */
    void onAudioFocusLost(boolean canDuck);
}
