/*
 * Tests the launch screen, which loads a config list and then a region's config from the stub
 * server, saves them locally and opens MainActivity. The tests use StubServer's setDown and
 * setFile to make the config files fail or change, and check the result on screen. They cover the
 * loading texts and Flurry set-up, retrying the list, falling back to the config cached in
 * SP_CONFIG, the no-network dialog, the upgrade and pause dialogs, and pressing back on the start
 * image. The stub field is the shared server, so resetStub runs after each test and puts the
 * config paths back. Without it, a later test would see a failed or replaced file.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.talvebex.entity.CnfEntity;
import com.talvebex.utils.FileHelper;
import com.talvebex.utils.SharedPreferencesUtil;
import com.talvebex.view.CountBackDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * This message titles the dialog shown both when no network is active and when the region
	 * config cannot be loaded and no cached copy exists.
	 */
	private static final String NO_NETWORK = "请确认您可以访问互联网";
	private final StubServer stub = stub();

	@After
	public void resetStub() {
		stub.setDown("/cnf/configliste.txt", false);
		stub.setDown("/cnf/hk.txt", false);
		// A null content hands the path back to the stub's own file.
		stub.setFile("/cnf/hk.txt", null);
	}

	@Test
	public void startLoadsTheConfigAndOpensMain() {
		// Only create runs at first, so the first loading text can be read and the watcher
		// attached before start and resume move the loading on.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
		StartActivity start = controller.get();
		TextView info = (TextView) start.findViewById(R.id.tv_loading_info);
		assertEquals("正在加载配置列表...", info.getText().toString());
		final List<String> texts = new ArrayList<>();
		info.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				// Every text the label passes through is recorded, so a text that has already been
				// replaced can still be checked later with contains.
				texts.add(s.toString());
			}
		});
		controller.start().postCreate(null).resume().visible();
		ActivityController<MainActivity> main = skipToMain(start);
		assertTrue(texts.toString(), texts.contains("香港站 正在进入…"));
		assertNotNull(((ImageView) start.findViewById(R.id.img_start_page)).getDrawable());
		assertTrue(new FileHelper(start).read("livecfge.txt").contains("cnf_filename"));
		assertFalse(start.spUtil.getString("SP_CONFIG", "").isEmpty());
		CnfEntity cnf = main.get().getSettingCnf();
		assertTrue(cnf.isDefault());
		// The API domain is expected to be the same server the config came from.
		assertEquals("http://cfg-server.example/", main.get().getApiDomain());
		destroy(main);
	}

	@Test
	public void backOnTheStartImageLeavesWithoutMainAndTheCountBackEnds() {
		// The threads alive before the activity are noted. Only threads started afterwards and
		// declared inside StartActivity then count as the count-back thread.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idleUntil("the start image", 30000, () -> start.findViewById(R.id.btn_skip).isShown());
		start.onBackPressed();
		idleUntil("the count-back thread's end", 30000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getClass().getEnclosingClass() == StartActivity.class));
		// The looper is idled ten more seconds so that any delayed start of MainActivity would
		// have run. No start may be recorded.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the activity treats as having no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		button(shownDialog(NO_NETWORK), "确定").performClick();
		// Confirming the dialog opens the system settings screen and finishes the start screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
		assertTrue(start.isFinishing());
	}

	@Test
	public void configListFailureRetries() {
		// With the list down, the activity shows its failure text and a CountBackDialog for
		// retrying.
		stub.setDown("/cnf/configliste.txt", true);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		final TextView info = (TextView) start.findViewById(R.id.tv_loading_info);
		idleUntil("the retry dialog", 30000,
				() -> ShadowDialog.getLatestDialog() instanceof CountBackDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加载配置列表失败", info.getText().toString());
		// The list is brought back before the retry click, so the second attempt succeeds and
		// reaches the region config.
		stub.setDown("/cnf/configliste.txt", false);
		Dialog retry = ShadowDialog.getLatestDialog();
		((Button) views(retry.getWindow().getDecorView(), Button.class).get(0)).performClick();
		assertFalse(retry.isShowing());
		idleUntil("the config", 30000, () -> "香港站 正在进入…".contentEquals(info.getText()));
		assertTrue(new FileHelper(start).read("livecfge.txt").contains("cnf_filename"));
	}

	@Test
	public void configFailingThreeTimesUsesTheCacheOrAsksForNetwork() {
		stub.setDown("/cnf/hk.txt", true);
		Robolectric.buildActivity(StartActivity.class).setup();
		// With hk.txt down and nothing cached, the network dialog shows together with a failure
		// toast.
		shownDialog(NO_NETWORK);
		assertEquals("加载配置文件失败", ShadowToast.getTextOfLatestToast());
		// The mc.txt config is stored as SP_CONFIG, so the next launch falls back to it and the
		// entering text names that cached region.
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).putString("SP_CONFIG",
				fetch("http://cfg-server.example/cnf/mc.txt"));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		TextView info = (TextView) start.findViewById(R.id.tv_loading_info);
		idleUntil("the cache", 30000, () -> "正尝试使用缓存文件...".contentEquals(info.getText()));
		destroy(skipToMain(start));
		assertEquals("澳门站 正在进入…", info.getText().toString());
	}

	@Test
	public void configThatIsNoConfigObjectFailsLikeAnError() {
		// A JSON string parses but is not a config object, and it gets a toast of its own rather
		// than the failure one.
		stub.setFile("/cnf/hk.txt", "\"维护中\"");
		Robolectric.buildActivity(StartActivity.class).setup();
		shownDialog(NO_NETWORK);
		assertEquals("加载配置文件异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionAsksToUpgrade() {
		// The config extends base.json and sets only cnf_value_3 to 2, which brings up the
		// optional upgrade dialog. Declining it still leads to MainActivity.
		stub.setFile("/cnf/hk.txt", "{\"_base\":\"base.json\",\"cnf_value_3\":2}");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog dialog = shownDialog("有新版本");
		button(dialog, "暂不升级").performClick();
		assertFalse(dialog.isShowing());
		destroy(skipToMain(start));

		// With cnf_value_12 added, its message titles the dialog, cancel is hidden, and the
		// confirm button opens its link in a browser and finishes.
		stub.setFile("/cnf/hk.txt", "{\"_base\":\"base.json\",\"cnf_value_3\":2,"
				+ "\"cnf_value_12\":\"1,http://cfg-server.example/app.apk,必须升级\"}");
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		dialog = shownDialog("必须升级");
		assertEquals(View.GONE, button(dialog, "取消").getVisibility());
		button(dialog, "马上升级").performClick();
		assertTrue(start.isFinishing());
		Intent browser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://cfg-server.example/app.apk", browser.getDataString());
	}

	@Test
	public void pausedSystemStops() {
		// With cnf_value_0 set to 0, a dialog without cancel appears, and confirming finishes the
		// screen without starting anything.
		stub.setFile("/cnf/hk.txt", "{\"_base\":\"base.json\",\"cnf_value_0\":0}");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog dialog = shownDialog("系统暂停使用");
		assertEquals(View.GONE, button(dialog, "取消").getVisibility());
		button(dialog, "确定").performClick();
		assertTrue(start.isFinishing());
		assertEquals(null, shadowOf(start).getNextStartedActivity());
	}

	// With a saved config list, Flurry is built before the config is asked for
	@Test
	public void savedConfigListBuildsFlurryFirst() {
		// The list is saved under livecfge.txt, the name the activity reads it from, so create
		// already shows the config-file loading text.
		new FileHelper(RuntimeEnvironment.getApplication()).save("livecfge.txt",
				fetch("http://cfg-server.example/cnf/configliste.txt"));
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
		assertTrue(FlurryAgent.isSessionActive());
		assertNotNull(FlurryAgent.getSessionId());
		TextView info = (TextView) controller.get().findViewById(R.id.tv_loading_info);
		assertEquals("正在加载配置文件...", info.getText().toString());
		controller.start().postCreate(null).resume();
		idleUntil("the config", 30000, () -> "香港站 正在进入…".contentEquals(info.getText()));
	}
}
