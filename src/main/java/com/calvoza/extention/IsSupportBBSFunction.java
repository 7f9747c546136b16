/*
 * Answers the boolean fixed when the handler was constructed and ignores the arguments. Returns
 * null if the boolean cannot be wrapped.
 */
package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsSupportBBSFunction implements FREFunction {

	public static final String FUNCTION_NAME = "isSupportBBS";

	private boolean isSupportBBS = false;
	
	public IsSupportBBSFunction(boolean _isSupportBBS){
		this.isSupportBBS = _isSupportBBS;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			result = FREObject.newObject(isSupportBBS);
		} catch (Exception e) {
		}
		return result;
	}

}
