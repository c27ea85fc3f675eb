package com.talvebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvebex.listener.LoginEvent;
import com.talvebex.utils.Md5Util;
import com.talvebex.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginAcitityTest {

	public static class Events {
		final List<LoginEvent> got = new ArrayList<>();

		@Subscribe
		public void on(LoginEvent event) {
			got.add(event);
		}
	}

	@Test
	public void loginByPasswordThenBySmsCode() throws IOException {
		configured();
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			// the shipped user: the server holds the MD5 of 123456
			LoginAcitity a = Robolectric.buildActivity(LoginAcitity.class).setup().get();
			type(a, R.id.edit_username, "13800000000");
			type(a, R.id.edit_pwd, "123456");
			assertEquals("登录成功", toastAfter(a, R.id.btn_login));
			assertTrue(a.isFinishing());
			assertEquals("1", sp("SP_USER_ID"));
			assertEquals("3", sp("SP_USER_LEVEL"));
			assertEquals("13800000000", sp("SP_USER_MOBILE"));
			assertFalse(sp("SP_TOKEN").isEmpty());
			assertEquals(1, events.got.size());
			assertTrue(events.got.get(0).mLogin);

			register("13900000810", "pwd810");
			a = Robolectric.buildActivity(LoginAcitity.class).setup().get();
			a.findViewById(R.id.tv_login_type).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.rl_sms_code_login).getVisibility());
			assertEquals(a.getString(R.string.pwd_login), text(a, R.id.tv_login_type));
			type(a, R.id.edit_username, "13900000810");
			assertEquals("验证码已发送", toastAfter(a, R.id.btn_sms_code));
			type(a, R.id.edit_sms_code, AppTestSupport.stub().codeFor("13900000810"));
			assertEquals("登录成功", toastAfter(a, R.id.btn_login));
			assertEquals("13900000810", sp("SP_USER_MOBILE"));
			assertEquals(2, events.got.size());
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void emptyFieldsAreRefusedAndTheLinksOpenTheirScreens() {
		configured();
		LoginAcitity a = Robolectric.buildActivity(LoginAcitity.class).setup().get();
		assertEquals(a.getString(R.string.hint_account), toastAfter(a, R.id.btn_login));
		type(a, R.id.edit_username, "13800000000");
		assertEquals(a.getString(R.string.hint_pwd), toastAfter(a, R.id.btn_login));
		a.findViewById(R.id.tv_login_type).performClick();
		assertEquals(a.getString(R.string.hint_sms_code), toastAfter(a, R.id.btn_login));
		type(a, R.id.edit_username, "1380000");
		assertEquals(a.getString(R.string.hint_input_correct_phone), toastAfter(a, R.id.btn_sms_code));
		a.findViewById(R.id.tv_login_type).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_sms_code_login).getVisibility());

		a.findViewById(R.id.tv_forget_pwd).performClick();
		started(a, ResetPwdActivity.class);
		a.findViewById(R.id.tv_right).performClick();
		started(a, RegisterActivity.class);
		assertTrue(a.isFinishing());
	}

	// Helpers shared by the account tests.

	/** Runs the app's start until it opens MainActivity (config list and config saved); returns that intent. */
	public static Intent configured() {
		AppTestSupport.stub();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		Intent main = started(start.get(), MainActivity.class);
		start.pause().stop().destroy();
		return main;
	}

	/** Waits for the activity to start one of the type and returns its intent. */
	public static Intent started(Activity from, Class<?> type) {
		final Intent[] found = new Intent[1];
		AppTestSupport.idleUntil(type.getSimpleName(), 30000, () -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
				intent = shadowOf(from).getNextStartedActivity();
			found[0] = intent;
			return intent != null;
		});
		return found[0];
	}

	/** Clicks the view and returns the text of the toast that follows. */
	public static String toastAfter(View view) {
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		AppTestSupport.idleUntil("a toast", 15000, () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	public static String toastAfter(Activity a, int id) {
		return toastAfter(a.findViewById(id));
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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
		c.pause().stop().destroy();
		return toast;
	}

	/** Makes a user on the server stand-in (setup only, straight to its API). */
	public static void register(String phone, String pwd) throws IOException {
		api("smscode.php?t=1&m=" + phone);
		api("register.php?i=&f=and-hk&m=" + phone + "&p=" + Md5Util.md5(pwd) + "&s=" + AppTestSupport.stub().codeFor(phone));
	}

	private static void api(String call) throws IOException {
		new URL("http://127.0.0.1:" + AppTestSupport.stub().port() + "/api/" + call).openStream().close();
	}
}
