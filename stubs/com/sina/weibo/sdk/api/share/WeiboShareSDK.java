/* Stand-in for the Sina Weibo SDK (not served by any registry): only what the share code calls. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

/**
 * The share API hands a registered app's message to the Weibo client as an Intent (ACTION_SHARE,
 * the text and whether a picture goes with it); the client's answer comes back to the app as an
 * Intent with RESP_ERRCODE and RESP_ERRMSG.
 */
public class WeiboShareSDK {
	public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
	public static final String RESP_ERRCODE = "_weibo_resp_errcode";
	public static final String RESP_ERRMSG = "_weibo_resp_errstr";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean registered;

			// Always true in this stub, even with no Weibo client on the device, unlike the SDK,
			// which checks for it.
			public boolean isWeiboAppInstalled() {
				return true;
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			public boolean registerApp() {
				registered = true;
				return true;
			}

			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			public boolean sendRequest(BaseRequest request) {
				if (!registered) {
					return false;
				}
				Intent intent = new Intent(ACTION_SHARE).putExtra("appKey", appKey).putExtra("transaction", request.transaction);
				if (request instanceof SendMessageToWeiboRequest) {
					put(intent, ((SendMessageToWeiboRequest) request).message.mediaObject);
				} else {
					SendMultiMessageToWeiboRequest multi = (SendMultiMessageToWeiboRequest) request;
					put(intent, multi.multiMessage.mediaObject);
					put(intent, multi.multiMessage.textObject);
					put(intent, multi.multiMessage.imageObject);
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(RESP_ERRCODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(RESP_ERRCODE, 2);
				response.errMsg = intent.getStringExtra(RESP_ERRMSG);
				handler.onResponse(response);
				return true;
			}
		};
	}

	private static void put(Intent intent, BaseMediaObject object) {
		if (object instanceof TextObject) {
			intent.putExtra("text", ((TextObject) object).text);
		} else if (object instanceof ImageObject) {
			intent.putExtra("image", ((ImageObject) object).image != null);
		}
	}
}
