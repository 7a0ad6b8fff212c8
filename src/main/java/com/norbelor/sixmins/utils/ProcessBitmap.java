/*
 * Caches images as PNG files in an "images" folder inside the app's internal files directory.
 * Lookup and save both resolve the name through imageFile, so they always agree on the path.
 */
package com.norbelor.sixmins.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps fetched images in the app's own "images" folder.
 */
public class ProcessBitmap {

	/**
	 * The folder is created on each lookup, so saveImage can open its stream without any earlier
	 * setup call.
	 */
	private File imageFile(Context context, String name) {
		File dir = new File(context.getFilesDir(), "images");
		dir.mkdirs();
		return new File(dir, name);
	}

	// the cached file, or null
	public File checkImageOnLocal(Context context, String name) {
		File file = imageFile(context, name);
		return file.exists() ? file : null;
	}

	public void saveImage(Context context, String name, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(imageFile(context, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
