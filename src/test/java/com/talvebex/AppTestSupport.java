package com.talvebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Shared by the tests and the start: the server stand-in behind the proxy setting, and main-looper idling. */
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

	/** Waits for the activity to start another one and opens it as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type, long timeoutMs) {
		final Intent[] started = new Intent[1];
		idleUntil(type.getSimpleName(), timeoutMs, () -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
				intent = shadowOf(from).getNextStartedActivity();
			started[0] = intent;
			return intent != null;
		});
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The title on tab i of MainActivity's tab host (Robolectric keeps tab indicators on its shadow). */
	public static CharSequence tabTitle(TabHost tabHost, int i) {
		View indicator = shadowOf(shadowOf(tabHost).getSpecByTag("" + i)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.tv_tab_main)).getText();
	}

	/** Starts the app from its launcher activity and returns the MainActivity it opens. */
	public static MainActivity startApp() {
		stub();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return next(start, MainActivity.class, 30000);
	}
}
