/* Stand-in for the Sina Weibo SDK (not served by any registry): only what the share code calls. */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
