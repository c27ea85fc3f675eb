/*
 * A button that counts down once per second and then gives back its own text and enabled state.
 */
package com.talvebex.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SMS code button: startTimer() disables it for 60 s, counting back on its text.
 */
public class TimeButton extends Button
{
	public TimeButton(Context context)
	{
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void startTimer()
	{
		// Captured before the countdown replaces it, so onFinish can restore it.
		final CharSequence text = getText();
		setEnabled(false);
		new CountDownTimer(60000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Rounds up, so 59,400 ms left shows 60 and the last tick never shows 0.
				setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish()
			{
				setText(text);
				setEnabled(true);
			}
		}.start();
	}
}
