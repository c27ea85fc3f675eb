// A small stand-in for xUtils 2, written for this project: only the members the app calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T>
{
	public T result;
}
