/*
 * Extracts a zip archive read from the application's bundled assets and reports each stage back to
 * the caller as status events. The call passes the archive name, the second string argument and an
 * optional integer to the concurrent unzip utility; the integer is 2 when omitted. The anonymous
 * callback supplies the asset stream when asked and turns start, progress, error and end notices
 * into JSON-shaped events.
 */
package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.calvoza.utils.zip.ConcurrentStreamUnzipUtil;
import com.calvoza.utils.zip.IUnzipCallback;

import java.io.InputStream;

public class ConRelativeUnzipFunction implements FREFunction {

	public static final String FUNCTION_NAME = "ConRelativeUnzip";
	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {
		FREObject result = null;
		try {
			result = FREObject.newObject(false);
			final String unzipFileName = arg1[0].getAsString();// 压缩包文件名 
			ConcurrentStreamUnzipUtil.unzip(unzipFileName, arg1[1].getAsString(),(arg1.length>2)?arg1[2].getAsInt():2, new IUnzipCallback() {
				@Override
				public void start(String zipfilename) {
					ctx.dispatchStatusEventAsync("UnzipStart", "{\"zipname\":\"" + zipfilename+ "\"}");
				}
				@Override
				public InputStream getZipInputStream() throws Exception {
					// Opened from the asset manager by name each time the utility asks for a
					// stream, not from the file system.
					return ctx.getActivity().getAssets().open(unzipFileName);
				}
				@Override
				public void progress(int totalcount, int currentcount, String currentname) {
					ctx.dispatchStatusEventAsync("UnzipProgress", "{\"total\":\"" + totalcount+ "\",\"current\":\"" + currentcount+ "\",\"name\":\"" + currentname
							+ "\"}");
				}
				@Override
				public void error(Exception e) {
					ctx.dispatchStatusEventAsync("UnzipFailed", "{\"msg\":\"" + e.getMessage()+ "\"}");
				}
				@Override
				public void end(String zipfilename) {
					ctx.dispatchStatusEventAsync("UnzipEnd", "{\"zipname\":\"" + zipfilename+ "\"}");
				}
			});
			result = FREObject.newObject(true);
		} catch (Exception e) {
			try {
				// An exception thrown by the call itself raises the same UnzipFailed event the
				// callback uses, so listeners see one kind of failure either way.
				ctx.dispatchStatusEventAsync("UnzipFailed", "{\"msg\":\"" + e.getMessage()+ "\"}");
				result = FREObject.newObject(e.getMessage());
			} catch (FREWrongThreadException e1) {
				return result;
			}
		}
		return result;
	}

}
