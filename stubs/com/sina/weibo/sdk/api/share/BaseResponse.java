/* Stand-in for the Sina Weibo SDK (not served by any registry): only what the share code calls. */
package com.sina.weibo.sdk.api.share;

/** the Weibo client's answer to a share: errCode 0 sent, 1 cancelled, 2 failed */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
