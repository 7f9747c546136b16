/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions, not served by any registry): only what the extension calls, and the host side that hands a context its Activity and takes its status events. */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
	private Activity activity;
	private BiConsumer<String, String> statusEvents;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** the host side: the Activity the game runs in, and who takes the status events */
	public void attach(Activity activity, BiConsumer<String, String> statusEvents) {
		this.activity = activity;
		this.statusEvents = statusEvents;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.accept(code, level);
	}
}
