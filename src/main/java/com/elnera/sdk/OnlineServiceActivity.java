/*
 * Shows a customer-service web page in a WebView and lets the user switch pages, mail support or
 * jump to the game center. onCreate wires the buttons and the WebView, then requests a list of
 * URLs for the current game. onComplete parses that list into needUrl, takes entry 3 as the
 * support mail address, and loads the entry chosen by the static flag that startMe stored. flag
 * and mContext are static, so every instance reads whatever the most recent startMe call set.
 * mContext must be an Activity, because onCreate casts it. On a failed request, onError fills
 * needUrl with four empty strings and shows a toast.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.open.R;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;

import java.io.IOException;

public class OnlineServiceActivity extends Activity implements RequestListener{

	private  ImageView gamecenter;
	private  ImageView gamecenterback;
	private ImageView webrefresh;
	private ImageView online;
	private ImageView bbs;
	private  ImageView goback;
	/**
	 * Index into needUrl that onComplete uses: 0 to 3 load that entry, and any other value loads
	 * nothing.
	 */
	static int flag;
	/**
	 * Context of the last startMe caller; it is used for resource id lookups and, cast to
	 * Activity, by the back-to-game-center button.
	 */
	static Context mContext;
	/**
	 * Null until the URL request answers or fails, which is why the cjwt button checks for null
	 * before loading index 1.
	 */
	String[] needUrl;
	private  WebView onlineServiceWebView;
	ProgressDialog progressDialog;
	/**
	 * Support mail address taken from needUrl[3]; the mail button does nothing while it is null.
	 */
	String kfemail;
	
	private  Button rgkf;
	private  Button cjwt;
	/**
	 * Sent together with the game mark to build the view-URL request.
	 */
	String key = "0";
	public static void startMe(Context context,int flag) {
		Intent intent = new Intent(context, OnlineServiceActivity.class);
		context.startActivity(intent);

		OnlineServiceActivity.flag = flag;
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		if (!ElneraSDK.needStatus)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(MResource.getIdByName(getApplication(), "layout", "onlineservice_activity"));		
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "gamecenterback"));
		gamecenter = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "gamecenter"));
		bbs = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "bbs"));
		goback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "goback"));
		webrefresh = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "webrefresh"));
		online = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "online"));
		onlineServiceWebView = (WebView) findViewById(MResource.getIdByName(mContext, "id", "onlineservicewebview"));
		// The cast throws ClassCastException if startMe was called with a context that is not an
		// Activity.
		final Activity ac = (Activity) mContext;
		rgkf = (Button) findViewById(R.id.rgkf);
		cjwt = (Button) findViewById(R.id.cjwt);
		
		cjwt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needUrl != null) {
					onlineServiceWebView.loadUrl(needUrl[1]);
				}
			}
		});
		rgkf.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (kfemail == null) {
					return;
				}
				Intent mailintent=new Intent(Intent.ACTION_SENDTO);
				mailintent.setType("plain/test");
				// The mailto: URI addresses the mail to kfemail, so a mail app can handle the
				// ACTION_SENDTO intent.
				mailintent.setData(Uri.parse("mailto:"+kfemail));
				mailintent.putExtra(Intent.EXTRA_SUBJECT, "在线客服");
				mailintent.putExtra(Intent.EXTRA_TEXT, "内容测试");
				startActivity(mailintent);
			}
			
		});
		
		online.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts another instance, which loads needUrl[2] once its own request answers;
				// flag is static, so the value is shared by all instances.
				OnlineServiceActivity.startMe(OnlineServiceActivity.this, 2);
			}
		});
		webrefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onlineServiceWebView.reload();
			}
		});
		goback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onlineServiceWebView.canGoBack()){
					onlineServiceWebView.goBack();
				}
			}
		});
		bbs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameCenterActivity.startMe(OnlineServiceActivity.this, null, 2);
			}
		});
		gamecenter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameCenterActivity.startMe(OnlineServiceActivity.this, null, 0);
			}
		});
		gamecenterback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When this screen was opened from GameCenterActivity, that screen is closed too,
				// so the user goes straight back to the game.
				if(ac instanceof GameCenterActivity){
					ac.finish();
				}
				OnlineServiceActivity.this.finish();
				
			}
		});
		String game = ElneraSDK.iGameMark;//游戏标识
		WebSettings webSetting = onlineServiceWebView.getSettings();
		webSetting.setJavaScriptEnabled(true); //支持js
		webSetting.setUseWideViewPort(true); // 支持宽视口
		webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕大小
		webSetting.setSupportZoom(true);
		onlineServiceWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				// Loading in the same view and returning true keeps followed links inside this
				// WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;	
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Redirects fire onPageStarted again; reusing a dialog that is still showing keeps
				// several dialogs from stacking up.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(OnlineServiceActivity.this, 
						"loading...", "请稍后...");
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			
		});
		
		// The request is asynchronous; its answer comes back through onComplete, or through
		// onIOException and onError, of this activity.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetViewUrl(game,key), OnlineServiceActivity.this);
	}
	
    /** 网络访问主线程使用的handler */
    Handler mUiThreadHandler;

    @Override
    public synchronized Handler getMainThreadHandler() {
        if (mUiThreadHandler == null) {
            mUiThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mUiThreadHandler;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static int getRandomNum() {
		// Math.random() is in [0,1), so the product runs from 0 to just below 8999 and truncates
		// to 0..8998, giving 1000..9998; for example, 0.5 gives 4499 + 1000 = 5499.
		int randomNum = (int) (Math.random() * 8999) + 1000;
		return randomNum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onComplete(int networkStatus, final String response) {
		// answers arrive on HttpUtil's worker thread; the page belongs to the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response);
				// Requires the parsed array to have at least four entries, because index 3 is read
				// before the switch.
				kfemail = needUrl[3];
				// Example: startMe(ctx, 2) stored flag 2, so needUrl[2] is loaded; flag 3 loads
				// the same entry that is used as the mail address.
				switch (flag) {
				case 0:
					onlineServiceWebView.loadUrl(needUrl[0]);
					break;
				case 1:
					onlineServiceWebView.loadUrl(needUrl[1]);
					break;
				case 2:
					onlineServiceWebView.loadUrl(needUrl[2]);
					break;
				case 3:
					onlineServiceWebView.loadUrl(needUrl[3]);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		onError(new ZQException(e));
	}

	@Override
	public void onError(ZQException e) {
		// Four empty entries keep later index reads from failing; after this, the cjwt button
		// loads an empty URL.
		needUrl = new String[4];
		needUrl[0] = "";
		needUrl[1] = "";
		needUrl[2] = "";
		needUrl[3] = "";
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The toast uses mContext rather than this activity; it goes through runOnUiThread
				// because onError is also reached from onIOException on the request thread.
				Toast.makeText(mContext, "哎呀! 出问题了!", Toast.LENGTH_LONG).show();
			}
		});
	}

}
