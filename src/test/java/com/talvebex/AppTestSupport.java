package com.talvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvebex.utils.FileHelper;
import com.talvebex.utils.Md5Util;
import com.talvebex.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Shared by the tests and the start: the server stand-in behind the proxy setting, main-looper idling, and the helpers the tests share. */
public final class AppTestSupport {

	private static StubServer server;

	private AppTestSupport() {
	}

	/** Starts the server stand-in once and points cfg-server.example at it. */
	public static synchronized StubServer stub() {
		if (server == null) {
			try {
				server = StubServer.start(new File("stubs/server/data"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/**
	 * Idles the main looper until the condition holds; fails after the time bound. The looper's clock moves
	 * on 100 ms for each 20 ms waited, so delayed messages run too.
	 */
	public static void idleUntil(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** idleUntil with a 10 s bound. */
	public static void until(String what, BooleanSupplier condition) {
		idleUntil(what, 10000, condition);
	}

	// Activities

	/** Waits (30 s) for the activity to start one of the type and returns its intent. */
	public static Intent started(Activity from, Class<?> type) {
		return started(from, type, 30000);
	}

	private static Intent started(Activity from, Class<?> type, long timeoutMs) {
		final Intent[] found = new Intent[1];
		idleUntil(type.getSimpleName(), timeoutMs, () -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
				intent = shadowOf(from).getNextStartedActivity();
			return (found[0] = intent) != null;
		});
		return found[0];
	}

	/** The activity that `from` started (waited for 30 s), opened as Android would, under a controller to destroy. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		return open(from, type, 30000);
	}

	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type, long timeoutMs) {
		return Robolectric.buildActivity(type, started(from, type, timeoutMs)).setup();
	}

	public static void destroy(ActivityController<?>... controllers) {
		for (ActivityController<?> controller : controllers)
			controller.pause().stop().destroy();
	}

	/** Runs the app's start until it opens MainActivity (config list and config saved); returns that intent. */
	public static Intent configured() {
		stub();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		Intent main = started(start.get(), MainActivity.class);
		destroy(start);
		return main;
	}

	/** Starts the app from its launcher activity and opens the MainActivity it starts, under a controller to destroy (HomeFragment's Timer). */
	public static ActivityController<MainActivity> startApp() {
		return Robolectric.buildActivity(MainActivity.class, configured()).setup();
	}

	/** Waits for the start image's counting skip button, taps it and opens the MainActivity it starts. */
	public static ActivityController<MainActivity> skipToMain(StartActivity start) {
		final Button skip = (Button) start.findViewById(R.id.btn_skip);
		idleUntil("the skip button", 30000,
				() -> skip.isShown() && skip.getText().toString().matches("[1-5]  \\|  跳过"));
		skip.performClick();
		return open(start, MainActivity.class);
	}

	// MainActivity's tabs

	/** The title on tab i of MainActivity's tab host (Robolectric keeps tab indicators on its shadow). */
	public static CharSequence tabTitle(TabHost tabHost, int i) {
		View indicator = shadowOf(shadowOf(tabHost).getSpecByTag("" + i)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.tv_tab_main)).getText();
	}

	/** The view of MainActivity's tab i, switched to. */
	public static View tab(MainActivity main, int i) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		Fragment[] tab = new Fragment[1];
		until("tab " + i, () -> (tab[0] = main.getSupportFragmentManager().findFragmentByTag("" + i)) != null
				&& tab[0].getView() != null);
		return tab[0].getView();
	}

	/** Page i of a screen's ViewPager. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T page(View screen, int i) {
		ViewPager pager = screen.findViewById(R.id.viewpager);
		return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	// Views and toasts

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the text of the toast that follows. */
	public static String toastAfter(View view) {
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		idleUntil("a toast", 15000, () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	public static String toastAfter(Activity a, int id) {
		return toastAfter(a.findViewById(id));
	}

	// Dialogs

	/** Waits for a shown dialog whose texts hold the given text. */
	public static Dialog shownDialog(final String text) {
		final Dialog[] found = new Dialog[1];
		idleUntil("a dialog with " + text, 30000, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && texts(d).contains(text))
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	public static String texts(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(dialog.getWindow().getDecorView(), TextView.class))
			sb.append(((TextView) v).getText()).append('\n');
		return sb.toString();
	}

	public static Button button(Dialog dialog, String text) {
		for (View v : views(dialog.getWindow().getDecorView(), Button.class))
			if (text.contentEquals(((Button) v).getText()))
				return (Button) v;
		throw new AssertionError("no button " + text + " in " + texts(dialog));
	}

	/** Clicks the button with that text in the dialog and idles the main looper. */
	public static void click(Dialog dialog, String text) {
		button(dialog, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<View> views(View view, Class<?> type) {
		List<View> found = new ArrayList<>();
		if (type.isInstance(view))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	// Config and account

	/** A file from the stub as the app receives it. */
	public static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The config list and config as StartActivity saves them. */
	public static void savedConfig() {
		Application app = RuntimeEnvironment.getApplication();
		stub();
		new FileHelper(app).save("livecfge.txt", fetch("http://cfg-server.example/cnf/configliste.txt"));
		new SharedPreferencesUtil(app).putString("SP_CONFIG", fetch("http://cfg-server.example/cnf/hk.txt"));
	}

	public static String sp(String key) {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/** Logs in by password through LoginAcitity; returns the toast. */
	public static String login(String phone, String pwd) {
		ActivityController<LoginAcitity> c = Robolectric.buildActivity(LoginAcitity.class).setup();
		type(c.get(), R.id.edit_username, phone);
		type(c.get(), R.id.edit_pwd, pwd);
		String toast = toastAfter(c.get(), R.id.btn_login);
		destroy(c);
		return toast;
	}

	/** Makes a user on the server stand-in (setup only, straight to its API). */
	public static void register(String phone, String pwd) throws IOException {
		api("smscode.php?t=1&m=" + phone);
		api("register.php?i=&f=and-hk&m=" + phone + "&p=" + Md5Util.md5(pwd) + "&s=" + stub().codeFor(phone));
	}

	private static void api(String call) throws IOException {
		new URL("http://127.0.0.1:" + stub().port() + "/api/" + call).openStream().close();
	}
}
