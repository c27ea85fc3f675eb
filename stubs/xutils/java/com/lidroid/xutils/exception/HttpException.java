// A small stand-in for xUtils 2, written for this project: only the members the app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception
{
	public HttpException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
