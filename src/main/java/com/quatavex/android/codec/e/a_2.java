package com.quatavex.android.codec.e;

import com.quatavex.android.codec.SpeechEncoder;

/**
 * The G.711 u-law codec of the codec map: each 16-bit sample becomes one byte.
 */
public class a_2 implements com.quatavex.android.codec.a_2, SpeechEncoder {

    // upper ends of the eight segments of the 14-bit magnitude
    private static final int[] SEGMENT_END = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};

    @Override
    public byte[] encode(short[] pcm) {
        byte[] out = new byte[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            int value = pcm[i] >> 2;
            int mask;
            if (value < 0) {
                value = -value;
                mask = 0x7F;
            } else {
                mask = 0xFF;
            }
            if (value > 8159) {
                value = 8159;
            }
            value += 33;
            int segment = 0;
            while (segment < 8 && value > SEGMENT_END[segment]) {
                segment++;
            }
            int code = segment >= 8 ? 0x7F : (segment << 4) | ((value >> (segment + 1)) & 0x0F);
            out[i] = (byte) (code ^ mask);
        }
        return out;
    }
}
