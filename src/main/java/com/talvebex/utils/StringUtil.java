package com.talvebex.utils;

public class StringUtil
{
	// an 11-digit number shows its middle four digits as ****; other text stays as it is
	public static String formatPhone(String phone)
	{
		if (!phone.matches("\\d{11}"))
			return phone;
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
