/* Stand-in for the Sina Weibo SDK (not served by any registry): only what the share code calls. */
package com.sina.weibo.sdk.api;

/** what a Weibo message carries */
public abstract class BaseMediaObject {
}
