/*
 * Exposes a native function that takes a zip path and a destination folder, starts a background
 * extraction through StreamUnzipUtil, and forwards each callback to the ActionScript side as a
 * status event carrying a small JSON-style string.
 */
package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.calvoza.utils.zip.IUnzipCallback;
import com.calvoza.utils.zip.StreamUnzipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class UnzipFunction implements FREFunction {
	public static final String FUNCTION_NAME="Unzip";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {
		FREObject ret = null;

		try {
			ret = FREObject.newObject(false);
			// Captured for getZipInputStream, which opens a new FileInputStream on this path each
			// time it is called, as the two passes of the extraction require.
			final String unzipFileName=arg1[0].getAsString();
			StreamUnzipUtil.unzip(unzipFileName, arg1[1].getAsString(), new IUnzipCallback() {
				@Override
				public void start(String zipname) {
					ctx.dispatchStatusEventAsync("UnzipStart", "{\"zipname\":\""+zipname+"\"}");
				}
				@Override
				public void progress(int total, int current,String zipname) {
					ctx.dispatchStatusEventAsync("UnzipProgress", "{\"total\":\""+total+"\",\"current\":\""+current+"\",\"name\":\""+zipname+"\"}");
				}
				@Override
				public void error(Exception e) {
					ctx.dispatchStatusEventAsync("UnzipFailed", "{\"msg\":\""+e.getMessage()+"\"}");
				}
				@Override
				public void end(String zipname) {
					ctx.dispatchStatusEventAsync("UnzipEnd", "{\"zipname\":\""+zipname+"\"}");
				}
				
				@Override
				public InputStream getZipInputStream() throws Exception{
					return new FileInputStream(new File(unzipFileName));
				}
			});
			// True only means the worker thread was started; success or failure arrives later as
			// an UnzipEnd or UnzipFailed status event.
			ret=FREObject.newObject(true);
		} catch (Exception e) {
			try {
				ret = FREObject.newObject(e.getMessage());
			} catch (FREWrongThreadException e1) {
			}
		}
		return ret;
	}

}
