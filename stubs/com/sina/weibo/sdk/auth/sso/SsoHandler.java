/* Stand-in for the Sina Weibo SDK (not served by any registry): only what the share code calls. */
package com.sina.weibo.sdk.auth.sso;

/** only named by the share code, never called */
public class SsoHandler {
}
