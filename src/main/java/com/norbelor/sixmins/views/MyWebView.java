/*
 * A WebView that passes every change in its scroll position to a single registered callback, so
 * other views can react as the content scrolls.
 */
package com.norbelor.sixmins.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to the callback.
 */
public class MyWebView extends WebView {
	private OnScrollChangedCallback callback;

	public interface OnScrollChangedCallback {
		void onScroll(int scrollX, int scrollY);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The callback is optional; without one, scrolling works as in a plain WebView. Only the
		// new offsets are passed on.
		if (callback != null)
			callback.onScroll(l, t);
	}
}
