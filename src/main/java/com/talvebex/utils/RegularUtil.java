/*
 * Checks that the entire input matches the regex, not just a part of it.
 */
package com.talvebex.utils;

import java.util.regex.Pattern;

public class RegularUtil
{
	public static boolean match(String regex, String input)
	{
		return Pattern.matches(regex, input);
	}
}
