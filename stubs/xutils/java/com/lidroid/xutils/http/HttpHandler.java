// A small stand-in for xUtils 2, written for this project: only the members the app calls.
package com.lidroid.xutils.http;

// A sent request; after cancel() its callback is not called any more.
public class HttpHandler<T>
{
	private volatile boolean cancelled;

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void cancel()
	{
		cancelled = true;
	}
}
