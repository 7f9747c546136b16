/*
 * Returns the update flag given to the constructor as a boolean, whatever arguments are passed.
 * Yields null if wrapping the value throws.
 */
package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsSupportUpdateFunction implements FREFunction {

	public static final String FUNCTION_NAME = "isSupportUpdate";

	private boolean isSuportUpdate = false;
	
	public IsSupportUpdateFunction(boolean _isSuportUpdate){
		isSuportUpdate = _isSuportUpdate;
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			result = FREObject.newObject(isSuportUpdate);
		} catch (Exception e) {
		}
		return result;
	}

}
