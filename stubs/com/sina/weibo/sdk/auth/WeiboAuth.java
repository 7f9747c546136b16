/* Stand-in for the Sina Weibo SDK (not served by any registry): only what the share code calls. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

/**
 * Sign-in: answers at once with a token made from the app key, the redirect URL and the scope,
 * valid for a day. An empty app key is refused.
 */
public class WeiboAuth {
	private String appKey;
	private String redirectUrl;
	private String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	/**
	 * The token is made locally here, not fetched from Weibo as the SDK does.
	 */
	public void anthorize(WeiboAuthListener listener) {
		if (appKey == null || appKey.equals("")) {
			listener.onWeiboException(new WeiboException("no app key"));
			return;
		}
		Bundle values = new Bundle();
		String token = UUID.nameUUIDFromBytes((appKey + "|" + redirectUrl + "|" + scope).getBytes()).toString().replace("-", "");
		values.putString("access_token", token);
		values.putString("uid", String.valueOf(Math.abs((long) token.hashCode())));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
