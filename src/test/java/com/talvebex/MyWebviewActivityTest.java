/*
 * Robolectric tests of MyWebviewActivity, built by open from URL, type and optional title extras.
 * They check that the loaded URL gets the saved token and user id appended, and that a passed
 * title stays while a missing one is replaced by the page's title. They also check how TYPE_NONE,
 * TYPE_BACK and TYPE_CLOSE set the bottom bar, back and close controls.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MyWebviewActivityTest {

	private static final String PAGE = "http://cfg-server.example/data/page/about.html";

	@Test
	public void loadsTheUrlWithTokenAndUserAndTakesItsTitle() {
		savedConfig();
		// Signing in first gives the token and the user id that the URL must carry.
		assertEquals("登录成功", login("13800000000", "123456"));
		MyWebviewActivity web = open(PAGE, "关于", MyWebviewActivity.TYPE_NONE);
		String tk = web.spUtil.getString("SP_TOKEN", "");
		assertFalse(tk.isEmpty());
		// Without a query the parameters start with ?, as in PAGE?tk=...&uid=1. User 1 is the
		// signed-in account.
		assertEquals(PAGE + "?tk=" + tk + "&uid=1", shadowOf(webView(web)).getLastLoadedUrl());
		assertEquals("关于", text(web, R.id.tv_topbar_title));
		// A title was passed in, so the page's own title is ignored.
		shadowOf(webView(web)).getWebChromeClient().onReceivedTitle(webView(web), "页面标题");
		assertEquals("关于", text(web, R.id.tv_topbar_title));

		web = open(PAGE + "?a=1", null, MyWebviewActivity.TYPE_NONE);
		// An existing query is extended with &, not with a second ?.
		assertEquals(PAGE + "?a=1&tk=" + tk + "&uid=1", shadowOf(webView(web)).getLastLoadedUrl());
		// No title was passed, so the page's title becomes the topbar title.
		shadowOf(webView(web)).getWebChromeClient().onReceivedTitle(webView(web), "页面标题");
		assertEquals("页面标题", text(web, R.id.tv_topbar_title));
	}

	@Test
	public void typesGiveTheBackAndCloseButtons() {
		savedConfig();
		MyWebviewActivity web = open(PAGE, "关于", MyWebviewActivity.TYPE_NONE);
		// TYPE_NONE: no top back view, a bottom bar whose back button finishes the screen, and
		// password saving off.
		assertEquals(View.GONE, web.findViewById(R.id.tv_back).getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.rl_bottom).getVisibility());
		assertFalse(webView(web).getSettings().getSavePassword());
		web.findViewById(R.id.tv_back_bottom).performClick();
		assertTrue(web.isFinishing());

		web = open(PAGE, "关于", MyWebviewActivity.TYPE_BACK);
		assertEquals(View.GONE, web.findViewById(R.id.rl_bottom).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.tv_back).getVisibility());
		// a link followed: the page finishes with history behind it
		ShadowWebView page = shadowOf(webView(web));
		// The shadow runs the page-finished callbacks and reports history, so loading the next URL
		// counts as a followed link.
		page.performSuccessfulPageLoadClientCallbacks();
		page.setCanGoBack(true);
		webView(web).loadUrl("http://cfg-server.example/data/page/help.html");
		// Idling runs the queued callbacks before the back view is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, web.findViewById(R.id.tv_back).getVisibility());
		assertNotNull(((TextView) web.findViewById(R.id.tv_back)).getCompoundDrawables()[0]);
		web.findViewById(R.id.tv_back).performClick();
		// With history, back navigates the WebView once instead of finishing. The right view still
		// closes the screen.
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.tv_right).performClick();
		assertTrue(web.isFinishing());

		web = open(PAGE, "关于", MyWebviewActivity.TYPE_CLOSE);
		assertEquals(View.GONE, web.findViewById(R.id.rl_bottom).getVisibility());
		assertEquals("关闭", text(web, R.id.tv_back));
		shadowOf(webView(web)).getWebViewClient().onPageFinished(webView(web), PAGE); // no history: the close button stays
		assertEquals(View.VISIBLE, web.findViewById(R.id.tv_back).getVisibility());
		// The close type puts the grey close icon as the back view's left drawable.
		assertEquals(R.drawable.icon_close_grey, shadowOf(((TextView) web.findViewById(R.id.tv_back)).getCompoundDrawables()[0]).getCreatedFromResId());
		web.findViewById(R.id.tv_back).performClick();
		assertTrue(web.isFinishing());
	}

	private static MyWebviewActivity open(String url, String title, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebviewActivity.class)
				.putExtra("INTENT_URL", url).putExtra("INTENT_TYPE", type);
		// The title extra is left out when null, which is how the page-title case is built.
		if (title != null)
			intent.putExtra("INTENT_TITLE", title);
		return Robolectric.buildActivity(MyWebviewActivity.class, intent).setup().get();
	}

	private static WebView webView(MyWebviewActivity web) {
		return (WebView) web.findViewById(R.id.webview);
	}
}
