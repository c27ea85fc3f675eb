package com.talvebex.view;

/**
 * Content of a PullToRefreshLayout: tells whether it sits at its top or bottom.
 */
public interface Pullable
{
	boolean canPullDown();

	boolean canPullUp();
}
