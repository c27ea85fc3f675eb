/*
 * Builds a row in code: a ProgressBar and, when msg is not null, a text padded 20dp from it. The
 * one-argument constructor passes null, which gives only the spinner; MyRequestCallback uses it
 * that way.
 */
package com.talvebex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message. Not cancelable unless the caller allows it.
 */
public class LoadingDialog extends Dialog
{
	public LoadingDialog(Context context)
	{
		this(context, null);
	}

	public LoadingDialog(Context context, String msg)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		// Only null is skipped; an empty string still adds an empty text view.
		if (msg != null)
		{
			TextView tvMsg = new TextView(context);
			tvMsg.setText(msg);
			tvMsg.setPadding(pad, 0, 0, 0);
			root.addView(tvMsg);
		}
		setContentView(root);
	}
}
