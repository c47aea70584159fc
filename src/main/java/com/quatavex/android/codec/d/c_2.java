package com.quatavex.android.codec.d;

import com.quatavex.android.codec.gsm.GsmEncoder;

/**
 * The GSM 06.10 codec of the codec map; its encoder is GsmEncoder.
 */
public class c_2 extends GsmEncoder implements com.quatavex.android.codec.a_2 {

}
