/*
 * Robolectric tests of the login screen. One test signs in by password, then switches the screen
 * to SMS-code mode and signs in with a code from the stub server, checking the toast, the saved
 * preferences and the LoginEvent that each sign-in posts. The other checks the refusal toasts for
 * empty or malformed fields and the screens that the two links start.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.talvebex.listener.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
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
		// Registered before any activity is built, so the first sign-in's event is caught. The
		// finally block unregisters it, so later tests on the shared default bus never add to this
		// list.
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
			// Exactly one event so far, from the password sign-in, and it is flagged as a login.
			assertEquals(1, events.got.size());
			assertTrue(events.got.get(0).mLogin);

			register("13900000810", "pwd810");
			a = Robolectric.buildActivity(LoginAcitity.class).setup().get();
			// The type toggle shows the SMS-code row and relabels itself so that it offers
			// password login instead.
			a.findViewById(R.id.tv_login_type).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.rl_sms_code_login).getVisibility());
			assertEquals(a.getString(R.string.pwd_login), text(a, R.id.tv_login_type));
			type(a, R.id.edit_username, "13900000810");
			assertEquals("验证码已发送", toastAfter(a, R.id.btn_sms_code));
			// The code typed is the one stub().codeFor gives for this number, so the sign-in
			// matches what the server issued.
			type(a, R.id.edit_sms_code, stub().codeFor("13900000810"));
			assertEquals("登录成功", toastAfter(a, R.id.btn_login));
			assertEquals("13900000810", sp("SP_USER_MOBILE"));
			// The SMS sign-in posts the second event.
			assertEquals(2, events.got.size());
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void emptyFieldsAreRefusedAndTheLinksOpenTheirScreens() {
		configured();
		LoginAcitity a = Robolectric.buildActivity(LoginAcitity.class).setup().get();
		// The checks run in a fixed order: with nothing typed the account hint comes first, and
		// once the number is filled the password hint comes next.
		assertEquals(a.getString(R.string.hint_account), toastAfter(a, R.id.btn_login));
		type(a, R.id.edit_username, "13800000000");
		assertEquals(a.getString(R.string.hint_pwd), toastAfter(a, R.id.btn_login));
		a.findViewById(R.id.tv_login_type).performClick();
		// In SMS mode an empty code gives the code hint instead of the password hint.
		assertEquals(a.getString(R.string.hint_sms_code), toastAfter(a, R.id.btn_login));
		type(a, R.id.edit_username, "1380000");
		// Seven digits is refused as a phone number when requesting a code.
		assertEquals(a.getString(R.string.hint_input_correct_phone), toastAfter(a, R.id.btn_sms_code));
		// A second toggle returns to password mode and hides the SMS row again.
		a.findViewById(R.id.tv_login_type).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_sms_code_login).getVisibility());

		a.findViewById(R.id.tv_forget_pwd).performClick();
		started(a, ResetPwdActivity.class);
		a.findViewById(R.id.tv_right).performClick();
		started(a, RegisterActivity.class);
		// After the register link has been used, the login screen is finishing.
		assertTrue(a.isFinishing());
	}
}
