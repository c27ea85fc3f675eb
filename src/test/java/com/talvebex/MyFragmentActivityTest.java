/*
 * Robolectric tests of MyFragmentActivity, the tabbed list screen, together with static helpers
 * that other content tests reuse. Each test starts the app, posts a TabEvent, takes the screen
 * MainActivity starts, then polls Robolectric shadows for rows, pictures, toasts and dialogs while
 * the stub server serves the pages. pull drives the PullToRefreshLayout with synthetic touches.
 * pullUntil, settle and shows wait for its result or read it. Tests that switch stub paths down
 * restore them in finally, so later tests see a working server.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvebex.listener.TabEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/** Information, albums, videos (MyFragmentActivity); its helpers serve the other content tests too. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentActivityTest {

	@Test
	public void informationPagesPagingAndRows() {
		ActivityController<MainActivity> main = startApp();
		// Link 6, tab 0: the information screen.
		ActivityController<MyFragmentActivity> info = screen(main.get(), 6, 0);
		View screen = info.get().findViewById(R.id.realtabcontent);
		// The topbar title and the tab titles are joined into one string, so a single assertion
		// checks both.
		assertEquals("资讯: 彩讯 图文", text(info.get(), R.id.tv_topbar_title) + ": " + tabs(screen));
		Fragment first = page(screen, 0);
		ListView list = first.getView().findViewById(R.id.listview);
		until("page 1", () -> list.getChildCount() == 2);
		ImageView picture = list.getChildAt(0).findViewById(R.id.image);
		// the loaded picture, neither the placeholder nor the error drawable
		until("the picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() == -1);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.image).getVisibility()); // no picture
		// The list's two rows from page 1 grow to three with page 2, and to four with page 3 after
		// a failed refresh.
		failedRefreshThenPage3(first, list, "/data/info/i1_1.txt", "彩讯三");

		// The second row carries a page link, so clicking it starts a view intent instead of the
		// detail screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent browser = shadowOf(info.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://cfg-server.example/data/page/about.html", browser.getAction() + " " + browser.getDataString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The first row opens the information detail.
		ActivityController<NewsDetailActivity> detail = open(info.get(), NewsDetailActivity.class);
		NewsDetailActivity page = detail.get();
		until("the information", () -> !text(page, R.id.tv_title).isEmpty());
		assertEquals("彩讯一", text(page, R.id.tv_title));
		String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The loaded HTML must hold the body text and a full-width attribute. html is the failure
		// message, so a mismatch prints it.
		assertTrue(html, html.contains("彩讯一的正文") && html.contains("width=\"100%\""));
		// Destroyed innermost first: the detail, then the list screen, then main.
		destroy(detail, info, main);
	}

	@Test
	public void albumsGridPagingAndAlbum() {
		ActivityController<MainActivity> main = startApp();
		// Link 5, tab 0: the albums screen.
		ActivityController<MyFragmentActivity> albums = screen(main.get(), 5, 0);
		View screen = albums.get().findViewById(R.id.realtabcontent);
		assertEquals("图解: 精选 最新", text(albums.get(), R.id.tv_topbar_title) + ": " + tabs(screen));
		Fragment first = page(screen, 0);
		RecyclerView grid = first.getView().findViewById(R.id.recylerview);
		until("page 1", () -> grid.getChildCount() == 2);
		// Page 2 brings the grid to three items. One more upward pull finds no further page, so
		// the footer must not stay on its loading text.
		pullUntil(first, -200, grid, 3);
		pull(first, -200); // the last page
		assertFalse(shows(first, "正在加载..."));

		// Clicking the first item opens its album at picture 1 of 3.
		grid.getChildAt(0).performClick();
		ActivityController<AlbumDetailActivity> detail = open(albums.get(), AlbumDetailActivity.class);
		AlbumDetailActivity album = detail.get();
		until("the album", () -> !text(album, R.id.tv_index).isEmpty());
		assertEquals("1/3 精选图集一", text(album, R.id.tv_index) + " " + text(album, R.id.tv_topbar_title));
		destroy(detail, albums, main);
	}

	@Test
	public void videosListPagingAndPlay() {
		ActivityController<MainActivity> main = startApp();
		// Link 7, tab 0: the videos screen.
		ActivityController<MyFragmentActivity> videos = screen(main.get(), 7, 0);
		View screen = videos.get().findViewById(R.id.realtabcontent);
		assertEquals("视频: 精彩 直播", text(videos.get(), R.id.tv_topbar_title) + ": " + tabs(screen));
		Fragment first = page(screen, 0);
		ListView list = first.getView().findViewById(R.id.listview);
		until("page 1", () -> list.getChildCount() == 2);
		pullUntil(first, -200, list, 3);

		// The second video's detail sets its path and starts playback.
		list.getChildAt(1).performClick();
		ActivityController<VideoDetailActivity> detail = open(videos.get(), VideoDetailActivity.class);
		VideoView video = detail.get().findViewById(R.id.video_view);
		until("the video", () -> shadowOf(video).getVideoPath() != null);
		assertEquals("精彩视频二", text(detail.get(), R.id.tv_title));
		assertEquals("http://cfg-server.example/img/clip.mp4", shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		destroy(detail, videos);

		// The edited config is written back to the preferences, and the screen reopened with it
		// must still show the same two tabs.
		JsonObject config = new Gson().fromJson(sp("SP_CONFIG"), JsonObject.class);
		config.getAsJsonArray("cnf_value_13").remove(10); // exactly ten entries: the videos' is the last
		main.get().spUtil.putString("SP_CONFIG", config.toString());
		videos = screen(main.get(), 7, 0);
		assertEquals("精彩 直播", tabs(videos.get().findViewById(R.id.realtabcontent)));
		destroy(videos, main);
	}

	@Test
	public void intentIdSelectsTheOpeningTab() {
		ActivityController<MainActivity> main = startApp();
		// Each case is the link p, the requested tab s and the expected selected tab. An s within
		// range selects that tab, while s of 2 on the two-tab video screen and s of -1 both fall
		// back to tab 0.
		int[][] cases = { { 5, 1, 1 }, { 6, 1, 1 }, { 7, 1, 1 }, { 6, 0, 0 }, { 7, 2, 0 }, { 5, -1, 0 } }; // p, s, tab
		for (int[] c : cases) {
			ActivityController<MyFragmentActivity> screen = screen(main.get(), c[0], c[1]);
			assertEquals("p " + c[0] + " s " + c[1], c[2], ((TabLayout) screen.get().findViewById(R.id.tabs)).getSelectedTabPosition());
			destroy(screen);
		}
		// recreate rebuilds the activity as a rotation would. The container must then hold one
		// page, not a restored page plus a freshly added one.
		ActivityController<MyFragmentActivity> rotated = screen(main.get(), 5, 0).recreate(); // the restored screen only
		assertEquals(1, ((ViewGroup) rotated.get().findViewById(R.id.realtabcontent)).getChildCount());
		destroy(rotated, main);
	}

	@Test
	public void failedAlbumAndVideoLoadsAndPlayerErrors() {
		StubServer stub = stub();
		ActivityController<MainActivity> main = startApp();
		String albumPage1 = "/api/album_list.php?id=1&p=1", videoPage2 = "/api/video_list.php?id=1&p=2";
		stub.setDown(albumPage1, true);
		stub.setDown(videoPage2, true);
		try {
			// Cleared so that the failure toast waited for below comes from this screen and not
			// from an earlier test.
			ShadowToast.reset();
			ActivityController<MyFragmentActivity> albums = screen(main.get(), 5, 0);
			Fragment first = page(albums.get().findViewById(R.id.realtabcontent), 0);
			RecyclerView grid = first.getView().findViewById(R.id.recylerview);
			toast("网络请求失败");
			// With page 1 down, a pull-down refresh shows the refresh-failed header. settle lets
			// the header return to rest before the path comes back up.
			pull(first, 200);
			until("refresh failed", () -> shows(first, "刷新失败"));
			settle();
			stub.setDown(albumPage1, false);
			pull(first, 200);
			until("page 1", () -> grid.getChildCount() == 2);
			destroy(albums);

			ActivityController<MyFragmentActivity> videos = screen(main.get(), 7, 0);
			Fragment videoPage = page(videos.get().findViewById(R.id.realtabcontent), 0);
			ListView list = videoPage.getView().findViewById(R.id.listview);
			until("videos", () -> list.getChildCount() == 2);
			settle();
			// Page 1 loaded but page 2 is down, so load-more shows the failure footer and the list
			// keeps its two rows.
			pull(videoPage, -200);
			until("load more failed", () -> shows(videoPage, "加载失败"));
			settle();
			assertEquals(2, list.getChildCount());
			destroy(videos);
		} finally {
			stub.setDown(albumPage1, false);
			stub.setDown(videoPage2, false);
		}

		// Link 11 with id 1 opens the video detail straight from main.
		EventBus.getDefault().post(new TabEvent(11, 1, true));
		ActivityController<VideoDetailActivity> detail = open(main.get(), VideoDetailActivity.class);
		VideoView video = detail.get().findViewById(R.id.video_view);
		until("the video", () -> shadowOf(video).getVideoPath() != null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Read by reflection from the VideoView's mOnInfoListener field, so buffering info can be
		// fed in by hand.
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
		MediaPlayer paused = new MediaPlayer();
		// Buffering start replaces the loading dialog with a buffering dialog, and buffering end
		// closes that dialog.
		info.onInfo(paused, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		info.onInfo(paused, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertFalse(buffering.isShowing());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Completion after preparing gives the finished toast.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
		info.onInfo(paused, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0); // an error while it buffers
		// Each pair is the what and extra values for onError. The two unknown errors are told
		// apart by their extra, and server death gets its own toast.
		int[][] errors = { { MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO },
				{ MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT }, { MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0 } };
		String[] toasts = { "网络文件错误", "网络超时", "网络服务错误" };
		for (int i = 0; i < errors.length; i++) {
			shadowOf(video).getOnErrorListener().onError(null, errors[i][0], errors[i][1]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// After the errors the screen finishes and no dialog is left showing.
		assertTrue(detail.get().isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		destroy(detail, main);
	}

	/** MyFragmentActivity as MainActivity opens it for a link p (5 albums, 6 information, 7 videos), tab s. */
	private static ActivityController<MyFragmentActivity> screen(MainActivity main, int p, int s) {
		// Posting on the default bus reaches MainActivity, which starts the screen. open then
		// takes the screen main started.
		EventBus.getDefault().post(new TabEvent(p, s, true));
		return open(main, MyFragmentActivity.class);
	}

	public static void toast(String text) {
		// Polls until the latest toast's text equals the given text.
		until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until a request started after `before` (the latest dialog then) is answered: its loading dialog is gone. */
	public static void answered(Dialog before) {
		// before must be captured before the request starts. If it is already the request's own
		// dialog, the first half never holds and the wait never ends.
		until("the answer", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The titles of a screen's TabLayout. */
	public static String tabs(View screen) {
		TabLayout tabs = screen.findViewById(R.id.tabs);
		StringBuilder titles = new StringBuilder();
		// Titles are joined by single spaces with none in front, so tabs A and B give "A B".
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
		return titles.toString();
	}

	/** A finger pulling the page's PullToRefreshLayout down (dp > 0) or up and letting go. */
	public static void pull(Fragment page, float dp) {
		ViewGroup layout = page.getView().findViewById(R.id.refresh_view);
		// Converts dp to pixels with the display density. For example, -200 dp at density 1.5 is
		// -300 px.
		float dy = dp * layout.getResources().getDisplayMetrics().density;
		ViewGroup content = (ViewGroup) layout.getChildAt(0);
		// scrolled to its bottom or top first
		content.scrollTo(0, dp < 0 ? Math.max(0, content.getChildAt(0).getHeight() - content.getHeight()) : 0);
		// DOWN at y 300, then MOVE and UP at 300 + dy, 50 ms apart, all sharing one down time so
		// the layout sees a single gesture.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	/** Loads page 2 of the list made three pages long; after a failed refresh, load-more brings page 3, not page 1 again. */
	public static void failedRefreshThenPage3(Fragment page, ViewGroup list, String firstPage, String row) {
		StubServer stub = stub();
		// The other page paths replace "_1." in the first. For example, i1_1.txt gives i1_2.txt
		// and i1_3.txt.
		String second = firstPage.replace("_1.", "_2."), third = firstPage.replace("_1.", "_3.");
		// Page 2 is served as fetched, but its "c" value is raised from 2 to 3 to match the added
		// third page.
		stub.setFile(second, fetch("http://cfg-server.example" + second).replace("\"c\": 2", "\"c\": 3"));
		stub.setFile(third, "{\"r\": [{\"id\": \"3\", \"ty\": \"1\", \"tt\": \"" + row + "\", \"kd\": \"\"}], \"c\": 3}");
		try {
			pullUntil(page, -200, list, 3);
			// With page 1 down the refresh fails. If that failure reset the paging, the next
			// load-more would fetch page 1 again and the fourth row would not be page 3's.
			stub.setDown(firstPage, true);
			pull(page, 200);
			until("refresh failed", () -> shows(page, "刷新失败"));
			settle();
			stub.setDown(firstPage, false);
			pullUntil(page, -200, list, 4);
			assertEquals(row, text(list.getChildAt(3), R.id.tv_title));
		} finally {
			stub.setDown(firstPage, false);
			stub.setFile(second, null);
			stub.setFile(third, null);
		}
	}

	/** Pulls the page and waits until its list shows n rows. */
	public static void pullUntil(Fragment page, float dp, ViewGroup rows, int n) {
		pull(page, dp);
		// Settles only after the row count is reached, so the next pull starts from rest.
		until(n + " rows", () -> rows.getChildCount() == n);
		settle();
	}

	/** Lets the refresh layout show its result and return to rest. */
	public static void settle() {
		// Advances the main looper by two seconds of scheduled time, running any delayed posts
		// that fall due in that span.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Whether the page's refresh header or footer shows that text. */
	public static boolean shows(Fragment page, String text) {
		ViewGroup layout = page.getView().findViewById(R.id.refresh_view);
		// Child 0 is the scrolling content, as pull takes it, so the header and footer are read
		// from index 1 on. Each is cast to TextView.
		for (int i = 1; i < layout.getChildCount(); i++)
			if (text.contentEquals(((TextView) layout.getChildAt(i)).getText()))
				return true;
		return false;
	}
}
