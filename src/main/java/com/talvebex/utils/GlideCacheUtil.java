/*
 * Reports the size of Glide's disk cache for display. A lazily created singleton walks the default
 * cache folder under the app cache dir, sums the file lengths recursively and prints the total
 * with one decimal in KB, MB or GB.
 */
package com.talvebex.utils;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.util.Locale;

public class GlideCacheUtil
{
	private static GlideCacheUtil instance;

	public static GlideCacheUtil getInstance()
	{
		if (instance == null)
			instance = new GlideCacheUtil();
		return instance;
	}

	// size of Glide's internal disk cache folder, as text ("0.0KB", "1.2MB")
	public String getCacheSize(Context context)
	{
		File dir = new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
		return formatSize(getFolderSize(dir));
	}

	private long getFolderSize(File file)
	{
		// A missing path is not a directory, and length() gives 0 for it, so an absent cache reads
		// "0.0KB".
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File f : files)
				size += getFolderSize(f);
		}
		return size;
	}

	private String formatSize(long bytes)
	{
		// Example: 1,572,864 bytes is 1536 KB, which is not under 1024, so the result is "1.5MB".
		double kb = bytes / 1024.0;
		if (kb < 1024)
			return String.format(Locale.US, "%.1fKB", kb);
		double mb = kb / 1024;
		if (mb < 1024)
			return String.format(Locale.US, "%.1fMB", mb);
		return String.format(Locale.US, "%.1fGB", mb / 1024);
	}
}
