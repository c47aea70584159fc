package com.quatavex.android.codec.speex;

/**
 * The Java Speex codec of the codec map, used when the native Speex codec cannot be loaded.
 */
public class a_2 implements com.quatavex.android.codec.a_2 {

}
