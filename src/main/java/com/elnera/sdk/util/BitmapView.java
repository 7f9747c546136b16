package com.elnera.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file for the share editor.
 */
public class BitmapView {
	private Context context;

	public BitmapView(Context context) {
		this.context = context;
	}

	/** the picture at path, or null when it can't be read */
	public Bitmap getLoacalBitmap(String path) {
		// decodeFile returns null, rather than throwing, for a missing or undecodable file.
		return BitmapFactory.decodeFile(path);
	}
}
