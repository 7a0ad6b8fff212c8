/*
 * The constructor stores the title, the starting text, the button flags and the callback, and
 * onCreate builds the view from them. OK passes the trimmed text to click_Ok without dismissing,
 * so the caller can check it and keep the dialog open. Cancel dismisses first and then calls
 * click_Cancel.
 */
package com.norbelor.sixmins.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.sixmins.R;

/**
 * A title, a text field and OK/Cancel. OK hands the field's text over and leaves closing to the
 * caller; Cancel closes.
 */
public class DialogInput extends Dialog {
	private final String title, text;
	private final boolean isCancel, isOk;
	private final ProcessDialogInput process;

	public static abstract class ProcessDialogInput {
		public abstract void click_Ok(String value);

		public abstract void click_Cancel();
	}

	public DialogInput(Context context, String title, String text, boolean isCancel, boolean isOk, ProcessDialogInput process) {
		super(context);
		this.title = title;
		this.text = text;
		this.isCancel = isCancel;
		this.isOk = isOk;
		this.process = process;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		final EditText edtInput = (EditText) findViewById(R.id.dialog_input);
		edtInput.setText(text);

		Button btnOk = (Button) findViewById(R.id.dialog_btnOK);
		// GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
		btnOk.setVisibility(isOk ? View.VISIBLE : View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike Cancel, this handler doesn't dismiss. A caller that rejects the value,
				// such as an empty name, leaves the dialog showing until it dismisses it itself.
				process.click_Ok(edtInput.getText().toString().trim());
			}
		});

		Button btnCancel = (Button) findViewById(R.id.dialog_btnCancel);
		btnCancel.setVisibility(isCancel ? View.VISIBLE : View.GONE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				process.click_Cancel();
			}
		});
	}
}
