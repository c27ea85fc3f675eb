/*
 * Load modes for paged lists: NONE for the first load, REFRESH for page 1, LOAD_MORE for the next
 * page.
 */
package com.talvebex.utils;

public class EnumUtil
{
	public enum RefreshType
	{
		NONE, REFRESH, LOAD_MORE
	}
}
