/*
 * A static entry point for a game SDK that starts login, logout, registration, sharing, payment,
 * web-page, exit and animation screens, and sends ad-event requests. Settings and session state
 * live in static fields shared by every call, such as the game id, advert code, app key, the
 * calling Activity and the progress dialogs. Login runs in passes: if the AccessTokenKeeper
 * reports no init state, loginInitNetwork sends an init request and, on success, calls login
 * again. A later pass tries auto-login with credentials saved in the "autoLoginInfo" preferences.
 * If that fails, login is called once more with auto-login ignored, so the manual login screen
 * opens.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.share.ShareInterface;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpStatus;

public class ElneraSDK {
	/**
	 * Orientation value stored by setScreenAndStatus, with needStatus, for whoever reads these
	 * public fields.
	 */
	public static int sStatus = 0;
	public static boolean needStatus = false;
	// -------------------------------------------------------------------------------------------------------
	static AccessTokenKeeper atk;
	private static Context _context;
	// -------------------------------------------------------------------------------------------------------
	// 游戏Id
	public static String iGameId;
	// 广告Code
	public static String uAdvert;
	// 接口游戏标识
	public static String iGameMark;
	// 前端特殊标识
	public static String iRemark;
	// 平台初始化信息
	private static SharedPreferences spInitPlantform;
	// app交互密钥
	public static String appKey;
	// -------------------------------------------------------------------------------------------------------
	public static boolean reg_Result = false;
	/**
	 * Set only by login and used for every runOnUiThread call in login and loginInitNetwork, so
	 * login must run first, with a context that is an Activity.
	 */
	static Activity fromWhere;
	/**
	 * Shared between the runnable that shows the dialog and the request callbacks that dismiss it.
	 */
	static ProgressDialog initDialog;
	static ProgressDialog autoLoginDialog;
	/**
	 * Saved so that the login pass started after a successful network init keeps the caller's
	 * auto-login choice.
	 */
	static boolean ifIgnoreAutoLogin;

	/**
	 * 退出游戏确认
	 * 
	 * @param context
	 * @param listener
	 */
	public static void exitGame(Context context, ElneraSDKInterface listener) {
		ExitGameAlert.showTheAlert(context, listener);
	}

	/**
	 * 播放一段自己的动画
	 * 
	 * @param context
	 * @param listener
	 */
	public static void playAnimation(Context context, ElneraSDKInterface listener) {
		LoginAnimation.startMe(context, 2, listener);
	}

	/**
	 * 登录
	 * 
	 * @param context
	 * @param aniStates
	 *            //登录动画显示策略 0：activity ，1：dialog，2：login animation
	 * @param isAlertLogin
	 *            //是否使用SDK的alert登录框
	 * @param ifIgnoreAtoLogin
	 *            is ignore auto login
	 * @param listener
	 */
	public static void login(final Context context, final int aniStates, Boolean isAlertLogin, Boolean ifIgnoreAtoLogin, final ElneraSDKInterface listener) {
		fromWhere = (Activity) context;
		// The alert login path skips both the init check and the auto-login logic here.
		if (isAlertLogin) {
			LoginAlert.doLogin(context, ifIgnoreAtoLogin, listener);
		} else {
			// Value 2 opens the animation directly, with no network-init or auto-login check.
			if (aniStates == 2) {
				LoginAnimation.startMe(context, aniStates, listener);
			} else {
				ifIgnoreAutoLogin = ifIgnoreAtoLogin;
				atk = new AccessTokenKeeper(context);
				// No init state yet: start the init request, whose success callback calls login
				// again.
				if (!atk.getInitState()) {
					// 检查网络初始化状态
					loginInitNetwork(context, aniStates, listener);
				} else {
					// 网络初始化成功
					// 检查自动登录状态
					final SharedPreferences spAutoLogin = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
					// Defaults to true, so when the key is missing, auto-login depends only on
					// whether a user name is saved.
					Boolean autoLoginState = spAutoLogin.getBoolean("state", true);
					final String mUserName = spAutoLogin.getString("name", "");
					// The password is stored encrypted and is decrypted here before it is placed
					// in the login URL.
					final String mPassword = ZQSDK_3DesKey.DES3_Decrypt(spAutoLogin.getString("password", ""));
					// Manual login is chosen when auto-login is off, the caller ignores it, or no
					// name is saved. For example, state true with name "" still opens
					// LoginActivity when aniStates is 0, and LoginAnimation otherwise.
					if (!autoLoginState || ifIgnoreAtoLogin || (mUserName == null) || (mUserName.equals(""))) {
						if (aniStates == 0) {
							LoginActivity.startMe(context, listener);
						} else {
							LoginAnimation.startMe(context, aniStates, listener);
						}
					} else {
						// The dialog is shown on the UI thread, because login may be called from
						// any thread and the callbacks dismiss it later.
						fromWhere.runOnUiThread(new Runnable() {
							public void run() {
								autoLoginDialog = ProgressDialog.show(context, "自动登录中...", "请稍后...", true, false);
							}
						});
						// The auto-login URL combines the keeper's public key, the saved
						// credentials, the advert and game id (with their preference fallbacks)
						// and the keeper's secret key.
						final String autoLoginURL = HttpUtil.elneRa_GetLoginURL("1.0", atk.getPublicKey(), mUserName, mPassword, getAdvertInfo(context), getGameId(context), "0",
								atk.getSecretKey());

						HttpUtil.elneRa_DoGet(autoLoginURL, new RequestListener() {

							public void onIOException(IOException e) {
								fromWhere.runOnUiThread(new Runnable() {
									public void run() {
										autoLoginDialog.dismiss();
										Toast.makeText(context, "登录失败onIOException!", Toast.LENGTH_LONG).show();
										// Calls login again with isAlertLogin false and
										// ifIgnoreAtoLogin true, so the next pass goes straight to
										// the manual login screen instead of retrying auto-login.
										login(context, aniStates, false, true, listener);
									}
								});
							}

							public void onError(ZQException e) {
								fromWhere.runOnUiThread(new Runnable() {
									public void run() {
										autoLoginDialog.dismiss();
										Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										login(context, aniStates, false, true, listener);
									}
								});
							}

							public void onComplete(int networkStatus, final String response) {
								autoLoginDialog.dismiss();
								ZqDebug.debug("loginComplete", response);

								// HTTP 200: the response is parsed into Users, a "login" ad event
								// is sent, and the listener receives the values Users now holds.
								if (networkStatus == HttpURLConnection.HTTP_OK) {

									fromWhere.runOnUiThread(new Runnable() {
										public void run() {
											autoLoginDialog.dismiss();
											Toast.makeText(context, "登录成功!", Toast.LENGTH_LONG).show();
											HttpUtil.elneRa_AnalyticalLoginData(response, context);
											adverManager(context, "login");
											listener.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
										}
									});
								} else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
									fromWhere.runOnUiThread(new Runnable() {
										public void run() {
											autoLoginDialog.dismiss();
											atk.cleanAccessToken();
											Toast.makeText(context, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
											login(context, aniStates, false, true, listener);
										}
									});
								} else {
									// Any other status wipes the saved auto-login data and marks
									// the login as failed, so later calls to login go straight to
									// manual login.
									fromWhere.runOnUiThread(new Runnable() {
										public void run() {
											autoLoginDialog.dismiss();
											SharedPreferences.Editor editor = spAutoLogin.edit();
											editor.putBoolean("state", false);
											editor.putString("name", "");
											editor.putString("password", "");
											editor.putString("token", "");
											editor.commit();
											Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											Users.setLoginResult(false);
											login(context, aniStates, false, true, listener);
										}
									});
								}
							}

						});
					}
				}
			}
		}
	}

	/**
	 * 登出
	 * 
	 * @param context
	 * @param listener
	 */
	public static void loginOut(Context context, ElneraSDKInterface listener) {
		// Clears the same keys as a failed auto-login, so the next login call skips auto-login.
		SharedPreferences spAutoLogin = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spAutoLogin.edit();
		editor.putBoolean("state", false);
		editor.putString("name", "");
		editor.putString("password", "");
		editor.putString("token", "");
		editor.commit();

		listener.loginOutFinish();
	}

	/**
	 * 注册
	 * 
	 * @param context
	 * @param listener
	 */
	public static void register(Context context, ElneraSDKInterface listener) {

		RegisterActivity.startMe(context, listener);
	}

	/**
	 * 分享到各种社区
	 * 
	 * @param context
	 */
	public static void share(final Context context, final ShareInterface listen) {
		ShareActivity.startMe(context, listen);
	}

	/**
	 * 
	 * @param screenStatus
	 * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 横屏模式
	 * ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 竖屏模式
	 * 
	 * @param IsDispStatusbar
	 */
	public static void setScreenAndStatus(int screenStatus, boolean IsDispStatusbar) {
		sStatus = screenStatus;
		needStatus = IsDispStatusbar;
	}

	/**
	 * 初始化接入的接口信息
	 */
	public static void initformInfo(String gameId, String advert, String gameMark, String secretKey, String remark) {
		// The secretKey argument becomes appKey, which getAppKey supplies to the network-init
		// request.
		iGameId = gameId;
		iGameMark = gameMark;
		iRemark = remark;
		uAdvert = advert;
		appKey = secretKey;
		// An empty or null advert defaults to "rw". After this method runs, getAdvertInfo
		// therefore uses the in-memory value and not the preferences.
		if ((uAdvert == null) || (uAdvert.equals(""))) {
			uAdvert = "rw";
		}
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * The in-memory id wins. Otherwise "gameId" is read from the "initPlantform" preferences, and
	 * an empty string is returned when neither is set.
	 */
	public static String getGameId(Context context) {
		String gameId = "";
		if ((iGameId != null) && !(iGameId.equals(""))) {
			gameId = iGameId;
		} else {
			spInitPlantform = context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE);
			gameId = spInitPlantform.getString("gameId", "");
		}
		return gameId;
	}

	/**
	 * Same lookup as getGameId: the in-memory advert first, then the "advert" preference, then an
	 * empty string.
	 */
	public static String getAdvertInfo(Context context) {
		String advert = "";
		if ((uAdvert != null) && !(uAdvert.equals(""))) {
			advert = uAdvert;
		} else {
			spInitPlantform = context.getSharedPreferences("initPlantform", Context.MODE_PRIVATE);
			advert = spInitPlantform.getString("advert", "");
		}
		return advert;
	}

	/**
	 * 充值接口
	 * 
	 * @param account
	 * @param areaId
	 * @param payRemark
	 */
	public static void pay(Context context, String account, String areaId, String payRemark, ElneraSDKInterface listener) {
		// The remark is URL-encoded as UTF-8. A null remark stays empty and adds no parameter, and
		// an encoding exception replaces it with "error".
		String pRamark = "";
		try {
			if (payRemark != null) {
				pRamark = URLEncoder.encode(payRemark, "UTF-8");
			}
			ZqDebug.debug("==time=Decode==", pRamark);
		} catch (Exception e) {
			pRamark = "error";
			e.printStackTrace();
		}
		// The path takes iGameId directly as set by initformInfo, without the preference fallback
		// used by getGameId.
		String url = "https://m.gamesdk.example/pay/toPayModel/" + iGameId + "?";
		String accountStr = "";
		if ((account != null) && !(account.equals(""))) {
			accountStr = "accounts=" + account;
		}
		String areaStr = "";
		if ((areaId != null) && !(areaId.equals(""))) {
			areaStr = "areaId=" + areaId;
		}
		String adCode = "";
		if ((uAdvert != null) && !(uAdvert.equals(""))) {
			adCode = "adCode=" + uAdvert;
		}

		// Each non-empty parameter is followed by "&", and the remark comes last without one. For
		// example, account "a1", area "", advert "rw" and remark "x" give
		// "...?accounts=a1&adCode=rw&remark=x". With no remark, the URL ends in "&", or in "?"
		// when no parameter is set.
		if (!accountStr.equals("")) {
			url = url + accountStr + "&";
		}
		if (!areaStr.equals("")) {
			url = url + areaStr + "&";
		}
		if (!adCode.equals("")) {
			url = url + adCode + "&";
		}
		if (!pRamark.equals("")) {
			url = url + "remark=" + pRamark;
		}
		ZqDebug.debug(url, "url=" + url);
		PayActivity.startMe(context, url, listener);
	}

	// -------------------------------------------------------------------------------------------------------

	private static Boolean adFlag = false;

	/**
	 * 是否使用广告系统
	 */
	public static void initAdverSystem() {
		adFlag = true;
	}

	/**
	 * 打开网页
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 */
	public static void openUrl(Context context, String url, ElneraSDKInterface listener) {
		WebViewActivity.startMe(context, url, listener);
	}

	// --------------------------------------------------------------------------------------------------------

	/**
	 * 网络初始化
	 * 
	 * @param context
	 * @param aniStates
	 * @param listener
	 */
	public static void loginInitNetwork(final Context context, final int aniStates, final ElneraSDKInterface listener) {

		// Uses fromWhere, which only login sets, so this must not run before login.
		fromWhere.runOnUiThread(new Runnable() {
			public void run() {
				initDialog = ProgressDialog.show(context, "网络初始化中...", "请稍后...", true, false);
			}
		});
		// The init request carries the advert, the game id and the app key from initformInfo.
		String getUrl = HttpUtil.elneRa_InitNetwork("1.0", "0", getAdvertInfo(context), getGameId(context), getAppKey(), "0");
		HttpUtil.elneRa_DoGet(getUrl, new RequestListener() {

			public void onComplete(int networkStatus, final String response) {
				ZqDebug.debug("==网络初始化回调==", response);
				ZqDebug.debug("==网络初始化状态==", networkStatus + "");
				// The response is parsed here for every status, and parsed again on the UI thread
				// when the status is 200.
				HttpUtil.elneRa_AnalyticalInitData(response, context);
				if (networkStatus == HttpURLConnection.HTTP_OK) {
					// response为json的string，参照后台文档解析处理即可
					fromWhere.runOnUiThread(new Runnable() {
						public void run() {
							HttpUtil.elneRa_AnalyticalInitData(response, context);
							initDialog.dismiss();
							Toast.makeText(context, "网络初始化成功", Toast.LENGTH_LONG).show();
							// Re-enters login with the flag login saved, so the caller's
							// auto-login choice survives the init round trip. After that, an
							// "Activation" ad event is sent.
							login(context, aniStates, false, ifIgnoreAutoLogin, listener);
							adverManager(context, "Activation");
						}
					});
				} else if (networkStatus == HttpStatus.SC_EXPECTATION_FAILED) {
					fromWhere.runOnUiThread(new Runnable() {
						public void run() {
							initDialog.dismiss();
							atk.cleanAccessToken();
							Toast.makeText(context, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					fromWhere.runOnUiThread(new Runnable() {
						public void run() {
							initDialog.dismiss();
							Toast.makeText(context, "网络初始化失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			// I/O failures are wrapped and passed to onError, so both show the same network
			// message.
			public void onIOException(IOException e) {
				onError(new ZQException(e));
			}

			public void onError(ZQException e) {
				fromWhere.runOnUiThread(new Runnable() {
					public void run() {
						initDialog.dismiss();
						Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}
		});

	}

	// -------------------------------------------------------------------------------------------------------

	/**
	 * 广告系统
	 * 
	 * @param context
	 * @param doWhat
	 */
	public static void adverManager(Context context, String doWhat) {
		if (adFlag) {
			// A fresh keeper provides the public and secret keys that the ad URL is built with.
			atk = new AccessTokenKeeper(context);
			String appStatus = "";
			String eventTypeStr = "";
			String optTypeStr = "";
			// Maps the event name to three codes. For example, "login" gives appStatus "1", event
			// "1", opt "0", and "Activation" gives "1", "3", "0". Any unknown name sends "error"
			// for all three.
			if (doWhat.equals("install")) {
				appStatus = "0";
				eventTypeStr = "0";
				optTypeStr = "0";
			} else if (doWhat.equals("login")) {
				appStatus = "1";
				eventTypeStr = "1";
				optTypeStr = "0";
			} else if (doWhat.equals("register")) {
				appStatus = "1";
				eventTypeStr = "2";
				optTypeStr = "0";
			} else if (doWhat.equals("start")) {
				appStatus = "1";
				eventTypeStr = "0";
				optTypeStr = "0";
			} else if (doWhat.equals("Activation")) {
				appStatus = "1";
				eventTypeStr = "3";
				optTypeStr = "0";
			} else {
				appStatus = "error";
				eventTypeStr = "error";
				optTypeStr = "error";
			}
			// The request is fire-and-forget: all three callbacks are empty, so ad-report results
			// are never seen. The context is cast to Activity, so callers must pass one.
			HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneAdvertUrl((Activity) context, "1.0", appStatus, eventTypeStr, optTypeStr, getAdvertInfo(context), getGameId(context), atk.getPublicKey(),
					"0", atk.getSecretKey()), new RequestListener() {

				public void onError(ZQException e) {
				}

				public void onComplete(int networkStatus, final String response) {
				}

				public void onIOException(IOException e) {
				}
			});
		}
	}
}
