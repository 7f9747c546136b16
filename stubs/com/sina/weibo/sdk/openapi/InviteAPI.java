/* Stand-in for the Sina Weibo SDK (not served by any registry): only what the share code calls. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an invite with a valid token: it is taken as sent, and the answer names the friend and
 * repeats the invite; an empty uid names no friend and is answered with an error_code.
 */
public class InviteAPI {
	private Oauth2AccessToken token;

	public InviteAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Nothing goes over the network here, unlike the SDK's HTTP call.
	 */
	public void sendInvite(String uid, JSONObject data, RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		try {
			if (uid == null || uid.isEmpty()) {
				listener.onComplete(new JSONObject().put("error_code", 20003).put("error", "no such friend").toString());
				return;
			}
			listener.onComplete(new JSONObject().put("uid", uid).put("invite", data).toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
