package com.talvebex.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A 1px grey divider between setting rows, inset from the left.
 */
public class DividerLeft extends FrameLayout
{
	public DividerLeft(Context context)
	{
		super(context);
		setPadding((int) (15 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
		View line = new View(context);
		line.setBackgroundColor(0xffdddddd);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}
}
