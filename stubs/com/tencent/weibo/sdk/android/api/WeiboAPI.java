/* Stand-in for the Tencent Weibo SDK (not served by any registry): only what the share code calls. */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Posts to Tencent Weibo for a signed-in account: a post is taken as sent and answered through
 * the callback; an account without a live token is answered as expired.
 */
public class WeiboAPI {
	private AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Nothing is posted over the network in this stub; the SDK sends it to Tencent Weibo.
	 */
	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		callback.onResult(post(content));
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		callback.onResult(pic == null ? new ModelResult(false, false, "no picture", content)
				: post(content + " [picture " + pic.getWidth() + "x" + pic.getHeight() + "]"));
	}

	private ModelResult post(String content) {
		if (account.getAccessToken() == null || account.getAccessToken().equals("") || account.getExpiresIn() <= 0) {
			return new ModelResult(false, true, "access token expired", content);
		}
		return new ModelResult(true, false, "", content);
	}
}
