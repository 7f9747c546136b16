/* Stand-in for the Tencent Weibo SDK (not served by any registry): only what the share code calls. */
package com.tencent.weibo.sdk.android.network;

/** receives the answer of a Tencent Weibo call */
public interface HttpCallback {
	void onResult(Object object);
}
