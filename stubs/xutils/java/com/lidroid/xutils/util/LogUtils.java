// A small stand-in for xUtils 2, written for this project: only the members the app calls.
package com.lidroid.xutils.util;

public class LogUtils
{
	public static String customTagPrefix = "";
	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;
}
