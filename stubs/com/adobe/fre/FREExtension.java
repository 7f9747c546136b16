/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions, not served by any registry): only what the extension calls, and the host side that hands a context its Activity and takes its status events. */
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
