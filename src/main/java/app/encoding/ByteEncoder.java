package app.encoding;

import android.util.Base64;

/**
 * Base64 for binary values sent as text.
 */
public class ByteEncoder {

	private ByteEncoder() {
	}

	/**
	 * The Base64 form of the bytes, in one line.
	 */
	public static byte[] encode(byte[] bytes) {
		return Base64.encode(bytes, Base64.NO_WRAP);
	}
}
