/* Stand-in for the Tencent Weibo SDK (not served by any registry): only what the share code calls. */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

/** the signed-in account's values, kept in the app's preferences */
public class Util {
	private static final String PREFERENCES = "tencent_weibo";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
