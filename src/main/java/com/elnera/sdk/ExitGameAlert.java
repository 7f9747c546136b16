/*
 * Shows an exit-game dialog whose buttons either confirm exit, cancel it or open the game center,
 * and fills its image with an advert fetched over HTTP. The UI is built first, then the advert
 * request starts, and only then is the dialog shown, so a click on the image can arrive before the
 * response. The views, the parsed advert fields and the callback live in static fields, so each
 * new dialog overwrites what the previous one stored. The advert response decides the image click
 * target through the first element of webUrl.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;

import java.io.IOException;

public class ExitGameAlert {
	/**
	 * Static, so they always point at the buttons of the most recently built dialog.
	 */
	private static Button ok_btn, cancle_btn, more_btn;

	/**
	 * Parsed advert data: index 0 selects what an image click does, index 2 is the link and index
	 * 3 is the picture path; it stays null until a response or an error arrives.
	 */
	static String[] webUrl;
	static ImageView viewnew;
	static String urlPath;
	static String picPath;
	public static ElneraSDKInterface _callback;

	/**
	 * 退出游戏弹出
	 */
	public static void showTheAlert(final Context context,
			ElneraSDKInterface callback) {
		// The callback is kept statically and urlPath is passed through, but the image click
		// handler reads urlPath from the static field rather than from this argument.
		_callback = callback;
		showExitGameAlert(context, urlPath, _callback);
	}

	/**
	 * 退出游戏时弹出的窗口
	 */
	public static void showExitGameAlert(final Context context, String url,
			final ElneraSDKInterface callback) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(MResource.getIdByName(context, "layout",
				"exitgame"), null);
		final Dialog dia = new Dialog(context, MResource.getIdByName(context,
				"style", "edit_AlertDialog_style"));
		// Only the cancel and ok buttons end the dialog; outside touches are ignored.
		dia.setCanceledOnTouchOutside(false);
		dia.setContentView(view);
		viewnew = (ImageView) view.findViewById(MResource.getIdByName(context,
				"id", "viewnew"));
		ok_btn = (Button) view.findViewById(MResource.getIdByName(context, "id",
				"ok"));
		cancle_btn = (Button) view.findViewById(MResource.getIdByName(context,
				"id", "cancle"));
		more_btn = (Button) view.findViewById(MResource.getIdByName(context,
				"id", "more"));
		// 跳转到游戏中心
		more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCenterActivity.startMe(context, null, 0);
			}
		});

		// 取消退出
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.exitGameCancle();
				dia.dismiss();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before System.exit(0) because nothing after the exit call
				// executes.
				callback.exitGameFinish();
				System.exit(0); // 退出程序
			}
		});

		viewnew.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With a parsed value of "0" the image opens the web page at urlPath, with "1" it
				// opens the game center with mode 5. Null (no reply yet) or "3" (set by onError)
				// falls through to the log-only branch.
				if (webUrl != null && ("0").equals(webUrl[0])) {
					WebViewActivity.startMe(context, urlPath, callback);
					ZqDebug.debug("case0", urlPath);
				} else if (webUrl != null && ("1").equals(webUrl[0])) {
					GameCenterActivity.startMe(context, urlPath, 5);
					ZqDebug.debug("case1", urlPath);
				} else {
					ZqDebug.debug("else", "没有获取到地址");
				}
			}
		});
		// Runs asynchronously while the dialog is already on screen.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetAdvertUrl(ElneraSDK.iGameMark),
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						// The context must be an Activity, since both network callbacks cast it to
						// run on the UI thread.
						Activity ac = (Activity) context;
						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ZqDebug.debug("ExitGameAlert", "onIOException");
							}
						});
					}

					@Override
					public void onError(ZQException e) {
						ZqDebug.debug("ExitGameAlert", "onError");
						webUrl = new String[4];
						webUrl[0] = "3";
						webUrl[2] = "";
						webUrl[3] = "";
					}

					@Override
					public void onComplete(int networkStatus,
							final String response) {
						final Activity ac = (Activity) context;
						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Parsing and the image download start on the UI thread, so
								// webUrl, urlPath and picPath change on that thread.
								webUrl = HttpUtil.elneRa_AdvertUrl(response);
								urlPath = webUrl[2];
								picPath = webUrl[3];
								DownLoadImage imageTask = new DownLoadImage(
										viewnew);
								imageTask.execute(picPath);
							}
						});
					}
				});

		dia.show();
		// The window offsets x=10 and y=-207 are written after show() and pushed with
		// onWindowAttributesChanged.
		Window w = dia.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 10;
		lp.y = -207;
		dia.onWindowAttributesChanged(lp);

	}

}
