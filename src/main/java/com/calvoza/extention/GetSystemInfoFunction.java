/*
 * Forwards every call, with the current context, to the system-info utility and returns its object
 * unchanged; the arguments are ignored.
 */
package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.calvoza.extention.util.SystemInfoUtil;

public class GetSystemInfoFunction implements FREFunction {

	public final static String FUNCTION_NAME = "GetSystemInfo";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {
		return SystemInfoUtil.getSystemInfo(ctx);
	}
}
