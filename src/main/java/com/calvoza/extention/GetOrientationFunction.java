/*
 * Returns the current configuration's orientation as an integer, such as 1 for portrait or 2 for
 * landscape, or null if reading it fails.
 */
package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetOrientationFunction implements FREFunction {

	public static final String FUNCTION_NAME = "GetOrientation";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			int orientation = ctx.getActivity().getResources().getConfiguration().orientation;
			result = FREObject.newObject(orientation);
		} catch (Exception e) {
		}
		return result;
	}

}
