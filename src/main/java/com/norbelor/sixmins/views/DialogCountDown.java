/*
 * A dialog that can't be cancelled shows a number and lowers it once per second through a Handler.
 * When the count runs out, it dismisses itself and then calls the callback.
 */
package com.norbelor.sixmins.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.norbelor.sixmins.R;

/**
 * Counts the given seconds down on screen, then closes and calls countdown_finish.
 */
public class DialogCountDown extends Dialog {
	private int seconds;
	private final ProcessDialogCountDown process;
	private final Handler handler = new Handler();
	private TextView txtCount;

	public static abstract class ProcessDialogCountDown {
		public abstract void countdown_finish();
	}

	public DialogCountDown(Context context, int seconds, ProcessDialogCountDown process) {
		super(context);
		this.seconds = seconds;
		this.process = process;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_countdown);
		txtCount = (TextView) findViewById(R.id.countdown_text);
		tick();
	}

	/**
	 * Each call shows the current value and then decrements it. A start of 3 shows 3, 2 and 1, and
	 * the call one second after 1 closes the dialog. A start of 0 or less closes it at creation.
	 */
	private void tick() {
		if (seconds <= 0) {
			dismiss();
			process.countdown_finish();
			return;
		}
		txtCount.setText(String.valueOf(seconds));
		seconds--;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, 1000);
	}
}
