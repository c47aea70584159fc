/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, building the key and IV from the raw
 * bytes of two strings. The ciphertext is returned either through ByteEncoder and URL encoding or
 * as one char per byte.
 */
package app.util;

import java.net.URLEncoder;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.encoding.ByteEncoder;
import lombok.SneakyThrows;

public class AesEncryptor
{
	@SneakyThrows
	public static String encrypt(String plainText, boolean isBase64, String secretKeyStr, String ivStr)
	{
		// The key and IV come from getBytes() in the platform charset, so AES needs them to give
		// 16, 24 or 32 key bytes and a 16-byte IV.
		final byte[] secretKeyBytes = secretKeyStr.getBytes();
		final SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, "AES");
		final IvParameterSpec ivSpec = new IvParameterSpec(ivStr.getBytes());

		byte[] bytes = null;
		try
		{
			final Cipher cipherNew = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipherNew.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
			// PKCS5 padding always adds 1 to 16 bytes: a 5-byte plaintext gives 16 bytes of
			// ciphertext, and a 16-byte one gives 32.
			bytes = cipherNew.doFinal(plainText.getBytes("UTF-8"));
		}
		catch (IllegalBlockSizeException | BadPaddingException e)
		{
			return null;
		}

		// The encoded form is also URL-encoded. Otherwise the raw ciphertext bytes are turned into
		// a String with ISO-8859-1, one char per byte.
		return isBase64 ? URLEncoder.encode(new String(ByteEncoder.encode(bytes)), "UTF-8") : new String(bytes, "ISO-8859-1");
	}
}
