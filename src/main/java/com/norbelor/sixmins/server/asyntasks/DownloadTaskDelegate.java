/*
 * Callbacks for DownloadTask, each with the task's id and numeric episode; onStart runs on the
 * caller's thread and the rest on the main thread.
 */
package com.norbelor.sixmins.server.asyntasks;

import java.io.File;

public interface DownloadTaskDelegate {
	void onStart(int id, int episode_id);

	void onUpdate(int id, int episode_id, int percent);

	void onSuccess(int id, int episode_id, File file);

	void onFailure(int id, int episode_id, String error);
}
