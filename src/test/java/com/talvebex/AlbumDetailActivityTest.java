/*
 * Opens albums through MainActivity and checks paging, zoom reset and how a wide picture is sized.
 * The first album is pinched into matrix zoom, then swiped on, and the test expects the first page
 * back at FIT_CENTER. The second opens album 3 and expects its decoded bitmap to be exactly as
 * wide as the pager.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talvebex.listener.TabEvent;
import com.talvebex.view.ZoomImageView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

	@Test
	public void pagerMovesOnAndUnzoomsAZoomedPage() {
		ActivityController<MainActivity> main = startApp();
		EventBus.getDefault().post(new TabEvent(12, 1, true)); // the app's link to album 1
		ActivityController<AlbumDetailActivity> controller = open(main.get(), AlbumDetailActivity.class);
		AlbumDetailActivity album = controller.get();
		ViewPager pager = album.findViewById(R.id.viewpager);
		// Pages load from the stub server, so the looper is idled until the pager has children.
		until("the album", () -> pager.getChildCount() > 0);
		assertEquals("1/3 精选图集一", text(album, R.id.tv_index) + " " + text(album, R.id.tv_topbar_title));
		ZoomImageView first = (ZoomImageView) pager.getChildAt(0);
		until("the picture", () -> first.getDrawable() != null);
		// Spans grow from 40 to 300 px, so the scale factor exceeds 1 and the view switches to
		// MATRIX.
		pinch(first, 40, 250, 300);
		assertEquals(ImageView.ScaleType.MATRIX, first.getScaleType()); // zoomed
		swipe(pager);
		until("page 2", () -> "2/3".equals(text(album, R.id.tv_index)));
		assertEquals(ImageView.ScaleType.FIT_CENTER, first.getScaleType());

		EventBus.getDefault().post(new TabEvent(12, 3, true)); // album 3: one small wide picture
		ActivityController<AlbumDetailActivity> wide = open(main.get(), AlbumDetailActivity.class);
		ViewPager widePager = wide.get().findViewById(R.id.viewpager);
		// getCreatedFromResId -1 means the drawable was not built from a resource id, so this
		// waits for the loaded picture rather than any resource drawable shown first.
		until("the wide picture", () -> widePager.getChildCount() > 0
				&& ((ImageView) widePager.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) widePager.getChildAt(0)).getDrawable()).getCreatedFromResId() == -1);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) widePager.getChildAt(0)).getDrawable();
		assertEquals(widePager.getWidth(), shown.getBitmap().getWidth());
		// Destroys the newest activities first and MainActivity last.
		destroy(wide, controller, main);
	}

	/** A finger swiping the pager to the left, to its next page. */
	private static void swipe(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		float[] xs = { 0.8f, 0.7f, 0.5f, 0.2f };
		// Runs one step past the array: i 0 is DOWN at 0.8 of the width, i 1 to 3 are MOVEs to
		// 0.7, 0.5 and 0.2, and i 4 is UP, reusing 0.2 through the Math.min index.
		for (int i = 0; i <= xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < xs.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, pager.getWidth() * xs[Math.min(i, xs.length - 1)], y, 0));
		}
	}

	/** Two fingers on the view's centre moving apart through the given distances (px). */
	private static void pinch(ImageView view, float... spans) {
		long t = SystemClock.uptimeMillis();
		// Pointer index 1 shifted into the action bits, so POINTER_DOWN and POINTER_UP name the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(fingers(view, t, MotionEvent.ACTION_DOWN, 0));
		for (int i = 0; i < spans.length; i++)
			view.dispatchTouchEvent(fingers(view, t, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE, spans[i]));
		view.dispatchTouchEvent(fingers(view, t, MotionEvent.ACTION_POINTER_UP | second, spans[spans.length - 1]));
	}

	/** One finger on the centre (span 0), or two that far apart. */
	private static MotionEvent fingers(ImageView view, long down, int action, float span) {
		// Span 0 gives one pointer, which the initial ACTION_DOWN needs.
		int n = span == 0 ? 1 : 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// For two fingers the offsets are -span/2 and +span/2; span 40 on a 400 px view gives
			// x 180 and 220.
			coords[i].x = view.getWidth() / 2f + (i - (n - 1) / 2f) * span;
			coords[i].y = view.getHeight() / 2f;
			coords[i].pressure = coords[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
