/*
 * Floats a small menu button over the screen through the window manager and, when it is clicked,
 * lays out a row of shortcut icons along the top edge on the left or right side. showView adds the
 * button and stores the side. Its click calls showViewOpen, which measures the display and adds a
 * background strip, a collapse icon and five shortcut icons, all placed with one shared
 * layout-params object whose fields change between adds. Each shortcut click removes the row and
 * opens a game center, forum, personal, pay or customer-service screen, and closeFloatWindow
 * removes the button and any row still attached.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.elnera.open.R;
import com.elnera.sdk.entity.Users;

public class FloatWindows {
	static String account = "1";
	static String areaId = "2";
	/**
	 * Static so the click listeners and closeFloatWindow reach the views made by the latest
	 * showViewOpen call, which replaces them with new instances each time.
	 */
	public static ImageButton spaceBar, lefthide, righthide, bgView, gamecenter, bbs, myself, pay, online;
	public static Button menuBtn;
	/**
	 * Reassigned by showView and showViewOpen; every remove call goes through whichever instance
	 * was fetched last.
	 */
	public static WindowManager mWindowManager;
	static ElneraSDKInterface lisenter;
	public static Context context;
	/**
	 * One object reused for every window added; fields not reset before an addView keep the value
	 * set for the previous view.
	 */
	public static WindowManager.LayoutParams param;
	static String gameCenterUrl;
	/**
	 * Side chosen in showView, 0 for left and 1 for right; the menu click passes it on so the row
	 * opens on the same side.
	 */
	static int mPosition;

	public FloatWindows() {

	}

	/**
	 * Adds the menu button as a 54 by 54 pixel window in a top corner; the flags keep it from
	 * taking key focus, report touches outside it and let it extend past the screen bounds.
	 */
	public static void showView(Context context, int position) {

		mPosition = position;
		menuBtn = new Button(context);

		if (mPosition == 0) {
			menuBtn.setBackgroundResource(R.drawable.menu_left);

			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			param = new WindowManager.LayoutParams();
			param.format = PixelFormat.RGBA_8888;
			param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			param.alpha = 1.0f;
			param.gravity = Gravity.LEFT | Gravity.TOP;
			// With left gravity x counts from the left edge, so the button sits one pixel in; on
			// the right side x = 0 leaves it flush with the right edge.
			param.x = 1;
			param.y = 0;
			param.width = 54;
			param.height = 54;

		} else if (mPosition == 1) {
			menuBtn.setBackgroundResource(R.drawable.menu_right);

			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			param = new WindowManager.LayoutParams();
			param.format = PixelFormat.RGBA_8888;
			param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			param.alpha = 1.0f;
			param.gravity = Gravity.RIGHT | Gravity.TOP;
			param.x = 0;
			param.y = 0;
			param.width = 54;
			param.height = 54;
		}
		mWindowManager.addView(menuBtn, param);

		menuBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// context here is this method's parameter, which shadows the static field;
				// showViewOpen casts it to Activity, so showView needs an Activity context.
				FloatWindows.showViewOpen(context, mPosition);
			}
		});

	}

	/** 展开悬浮框的窗口 */

	public static void showViewOpen(Context context, int position) {
		// The row length is the shorter display side, so the layout matches in portrait and
		// landscape: on a 1080 by 1920 screen width stays 1080 and each shortcut slot is 1080 / 6
		// = 180 pixels.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		if (width > height) {
			width = height;
		}

		lefthide = new ImageButton(context);
		lefthide.setBackgroundResource(R.drawable.lefthide);
		righthide = new ImageButton(context);
		righthide.setBackgroundResource(R.drawable.righthide);

		bgView = new ImageButton(context);
		bgView.setBackgroundResource(R.drawable.titlebg);

		gamecenter = new ImageButton(context);
		gamecenter.setBackgroundResource(R.drawable.gamecenter);
		bbs = new ImageButton(context);
		bbs.setBackgroundResource(R.drawable.bbs);
		myself = new ImageButton(context);
		myself.setBackgroundResource(R.drawable.myself);
		pay = new ImageButton(context);
		pay.setBackgroundResource(R.drawable.pay);

		online = new ImageButton(context);
		online.setBackgroundResource(R.drawable.online);

		spaceBar = new ImageButton(context);
		spaceBar.setBackgroundResource(R.drawable.spacebar);

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A fresh params object, so the 54 pixel size of the menu button window does not carry
		// into the row.
		param = new WindowManager.LayoutParams();
		param.format = PixelFormat.RGBA_8888;
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		param.alpha = 1.0f;

		// Any position other than 1, including 0, builds the left-side row.
		switch (position) {
		default:
			param.gravity = Gravity.LEFT | Gravity.TOP;
			/*******************************************************/
			param.x = 0;
			param.y = 0;
			// Width is not set yet, so the background keeps the LayoutParams default of
			// match-parent and the 57 pixel strip spans the screen.
			param.height = 57;
			mWindowManager.addView(bgView, param);
			/*******************************************************/
			param.x = 10;
			param.y = 0;
			// The collapse icon removes the row but leaves the menu button, so the row can be
			// opened again.
			param.width = 60;
			param.height = 57;
			mWindowManager.addView(lefthide, param);

			lefthide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// These seven views are the ones this branch added; removing a view that is
					// not attached throws, so this list must match the adds.
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(lefthide);
				}
			});

			/*******************************************************/
			param.x = width / 6;
			// Each icon is width / 6 wide at the next multiple of width / 6: with width 1080 the
			// five icons start at 180, 360, 540, 720 and 900, the last ending at 1080. Later adds
			// change only x and inherit this width, y 0 and height 57.
			param.width = width / 6;
			mWindowManager.addView(gamecenter, param);
			// Tag 0 reaches the default case of GameCenterActivity.onComplete, which loads
			// needUrl[0].
			gamecenter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(lefthide);
					//回调,并打开游戏中心
					GameCenterActivity.startMe(context, null, 0);

				}
			});
			param.x = width / 6 * 2;
			mWindowManager.addView(bbs, param);
			bbs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(lefthide);

					//回调,并打开论坛
					GameCenterActivity.startMe(context, null, 2);

				}
			});

			param.x = width / 6 * 3;
			mWindowManager.addView(myself, param);

			myself.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(lefthide);
					// Without a login token, a login runs first and the personal page opens only
					// from its loginFinish callback, for a successful login; with a token it
					// opens directly.
					if (Users.getLogin_tocken().isEmpty()) {
						ElneraSDK.login(context, 0, true, true, new ElneraSDKInterface() {

							public void animationFinish() {

							}

							public void loginFinish(Boolean result, String passId, String name, String token) {
								if (result) {
									PersonalActivity.startMe(context);
								}
							}

							public void exitGameCancle() {

							}

							public void exitGameFinish() {

							}

							@Override
							public void webviewFinish() {

							}

							@Override
							public void payFinish() {

							}

							@Override
							public void loginOutFinish() {

							}
						});
					} else {
						//回调,并打开个人页面
						PersonalActivity.startMe(context);
					}
				}
			});

			param.x = width / 6 * 4;
			mWindowManager.addView(pay, param);

			// Tag 4 makes GameCenterActivity show a toast instead of loading a page.
			pay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(lefthide);
					//回调,并打开游戏中心
					GameCenterActivity.startMe(context, "", 4);

				}
			});

			param.x = width / 6 * 5;
			mWindowManager.addView(online, param);
			online.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(lefthide);
					//回调,并打开客服中心
					OnlineServiceActivity.startMe(context, 1);

				}
			});
			break;
		// Mirror of the left branch: with right gravity each x counts from the right edge, so
		// icons run leftward, and righthide takes the place of lefthide.
		case 1:
			param.gravity = Gravity.RIGHT | Gravity.TOP;
			/*******************************************************/
			param.x = 0;
			param.y = 0;
			param.height = 57;

			mWindowManager.addView(bgView, param);
			/*******************************************************/
			param.x = 10;
			param.y = 0;
			param.width = 60;
			param.height = 57;

			mWindowManager.addView(righthide, param);

			righthide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(righthide);
				}
			});

			/*******************************************************/
			param.x = width / 6;
			param.width = width / 6;
			mWindowManager.addView(gamecenter, param);
			gamecenter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(righthide);

					//回调,并打开游戏中心
					GameCenterActivity.startMe(context, null, 0);
				}
			});
			param.x = width / 6 * 2;
			mWindowManager.addView(bbs, param);
			bbs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(righthide);

					//回调,并打开论坛
					GameCenterActivity.startMe(context, null, 2);
				}
			});

			param.x = width / 6 * 3;
			mWindowManager.addView(myself, param);

			// Unlike the left-side row, this opens the personal page without checking for a login
			// token.
			myself.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(righthide);

					//回调,并打开个人页面
					PersonalActivity.startMe(context);
				}
			});

			param.x = width / 6 * 4;
			mWindowManager.addView(pay, param);

			pay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(righthide);

					//回调,并打开游戏中心
					GameCenterActivity.startMe(context, "", 4);
				}
			});

			param.x = width / 6 * 5;
			mWindowManager.addView(online, param);
			online.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindowManager.removeView(online);
					mWindowManager.removeView(pay);
					mWindowManager.removeView(myself);
					mWindowManager.removeView(bbs);
					mWindowManager.removeView(gamecenter);
					mWindowManager.removeView(bgView);
					mWindowManager.removeView(righthide);

					//回调,并打开客服中心
					OnlineServiceActivity.startMe(context, 1);
				}
			});
			break;
		}

	}

	/** 销毁Activity触发 */

	public void onDestroy(Bundle savedInstanceState) {

		// FloatWindows is not an Activity, so this runs only when a caller invokes it; the bundle
		// is ignored.
		closeFloatWindow();
	}

	/** 关闭悬浮菜单按钮 */

	public static void closeFloatWindow() {
		// Throws if the menu button was never added or was already removed, since the window
		// manager rejects views it does not hold. An open bar goes with it.
		mWindowManager.removeView(menuBtn);
		// Bar views are null before the first showViewOpen and stay referenced after their row is
		// removed, so each is removed only when non-null and still attached; the collapse icon of
		// the side not opened is skipped this way.
		for (View bar : new View[] { online, pay, myself, bbs, gamecenter, bgView, lefthide, righthide }) {
			if (bar != null && bar.getParent() != null) {
				mWindowManager.removeView(bar);
			}
		}
	}

	/** 获取主线程handler */
	Handler mUiThreadHandler;

	/**
	 * Creates the main-looper handler on first call and returns the same one afterwards;
	 * synchronized so two threads cannot each create one.
	 */
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

}
