/*
 * Exercises the news tabs at indices 2 and 3: their tab titles, the first page of rows, a failed
 * refresh followed by paging, a row that opens a browser and a row that opens NewsDetailActivity.
 * The second test marks news paths down on the stub, which then answers 503, to check the failure
 * toast and pull messages. It also serves an empty news file to check an empty detail page. Its
 * finally lifts both changes, so later tests see the data files.
 */
package com.talvebex.fragment;

import static com.talvebex.AppTestSupport.*;
import static com.talvebex.MyFragmentActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.talvebex.MainActivity;
import com.talvebex.NewsDetailActivity;
import com.talvebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	@Test
	public void newsTabsPagingAndRows() {
		ActivityController<MainActivity> main = startApp();
		View screen = tab(main.get(), 2);
		assertEquals("要闻 综合", tabs(screen));
		NewsItemFragment first = page(screen, 0);
		ListView list = first.getView().findViewById(R.id.listview);
		until("page 1", () -> list.getChildCount() == 2);
		assertEquals("外部链接", text(list.getChildAt(1), R.id.tv_title));
		failedRefreshThenPage3(first, list, "/data/news/hk1_1.txt", "香港要闻三");
		assertEquals("香港要闻二", text(list.getChildAt(2), R.id.tv_title));

		// Row 1 is the 外部链接 row; its click must start an ACTION_VIEW intent for its URL instead of
		// the detail screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent browser = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://cfg-server.example/data/page/about.html", browser.getAction() + " " + browser.getDataString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<NewsDetailActivity> detail = open(main.get(), NewsDetailActivity.class);
		NewsDetailActivity news = detail.get();
		until("the news", () -> !text(news, R.id.tv_title).isEmpty());
		assertEquals("香港要闻一 2024-05-02", text(news, R.id.tv_title) + " " + text(news, R.id.tv_time));
		String html = shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The html is passed as the assertion message, so a failure prints the whole body. The
		// body must contain the news text and an img tag for p1.png that carries width="100%".
		assertTrue(html, html.contains("香港要闻一的正文") && html.contains("<img src=\"http://cfg-server.example/img/p1.png\" width=\"100%\""));
		destroy(detail);

		View macau = tab(main.get(), 3);
		assertEquals("澳门要闻", tabs(macau));
		ListView mcList = page(macau, 0).getView().findViewById(R.id.listview);
		until("Macau page 1", () -> mcList.getChildCount() == 2);
		assertEquals("澳门要闻一", text(mcList.getChildAt(0), R.id.tv_title));
		destroy(main);
	}

	@Test
	public void failedLoadsAndEmptyNews() {
		StubServer stub = stub();
		ActivityController<MainActivity> main = startApp();
		stub.setDown("/data/news/hk1_1.txt", true);
		stub.setDown("/data/news/hk1_2.txt", true);
		// An empty override is still served with status 200, unlike a down path. The detail
		// therefore gets an empty body rather than a failed request.
		stub.setFile("/data/news/hk/1.txt", "");
		try {
			ShadowToast.reset();
			NewsItemFragment first = page(tab(main.get(), 2), 0);
			ListView list = first.getView().findViewById(R.id.listview);
			toast("网络请求失败");
			assertEquals(0, list.getCount());
			pull(first, 200);
			until("refresh failed", () -> shows(first, "刷新失败"));
			settle();
			// Only page 1 comes back up. The refresh succeeds with two rows while page 2 stays
			// down, so the next load more fails.
			stub.setDown("/data/news/hk1_1.txt", false);
			pullUntil(first, 200, list, 2);
			pull(first, -200);
			until("load more failed", () -> shows(first, "加载失败"));
			settle();
			assertEquals(2, list.getChildCount());

			list.performItemClick(list.getChildAt(0), 0, 0); // the news is empty
			Dialog before = ShadowDialog.getLatestDialog();
			ActivityController<NewsDetailActivity> detail = open(main.get(), NewsDetailActivity.class);
			answered(before);
			assertEquals("", text(detail.get(), R.id.tv_title));
			// Nothing may be loaded into the WebView for an empty news item.
			assertNull(shadowOf((WebView) detail.get().findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
			destroy(detail);
		} finally {
			stub.setDown("/data/news/hk1_1.txt", false);
			stub.setDown("/data/news/hk1_2.txt", false);
			stub.setFile("/data/news/hk/1.txt", null);
		}
		destroy(main);
	}
}
