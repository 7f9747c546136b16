/*
 * Builds the table that maps each exposed function name to the native object that handles it.
 * Every key is the handler class's FUNCTION_NAME constant, so renaming a constant changes the name
 * callers must use.
 */
package com.calvoza.extention;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class CalvozaExtHelp {
	 /**
	  * Creates a fresh map of new handler instances on each call. Because map keys are unique, a
	  * repeated name would let the later put replace the earlier handler.
	  */
	 public static Map<String, FREFunction> getCalvozaFunctions(){
		 Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		 map.put(CopyApkAssetsFunction.FUNCTION_NAME, new CopyApkAssetsFunction());
		 map.put(ReadApkFileAsBytesFunction.FUNCTION_NAME, new ReadApkFileAsBytesFunction());
		 map.put(GetSystemInfoFunction.FUNCTION_NAME, new GetSystemInfoFunction());
		 map.put(UnzipFunction.FUNCTION_NAME, new UnzipFunction());
		 map.put(RelativeUnzipFunction.FUNCTION_NAME, new RelativeUnzipFunction());
		 map.put(ConRelativeUnzipFunction.FUNCTION_NAME, new ConRelativeUnzipFunction());
		 map.put(ConUnzipFunction.FUNCTION_NAME, new ConUnzipFunction());
		 // The three feature queries are built to report false, while the forced update handler
		 // below is built enabled. These constructor arguments are what those handlers answer or
		 // obey.
		 map.put(IsSupportUserCenterFunction.FUNCTION_NAME, new IsSupportUserCenterFunction(false));
		 map.put(IsSupportBBSFunction.FUNCTION_NAME, new IsSupportBBSFunction(false));
		 map.put(GetOrientationFunction.FUNCTION_NAME, new GetOrientationFunction());
		 map.put(ListAssetsFunction.FUNCTION_NAME, new ListAssetsFunction());
		 map.put(SetScreenNodarkFunction.FUNCTION_NAME, new SetScreenNodarkFunction());
		 map.put(GetScreenInfoFunction.FUNCTION_NAME, new GetScreenInfoFunction());
		 map.put(IsSupportUpdateFunction.FUNCTION_NAME, new IsSupportUpdateFunction(false));
		 map.put(RestartFunction.FUNCTION_NAME, new RestartFunction());
		 map.put(ForcedUpdateApkFunction.FUNCTION_NAME, new ForcedUpdateApkFunction(true));
		return map;
	 }
}
