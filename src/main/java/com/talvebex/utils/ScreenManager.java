package com.talvebex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// Keeps the opened activities in order.
public class ScreenManager
{
	private static ScreenManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static ScreenManager getInstance()
	{
		if (instance == null)
			instance = new ScreenManager();
		return instance;
	}

	public void pushActivity(Activity activity)
	{
		// drop the finished ones
		for (int i = activities.size() - 1; i >= 0; i--)
		{
			if (activities.get(i).isFinishing() || activities.get(i).isDestroyed())
				activities.remove(i);
		}
		activities.add(activity);
	}

	// an unfinished activity of that class is open
	public boolean isExist(Class<?> cls)
	{
		for (Activity activity : activities)
		{
			if (activity.getClass() == cls && !activity.isFinishing())
				return true;
		}
		return false;
	}

	// finishes the activities opened after the last one of that class
	public void popAfterActivity(Class<?> cls)
	{
		int last = -1;
		for (int i = 0; i < activities.size(); i++)
		{
			if (activities.get(i).getClass() == cls && !activities.get(i).isFinishing())
				last = i;
		}
		if (last < 0)
			return;
		for (int i = activities.size() - 1; i > last; i--)
		{
			activities.remove(i).finish();
		}
	}
}
