/*
 * A GridView that reports its edges to PullToRefreshLayout from its visible children;
 * setCanPullUp(false) turns off pulling up whatever the position.
 */
package com.talvebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable
{
	private boolean canPullUp = true;

	public PullableGridView(Context context)
	{
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs)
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
		// An empty grid counts as at its top, and the first row must be fully inside the top
		// padding.
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean canPullUp()
	{
		return canPullUp && (getChildCount() == 0
				|| (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom()));
	}
}
