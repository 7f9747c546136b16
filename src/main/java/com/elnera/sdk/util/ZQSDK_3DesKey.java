/*
 * Encrypts and decrypts short texts with Triple DES in ECB mode with PKCS5 padding under one fixed
 * key, keeping the cipher text as Base64 without line breaks. Both directions give an empty string
 * on any failure.
 */
package com.elnera.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES for the passwords kept in preferences, as Base64 text.
 */
public class ZQSDK_3DesKey {
	private static final byte[] KEY = "elnera.sdk.password.key!".getBytes();

	public static String DES3_encrypt(String plain) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** "" for an empty or unreadable text */
	public static String DES3_Decrypt(String encrypted) {
		if (encrypted == null || encrypted.equals("")) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A new Cipher for each call, so no call shares cipher state with another.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
		return cipher;
	}
}
