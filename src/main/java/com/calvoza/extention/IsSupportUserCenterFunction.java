/*
 * Reports the user-center flag set at construction, ignoring the arguments. The answer is null
 * only if creating the boolean object fails.
 */
package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsSupportUserCenterFunction implements FREFunction {

	public static final String FUNCTION_NAME = "isSupportUserCenter";

	private boolean isSupportUserCenter = false;

	public IsSupportUserCenterFunction(boolean _isSupportUserCenter){
		isSupportUserCenter = _isSupportUserCenter;
	}
	@Override
	public FREObject call(FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			result = FREObject.newObject(isSupportUserCenter);
		} catch (Exception e) {
		}
		return result;
	}

}
