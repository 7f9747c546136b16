/* Stand-in for the Tencent Weibo SDK (not served by any registry): only what the share code calls. */
package com.tencent.weibo.sdk.android.model;

/** the answer of a Tencent Weibo call */
public class ModelResult {
	private boolean success;
	private boolean expires;
	private String error_message;
	private String content;

	public ModelResult(boolean success, boolean expires, String error_message, String content) {
		this.success = success;
		this.expires = expires;
		this.error_message = error_message;
		this.content = content;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isExpires() {
		return expires;
	}

	public String getError_message() {
		return error_message;
	}

	@Override
	public String toString() {
		return success ? "sent: " + content : error_message;
	}
}
