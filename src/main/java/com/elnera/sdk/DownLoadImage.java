/*
 * Fetches one image off the UI thread and shows it when done. doInBackground reads and decodes
 * only the first URL given to execute, and onPostExecute, run on the UI thread, puts the result
 * into the view.
 */
package com.elnera.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.elnera.debug.ZqDebug;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture and shows it in the given ImageView.
 */
public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;

	public DownLoadImage(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			ZqDebug.debug("DownLoadImage", e + "");
			// Any failure, such as a bad URL or unreadable data, is logged and yields null, so the
			// view keeps what it showed before.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
