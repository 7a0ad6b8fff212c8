/*
 * Crops the centre square of a bitmap and paints it as a circle on a transparent ARGB_8888 bitmap
 * with the same side.
 */
package com.norbelor.sixmins.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Cuts a bitmap to the largest circle centred in it.
 */
public class CircleImage {

	public CircleImage(Context context) {
	}

	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// For example, a 300×200 source gives a size of 200 and a crop starting at x 50, y 0.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader fills the circle with the square's pixels, and the corners stay transparent.
		new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return result;
	}
}
