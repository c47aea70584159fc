package com.quatavex.android.codec;

/**
 * Encodes one frame of 16-bit PCM speech into the codec's byte format.
 */
public interface SpeechEncoder {

    byte[] encode(short[] pcm);

}
