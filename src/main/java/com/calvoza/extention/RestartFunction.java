/*
 * Relaunches the application by starting the package's launch activity with
 * FLAG_ACTIVITY_CLEAR_TOP, then ends the current process with System.exit(0). Any exception,
 * including one from a missing launch intent, is swallowed and null is returned.
 */
package com.calvoza.extention;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class RestartFunction implements FREFunction {

	public static final String FUNCTION_NAME = "appRestart";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {

		try {
			Intent mStartActivity = ctx.getActivity().getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(ctx.getActivity().getBaseContext().getPackageName());
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.getActivity().startActivity(mStartActivity);
			System.exit(0);
		} catch (Exception e1) {

		}
		return null;
	}

}
