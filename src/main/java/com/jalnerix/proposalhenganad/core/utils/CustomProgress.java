/*
 * A dialog in the Custom_Progress style that shows a message in the progress_custom layout; show
 * builds, fills and displays one in a single call.
 */
package com.jalnerix.proposalhenganad.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.widget.TextView;

import com.jalnerix.proposalhenganad.R;

/**
 * 加载中对话框
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
		// The content view must be set before findViewById, or the text view is not found.
		dialog.setContentView(R.layout.progress_custom);
		((TextView) dialog.findViewById(R.id.text)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
