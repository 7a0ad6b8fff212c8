/*
 * Downloads one file per task to a path fixed in the constructor from the episode and extension.
 * execute calls onStart, then on a new thread copies the stream to the file, posting onUpdate each
 * time the whole percentage changes and onSuccess at the end. An exception deletes the file and
 * posts onFailure. cancelDownload sets the flag that ends the copy loop and blocks later
 * callbacks, and it deletes the file.
 */
package com.norbelor.sixmins.server.asyntasks;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Downloads a lesson's file to sixmins/<episode><ext>, under external storage when it exists and
 * under the app's files folder otherwise, where AudioService and LessonObj look for it.
 */
public class DownloadTask {
	private final Context context;
	private final int id;
	private final int episode_id;
	private final File file;
	private final DownloadTaskDelegate delegate;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	public DownloadTask(Context context, int id, String episode, String ext, DownloadTaskDelegate delegate) {
		this.context = context;
		this.id = id;
		// episode must parse as an int, or the constructor throws NumberFormatException.
		this.episode_id = Integer.parseInt(episode);
		this.file = localFile(context, episode, ext);
		this.delegate = delegate;
	}

	private static File localFile(Context context, String episode, String ext) {
		// The external storage root is used when it exists; otherwise the app's files folder is
		// used.
		File root = Environment.getExternalStorageDirectory().exists() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
		File dir = new File(root, "sixmins");
		// If the folder cannot be made, opening the file in execute throws and the download
		// reports onFailure.
		dir.mkdirs();
		return new File(dir, episode + ext);
	}

	public void execute(final String url) {
		delegate.onStart(id, episode_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URLConnection conn = new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long total = 0;
					int lastPercent = -1;
					// cancelled is checked before each read, so a cancel ends the copy after at
					// most one more buffer.
					for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						total += n;
						// For example, 250000 of 1000000 bytes gives 25. total is a long, so
						// total*100 cannot overflow for large files. When the length is unknown
						// (-1), the percentage stays 0 and only one update is posted.
						final int percent = length > 0 ? (int) (total * 100 / length) : 0;
						if (percent != lastPercent) {
							lastPercent = percent;
							post(new Runnable() {
								@Override
								public void run() {
									delegate.onUpdate(id, episode_id, percent);
								}
							});
						}
					}
					out.close();
					in.close();
					// A cancelled download deletes what it wrote and posts nothing more.
					if (cancelled) {
						file.delete();
						return;
					}
					post(new Runnable() {
						@Override
						public void run() {
							delegate.onSuccess(id, episode_id, file);
						}
					});
				} catch (final Exception e) {
					file.delete();
					post(new Runnable() {
						@Override
						public void run() {
							delegate.onFailure(id, episode_id, "Download failed: " + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Stops the download and deletes the partial file.
	 */
	public void cancelDownload(String episode, String ext) {
		cancelled = true;
		localFile(context, episode, ext).delete();
	}

	private void post(final Runnable result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The same flag as the copy loop, so no update or result reaches the delegate
				// after cancelDownload.
				if (!cancelled)
					result.run();
			}
		});
	}
}
