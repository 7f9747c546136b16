package com.elnera.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the platform's encrypted answers: Base64, then AES with a 16-character key.
 */
public class AesBase64 {

	public static String decodeInitResponse(String text, String key16) throws Exception {
		// ECB with PKCS5 padding. key16 must come to 16, 24 or 32 bytes in UTF-8, or init throws.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
