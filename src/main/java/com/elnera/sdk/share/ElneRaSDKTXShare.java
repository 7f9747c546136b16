/*
 * Wraps Tencent Weibo sign-in and sign-out around values saved through the Tencent SDK's Util.
 * login stores the account's token and profile values under fixed names, signedIn checks that
 * ACCESS_TOKEN is there, and logout clears them all. Sharing text opens EditContextActivity only
 * when signedIn passes, and each step reports to the given ShareInterface.
 */
package com.elnera.sdk.share;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Tencent Weibo: sign-in and sign-out keep the account's values where EditContextActivity reads
 * them; a share goes through EditContextActivity (flag 1).
 */
public class ElneRaSDKTXShare {
	private static final long TX_APP_KEY = 801000000L;
	private static final String TX_APP_SECRET = "YOUR_TX_APP_SECRET";

	public static void shareText(Context context, String text, ShareInterface si) {
		if (signedIn(context)) {
			EditContextActivity.startMe(context, text, 1, false, si);
		}
	}

	/** whether a Tencent sign-in is stored; without one it shows 请先登录, and no editor opens */
	public static boolean signedIn(Context context) {
		if (TextUtils.isEmpty(Util.getSharePersistent(context, "ACCESS_TOKEN"))) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public static void login(final Context context, final ShareInterface si) {
		AuthHelper.auth(context, TX_APP_KEY, TX_APP_SECRET, new HttpCallback() {
			@Override
			public void onResult(Object object) {
				// A null result reports status 0 and stores nothing; an account reports 1 after
				// its values are saved, so signedIn passes from then on.
				if (object == null) {
					si.elneraSDK_TXLoginFinish(0);
					return;
				}
				AccountModel account = (AccountModel) object;
				Util.saveSharePersistent(context, "ACCESS_TOKEN", account.getAccessToken());
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(account.getExpiresIn()));
				Util.saveSharePersistent(context, "OPEN_ID", account.getOpenID());
				Util.saveSharePersistent(context, "OPEN_KEY", account.getOpenKey());
				Util.saveSharePersistent(context, "REFRESH_TOKEN", account.getRefreshToken());
				Util.saveSharePersistent(context, "NAME", account.getName());
				Util.saveSharePersistent(context, "NICK", account.getNike());
				si.elneraSDK_TXLoginFinish(1);
			}
		});
	}

	public static void logout(Context context, ShareInterface si) {
		// NAME is read before the clear wipes it, so the callback still gets the signed-out name.
		String name = Util.getSharePersistent(context, "NAME");
		Util.clearSharePersistent(context);
		si.elneraSDK_TXLogoutFinish(name);
	}
}
