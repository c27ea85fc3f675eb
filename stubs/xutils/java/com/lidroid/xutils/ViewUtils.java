// A small stand-in for xUtils 2, written for this project: only the members the app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils
{
	public static void inject(Activity activity)
	{
		inject(activity, activity.getWindow().getDecorView());
	}

	// Sets each @ViewInject field of target's class and its superclasses to the view with that id.
	public static void inject(Object target, View root)
	{
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				f.setAccessible(true);
				try
				{
					f.set(target, root.findViewById(inject.value()));
				} catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}
}
