/*
 * Shows web pages such as the game center and forum inside the app, the first one chosen by a tag
 * given to startMe. startMe stores the caller's context, the tag and an optional URL in static
 * fields and starts the activity. onCreate sets orientation and full-screen mode, wires the
 * toolbar buttons, opens a progress dialog and asks HttpUtil for the page URLs with this activity
 * as listener. onComplete parses the answer into needUrl and loads the tagged page, while
 * onIOException and onError leave needUrl as four nulls and show a toast; each path dismisses the
 * dialog.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;

import java.io.IOException;
import java.util.Timer;

public class GameCenterActivity extends Activity implements RequestListener {
	String key = "0";
	/**
	 * Read in onComplete: 1 to 3 load that index of needUrl, 4 shows a toast, 5 loads playUrl,
	 * anything else needUrl[0].
	 */
	static int ft;

	static String playUrl;
	private ImageView gamecenter, gamecenterback, bbs, goback, webrefresh, online;
	private WebView gameWebView;
	/**
	 * URLs parsed from the server answer; index 0 serves the game center button and default case,
	 * index 2 the forum button.
	 */
	String[] needUrl;
	/**
	 * The caller of startMe, not this activity; onCreate resolves view ids through it and casts it
	 * to Activity.
	 */
	static Context mContext;
	Timer timer;
	ProgressDialog progressDialog;
	int requestCode;

	/**
	 * The statics are set after startActivity returns, which still comes before onCreate when
	 * startMe runs on the main thread, because the new activity is created later on that thread.
	 */
	public static void startMe(Context context, String url, int tag) {
		Intent intent = new Intent(context, GameCenterActivity.class);
		context.startActivity(intent);
		mContext = context;
		ft = tag;
		playUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //取消标题

		// sStatus 1 forces sensor portrait and 2 sensor landscape; other values leave orientation
		// unchanged.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		if (!ElneraSDK.needStatus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //取消状态栏
		}

		setContentView(MResource.getIdByName(getApplication(), "layout", "gamecenter_activity"));
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "gamecenterback"));
		gamecenter = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "gamecenter"));
		bbs = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "bbs"));

		goback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "goback"));
		webrefresh = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "webrefresh"));
		online = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "online"));
		gameWebView = (WebView) findViewById(MResource.getIdByName(mContext, "id", "gamewebview"));
		// Kept so the back button also closes the caller when it is an OnlineServiceActivity.
		final Activity ac = (Activity) mContext;

		online.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OnlineServiceActivity.startMe(GameCenterActivity.this, 1);
			}
		});

		webrefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gameWebView.reload();
			}
		});
		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameWebView.canGoBack()) {
					gameWebView.goBack();
				}
			}
		});
		bbs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After onIOException or onError every entry is null, so this and the game center
				// button only stop loading.
				if (needUrl[2] != null) {
					gameWebView.loadUrl(needUrl[2]);
				} else {
					gameWebView.stopLoading();
				}
			}
		});
		gamecenter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needUrl[0] != null) {
					gameWebView.loadUrl(needUrl[0]);
				} else {
					gameWebView.stopLoading();
				}
			}
		});

		gamecenterback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZqDebug.debug("game", String.valueOf(ac));
				if (ac instanceof OnlineServiceActivity) {
					ac.finish();
				}
				finish();
			}
		});

		String game = ElneraSDK.iGameMark;

		// 启用支持javascript
		WebSettings webSetting = gameWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true);

		progressDialog = ProgressDialog.show(GameCenterActivity.this, "loading...", "请稍后...");
		gameWebView.setWebViewClient(new WebViewClient() {

			// Loading the URL in the same view and returning true keeps link navigation inside
			// this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

		});
		// Asks for the current game's page URLs with key "0"; the answer returns through the
		// RequestListener methods below.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetViewUrl(game, key), this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Math.random() is in [0, 1), so times 8999 it is in [0, 8999); adding 1000 and truncating
	 * gives 1000 to 9998.
	 */
	public static int getRandomNum() {
		int randomNum = (int) (1000 + (Math.random() * (9999 - 1000)));
		return randomNum;
	}

	@Override
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

	@Override
	public void onComplete(int networkStatus, final String response) {
		// answers arrive on HttpUtil's worker thread; the page and the toast belong to the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response); //得到游戏中心,充值，论坛等界面的url
				ZqDebug.debug("onComplete\ft", ft + "");
				// Example: the forum icon passes tag 2 and loads needUrl[2]; the game center icon
				// passes 0, falls to the default and loads needUrl[0].
				switch (ft) {
				case 1:
					gameWebView.loadUrl(needUrl[1]);
					break;
				case 2:
					gameWebView.loadUrl(needUrl[2]);
					break;
				case 3:
					gameWebView.loadUrl(needUrl[3]);
					break;
				case 4:
					Toast.makeText(GameCenterActivity.this, "该游戏目前不支持游戏中心充值，请在游戏内进行充值操作。", Toast.LENGTH_LONG).show();
					break;
				case 5:
					gameWebView.loadUrl(playUrl);
					break;
				default:
					gameWebView.loadUrl(needUrl[0]);
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		// A new String[4] holds four nulls, so the forum and game center buttons stop loading
		// instead of following a URL.
		needUrl = new String[4];
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, "哎呀! 网络不通!", Toast.LENGTH_LONG).show();
			}
		});
		progressDialog.dismiss();

	}

	@Override
	public void onError(ZQException e) {
		needUrl = new String[4];
		needUrl[0] = null;
		needUrl[1] = null;
		needUrl[2] = null;
		needUrl[3] = null;
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, "哎呀! 出问题了!", Toast.LENGTH_LONG).show();
			}
		});
		progressDialog.dismiss();

	}

	/**获取主线程handler*/
	Handler mUiThreadHandler;

	/**
	 * Only logs; no result is acted on.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZqDebug.debug("==game==", "onActivityResult");
	}
}
