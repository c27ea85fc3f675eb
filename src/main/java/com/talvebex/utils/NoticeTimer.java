/*
 * Polls one address on a main-looper Handler. start posts tick at once. tick fetches unless paused
 * and always reposts itself, so pause skips requests without stopping the loop. stop removes the
 * pending tick and cancels the last request. Failures are silent.
 */
package com.talvebex.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talvebex.BaseActivity;

// Fetches url every interval while started and not paused; a new non-empty answer pops up in an AlertDialog.
public class NoticeTimer
{
	private String url;
	/**
	 * Delay between ticks in milliseconds, as postDelayed uses it.
	 */
	private int interval;
	private BaseActivity context;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Only the latest request is kept, so stop cancels that one alone.
	 */
	private HttpHandler<String> httpHandler;
	private boolean paused;
	/**
	 * An answer equal to this text is ignored, so a notice pops up again only after its text
	 * changes.
	 */
	private String lastShown = "";

	private Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			if (!paused)
				fetch();
			// The repost happens whether or not a fetch ran, which keeps the loop alive while
			// paused.
			handler.postDelayed(this, interval);
		}
	};

	public NoticeTimer(String url, int interval, BaseActivity context)
	{
		this.url = url;
		this.interval = interval;
		this.context = context;
	}

	public void start()
	{
		// Removing first keeps a second start from running two loops.
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}

	public void stop()
	{
		handler.removeCallbacks(tick);
		if (httpHandler != null)
			httpHandler.cancel();
	}

	private void fetch()
	{
		HttpUtils httpUtils = context.httpUtils;
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String answer = responseInfo.result.trim();
				if (TextUtils.isEmpty(answer) || answer.equals(lastShown))
					return;
				lastShown = answer;
				// The popup cannot be cancelled and has no image; its button dismisses it through
				// AlertDialog and the empty listener does nothing more.
				new AlertDialog(context).init().setTitle("公告").setMsg(answer).setAlertImg("")
						.setCancelable(false).setNegativeButton("确定", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
							}
						}).show();
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
			}
		});
	}
}
