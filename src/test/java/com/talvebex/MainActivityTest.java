/*
 * Robolectric tests of the main screen, reached through the start screen. They check the five tab
 * titles and the press-back-twice exit. They check a dialog that asks to uninstall a package named
 * in the config and closes once that package's removal is broadcast. They also check TabEvent
 * posts that switch to a news tab and its sub-tab, or start a content, video or album screen with
 * the matching extras. The stub server and the activity controller live in fields, so tearDown can
 * reset the overridden config file and destroy the activity after every test.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;

import com.talvebex.listener.TabEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * One stub server per test instance. Tests override files on it, so tearDown must undo the
	 * override.
	 */
	private final StubServer stub = stub();
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		// Runs after every test, so the config override from the uninstall test never reaches
		// another test.
		stub.setFile("/cnf/hk.txt", null);
		if (controller != null)
			destroy(controller);
	}

	private MainActivity startMain() {
		// The controller is kept in the field so tearDown can destroy the activity even when an
		// assertion fails partway.
		controller = skipToMain(Robolectric.buildActivity(StartActivity.class).setup().get());
		return controller.get();
	}

	@Test
	public void fiveTabsFromTheConfigAndBackTwiceLeaves() {
		MainActivity main = startMain();
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		String[] names = { "首页", "图库", "香港新闻", "澳门新闻", "我的" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], tabTitle(tabHost, i).toString());
		// The first back press only toasts the exit prompt. The second one finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void installedOldPackageAsksForItsRemoval() {
		String old = "com.example.old";
		// The overridden config puts the old package name and the dialog message, comma-separated,
		// under cnf_value_8.
		stub.setFile("/cnf/hk.txt", "{\"_base\":\"base.json\",\"cnf_value_8\":{\"v80\":\"" + old + ",请先卸载旧版应用\"}}");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = old;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = old;
		// The shadow package manager reports the package as installed, so the main screen finds it
		// when it starts.
		pm.installPackage(info);
		MainActivity main = startMain();
		Dialog dialog = shownDialog("请先卸载旧版应用");
		// The cancel button is hidden, so the dialog only offers the uninstall.
		assertEquals(View.GONE, button(dialog, "取消").getVisibility());
		button(dialog, "确定").performClick();
		Intent delete = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + old, delete.getDataString());
		// Starting the uninstall leaves the dialog up. It closes only after the removal broadcast.
		assertTrue(dialog.isShowing());
		pm.removePackage(old);
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + old)));
		// The dialog closes after the broadcast is handled, so the test polls instead of asserting
		// at once.
		idleUntil("the dialog to close", 5000, () -> !dialog.isShowing());
	}

	// in-app links
	@Test
	public void tabEventsOpenTabsAndScreens() {
		MainActivity main = startMain();
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		for (int p = 2; p <= 3; p++) {
			// The sub-tab is 3 - p: link 2 selects sub-tab 1 and link 3 selects sub-tab 0, so both
			// news tabs are opened with different sub-tabs.
			final int tab = p, sub = 3 - p;
			EventBus.getDefault().post(new TabEvent(tab, sub, true));
			idleUntil("news tab " + tab, 10000, () -> {
				// The news tab's TabLayout is found by a tag equal to the tab index as a string.
				View tabs = tabHost.findViewWithTag(String.valueOf(tab));
				return tabHost.getCurrentTab() == tab && tabs instanceof TabLayout
						&& ((TabLayout) tabs).getSelectedTabPosition() == sub;
			});
		}
		String[] titles = { "图解", "资讯", "视频" };
		// Links 5, 6 and 7 start MyFragmentActivity with INTENT_FRAG equal to the link and the
		// title titles[p - 5]. For example, link 6 gives the second title.
		for (int p = 5; p <= 7; p++) {
			EventBus.getDefault().post(new TabEvent(p, 1, true));
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(MyFragmentActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(p, intent.getIntExtra("INTENT_FRAG", 0));
			assertEquals(1, intent.getIntExtra("INTENT_ID", 0));
			assertEquals(titles[p - 5], intent.getStringExtra("INTENT_TITLE"));
		}
		// Link 11 opens a video and link 12 an album. The event's second value arrives as a string
		// INTENT_ID, so 2 becomes "2".
		EventBus.getDefault().post(new TabEvent(11, 2, true));
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("2", video.getStringExtra("INTENT_ID"));
		EventBus.getDefault().post(new TabEvent(12, 3, true));
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("3", album.getStringExtra("INTENT_ID"));
	}
}
