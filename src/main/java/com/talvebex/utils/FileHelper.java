/*
 * Saves and reads whole UTF-8 text files by name through the Context's private file streams.
 */
package com.talvebex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Text files in the app's private files folder.
public class FileHelper
{
	private Context context;

	public FileHelper(Context context)
	{
		this.context = context;
	}

	public void save(String name, String text)
	{
		try
		{
			// MODE_PRIVATE replaces any earlier content instead of appending to it.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e)
		{
			// A failed save is only logged, so the caller cannot tell it failed.
			e.printStackTrace();
		}
	}

	// "" when the file is absent
	public String read(String name)
	{
		try
		{
			FileInputStream in = context.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read returns -1, so files of any length are read whole.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e)
		{
			// Any IOException, not only a missing file, gives "".
			return "";
		}
	}
}
