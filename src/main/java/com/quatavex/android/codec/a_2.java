package com.quatavex.android.codec;

/**
 * The common type of the codecs kept in the codec map (Speex, u-law, GSM).
 */
public interface a_2 {

}
