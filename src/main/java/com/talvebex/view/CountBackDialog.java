/*
 * Builds its content in code from CustomAlertDialog.messageLayout plus one button and cannot be
 * cancelled, so only the button or the countdown closes it. showDialog resets the count, shows the
 * dialog and posts tick one second later on the main looper. Each tick counts down and either
 * updates the label or calls retry. retry removes pending ticks before it dismisses, so no tick
 * fires after a tap.
 */
package com.talvebex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A message with a retry button that counts back from 5 s. A tap, or reaching 0, dismisses the
 * dialog and calls the listener with BUTTON_POSITIVE.
 */
public class CountBackDialog extends Dialog
{
	private static final int SECONDS = 5;

	private final DialogInterface.OnClickListener listener;
	private final Button btnRetry;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Seconds left: starting from 5, the label shows 5, 4, 3, 2, 1, and the fifth tick reaches 0
	 * and retries.
	 */
	private int left;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			left--;
			if (left <= 0)
			{
				retry();
			}
			else
			{
				showLeft();
				handler.postDelayed(this, 1000);
			}
		}
	};

	public CountBackDialog(Context context, String msg, DialogInterface.OnClickListener listener)
	{
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		LinearLayout root = CustomAlertDialog.messageLayout(context, msg);
		btnRetry = new Button(context);
		btnRetry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				retry();
			}
		});
		root.addView(btnRetry);
		setContentView(root);
	}

	public void showDialog()
	{
		// Removing first keeps a repeated showDialog from running two countdowns.
		handler.removeCallbacks(tick);
		left = SECONDS;
		showLeft();
		show();
		handler.postDelayed(tick, 1000);
	}

	private void showLeft()
	{
		btnRetry.setText("重试(" + left + "s)");
	}

	private void retry()
	{
		handler.removeCallbacks(tick);
		dismiss();
		// The dialog itself is passed as the DialogInterface, with the positive button.
		listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
	}
}
