package com.talvebex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.talvebex.listener.AlbumScrollEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An ImageView zoomed by pinching (1x to 4x of its unzoomed size). While zoomed it draws through
 * its own matrix; an AlbumScrollEvent (the album pager scrolling) puts it back to its unzoomed
 * scale type.
 */
public class ZoomImageView extends ImageView
{
	private static final float MAX_SCALE = 4f;

	private final ScaleGestureDetector detector;
	private final Matrix matrix = new Matrix();
	// The scale type in use before zooming, restored on reset.
	private ScaleType restType;
	private float scale = 1f;

	public ZoomImageView(Context context)
	{
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d)
			{
				if (getDrawable() == null)
				{
					return false;
				}
				if (getScaleType() != ScaleType.MATRIX)
				{
					// Start from the matrix the current scale type draws with.
					restType = getScaleType();
					matrix.set(getImageMatrix());
					scale = 1f;
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				float next = Math.max(1f, Math.min(scale * d.getScaleFactor(), MAX_SCALE));
				float factor = next / scale;
				scale = next;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		detector.onTouchEvent(event);
		// Keep a pager from taking a pinch as a page swipe.
		if (event.getPointerCount() > 1 && getParent() != null)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		super.onTouchEvent(event);
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAlbumScrollEvent(AlbumScrollEvent event)
	{
		if (restType != null && getScaleType() == ScaleType.MATRIX)
		{
			setScaleType(restType);
			scale = 1f;
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}
}
