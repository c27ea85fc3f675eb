/*
 * Stores strings in a private preferences file named after the app package. putString uses apply,
 * so the disk write is asynchronous, but reads see the new value at once.
 */
package com.talvebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil
{
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context)
	{
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue)
	{
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value)
	{
		sp.edit().putString(key, value).apply();
	}
}
