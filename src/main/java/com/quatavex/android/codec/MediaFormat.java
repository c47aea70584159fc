package com.quatavex.android.codec;

/**
 * The audio formats a call can carry, each handled by one codec of the codec map.
 */
public enum MediaFormat {
    SPEEX,
    ULAW,
    GSM
}
