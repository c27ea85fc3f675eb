/*
 * PackageManager helpers: this app's versionCode, whether a package is installed, and opening the
 * uninstall screen for a package.
 */
package com.talvebex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtil
{
	public static int getVersionCode(Context context)
	{
		try
		{
			// If the app's own package is not found, the catch below returns 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	// is the package installed
	public static boolean checkPackage(String pkg, Context context)
	{
		try
		{
			// Any package name that is not found takes the catch and gives false.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	// opens the system's uninstall screen for the package
	public static void unInstall(String pkg, Context context)
	{
		// Builds the uri from the name, for example "package:com.talvebex".
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
		context.startActivity(intent);
	}
}
