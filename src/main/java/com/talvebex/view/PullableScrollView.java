/*
 * A ScrollView that reports its edges from the scroll offset; setCanPullUp(false) turns off
 * pulling up.
 */
package com.talvebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullableScrollView extends ScrollView implements Pullable
{
	private boolean canPullUp = true;

	public PullableScrollView(Context context)
	{
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCanPullUp(boolean canPullUp)
	{
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown()
	{
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp()
	{
		// With a child 1500 px tall in a 1000 px view, the bottom is reached at scrollY 500.
		return canPullUp && getChildCount() > 0
				&& getScrollY() >= getChildAt(0).getHeight() - getHeight();
	}
}
