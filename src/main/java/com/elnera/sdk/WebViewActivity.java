/*
 * Shows one URL in a WebView and reports its close. startMe saves the URL and the callback in
 * static fields and then starts the page, whose onCreate loads that URL. The on-screen back button
 * and the system back both end in onBackPressed, which finishes the page and calls webviewFinish.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page for the game; going back closes it and tells the caller.
 */
public class WebViewActivity extends Activity {
	/**
	 * Static so startMe can set it before the activity exists; onBackPressed reads it.
	 */
	public static ElneraSDKInterface _callback;
	private static String webUrl;

	public static void startMe(Context context, String url, ElneraSDKInterface callback) {
		webUrl = url;
		_callback = callback;
		context.startActivity(new Intent(context, WebViewActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(getApplication(), "layout", "webview_activity"));
		WebView webView = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "gameWebView"));
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links load inside this view rather than in another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(webUrl);
		findViewById(MResource.getIdByName(getApplication(), "id", "webview_back")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		_callback.webviewFinish();
	}
}
