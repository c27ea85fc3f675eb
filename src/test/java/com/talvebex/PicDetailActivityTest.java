/*
 * Robolectric tests of the picture detail screen. pictureRow opens it from the grid on page 1 of
 * tab 1. One test taps favourite while signed out, which opens login, then signed in, which adds
 * the picture, and again after reopening it as a favourite, which removes it. The other test
 * checks that a 120 by 40 picture arriving after the first layout is scaled to the view's width.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvebex.fragment.FavoriteFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PicDetailActivityTest {

	/** Taps the first picture of the first category's first row and returns the intent it starts. */
	public static Intent pictureRow(MainActivity main) {
		// The grid's pictures arrive asynchronously, so the adapter is polled until it has rows.
		final GridView grid = (GridView) page(tab(main, 1), 1).getView().findViewById(R.id.gridview);
		idleUntil("the pictures", 15000, () -> grid.getAdapter().getCount() > 0);
		// The row view is built straight from the adapter, so the click works whether or not the
		// grid has laid it out.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_sub_title1).performClick();
		return started(main, PicDetailActivity.class);
	}

	@Test
	public void favouriteAsksForLoginThenAddsAndRemoves() throws IOException {
		register("13900000850", "pwd850");
		// a new process holds no favourites; the static list outlives earlier tests here
		FavoriteFragment.datas.clear();
		ActivityController<MainActivity> c = startApp();
		try {
			MainActivity main = c.get();
			Intent intent = pictureRow(main);
			assertEquals("101", intent.getStringExtra("INTENT_ID"));
			assertEquals("http://cfg-server.example/img/p1.png", intent.getStringExtra("INTENT_URL"));
			// The default is true, so a missing extra would fail the check.
			assertFalse(intent.getBooleanExtra("INTENT_IS_FAV", true));
			PicDetailActivity pic = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
			View collect = pic.findViewById(R.id.btn_collect);
			collect.performClick();
			// Signed out, the tap opens the login screen and leaves the button unselected.
			started(pic, LoginAcitity.class);
			assertFalse(collect.isSelected());

			assertEquals("登录成功", login("13900000850", "pwd850"));
			// This toastAfter takes the view itself and returns the toast its click produces.
			assertEquals("收藏成功", toastAfter(collect));
			assertTrue(collect.isSelected());
			// once the favourites have reloaded, the row opens the picture as a favourite
			final Intent[] again = new Intent[1];
			// Each round opens the row again and keeps its intent in again[0], an array so that
			// the lambda can write to it.
			idleUntil("the favourite row", 15000, () -> {
				again[0] = pictureRow(main);
				return again[0].getBooleanExtra("INTENT_IS_FAV", false);
			});
			pic = Robolectric.buildActivity(PicDetailActivity.class, again[0]).setup().get();
			collect = pic.findViewById(R.id.btn_collect);
			assertTrue(collect.isSelected());
			assertEquals("已取消收藏", toastAfter(collect));
			assertFalse(collect.isSelected());
		} finally {
			// Destroyed in finally, so a failed assertion does not leave the main activity
			// running.
			destroy(c);
		}
	}

	@Test
	public void smallWidePictureIsScaledToTheScreenWidth() {
		savedConfig();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class)
				.putExtra("INTENT_URL", "http://cfg-server.example/img/ad.png"); // 120 x 40
		ImageLoader.getInstance().pause(); // the picture comes after the first layout, as over a network
		ImageView image = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get().findViewById(R.id.image);
		// The loader stays paused until the view has a width, so the bitmap is scaled against a
		// real layout.
		until("the layout", () -> image.getWidth() > 0);
		ImageLoader.getInstance().resume();
		// A resource id of -1 means the drawable was not made from a resource, so it is the loaded
		// bitmap and not a placeholder.
		until("the picture", () -> image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
		// The 120 px wide picture is scaled to exactly the view's width.
		assertEquals(image.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
