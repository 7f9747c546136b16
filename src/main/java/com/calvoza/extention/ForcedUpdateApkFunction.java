/*
 * Downloads an APK named by the caller and then asks the system to install it. The call parses a
 * JSON argument for url and apkName, stores them and the context in fields, and checks the file
 * name. It then starts a thread that downloads the file and, only if that succeeded, runs the
 * install step. Those fields are shared with the thread, so a later call overwrites what a running
 * download reads. Unless the handler was built with the forced-update flag on, the call does
 * nothing and returns null.
 */
package com.calvoza.extention;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONObject;

public class ForcedUpdateApkFunction implements FREFunction{
	public static final String FUNCTION_NAME = "ForcedUpdateApk";
	private FREContext ctx;
	private String path;
	private String apkName;
	private boolean isForcedUpdate = false;

	public ForcedUpdateApkFunction(boolean _isForcedUpdate){
		isForcedUpdate = _isForcedUpdate;
	}

	/**
	 * Resolves the target inside external storage using canonical paths. A name such as ../x.apk
	 * resolves outside that directory, fails the prefix check and throws.
	 */
	private File apkFile() throws IOException {
		File dir = Environment.getExternalStorageDirectory().getCanonicalFile();
		File file = new File(dir, apkName).getCanonicalFile();
		if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
			throw new IOException("Invalid apk name: " + apkName);
		}
		return file;
	}
	
	/**
	 * Fetches path and apkName joined with no separator, so the base must already end where the
	 * name begins, and writes the body in 1024-byte chunks. Any exception sends a log event and
	 * ForcedUpdateFailed and yields false. The finally block closes both streams, ignoring errors
	 * on close, and then disconnects.
	 */
	private boolean downApk() {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			String url = path + apkName;
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 300000 milliseconds, or five minutes, to establish the connection.
			conn.setConnectTimeout(300000);
			ctx.dispatchStatusEventAsync("log", "0:" + conn.getContent());
			conn.connect();
			inputStream = conn.getInputStream();
			if (inputStream != null) {
				File file = apkFile();
				fileOutputStream = new FileOutputStream(file);
				byte[] bs = new byte[1024];
				int c;
				while ((c = inputStream.read(bs)) != -1) {
					fileOutputStream.write(bs, 0, c);
				}
			}
			fileOutputStream.flush();
			ctx.dispatchStatusEventAsync("log", "fileOutputStream:" + fileOutputStream);
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			return true;
		} catch (Exception e) {
			ctx.dispatchStatusEventAsync("log", "exception:" + e);
			ctx.dispatchStatusEventAsync("ForcedUpdateFailed", "{\"msg\":\"" + e.getMessage() + "\"}");
			return false;
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	Runnable downloadRun = new Runnable() {

		@Override
		public void run() {
			if (downApk()) {
				update();
			}
		}
	};

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {
		FREObject result = null;
		if (!isForcedUpdate){
			return result;
		}
		this.ctx = ctx;
		try {
			JSONObject jsonObject = JSONObject.fromObject(arg1[0].getAsString());
			String url = jsonObject.getString("url");
			String apkname = jsonObject.getString("apkName");
			path = url;
			apkName = apkname;
			// Called here only for its name check, so a bad name fails synchronously, before any
			// thread starts.
			apkFile();
			new Thread(downloadRun).start();
			// Sent as soon as the thread is started, before the download has finished.
			this.ctx.dispatchStatusEventAsync("ForcedUpdateSuccess", "{\"msg\":\"" + apkname+ "\"}");
		} catch (Exception e1) {
			try {
				this.ctx.dispatchStatusEventAsync("ForcedUpdateFailed", "{\"msg\":\"" + e1.getMessage() + "\"}");
				result = FREObject.newObject(e1.getMessage());
			} catch (FREWrongThreadException e2) {
				return result;
			}
		}
		return result;
	}

	/**
	 * Runs on the download thread after a successful download. It fires startSetUp, then opens the
	 * saved file with the package-archive MIME type. A refused launch is reported as
	 * ForcedUpdateFailed.
	 */
	public void update() {
		ctx.dispatchStatusEventAsync("startSetUp", "");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkName)), "application/vnd.android.package-archive");
		try {
			ctx.getActivity().startActivity(intent);
		} catch (Exception e) {
			ctx.dispatchStatusEventAsync("ForcedUpdateFailed", "{\"msg\":\"" + e.getMessage() + "\"}");
		}
	}
}
