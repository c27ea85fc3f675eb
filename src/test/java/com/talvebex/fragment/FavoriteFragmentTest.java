/*
 * Tests the favourites grid on the Pictures tab for one user. The user collects a picture from
 * PicDetailActivity, sees a failed refresh, logs out and back in, and then removes the favourite.
 * The grid count is polled through count because the adapter changes only after the server
 * answers. The finally block turns the favourites endpoint back on and destroys the app even if an
 * assertion fails.
 */
package com.talvebex.fragment;

import static com.talvebex.AppTestSupport.*;
import static com.talvebex.MyFragmentActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;

import com.talvebex.MainActivity;
import com.talvebex.PicDetailActivity;
import com.talvebex.PicDetailActivityTest;
import com.talvebex.R;
import com.talvebex.entity.PictrueListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

	private static void count(GridView grid, int n) {
		// Waits up to 15 seconds for the adapter to reach exactly n items, failing otherwise.
		idleUntil(n + " favourites", 15000, () -> grid.getAdapter().getCount() == n);
	}

	@Test
	public void listsTheFavouritesOnLoginAndToggleAndEmptiesOnLogout() throws IOException {
		register("13900000860", "pwd860");
		// a new process holds no favourites; the static list outlives earlier tests here
		FavoriteFragment.datas.clear();
		ActivityController<MainActivity> c = startApp();
		try {
			MainActivity main = c.get();
			// The detail screen is opened before login and kept open; its collect button both adds
			// and removes the favourite.
			PicDetailActivity pic = Robolectric.buildActivity(PicDetailActivity.class,
					PicDetailActivityTest.pictureRow(main)).setup().get();
			GridView grid = (GridView) page(tab(main, 1), 0).getView().findViewById(R.id.gridview); // Pictures: favourites
			assertEquals(0, grid.getAdapter().getCount());
			assertEquals("登录成功", login("13900000860", "pwd860"));
			assertEquals("收藏成功", toastAfter(pic, R.id.btn_collect));
			count(grid, 1);
			assertEquals("101", ((PictrueListEntity.PictrueEntity) grid.getAdapter().getItem(0)).id);
			// With favget.php down, a pull on the favourites page must end in the refresh failure
			// text. The endpoint is then turned back on for the rest of the test.
			stub().setDown("/api/favget.php", true);
			FavoriteFragment favourites = page(tab(main, 1), 0);
			pull(favourites, 200);
			until("refresh failed", () -> shows(favourites, "刷新失败"));
			settle();
			stub().setDown("/api/favget.php", false);

			View mine = tab(main, 4);
			mine.findViewById(R.id.tv_logout).performClick();
			click(ShadowDialog.getLatestDialog(), "确定");
			// Logout empties the grid, and the next login loads the one favourite from the server
			// again.
			count(grid, 0);
			assertEquals("登录成功", login("13900000860", "pwd860"));
			count(grid, 1);
			assertEquals("已取消收藏", toastAfter(pic, R.id.btn_collect));
			count(grid, 0);
		} finally {
			stub().setDown("/api/favget.php", false);
			destroy(c);
		}
	}
}
