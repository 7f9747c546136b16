package com.elnera.debug;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class ZqDebug {

	/**
	 * Written to the Android log at debug level under the given tag.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
