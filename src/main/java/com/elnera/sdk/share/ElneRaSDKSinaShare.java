/*
 * Wraps Weibo login, logout, sharing and friend invitations behind static entry points that report
 * outcomes through a ShareInterface callback. All state is static, so contexts, the token and the
 * callback are shared across calls, and each entry point overwrites shareCallback; a later
 * asynchronous result goes to whoever called last. login starts WeiboAuth authorization, and
 * AuthListener keeps a valid token in Sina_accessToken and persists it through AccessTokenKeeper.
 * sendWeiboMsg only uses the in-memory token, while inviteSina reloads it from storage. A share's
 * result comes back through onResponse, which reads the shareContext and shareCallback that
 * sendWeiboMsg stored.
 */
package com.elnera.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.InviteAPI;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.sina.AccessTokenKeeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ElneRaSDKSinaShare implements IWeiboHandler.Response {

	/**
	 * AuthListener's static callbacks read this context, so login must set it before authorization
	 * completes.
	 */
	private static Context loginContext;
	private static SsoHandler mSsoHandler;
	private static WeiboAuth mWeiboAuth;
	private static String mConsumer_key;
	private static String mRedirect_url;
	private static String mScope;

	private static Activity activity;

	// 给调用方的回调接口
	private static ShareInterface shareCallback;
	// 定义新浪微博的api
	private static IWeiboShareAPI mWeiboShareAPI = null;
	// 保存用户信息
	public static Oauth2AccessToken Sina_accessToken;

	public static String appid;
	public static String reurl;

	/**
	 * Stores the parameters in static fields and starts authorization; the result arrives later in
	 * AuthListener. context must be an Activity, or the cast below throws ClassCastException.
	 */
	public void login(Context context, String consumer_key, String redirect_url, String scope,
			ShareInterface si) {

		// Although written through this, it assigns the static field, which every instance shares.
		this.loginContext = context;
		shareCallback = si;
		mConsumer_key = consumer_key;
		mRedirect_url = redirect_url;
		mScope = scope;
		activity = (Activity) loginContext;

		mWeiboAuth = new WeiboAuth(loginContext, mConsumer_key, mRedirect_url, mScope);
		mWeiboAuth.anthorize(new AuthListener());

	}

	// 用户登录注销接口
	private static Context logoutContext;

	/**
	 * Clears cookies, the stored token and Sina_accessToken, then calls the callback. si must be
	 * non-null.
	 */
	public static void LoginOut(Context Context, ShareInterface si) {
		shareCallback = si;
		logoutContext = Context;

		// 清除新浪微博的cookie
		CookieSyncManager.createInstance(logoutContext);
		// Removing the web cookies means a later authorization page does not reuse the previous
		// session.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();

		// 清除access_token
		AccessTokenKeeper.clear(logoutContext);
		// With the in-memory token gone, sendWeiboMsg shows the login prompt until a new login
		// succeeds.
		Sina_accessToken = null;

		shareCallback.elneraSDK_SinaLogoutFinish();
		Toast.makeText(logoutContext, "注销成功", Toast.LENGTH_SHORT).show();

	}

	private static Context shareContext;
	private static String conText;
	private static Bitmap mBitmap;

	/**
	 * 分享到新浪的方法
	 * 
	 * @param btnShare
	 *            分享的文本内容
	 * @param btnShareLogo
	 *            分享的图片
	 */
	public static void sendWeiboMsg(Context conText, String btnShare, Bitmap btnShareLogo,
			ShareInterface si) {

		// These are kept in statics because onResponse reads them later; a second share started
		// before the first response arrives redirects the first result to the new callback.
		shareContext = conText;
		// conText must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) shareContext;
		ElneRaSDKSinaShare.conText = btnShare;
		mBitmap = btnShareLogo;
		shareCallback = si;

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(shareContext, "YOUR_WEIBO_APP_KEY");
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

		// A missing Weibo app only registers a download-cancel listener; the flow still continues
		// to the token check.
		if (!isInstalledWeibo) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(shareContext, "取消下载", Toast.LENGTH_SHORT).show();
				}
			});

		}

		// Token 无效时提示先登录
		if (Sina_accessToken == null || !Sina_accessToken.isSessionValid()) {
			Toast.makeText(shareContext, "请先登录", Toast.LENGTH_LONG).show();
		} else {

			// If this check or isWeiboAppSupportAPI fails, nothing is sent and shareCallback is
			// never called.
			boolean isSupportWeibo = mWeiboShareAPI.checkEnvironment(true);

			if (isSupportWeibo) {

				mWeiboShareAPI.registerApp();

				if (mWeiboShareAPI.isWeiboAppSupportAPI()) {

					// 判断是否外发图片，同时分享文本和图片
					if (btnShareLogo == null || "".equals(btnShareLogo)) {

						// A null bitmap takes this text-only WeiboMessage path; otherwise a
						// WeiboMultiMessage carries both text and image.
						WeiboMessage weiboMessage = new WeiboMessage();

						weiboMessage.mediaObject = getTextObj();
						// // 2. 初始化从第三方到微博的消息请求
						SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
						// 用transaction唯一标识一个请求
						request.transaction = String.valueOf(System.currentTimeMillis());
						request.message = weiboMessage;

						// 3. 发送请求消息到微博，唤起微博分享界面
						mWeiboShareAPI.sendRequest(request);

					} else {

						// 创建微博实例
						WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

						weiboMessage.textObject = getTextObj();
						weiboMessage.imageObject = getImageObj();

						SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

						// 用transaction唯一标识一个请求
						request.transaction = String.valueOf(System.currentTimeMillis());
						request.multiMessage = weiboMessage;

						// 发送请求消息到微博，唤起微博分享界面
						mWeiboShareAPI.sendRequest(request);

					}
					// The outcome reaches the game once, from onResponse when Weibo answers.

				}
			}

		}

	}

	/**
	 * 获取分享的文本模板
	 * 
	 * @return
	 */
	private static TextObject getTextObj() {
		// Reads the static conText set by sendWeiboMsg, so it only holds the current text after
		// that call.
		TextObject textObject = new TextObject();

		textObject.text = conText;
		return textObject;
	}

	/**
	 * 获取分享的图片
	 */
	private static ImageObject getImageObj() {
		// Wraps the static mBitmap stored by sendWeiboMsg.
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(mBitmap);
		return imageObject;
	}

	/**
	 * 注册应用 必须调用
	 */
	public static void regWeiBo() {
		// 注册app到微博中
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Code 0 reports 1 to shareCallback; codes 1 and 2 report 0; any other code shows no toast and
	 * calls nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(shareContext, "分享成功", Toast.LENGTH_LONG).show();
			shareCallback.elneraSDK_SinaShareFinish(1);
			break;
		case 1:
			Toast.makeText(shareContext, "取消分享", Toast.LENGTH_LONG).show();
			shareCallback.elneraSDK_SinaShareFinish(0);
			break;
		case 2:
			Toast.makeText(shareContext,
					"分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			shareCallback.elneraSDK_SinaShareFinish(0);
			break;
		}
	}

	private static Context inviteContext;

	public static void inviteSina(Context Context, String uid, String text, String Url,
			String logo, ShareInterface si) {
		// InviteRequestListener shows its toasts with this context once the request returns.
		inviteContext = Context;
		shareCallback = si;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("text", text);
			jsonObject.put("url", Url);

			// A null or empty logo leaves invite_logo out of the request body.
			if (logo != null && !"".equals(logo)) {
				jsonObject.put("invite_logo", logo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The token comes from storage here, which also replaces Sina_accessToken for later
		// shares.
		Sina_accessToken = AccessTokenKeeper.readAccessToken(Context);

		// A missing or expired token only shows a toast; shareCallback is not called.
		if (Sina_accessToken == null || !Sina_accessToken.isSessionValid()) {
			Toast.makeText(inviteContext, "Access Token 不存在，请先登录",
					Toast.LENGTH_LONG).show();
		} else {
			// 直接发送邀请请求
			new InviteAPI(Sina_accessToken).sendInvite(uid, jsonObject,
					new InviteRequestListener());
		}

	}

	/**
	 * 微博认证授权回调类。 授权成功后，将 access_token 等信息保存到 SharedPreferences 中。
	 */

	public static class AuthListener implements WeiboAuthListener {

		/**
		 * A valid token is persisted and reported as 1; any other result only shows a toast and
		 * reports nothing.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Sina_accessToken = Oauth2AccessToken.parseAccessToken(values);
			ZqDebug.debug("===values===", values + "");
			ZqDebug.debug("===Sina_accessToken===", Sina_accessToken + "");

			if (Sina_accessToken != null && Sina_accessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(loginContext, Sina_accessToken);
				Toast.makeText(loginContext, "授权成功", Toast.LENGTH_LONG).show();
				shareCallback.elneraSDK_SinaLoginFinish(1);
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				ZqDebug.debug("===code===", code);
				TextUtils.isEmpty(code);

				Toast.makeText(loginContext, "请确认签名是否正确", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(loginContext, "Auth cancel", Toast.LENGTH_SHORT).show();
			// Cancelling authorization reports 0.
			shareCallback.elneraSDK_SinaLoginFinish(0);

			ZqDebug.debug("SinaonCancel", "SinaonCancel");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Shows the error and logs it; shareCallback is not called here.
			Toast.makeText(loginContext, "Auth exception : " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();

			ZqDebug.debug("SinaonWeiboException", "SinaonWeiboException");
		}

	}

	/**
	 * 邀请的回调类
	 * 
	 */
	public static class InviteRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			// An error_code body shows its message and reports 0, any other non-empty body reports 1.
			// An empty body makes JSONObject throw, which the catch swallows.
			if (TextUtils.isEmpty(response) || response.contains("error_code")) {
				// A body such as {"error":"e","error_code":7} shows "error_code: 7error_message:
				// e" and reports 0; a body containing error_code text but lacking either key also
				// throws and reports nothing.
				try {
					JSONObject obj = new JSONObject(response);
					String errorMessage = obj.getString("error");
					String errorCode = obj.getString("error_code");
					String message = "error_code: " + errorCode + "error_message: "
							+ errorMessage;

					Toast.makeText(inviteContext, message, Toast.LENGTH_LONG).show();
					shareCallback.elneraSDK_SinaInviteFinish(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(inviteContext, "邀请成功", Toast.LENGTH_LONG).show();
				shareCallback.elneraSDK_SinaInviteFinish(1);
			}

		}

		@Override
		public void onError(WeiboException e) {

			ZqDebug.debug("onError", e.getMessage() + "");
			Toast.makeText(inviteContext, "邀请失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
			shareCallback.elneraSDK_SinaInviteFinish(0);
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onIOException(IOException e) {

			ZqDebug.debug("onIOException", e.getMessage() + "");
			// Routing the IO failure through onError makes it show a toast and report 0 like any
			// other request error.
			onError(new WeiboException(e.getMessage()));
		}

	}

}
