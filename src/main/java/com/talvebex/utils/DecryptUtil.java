package com.talvebex.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

public class DecryptUtil
{
	// The config file's string fields are Base64 of UTF-8 text; null or empty gives "".
	public static String my_decode(String str)
	{
		if (TextUtils.isEmpty(str))
			return "";
		return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
