// A small stand-in for xUtils 2, written for this project: only the members the app calls.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils
{
	// The app makes one and uses none of its members.
	public BitmapUtils(Context context)
	{
	}
}
