/*
 * Copies a file or directory tree from the bundled assets to a destination path on a background
 * task. The call only queues the task and answers true at once. The outcome arrives later as a
 * copyApkFile_succ event, or as copyApkFile_fail carrying the exception message.
 */
package com.calvoza.extention;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CopyApkAssetsFunction implements FREFunction {

	public static final String FUNCTION_NAME = "copyApkFile";

	/**
	 * Keeps the copy arguments and the last error text so that the background step and the
	 * completion step, which runs on the UI thread, can share them.
	 */
	private class CopyHelper extends AsyncTask<Void, Void, Boolean> {

		private String source;
		private String dest;
		private AssetManager assetManager;
		private FREContext ctx;
		private String errorMsg = "";
		
		public CopyHelper(String source, String dest, AssetManager am,FREContext ctx){
			this.source = source;
			this.dest = dest;
			this.assetManager = am;
			this.ctx = ctx;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				copy2sdcard(source, dest, assetManager);
				return true;
			} catch (Exception e) {
				errorMsg = e.getMessage();
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean copied){//在doInBackground返回结果后被调用
			// errorMsg stays empty on success and holds the exception message when doInBackground
			// returned false.
			if(copied) {
				ctx.dispatchStatusEventAsync("copyApkFile_succ", "");
			}else {
				ctx.dispatchStatusEventAsync("copyApkFile_fail", errorMsg);
			}
		}

	}

	/**
	 * A non-empty listing marks a directory, so the destination is created and each child is first
	 * tried as a file. If opening a child throws, that child is copied recursively as a
	 * subdirectory. For example, with children a.txt and sub, a.txt goes to dest/a.txt, opening
	 * sub fails, and sub is copied into dest/sub. An empty listing copies the source as one file,
	 * so a child that failed for another reason fails again there and aborts the whole copy.
	 */
	private void copy2sdcard(String source, String dest, AssetManager am) throws Exception {
		String names[] = am.list(source);
		if (names.length > 0) {
			File file = new File(dest);
			if (!file.exists()) {
				mkdir(file);
			}
			for (String name : names) {
				try {
					copyfile2sdcard(source + "/" + name, file.getPath() + "/" + name, am);
				} catch (Exception e1) {
					File file2 = new File(file, name);
					copy2sdcard(source + "/" + name, file2.getPath(), am);
				}
			}
		} else {
			copyfile2sdcard(source, dest, am);
		}
	}

	/**
	 * Streams the data in 8192-byte chunks. The nested finally blocks close the output and then
	 * the input, even when a read or write throws.
	 */
	private void copyfile2sdcard(String srcFileName, String desFileName, AssetManager am) throws Exception{
		BufferedInputStream in = new BufferedInputStream(am.open(srcFileName));
		try {
			OutputStream out = new FileOutputStream(desFileName);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Creates any missing parents first, recursing upward until it reaches an existing directory,
	 * then creates each level on the way back down.
	 */
	private void mkdir(File file) {
		if (file.exists()) {
			return;
		}
		if (!file.getParentFile().exists()) {
			mkdir(file.getParentFile());
		}
		file.mkdir();
	}

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			result = FREObject.newObject(false);
			AssetManager am = ctx.getActivity().getAssets();
			try {
				String source = arg1[0].getAsString();
				String dest = arg1[1].getAsString();
				// Returns true once the task is queued, not when the copy finishes.
				new CopyHelper(source, dest, am, ctx).execute();
				result = FREObject.newObject(true);
			} catch (Exception e1) {
				result = FREObject.newObject(e1.getMessage());
			}
		} catch (Exception e2) {
			try {
				result = FREObject.newObject(e2.getMessage());
			} catch (FREWrongThreadException e3) {
				return result;
			}
		}
		return result;
	}

}
