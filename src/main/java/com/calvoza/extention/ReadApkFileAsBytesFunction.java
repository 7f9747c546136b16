/*
 * Reads one bundled asset fully into memory and hands it back as an ActionScript ByteArray. On
 * failure it returns the error message as a string.
 */
package com.calvoza.extention;

import android.content.res.AssetManager;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

public class ReadApkFileAsBytesFunction implements FREFunction {

	public static final String FUNCTION_NAME = "readApkFileAsBytes";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			result = FREObject.newObject("failed");
			String srcFileName = arg1[0].getAsString();// 文件名

			AssetManager am = ctx.getActivity().getAssets();
			BufferedInputStream bfis = new BufferedInputStream(am.open(srcFileName));
			// Starts with a capacity of 4096 * 1024 bytes, that is 4 MiB; the buffer still grows
			// for larger assets.
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096 * 1024);// 4M
			byte[] buf = new byte[8192];
			int len;
			while ((len = bfis.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			byte[] bytes = out.toByteArray();
			out.close();
			bfis.close();
			FREByteArray byteResult = FREByteArray.newByteArray();
			// Setting length first sizes the ByteArray to hold the data. The bytes may only be
			// written between acquire and release, and release must come before the array is
			// returned.
			byteResult.setProperty("length", FREObject.newObject(bytes.length));
			byteResult.acquire();
			byteResult.getBytes().put(bytes);
			byteResult.release();
			return byteResult;
		} catch (Exception e) {
			try {
				result = FREObject.newObject(e.getMessage());
			} catch (FREWrongThreadException e1) {
				return result;
			}
		}
		return result;
	}

}
