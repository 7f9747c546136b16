package com.elnera.sdk;

import android.content.Context;

import com.elnera.platform.PlatformServer;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.AccessTokenKeeper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's side of the SDK in tests: sets the SDK up against the platform stand-in and records what it is told. */
public class Game implements ElneraSDKInterface {
	public static final String GAME_ID = "7500088";
	public static final String APP_KEY = "b121ea44d9b96582577d66186f548631";
	public static final String MARK = "zzxl";
	/**
	 * Copy-on-write, so the reads in last() and the tests' list comparisons never see a list half
	 * changed by an add from another thread.
	 */
	public final List<String> calls = new CopyOnWriteArrayList<String>();

	/** the platform knows the game, and the game has told the SDK who it is */
	public static PlatformServer platform(String advertFlag) throws Exception {
		PlatformServer server = PlatformServer.start();
		server.addGame(GAME_ID, APP_KEY, MARK, advertFlag);
		// This runs after the platform knows the game, so the SDK's first requests find it.
		ElneraSDK.initformInfo(GAME_ID, "rw", MARK, APP_KEY, "");
		return server;
	}

	/** the platform's status for a URL that the SDK builds */
	public static int status(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode returns 4xx and 5xx statuses without throwing. The body is never read.
		int status = conn.getResponseCode();
		conn.disconnect();
		return status;
	}

	/** a one-key account made on the platform directly; the keys must be there */
	public static void register(Context context, String name, String password) throws Exception {
		AccessTokenKeeper atk = new AccessTokenKeeper(context);
		// Type "3" with an empty code is the one-key path. The phone path in the tests passes "1"
		// with the code sent.
		if (status(HttpUtil.elneRa_GetRegisterURL("1.0", name, password, "3", "", "rw", atk.getPublicKey(), GAME_ID, "0", atk.getSecretKey())) != 200) {
			throw new AssertionError("register " + name);
		}
	}

	/** the platform's status for a sign-in with these keys */
	public static int login(Context context, String name, String password) throws Exception {
		AccessTokenKeeper atk = new AccessTokenKeeper(context);
		return status(HttpUtil.elneRa_GetLoginURL("1.0", atk.getPublicKey(), name, password, "rw", GAME_ID, "0", atk.getSecretKey()));
	}

	public String last() {
		Jobs.await(() -> !calls.isEmpty());
		return calls.get(calls.size() - 1);
	}

	public void loginFinish(Boolean loginResult, String ide, String userName, String tocken) {
		// The fields are joined with spaces, and the tests split on them. A name containing a
		// space would shift the fields.
		calls.add("loginFinish " + loginResult + " " + ide + " " + userName + " " + tocken);
	}

	public void loginOutFinish() {
		calls.add("loginOutFinish");
	}

	public void payFinish() {
		calls.add("payFinish");
	}

	public void animationFinish() {
		calls.add("animationFinish");
	}

	public void webviewFinish() {
		calls.add("webviewFinish");
	}

	public void exitGameFinish() {
		calls.add("exitGameFinish");
	}

	public void exitGameCancle() {
		calls.add("exitGameCancle");
	}
}
