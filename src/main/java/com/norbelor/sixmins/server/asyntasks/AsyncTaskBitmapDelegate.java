/*
 * Callbacks for AsyncTaskBitmap; id, index and name are passed back unchanged to tell concurrent
 * downloads apart.
 */
package com.norbelor.sixmins.server.asyntasks;

import android.graphics.Bitmap;

public interface AsyncTaskBitmapDelegate {
	void onStart(int id, int index);

	void onSuccess(int id, int index, Bitmap bitmap, String name);

	void onFailure(int id, int index, String name);
}
