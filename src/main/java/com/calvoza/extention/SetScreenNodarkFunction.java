/*
 * Sets FLAG_KEEP_SCREEN_ON on the activity window so the display stays on while it is showing.
 * Returns true, or null if the call fails.
 */
package com.calvoza.extention;

import android.view.WindowManager.LayoutParams;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetScreenNodarkFunction implements FREFunction {

	public static final String FUNCTION_NAME = "setNodark";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			ctx.getActivity().getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
			result = FREObject.newObject(true);
		} catch (Exception e2) {
		}
		return result;
	}

}
