/*
 * Lays out a message above a row of Cancel and OK buttons, built in code. Both buttons start with
 * a shared listener that only dismisses. The setOn*ClickListener methods replace that listener, so
 * a replacement must dismiss the dialog itself if it should close. messageLayout is also used by
 * CountBackDialog.
 */
package com.talvebex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with OK and Cancel buttons. A button without its own listener dismisses the dialog.
 */
public class CustomAlertDialog extends Dialog
{
	private Button btnOk;
	private Button btnCancel;

	public CustomAlertDialog(Context context, String msg)
	{
		super(context);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = messageLayout(context, msg);
		LinearLayout buttons = new LinearLayout(context);
		btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnOk = new Button(context);
		btnOk.setText("确定");
		// Width 0 with weight 1 gives each button half of the row.
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		View.OnClickListener dismiss = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		};
		btnOk.setOnClickListener(dismiss);
		btnCancel.setOnClickListener(dismiss);
	}

	// A vertical layout holding the message; the dialogs add their buttons below it.
	static LinearLayout messageLayout(Context context, String msg)
	{
		// 20dp converted to px and truncated; at density 2.75 this is 55 px.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView tvMsg = new TextView(context);
		tvMsg.setText(msg);
		// The size is in sp, the default unit of setTextSize.
		tvMsg.setTextSize(16);
		tvMsg.setPadding(pad, pad, pad, pad);
		root.addView(tvMsg);
		return root;
	}

	public void setOkText(String text)
	{
		btnOk.setText(text);
	}

	public void setCancelText(String text)
	{
		btnCancel.setText(text);
	}

	public void setOnOkClickListener(View.OnClickListener listener)
	{
		// This replaces the dismissing listener, so the dialog stays open unless the new listener
		// closes it.
		btnOk.setOnClickListener(listener);
	}

	public void setOnCancelClickListener(View.OnClickListener listener)
	{
		btnCancel.setOnClickListener(listener);
	}

	public void hideCancel()
	{
		// A GONE button takes no space, so OK, with its weight, fills the whole row.
		btnCancel.setVisibility(View.GONE);
	}
}
