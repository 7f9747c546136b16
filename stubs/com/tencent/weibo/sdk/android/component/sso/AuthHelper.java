/* Stand-in for the Tencent Weibo SDK (not served by any registry): only what the share code calls. */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.UUID;

/**
 * Sign-in: answers at once with an account whose token is made from the app key and secret,
 * valid for a week; an empty secret is refused with a null answer.
 */
public class AuthHelper {

	/**
	 * The token is made locally here; the SDK signs in with Tencent Weibo.
	 */
	public static void auth(Context context, long appKey, String appSecret, HttpCallback callback) {
		if (appSecret == null || appSecret.equals("")) {
			callback.onResult(null);
			return;
		}
		String token = UUID.nameUUIDFromBytes((appKey + "|" + appSecret).getBytes()).toString().replace("-", "");
		AccountModel account = new AccountModel(token);
		account.setExpiresIn(604800);
		account.setOpenID(token.substring(0, 16));
		account.setOpenKey(token.substring(16));
		account.setRefreshToken(new StringBuilder(token).reverse().toString());
		account.setName("tx_" + appKey);
		account.setNike("Tencent " + appKey);
		callback.onResult(account);
	}
}
