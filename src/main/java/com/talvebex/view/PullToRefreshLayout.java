/*
 * Each move of a drag updates pull, and move() shifts the content by pull while keeping the header
 * one bar height above it and the footer one bar height below, so both bars are hidden at rest.
 * state runs REST, then REFRESHING or LOADING on release, then DONE after a finish call, and back
 * to REST one second later through backToRest. Only REST accepts new drags, so a second refresh
 * cannot start while one is running.
 */
package com.talvebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one Pullable content view (its XML child). Pulling down at the top and releasing past the
 * header height calls onRefresh; pulling up at the bottom calls onLoadMore. refreshFinish and
 * loadmoreFinish (0 succeeded, 1 failed) show the result briefly, then the layout returns to rest.
 */
public class PullToRefreshLayout extends FrameLayout
{
	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * REFRESHING and LOADING wait for the matching finish call; DONE only waits for backToRest to
	 * run.
	 */
	private static final int REST = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final int DONE = 3;

	private OnRefreshListener listener;
	private View content;
	private TextView header;
	private TextView footer;
	private int barHeight;
	private int state = REST;
	// Offset of the content: positive while pulled down, negative while pulled up.
	private float pull;
	private float lastY;

	/**
	 * Posted 1000 ms after a finish call; zeroing pull and calling move() slides both bars back
	 * out of sight.
	 */
	private final Runnable backToRest = new Runnable()
	{
		@Override
		public void run()
		{
			state = REST;
			pull = 0;
			move();
		}
	};

	public PullToRefreshLayout(Context context)
	{
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Read before the bars are added, so child 0 is still the XML content view; it must
		// implement Pullable or the cast on the first move fails.
		content = getChildAt(0);
		// 60 dp, e.g. 120 px at density 2; it is both the bars' height and the distance a release
		// must reach to trigger.
		barHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = addBar(Gravity.TOP);
		footer = addBar(Gravity.BOTTOM);
		move();
	}

	private TextView addBar(int gravity)
	{
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(0xff999999);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
		return bar;
	}

	/**
	 * With pull 50 and barHeight 120, the content moves down 50 and the header sits at -70, so 50
	 * px of it shows.
	 */
	private void move()
	{
		content.setTranslationY(pull);
		header.setTranslationY(pull - barHeight);
		footer.setTranslationY(pull + barHeight);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, for a feel of resistance.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// lastY is already updated, so drags during a refresh are dropped without making the
			// next pull jump.
			if (state != REST)
			{
				break;
			}
			Pullable pullable = (Pullable) content;
			// A pull under way keeps its direction whatever the content reports; a new one starts
			// only from 0 at the content's edge. Clamping at 0 means pull 10 and dy -15 ends at 0
			// rather than turning into a pull up.
			if (pull > 0 || (pull == 0 && dy > 0 && pullable.canPullDown()))
			{
				pull = Math.max(0, pull + dy);
				header.setText(pull >= barHeight ? "释放立即刷新" : "下拉刷新");
			}
			else if (pull < 0 || (pull == 0 && dy < 0 && pullable.canPullUp()))
			{
				pull = Math.min(0, pull + dy);
				footer.setText(-pull >= barHeight ? "释放立即加载" : "上拉加载更多");
			}
			if (pull != 0)
			{
				move();
				// The content does not scroll or click while it is pulled.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With nothing pulled, the release passes through unchanged, so ordinary taps still
			// reach the content.
			if (state != REST || pull == 0)
			{
				break;
			}
			ev.setAction(MotionEvent.ACTION_CANCEL);
			// With barHeight 120, a release at 130 snaps to 120 and refreshes; at 80 it falls to
			// the else branch and springs back.
			if (pull >= barHeight)
			{
				state = REFRESHING;
				pull = barHeight;
				header.setText("正在刷新...");
				move();
				if (listener != null)
				{
					listener.onRefresh(this);
				}
			}
			else if (-pull >= barHeight)
			{
				state = LOADING;
				pull = -barHeight;
				footer.setText("正在加载...");
				move();
				if (listener != null)
				{
					listener.onLoadMore(this);
				}
			}
			else
			{
				pull = 0;
				move();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void refreshFinish(int result)
	{
		// Ignored unless a refresh is running, so a late or repeated call changes nothing.
		if (state != REFRESHING)
		{
			return;
		}
		header.setText(result == 0 ? "刷新成功" : "刷新失败");
		finish();
	}

	public void loadmoreFinish(int result)
	{
		if (state != LOADING)
		{
			return;
		}
		footer.setText(result == 0 ? "加载成功" : "加载失败");
		finish();
	}

	private void finish()
	{
		state = DONE;
		// Until backToRest runs, state DONE keeps the result text on screen and refuses drags.
		postDelayed(backToRest, 1000);
	}
}
