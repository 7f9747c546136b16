/*
 * Reports the default display's metrics as a JSON text string with unquoted numeric values, or
 * returns null if any step fails.
 */
package com.calvoza.extention;

import android.util.DisplayMetrics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetScreenInfoFunction implements FREFunction {

	public static final String FUNCTION_NAME = "getScreeninfo";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			ctx.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			StringBuilder builder = new StringBuilder();
			builder.append("{");
			// Fields are appended in a fixed order, with commas between them and the closing brace
			// after the last, giving text like {"density":2.0,...,"heightPixels":1920}. Float
			// fields print in Java's float form, so a density of 2 appears as 2.0.
			builder.append("\"density\":").append(metrics.density).append(",");
			builder.append("\"densityDpi\":").append(metrics.densityDpi).append(",");
			builder.append("\"scaledDensity\":").append(metrics.scaledDensity).append(",");
			builder.append("\"xdpi\":").append(metrics.xdpi).append(",");
			builder.append("\"ydpi\":").append(metrics.ydpi).append(",");
			builder.append("\"widthPixels\":").append(metrics.widthPixels).append(",");
			builder.append("\"heightPixels\":").append(metrics.heightPixels).append("}");
			result = FREObject.newObject(builder.toString());
		} catch (Exception e2) {
		}
		return result;
	}

}
