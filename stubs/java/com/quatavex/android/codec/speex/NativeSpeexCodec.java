// Stand-in for the JNI Speex codec: no native library is loaded, so creating it always succeeds and it is the map's Speex codec.
package com.quatavex.android.codec.speex;

public class NativeSpeexCodec implements com.quatavex.android.codec.a_2 {
}
