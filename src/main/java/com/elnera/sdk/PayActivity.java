/*
 * Shows a payment page in a WebView and reports the end of the payment flow to the caller. startMe
 * stores the URL and the callback in static fields. onCreate then loads that URL behind a loading
 * dialog and posts a 20-second timeout message to mHandler. Every finish, whether from the back
 * arrow or the system back key, calls the stored callback's payFinish.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class PayActivity extends Activity {
	private WebView payWV;
	private ImageView pay_back;

	/**
	 * Set by startMe and shared by every instance; finish() calls it, so it has to be non-null by
	 * the time the screen closes.
	 */
	public static ElneraSDKInterface _callback;
	private static String payUrl;
	ProgressDialog progressDialog;

	public static void startMe(Context context, String url,ElneraSDKInterface callback){
		payUrl=url;
		Intent intent=new Intent(context, PayActivity.class);
		context.startActivity(intent);
		_callback=callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 调节屏幕横竖屏显示
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// 调节屏幕显示状态
		if (!ElneraSDK.needStatus) {
			// Unlike the other screens, this one clears the fullscreen flag when needStatus is
			// false.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(MResource.getIdByName(getApplication(), "layout", "pay_activity"));
		payWV = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "payWV"));
		WebSettings webSetting = payWV.getSettings();
		webSetting.setJavaScriptEnabled(true); // 支持js
		webSetting.setUseWideViewPort(true); // 支持宽视口
		webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕大小
		webSetting.setSupportZoom(true);
		// The dialog is indeterminate and cancelable, so the user can dismiss it with back before
		// the page finishes loading.
		progressDialog = ProgressDialog.show(PayActivity.this, "loading...",
				"正在加载网页内容", true, true);
		payWV.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
		});

		payWV.loadUrl(payUrl);
		// Message 1 arrives after 20000 ms, and handleMessage then checks whether the page is
		// still below full progress.
		mHandler.sendEmptyMessageDelayed(1, 20000);
		
		pay_back = (ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "pay_back"));
		pay_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayActivity.this.finish();
			}
		});
		
	}

	/** leaving the pay page ends the pay flow */
	@Override
	public void finish() {
		super.finish();
		_callback.payFinish();
	}

	/**
	 * Created in a field initializer, so the handler is bound to the looper of the thread that
	 * constructs the activity, which is the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ZqDebug.debug("handleMessage", msg.what + "");
			switch (msg.what) {
			case 1:
				/** 网络超时,取消loading */
				if (payWV != null && payWV.getProgress() < 100) {
					ZqDebug.debug("timeout", "timeout");
					progressDialog.dismiss();
					Toast toast=Toast.makeText(PayActivity.this, "网络超时",
							Toast.LENGTH_SHORT);
					// A vertical margin of 0.5 of the container height moves the toast up from its
					// default position.
					toast.setMargin(0, 0.5f);
					toast.show();
				}
				break;

			default:
				break;
			}
		}

	};

}
