/*
 * Helpers for dialogs and toasts. Each show method builds one dialog class and shows it at once,
 * while initCustomDialogProgress returns its dialog unshown for the caller to show and dismiss.
 * The short showDialogMessage passes "OK", "Cancel" and no callback to the full one.
 */
package com.norbelor.sixmins.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.views.DialogCountDown;
import com.norbelor.sixmins.views.DialogDictionary;
import com.norbelor.sixmins.views.DialogMessage;

/**
 * Keeps no state, so one instance can serve any screen.
 */
public class MessageUtil {

	// a message with an OK button when isOk, a Cancel button when isCancel
	public void showDialogMessage(Context context, String title, String msg, boolean isCancel, boolean isOk) {
		showDialogMessage(context, title, msg, isCancel, isOk, "OK", "Cancel", null);
	}

	public void showDialogMessage(Context context, String title, String msg, boolean isCancel, boolean isOk,
			String okText, String cancelText, DialogMessage.ProcessDialogMessage process) {
		new DialogMessage(context, title, msg, isCancel, isOk, okText, cancelText, process).show();
	}

	public void showToast(Context context, String text) {
		// Uses the long toast duration.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	// a spinner with a caption; the caller shows it
	public Dialog initCustomDialogProgress(Context context, String text, DialogInterface.OnCancelListener listener) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		((TextView) dialog.findViewById(R.id.progress_text)).setText(text);
		// Called when the dialog is cancelled, for example by the back key.
		dialog.setOnCancelListener(listener);
		return dialog;
	}

	public void showDialogCountDown(Context context, int seconds, DialogCountDown.ProcessDialogCountDown process) {
		new DialogCountDown(context, seconds, process).show();
	}

	public void showDialogDictionary(Context context, DialogDictionary.ProcessDialogDictionary process) {
		new DialogDictionary(context, process).show();
	}
}
