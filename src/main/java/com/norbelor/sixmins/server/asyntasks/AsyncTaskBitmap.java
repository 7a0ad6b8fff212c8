/*
 * Loads one image per call. executeBitmap calls onStart on the caller's thread, reads and decodes
 * the URL on a new thread, then posts onSuccess or onFailure to the main thread.
 */
package com.norbelor.sixmins.server.asyntasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches one image on a background thread and hands it to the delegate on the main thread.
 */
public class AsyncTaskBitmap {
	private final AsyncTaskBitmapDelegate delegate;
	/**
	 * Bound to the main looper, so the delegate can touch views whichever thread built the task.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncTaskBitmap(AsyncTaskBitmapDelegate delegate) {
		this.delegate = delegate;
	}

	public void executeBitmap(final int id, final int index, final String url, String params, final String name) {
		delegate.onStart(id, index);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any error, including a malformed URL or a stream that does not decode, leaves
				// null and is reported through onFailure; the exception itself is dropped.
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null)
							delegate.onSuccess(id, index, result, name);
						else
							delegate.onFailure(id, index, name);
					}
				});
			}
		}).start();
	}
}
