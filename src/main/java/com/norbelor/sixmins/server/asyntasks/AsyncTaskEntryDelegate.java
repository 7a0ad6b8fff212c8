/*
 * Callbacks for AsyncTaskEntry; type passes back the caller's tag, onStart runs on the calling
 * thread, and the others run on the main thread.
 */
package com.norbelor.sixmins.server.asyntasks;

public interface AsyncTaskEntryDelegate {
	void onStart(int type);

	void onSuccess(int type, String value);

	void onFailure(int type, String error);
}
