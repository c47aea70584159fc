package com.sellalin.playboytvchat.opentok;

/**
 * Vibration of an incoming call: wait, buzz, pause, in milliseconds.
 */
public class CallVibration {

    public static final long[] PATTERN = {0, 1000, 1000};
}
