/*
 * Exercises the picture screen at tab index 1: its three page tabs, paging by pull gestures,
 * keyword search, and the two link views of a row that open PicDetailActivity. It also checks that
 * the page at index 2 loads its grid only when its tab is selected. The second test marks list
 * files down on the stub, which answers 503, to check failed loads, then checks an empty search
 * and a row without a link. search fires the editor's search action, and assertPicture checks the
 * started detail screen and waits for a decoded bitmap.
 */
package com.talvebex.fragment;

import static com.talvebex.AppTestSupport.*;
import static com.talvebex.MyFragmentActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvebex.MainActivity;
import com.talvebex.PicDetailActivity;
import com.talvebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PictrueFragmentTest {

	@Test
	public void picturesPagesPagingSearchAndPictures() {
		ActivityController<MainActivity> main = startApp();
		View screen = tab(main.get(), 1);
		assertEquals("收藏 彩色图 黑白图", tabs(screen));
		TabLayout tabs = screen.findViewById(R.id.tabs);
		// The 彩色图 tab at index 1 is selected at start, not the 收藏 tab at index 0.
		assertEquals(1, tabs.getSelectedTabPosition());
		PictrueItemFragment colour = page(screen, 1);
		GridView grid = colour.getView().findViewById(R.id.gridview);
		until("page 1", () -> grid.getChildCount() == 2);
		failedRefreshThenPage3(colour, grid, "/data/pic/1_1.txt", "第003期 彩色图");
		pull(colour, -200); // the last page: nothing more
		assertFalse(shows(colour, "正在加载..."));
		// A positive pull is a refresh, which brings the grid back to the two rows of page 1.
		pullUntil(colour, 200, grid, 2);

		Dialog before = ShadowDialog.getLatestDialog();
		search(colour, "彩色"); // 3 rows: 2 pages
		answered(before);
		// Load more after a search must add the third match, so paging follows the search results
		// rather than the full list.
		pullUntil(colour, -200, grid, 3);
		search(colour, "002");
		until("search", () -> grid.getChildCount() == 1);
		assertEquals("第002期 彩色图", text(grid.getChildAt(0), R.id.tv_title));
		assertNull(grid.getChildAt(0).findViewById(R.id.tv_sub_title2).getBackground()); // a recycled row: no plk, no highlight
		search(colour, "");
		until("the list again", () -> grid.getChildCount() == 2);
		assertEquals("第001期 彩色图", text(grid.getChildAt(0), R.id.tv_title));

		grid.getChildAt(0).findViewById(R.id.tv_sub_title1).performClick();
		assertPicture(open(main.get(), PicDetailActivity.class), "http://cfg-server.example/img/p1.png");
		grid.getChildAt(0).findViewById(R.id.tv_sub_title2).performClick(); // Base64 text
		assertPicture(open(main.get(), PicDetailActivity.class), "http://cfg-server.example/img/p3.txt");

		GridView blackWhite = ((PictrueItemFragment) page(screen, 2)).getView().findViewById(R.id.gridview);
		assertEquals(0, blackWhite.getCount()); // loads when shown
		tabs.getTabAt(2).select();
		until("the shown page", () -> blackWhite.getCount() == 1);
		tabs.getTabAt(1).select(); // shown again: keeps its rows
		settle();
		assertEquals(2, grid.getCount());
		destroy(main);
	}

	@Test
	public void failedLoadsEmptySearchAndRowWithoutLink() {
		StubServer stub = stub();
		ActivityController<MainActivity> main = startApp();
		View screen = tab(main.get(), 1);
		PictrueItemFragment colour = page(screen, 1);
		GridView grid = colour.getView().findViewById(R.id.gridview);
		until("page 1", () -> grid.getChildCount() == 2);
		// The stub reads data/pic/<category>_<page>.txt. With these down, load more, refresh and
		// the first load of the black-and-white page all fail.
		String[] down = { "/data/pic/1_2.txt", "/data/pic/1_1.txt", "/data/pic/2_1.txt" };
		for (String path : down)
			stub.setDown(path, true);
		TabLayout tabs = screen.findViewById(R.id.tabs);
		GridView blackWhite = ((PictrueItemFragment) page(screen, 2)).getView().findViewById(R.id.gridview);
		try {
			pull(colour, -200);
			until("load more failed", () -> shows(colour, "加载失败"));
			settle();
			pull(colour, 200);
			until("refresh failed", () -> shows(colour, "刷新失败"));
			settle();
			// Both failures must leave the two rows loaded earlier in place.
			assertEquals(2, grid.getChildCount());
			ShadowToast.reset();
			tabs.getTabAt(2).select();
			toast("网络请求失败");
			assertEquals(0, blackWhite.getCount());
		} finally {
			for (String path : down)
				stub.setDown(path, false);
		}
		tabs.getTabAt(1).select();
		tabs.getTabAt(2).select(); // shown again after a failure: loads
		until("the second page", () -> blackWhite.getCount() == 1);
		tabs.getTabAt(1).select();
		pullUntil(colour, -200, grid, 3); // the failed page again

		search(colour, "无此图");
		until("no result", () -> grid.getCount() == 0);
		settle();
		pull(colour, -200);
		assertFalse(shows(colour, "正在加载...")); // no load more after an empty search

		search(colour, "");
		until("the list", () -> grid.getChildCount() == 2);
		grid.getChildAt(1).findViewById(R.id.tv_sub_title2).performClick(); // no plk
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		destroy(main);
	}

	/**
	 * The search runs when the editor action arrives, not when the text changes. An empty keyword
	 * goes back to the full list.
	 */
	private static void search(PictrueItemFragment page, String keyword) {
		EditText search = page.getView().findViewById(R.id.edit_search);
		search.setText(keyword);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static void assertPicture(ActivityController<PicDetailActivity> detail, String url) {
		assertEquals(url, detail.getIntent().getStringExtra("INTENT_URL"));
		// Both link views belong to the 第001期 row, so the detail title is the same for either
		// picture.
		assertEquals("第001期 彩色图", text(detail.get(), R.id.tv_topbar_title));
		ImageView image = detail.get().findViewById(R.id.image);
		// The shadow gives -1 for a drawable not created from a resource id. So only a bitmap
		// decoded from the URL passes, not a resource placeholder.
		until("the picture", () -> image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
		destroy(detail);
	}
}
