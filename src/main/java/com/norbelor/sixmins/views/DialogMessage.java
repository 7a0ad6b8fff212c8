/*
 * A message dialog whose OK and Cancel buttons have their own labels and can each be shown or
 * hidden. Either press dismisses the dialog first and then notifies the callback, if there is one.
 */
package com.norbelor.sixmins.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norbelor.sixmins.R;

/**
 * A title, a message and OK/Cancel buttons with the given labels; either button closes it.
 */
public class DialogMessage extends Dialog {
	private final String title, message, okText, cancelText;
	private final boolean isCancel, isOk;
	private final ProcessDialogMessage process;

	public static abstract class ProcessDialogMessage {
		public abstract void click_Ok();

		public abstract void click_Cancel();
	}

	/**
	 * process may be null for a message that only informs. Both click handlers check it before
	 * calling back.
	 */
	public DialogMessage(Context context, String title, String message, boolean isCancel, boolean isOk,
			String okText, String cancelText, ProcessDialogMessage process) {
		super(context);
		this.title = title;
		this.message = message;
		this.isCancel = isCancel;
		this.isOk = isOk;
		this.okText = okText;
		this.cancelText = cancelText;
		this.process = process;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_content)).setText(message);

		Button btnOk = (Button) findViewById(R.id.dialog_btnOK);
		btnOk.setText(okText);
		// A false flag removes that button from the layout entirely with GONE, so the remaining
		// button takes the space.
		btnOk.setVisibility(isOk ? View.VISIBLE : View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so a callback that opens another
				// dialog finds this one already closed.
				dismiss();
				if (process != null)
					process.click_Ok();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.dialog_btnCancel);
		btnCancel.setText(cancelText);
		btnCancel.setVisibility(isCancel ? View.VISIBLE : View.GONE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (process != null)
					process.click_Cancel();
			}
		});
	}
}
