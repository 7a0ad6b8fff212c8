/*
 * Runs one HTTP request per call on a new thread. executeGet folds params into the query string
 * and executePost sends them as a form body; both go through execute. execute calls onStart on the
 * caller's thread, treats any status other than 200 as a failure, reads the body as UTF-8, and
 * delivers onSuccess or onFailure on the main thread through post. cancel only sets a flag that
 * post checks before delivering a result.
 */
package com.norbelor.sixmins.server.asyntasks;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the server on a background thread. params is a run of "&name=value" pairs; the
 * delegate hears onStart before the request, then onSuccess or onFailure, on the main thread.
 */
public class AsyncTaskEntry {
	private final AsyncTaskEntryDelegate delegate;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	public AsyncTaskEntry(AsyncTaskEntryDelegate delegate) {
		this.delegate = delegate;
	}

	public void executeGet(int type, String url, String params) {
		// Drops the leading "&". For example, "&a=1&b=2" is added to a URL after "?", or after "&"
		// when the URL already has a "?"; the values are appended as given.
		String query = params.startsWith("&") ? params.substring(1) : params;
		if (query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		// A null body tells execute to send a GET.
		execute(type, url, null);
	}

	public void executePost(int type, String url, String params) {
		execute(type, url, params.startsWith("&") ? params.substring(1) : params);
	}

	/**
	 * Only the flag is set; a request already running goes on, but its callbacks are not
	 * delivered.
	 */
	public void cancel(boolean mayInterrupt) {
		cancelled = true;
	}

	private void execute(final int type, final String url, final String body) {
		delegate.onStart(type);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Allows 15 seconds to connect and 30 seconds per read; a timeout is reported
					// as a failure.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// Throwing here sends a status other than 200 down the same failure path as a
					// network error, with the code in the message.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new java.io.IOException("Server answered " + conn.getResponseCode());
					final String value = readAll(conn.getInputStream());
					post(new Runnable() {
						@Override
						public void run() {
							delegate.onSuccess(type, value);
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							delegate.onFailure(type, "Can not connect to server: " + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private void post(final Runnable result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread when the result is delivered, so a cancel that comes
				// after the request finished still suppresses the callback.
				if (!cancelled)
					result.run();
			}
		});
	}

	/**
	 * Reads until read stops returning bytes, closes the stream, and decodes all the bytes at once
	 * as UTF-8, so a character split across two buffers still decodes whole.
	 */
	static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
