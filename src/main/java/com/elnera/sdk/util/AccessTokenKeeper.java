package com.elnera.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnera.sdk.entity.Users;

/**
 * Keeps the platform keys that the network handshake saved, and the login access token.
 */
public class AccessTokenKeeper {
	private SharedPreferences initInfo;
	private SharedPreferences autoLoginInfo;

	public AccessTokenKeeper(Context context) {
		// Two preference files: one for the network handshake keys, one for the auto-login token.
		initInfo = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
		autoLoginInfo = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
	}

	/** true once the handshake saved both keys */
	public boolean getInitState() {
		return !getPublicKey().equals("") && !getSecretKey().equals("");
	}

	public String getPublicKey() {
		return initInfo.getString("publicKey", "");
	}

	public String getSecretKey() {
		return initInfo.getString("secretKey", "");
	}

	/** drops the login token: the server no longer takes it, or the user signed out */
	public void cleanAccessToken() {
		// Cleared both in memory and in the stored auto-login data, so neither the running app nor
		// the next start reuses it.
		Users.setLogin_tocken("");
		autoLoginInfo.edit().putString("token", "").commit();
	}
}
