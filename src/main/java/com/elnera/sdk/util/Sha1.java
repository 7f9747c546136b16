/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and returns 40 lower-case hex characters.
 */
package com.elnera.sdk.util;

import java.security.MessageDigest;

/**
 * SHA-1 as lower-case hex, for the request signatures.
 */
public class Sha1 {

	public static String elneRa_SHA1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
				// %02x prints a byte as two unsigned hex digits: -1 gives ff and 10 gives 0a.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
