/*
 * Tests the Home tab of MainActivity against the stub server: the live draw and region switch,
 * line failover, long-press copying with its share dialog, the notice list and popup timer, the
 * banner and ads, and the function grids. Each test opens the app through open. That keeps the
 * controller in main, so close can destroy it and restore every path a test replaced. Expected
 * values come from the stub itself: draw fetches the current draw, and colourOf and nameOf repeat
 * the config's colour and name rules, so assertions follow the stub's data rather than fixed
 * numbers. Most checks wait with idleUntil because the screen fills in as requests answer.
 */
package com.talvebex.fragment;

import static com.talvebex.AppTestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talvebex.MainActivity;
import com.talvebex.MyFragmentActivity;
import com.talvebex.MyWebviewActivity;
import com.talvebex.R;
import com.talvebex.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stub.server.StubServer;

/** Home: live results, copy result, notices, ads and banner, function grids. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private static final String LINE1 = "/api/live.php?r=hk&l=1";
	/**
	 * CONFIG, NOTICES, POP and IMAGE_ADS are the paths tests replace with setFile, and close
	 * resets each to null.
	 */
	private static final String CONFIG = "/cnf/hk.txt";
	private static final String NOTICES = "/data/notice/list.txt";
	private static final String POP = "/data/notice/pop.txt";
	private static final String IMAGE_ADS = "/data/ad/a_2.txt";

	private final StubServer stub = stub();
	/**
	 * Set by open; a test that destroys it early sets it to null so close skips it.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void close() {
		// no polling timer outlives the test, and the stub serves its own data again
		if (main != null)
			destroy(main);
		stub.setDown(LINE1, false);
		for (String path : new String[] { CONFIG, NOTICES, POP, IMAGE_ADS })
			stub.setFile(path, null);
	}

	// Runs the app from StartActivity and opens the MainActivity it starts; its first tab is Home.
	private MainActivity open() {
		main = startApp();
		return main.get();
	}

	/**
	 * Unchecked cast: the caller's declared type picks T, so a wrong type fails only where the
	 * result is used.
	 */
	private <T extends View> T view(int id) {
		return (T) main.get().findViewById(id);
	}

	private static int resOf(ImageView image) {
		// Robolectric's shadow records the resource id a drawable was created from, so images are
		// compared by id.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	// The day's draw of a region as the stub's lines answer it: year, issue, seven numbers.
	private static List<String> draw(String region) {
		// The answer is a JSON array of strings, parsed through a TypeToken; index 0 is the year,
		// 1 the issue, and 2 to 8 the numbers.
		return new Gson().fromJson(fetch("http://cfg-server.example/api/live.php?l=2&r=" + region), new TypeToken<List<String>>() {
		}.getType());
	}

	private void awaitDraw(String name, List<String> draw) {
		// The title is the name, a space, the year, an escaped character, the issue and one more
		// character, waited on for up to 30 seconds.
		String title = name + " " + draw.get(0) + "\u5e74\u7b2c" + draw.get(1) + "\u671f";
		idleUntil(title, 30000, () -> title.equals(text(main.get(), R.id.tv_title)));
	}

	// The stub's cnf_value_10 colours numbers by n % 3, its cnf_value_11 names them by n % 5.
	private static String colourOf(String n) {
		// For example "14" gives 14 % 3 = 2, so "#1e88e5".
		return new String[] { "#43a047", "#e53935", "#1e88e5" }[Integer.parseInt(n) % 3];
	}

	private static String nameOf(String n) {
		// For example "14" gives 14 % 5 = 4, so the last name in the array.
		return new String[] { "\u571f", "\u91d1", "\u6728", "\u6c34", "\u706b" }[Integer.parseInt(n) % 5];
	}

	/**
	 * IMAGES and TEXTS line up, so index i is the image and label of ball i + 1.
	 */
	private static final int[] IMAGES = { R.id.img_num1, R.id.img_num2, R.id.img_num3, R.id.img_num4, R.id.img_num5,
			R.id.img_num6, R.id.img_num7 };
	private static final int[] TEXTS = { R.id.tv_text1, R.id.tv_text2, R.id.tv_text3, R.id.tv_text4, R.id.tv_text5,
			R.id.tv_text6, R.id.tv_text7 };

	// Asserts each ball: colour, num_* image, text; a null draw means the reset shown while switching.
	private void assertBalls(List<String> draw, String resetText) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			// A null draw expects every ball as "0", meaning a grey background and the num_0
			// image.
			String n = draw == null ? "0" : draw.get(i + 2);
			ImageView image = view(IMAGES[i]);
			assertEquals(Color.parseColor(draw == null ? "#7b7b7b" : colourOf(n)), ((ColorDrawable) image.getBackground()).getColor());
			// getIdentifier turns a name such as "num_14" into its drawable id; a name with no
			// drawable gives 0.
			assertEquals(main.get().getResources().getIdentifier("num_" + n, "drawable", "com.talvebex"), resOf(image));
			texts.append(text(main.get(), TEXTS[i]));
			// Names are checked per ball only for a real draw; during a switch the seven labels
			// are joined and compared with resetText as a whole.
			if (draw != null)
				assertEquals(nameOf(n), text(main.get(), TEXTS[i]));
		}
		if (draw == null)
			assertEquals(resetText, texts.toString());
	}

	@Test
	public void liveResultsShowTheDrawAndSwitchRegion() {
		MainActivity m = open();
		List<String> hk = draw("hk");
		awaitDraw("\u9999\u6e2f", hk);
		assertBalls(hk, null);

		// The click resets the balls and title at once, before the mc region answers, and also
		// swaps the flag icon and the visible region button.
		m.findViewById(R.id.showLiveMc).performClick();
		assertEquals("\u6b63\u5728\u8bfb\u53d6\u6570\u636e", text(main.get(), R.id.tv_title));
		assertBalls(null, "\u6b63\u5728\u5207\u6362\u81f3\u6fb3\u95e8");
		assertEquals(R.drawable.icon_mcflag_c, resOf(view(R.id.tv_line)));
		assertEquals(View.VISIBLE, view(R.id.livebtnMC).getVisibility());
		assertEquals(View.GONE, view(R.id.livebtnHK).getVisibility());
		// a second switch waits until the new region has answered
		m.findViewById(R.id.showLiveHk).performClick();
		assertBalls(null, "\u6b63\u5728\u5207\u6362\u81f3\u6fb3\u95e8");

		List<String> mc = draw("mc");
		awaitDraw("\u6fb3\u95e8", mc);
		assertBalls(mc, null);
	}

	@Test
	public void threeFailuresOfTheLineAndTheFlagSwitchLine() {
		stub.setDown(LINE1, true);
		MainActivity m = open();
		List<String> hk = draw("hk");
		// line 1 never answers, so the draw comes from line 2
		awaitDraw("\u9999\u6e2f", hk);
		// Toasts are reset and the title cleared, so the waits below only see what follows the
		// flag click.
		ShadowToast.reset();
		((TextView) view(R.id.tv_title)).setText("");

		// the flag moves to line 1, which fails three times, and the app goes back to line 2
		m.findViewById(R.id.tv_line).performClick();
		idleUntil("the switch after three failures", 30000,
				() -> "\u5931\u8d253\u6b21\uff0c\u91cd\u65b0\u5207\u6362".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowToast.shownToastCount());
		awaitDraw("\u9999\u6e2f", hk);
	}

	private String copied(String name, List<String> d) {
		// The copied text starts with the name and "(year-issue)". For i = 2 no separator is
		// added, for 3 to 7 a "-", and for 8 " T:". Each number is followed by its name in
		// brackets, and a fixed note ends the text.
		StringBuilder s = new StringBuilder(name + "(" + d.get(0) + "-" + d.get(1) + ")\u7ed3\u679c\uff1a");
		for (int i = 2; i < 9; i++)
			s.append(i == 2 ? "" : i == 8 ? " T:" : "-").append(d.get(i)).append('(').append(nameOf(d.get(i))).append(')');
		return s + " \u6570\u636e\u4ec5\u4f9b\u53c2\u8003";
	}

	// The dialog whose title starts so, shown last.
	private static Dialog dialog(String title) {
		Dialog found = null;
		// Every shown dialog is checked and the last match kept, so a dialog from an earlier long
		// press is passed over.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (((TextView) d.findViewById(R.id.alert_title)).getText().toString().startsWith(title))
				found = d;
		return found;
	}

	private Dialog longPress(String name) {
		// One long press both copies the result and shows a dialog whose title names the region.
		view(R.id.ll_monitor_area).performLongClick();
		Dialog d = dialog("[" + name + "]");
		assertEquals("[" + name + "]\u7ed3\u679c\u5df2\u7ecf\u590d\u5236\u5230\u526a\u8d34\u677f",
				((TextView) d.findViewById(R.id.alert_title)).getText().toString());
		return d;
	}

	@Test
	public void longPressCopiesTheResultAndShowsTheShareImage() {
		open();
		List<String> hk = draw("hk");
		awaitDraw("\u9999\u6e2f", hk);
		Dialog d = longPress("\u9999\u6e2f");
		ClipboardManager clipboard = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(copied("\u9999\u6e2f", hk), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		ImageView share = d.findViewById(R.id.alert_img);
		assertEquals(View.VISIBLE, share.getVisibility());
		idleUntil("the share image", 10000, () -> share.getDrawable() != null);
		assertEquals(View.GONE, d.findViewById(R.id.alert_msg).getVisibility());
	}

	@Test
	public void longPressShowsTheTextWhenNoShareImageIsNamed() throws IOException {
		// base.json is read from the stub's data folder, and a config is written that extends it
		// and replaces only cnf_value_13, with v133 changed on its first entry.
		JsonObject base = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/cnf/base.json")), UTF_8), JsonObject.class);
		JsonArray tabs = base.getAsJsonArray("cnf_value_13");
		// The third field names an image for hk, and the empty last field leaves mc without one.
		tabs.get(0).getAsJsonObject().addProperty("v133", "\u9999\u6e2f,\u6fb3\u95e8,share_hk.png,");
		JsonObject config = new JsonObject();
		config.addProperty("_base", "base.json");
		config.add("cnf_value_13", tabs);
		stub.setFile(CONFIG, config.toString());
		MainActivity m = open();
		awaitDraw("\u9999\u6e2f", draw("hk"));
		// Hong Kong names its image though Macau's, the last field, is empty
		ImageView share = longPress("\u9999\u6e2f").findViewById(R.id.alert_img);
		assertEquals(View.VISIBLE, share.getVisibility());
		idleUntil("the share image", 10000, () -> share.getDrawable() != null);

		m.findViewById(R.id.showLiveMc).performClick();
		List<String> mc = draw("mc");
		awaitDraw("\u6fb3\u95e8", mc);
		Dialog d = longPress("\u6fb3\u95e8");
		// With no image named, the message shows the copied text instead and the image view is
		// hidden.
		assertEquals(copied("\u6fb3\u95e8", mc), ((TextView) d.findViewById(R.id.alert_msg)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.alert_img).getVisibility());
	}

	private static boolean popped(String msg) {
		// All shown dialogs are searched, not only the latest, since a popup may lie under a later
		// dialog.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (msg.equals(((TextView) d.findViewById(R.id.alert_msg)).getText().toString()))
				return true;
		return false;
	}

	private static void idle(long ms) {
		// Time passes while the loopers idle; the extra 5000 ms keep idleUntil's limit above the
		// wait itself.
		long end = System.currentTimeMillis() + ms;
		idleUntil("time", ms + 5000, () -> System.currentTimeMillis() > end);
	}

	@Test
	public void noticesShowAndTheirTimerPopsUpPausesAndStops() {
		open();
		ListView notices = view(R.id.lv_notice);
		idleUntil("the notices", 30000, () -> notices.getAdapter().getCount() == 2);
		assertEquals("\u672c\u7ad9\u6570\u636e\u6bcf\u65e5\u66f4\u65b0", notices.getAdapter().getItem(0));
		idleUntil("the popup", 30000, () -> popped("\u7cfb\u7edf\u516c\u544a\uff1a\u4eca\u665a21:30\u5f00\u59cb\u76f4\u64ad\u3002"));

		// in the background the timer fetches nothing; back in the foreground it pops up the new text
		stub.setFile(POP, "second");
		// While paused and stopped the timer must not fetch, so "second" is not shown until the
		// activity resumes.
		main.pause().stop();
		idle(3000);
		assertFalse(popped("second"));
		main.start().resume();
		idleUntil("the second popup", 30000, () -> popped("second"));

		// a list without the "#99" entry stops the timer
		stub.setFile(NOTICES, "[\"only\"]");
		// The notices are refreshed by the timer, so the wait allows up to 60 seconds.
		idleUntil("the new notices", 60000, () -> notices.getAdapter().getCount() == 1);
		stub.setFile(POP, "third");
		idle(3000);
		assertFalse(popped("third"));
	}

	private Intent started() {
		return shadowOf(main.get()).getNextStartedActivity();
	}

	private void assertWebPage(String url, int type) {
		// The intent's target, URL and type are checked; -1 as the default exposes a missing type
		// extra.
		Intent intent = started();
		assertEquals(MyWebviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("INTENT_URL"));
		assertEquals(type, intent.getIntExtra("INTENT_TYPE", -1));
	}

	private void assertBrowser(String url) {
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private void assertTab(int tab) {
		FragmentTabHost tabHost = view(android.R.id.tabhost);
		idleUntil("tab " + tab, 5000, () -> tabHost.getCurrentTab() == tab);
	}

	private void assertFragmentPage(int frag, int id) {
		Intent intent = started();
		assertEquals(MyFragmentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(frag, intent.getIntExtra("INTENT_FRAG", -1));
		assertEquals(id, intent.getIntExtra("INTENT_ID", -1));
	}

	private static View row(ListView list, int i) {
		// A fresh row is built from the adapter instead of reading the list's children, so a row
		// that was never laid out can still be read.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void adsAndBannerShowAndOpenTheirLinks() {
		// An ad of type 3 with an empty title is added to the image ads, and it shows as a row
		// with no image_ad view.
		stub.setFile(IMAGE_ADS, fetch("http://cfg-server.example" + IMAGE_ADS).replace("]", ", {\"ty\": 3, \"tt\": \"\"}]"));
		open();
		ViewPager pager = view(R.id.viewpager);
		ViewGroup dots = view(R.id.ll_point_view_group);
		idleUntil("the banner", 30000, () -> pager.getAdapter() != null);
		assertEquals(View.VISIBLE, view(R.id.banner).getVisibility());
		assertEquals(2, dots.getChildCount());
		// The banner starts at item 2000. With two pages, 2000 % 2 = 0 selects the first dot, and
		// moving on its own to 2001 selects the second.
		assertEquals(2000, pager.getCurrentItem());
		assertTrue(dots.getChildAt(0).isSelected());
		idleUntil("the next banner page", 10000, () -> pager.getCurrentItem() == 2001);
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		// instantiateItem is called again here to get the page view for item 2000.
		ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 2000);
		idleUntil("the banner image", 10000, () -> page.getDrawable() != null);

		ListView ads = view(R.id.lv_ad), ads1 = view(R.id.lv_ad1);
		idleUntil("the ads", 30000, () -> ads.getAdapter().getCount() == 2 && ads1.getAdapter().getCount() == 2);
		TextView welcome = row(ads, 0).findViewById(R.id.tv_title);
		assertEquals("\u6b22\u8fce\u4f7f\u7528\uff0c\u70b9\u6b64\u770b\u56fe\u5e93", welcome.getText().toString());
		TextView about = row(ads, 1).findViewById(R.id.tv_title);
		assertEquals("\u5173\u4e8e\u6211\u4eec", about.getText().toString());
		idleUntil("the image ad", 10000, () -> ads1.getChildCount() == 2);
		assertNull(ads1.getChildAt(1).findViewById(R.id.image_ad)); // an ad of another type: an empty row
		ImageView imageAd = ads1.getChildAt(0).findViewById(R.id.image_ad);
		// The ad image must replace the loading placeholder and must not be the failure image.
		idleUntil("the ad image", 10000, () -> resOf(imageAd) != R.drawable.ad_loading);
		assertTrue(resOf(imageAd) != R.drawable.ad_load_fail);

		about.performClick();
		assertWebPage("http://cfg-server.example/data/page/about.html", 1);
		imageAd.performClick();
		assertBrowser("http://cfg-server.example/data/page/about.html");
		((View) pager.getAdapter().instantiateItem(pager, 2001)).performClick();
		assertBrowser("http://cfg-server.example/data/page/about.html");
		page.performClick();
		assertFragmentPage(7, 1);
		welcome.performClick();
		assertTab(1);

		// The current item is noted, the activity destroyed and main cleared, and after four
		// seconds the pager must still hold the same item.
		int item = pager.getCurrentItem();
		destroy(main);
		main = null;
		idle(4000);
		assertEquals(item, pager.getCurrentItem()); // the banner stops with Home
	}

	@Test
	public void functionGridsShowAndOpenTheirLinks() {
		open();
		AdapterView<ListAdapter> function = view(R.id.gd_function), other = view(R.id.gd_other);
		// The stub's config gives six function cells and four other cells.
		assertEquals(6, function.getAdapter().getCount());
		assertEquals(4, other.getAdapter().getCount());
		View cell = function.getAdapter().getView(5, null, function);
		assertEquals("\u5e2e\u52a9", text(cell, R.id.tv_title));
		ImageView icon = cell.findViewById(R.id.image);
		idleUntil("the icon", 10000, () -> icon.getDrawable() != null);
		cell = other.getAdapter().getView(3, null, other);
		assertEquals("\u5173\u4e8e", text(cell, R.id.tv_title));

		// performItemClick takes a null view because the click handler only needs the position.
		function.performItemClick(null, 5, 5);
		assertWebPage("http://cfg-server.example/data/page/help.html", 1);
		other.performItemClick(null, 3, 3);
		assertWebPage("http://cfg-server.example/data/page/about.html", 0);
		other.performItemClick(null, 0, 0);
		assertFragmentPage(5, 1);
		function.performItemClick(null, 3, 3);
		Intent video = started();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		// Here INTENT_ID is a String extra, while assertFragmentPage reads it as an int.
		assertEquals("1", video.getStringExtra("INTENT_ID"));
	}
}
