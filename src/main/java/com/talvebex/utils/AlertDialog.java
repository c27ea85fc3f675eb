/*
 * Wraps a Dialog built from R.layout.dialog_alert behind chained setters. init must run first,
 * because it creates the Dialog and finds the four views that every setter and show use; any call
 * before init throws. Callers chain init, the setters, then show, as NoticeTimer does. setTitle
 * always shows its text, while setMsg and setAlertImg hide their view for empty input.
 */
package com.talvebex.utils;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvebex.BaseActivity;
import com.talvebex.R;

// A small message dialog: title, message, optional image, one button.
public class AlertDialog
{
	private BaseActivity context;
	private Dialog dialog;
	private TextView tvTitle;
	private TextView tvMsg;
	private ImageView imgAlert;
	private Button btnNegative;

	/**
	 * The activity serves both as the Dialog's context and as the lifecycle owner for Glide loads.
	 */
	public AlertDialog(BaseActivity context)
	{
		this.context = context;
	}

	public AlertDialog init()
	{
		dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView, or the Dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alert);
		tvTitle = (TextView) dialog.findViewById(R.id.alert_title);
		tvMsg = (TextView) dialog.findViewById(R.id.alert_msg);
		imgAlert = (ImageView) dialog.findViewById(R.id.alert_img);
		btnNegative = (Button) dialog.findViewById(R.id.alert_btn);
		return this;
	}

	public AlertDialog setTitle(String title)
	{
		tvTitle.setText(title);
		return this;
	}

	// empty hides the message
	public AlertDialog setMsg(String msg)
	{
		tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		tvMsg.setText(msg);
		return this;
	}

	// empty hides the image, else it is loaded from the url
	public AlertDialog setAlertImg(String url)
	{
		if (TextUtils.isEmpty(url))
		{
			imgAlert.setVisibility(View.GONE);
		} else
		{
			imgAlert.setVisibility(View.VISIBLE);
			// Glide.with(context) ties the image load to the activity's lifecycle.
			Glide.with(context).load(url).into(imgAlert);
		}
		return this;
	}

	public AlertDialog setCancelable(boolean cancelable)
	{
		// With false, the back key and outside touches do not close the dialog, so the button is
		// the only way out.
		dialog.setCancelable(cancelable);
		return this;
	}

	// the button dismisses the dialog, then calls the listener
	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener)
	{
		btnNegative.setText(text);
		btnNegative.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// The listener must not be null; a null one throws after the dialog has already
				// closed.
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show()
	{
		dialog.show();
	}
}
