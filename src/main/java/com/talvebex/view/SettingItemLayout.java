package com.talvebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvebex.R;

/**
 * A clickable settings row: an icon and a title on the left, an arrow on the right. The title may
 * be given in XML as app:itemTitle.
 */
public class SettingItemLayout extends LinearLayout
{
	private TextView tvTitle;

	public SettingItemLayout(Context context)
	{
		this(context, null);
	}

	public SettingItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (15 * density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) (48 * density));
		setPadding(pad, 0, pad, 0);
		setClickable(true);
		tvTitle = new TextView(context);
		tvTitle.setTextSize(15);
		tvTitle.setTextColor(0xff333333);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setCompoundDrawablePadding((int) (10 * density));
		addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView tvArrow = new TextView(context);
		tvArrow.setText("›");
		tvArrow.setTextSize(20);
		tvArrow.setTextColor(0xff999999);
		addView(tvArrow);
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemLayout);
			tvTitle.setText(a.getString(R.styleable.SettingItemLayout_itemTitle));
			a.recycle();
		}
	}

	public void setTitle(String title)
	{
		tvTitle.setText(title);
	}

	// The icon is drawn at 24dp whatever its own size.
	public void setDrawableLeft(Drawable drawable)
	{
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		tvTitle.setCompoundDrawables(drawable, null, null, null);
	}
}
