/*
 * Keeps the screen from dimming or locking while this activity's window is visible by setting
 * FLAG_KEEP_SCREEN_ON.
 */
package com.calvoza.utils.android;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {
	public static void setScreenNodark(Activity activity){
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
